/*
 * Builds the in-app browser page used by WebDialog: a vertical stack of a 50dp white title bar, a
 * 0.5dp orange rule and a JavaScript-enabled WebView. The bar holds back and forward icons at the
 * left, reload and close icons at the right, and a centred title. setUrl loads a page and installs
 * a client that keeps link navigation inside the WebView. After each page finishes, that client
 * swaps the back and forward icons between active and inactive drawables according to history.
 * setUrl, setTitle and setonCloseClickListener check for null views because construction can fail
 * partway.
 */
package com.mellerel.framework.userAgreement.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerel.bcore.platform.internal.common.tools.LayoutUtils;
import com.mellerel.framework.constant.DrawableUtils;
import com.elvano.android.framework.util.OtherUtils;

public class WebLayout extends LinearLayout {

    private static final String TAG = "WebLayout";
    private WebView mWebView;
    private Activity mSdkActivity;
    private ImageView ivBack;
    private ImageView ivGO;
    private ImageView ivReload;
    private ImageView ivClose;
    /**
     * The title view, assigned by createTitle and changed through setTitle.
     */
    private TextView textView;

    public WebLayout(Activity activity) {
        super(activity);
        mSdkActivity = activity;
        // WebView construction can throw, and it runs before createTitleBar. If it fails, nothing is
        // added, and mWebView, the four icons and textView all stay null.
        try {
            // These RelativeLayout params are handed to a LinearLayout, which keeps their size and
            // margins; relative rules do not apply there.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutUtils.dip2px(mSdkActivity, 50));
            mWebView = createWebView(activity);
            RelativeLayout.LayoutParams paramsCenter = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            setOrientation(LinearLayout.VERTICAL);
            addView(createTitleBar(), params);
            addView(createTopLine(mSdkActivity));
            addView(mWebView,paramsCenter);
        }catch (Exception e){
            Log.e(TAG,"WebLayout: webview error");
        }
    }

    /**
     * Back and forward share the left box, reload and close the right one. Only close gets its
     * listener later, from WebDialog through setonCloseClickListener. The title is added last, so
     * it is drawn over the two boxes.
     */
    private RelativeLayout createTitleBar() {
        RelativeLayout relativeLayout = new RelativeLayout(mSdkActivity);

        TextView tvTitle = createTitle(mSdkActivity);
       ivBack =  createBack(mSdkActivity);
        ivBack.setOnClickListener(mBackListener);
       ivGO = createGo(mSdkActivity);
        ivGO.setOnClickListener(mGoListener);
        ivReload = createReload(mSdkActivity);
        ivReload.setOnClickListener(mReloadListener);
        ivClose =createClose(mSdkActivity);
        relativeLayout.addView(box(ivBack,ivGO,RelativeLayout.ALIGN_PARENT_LEFT));
        relativeLayout.addView(box(ivReload,ivClose,RelativeLayout.ALIGN_PARENT_RIGHT));
        relativeLayout.addView(tvTitle);
        relativeLayout.setBackgroundColor(Color.WHITE);
        return relativeLayout;
    }

    /**
     * A 100dp-wide container aligned to the side given by type, 15dp in from it and centred
     * vertically. Each 45dp icon is pinned to one of its edges, leaving a 10dp gap between them.
     */
    private RelativeLayout box(View viewLeft,View viewRight,int type) {
        RelativeLayout container = new RelativeLayout(mSdkActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutUtils.dip2px(mSdkActivity, 100),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(type);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.leftMargin = LayoutUtils.dip2px(mSdkActivity, 15);
        params.rightMargin = LayoutUtils.dip2px(mSdkActivity, 15);
        container.setLayoutParams(params);
        container.addView(viewLeft);
        container.addView(viewRight);
        return container;
    }

    private View createTopLine(Activity mSdkActivity) {
        View viewLine = new View(mSdkActivity);
        viewLine.setBackgroundColor(0xffff680f);
        // dip2px takes a float here so the rule can be half a dp thick.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutUtils.dip2px(mSdkActivity, 0.5f));
        viewLine.setLayoutParams(params);
      return  viewLine;
    }

    /**
     * Back and forward start with their inactive drawables; onPageFinished swaps them once the
     * history allows moving that way.
     */
    private ImageView createBack(Activity mSdkActivity) {
        ImageView imageView = new ImageView(mSdkActivity);
        imageView.setImageDrawable(DrawableUtils.getMelleRelIcon(mSdkActivity, "wbview_unback"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutUtils.dip2px(mSdkActivity, 45),LayoutUtils.dip2px(mSdkActivity, 20));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageView.setLayoutParams(params);
        return imageView;
    }

    private ImageView createGo(Activity mSdkActivity) {
        ImageView imageView = new ImageView(mSdkActivity);
        imageView.setImageDrawable(DrawableUtils.getMelleRelIcon(mSdkActivity, "wbview_ungo"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutUtils.dip2px(mSdkActivity, 45),LayoutUtils.dip2px(mSdkActivity, 20));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageView.setLayoutParams(params);
        return imageView;
    }

    private ImageView createReload(Activity mSdkActivity) {
        ImageView imageView = new ImageView(mSdkActivity);
        imageView.setImageDrawable(DrawableUtils.getMelleRelIcon(mSdkActivity, "wbview_reload"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutUtils.dip2px(mSdkActivity, 45),LayoutUtils.dip2px(mSdkActivity, 20));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageView.setLayoutParams(params);
        return imageView;
    }

    private ImageView createClose(Activity mSdkActivity) {
        ImageView imageView = new ImageView(mSdkActivity);
        imageView.setImageDrawable(DrawableUtils.getMelleRelIcon(mSdkActivity, "wbview_close"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutUtils.dip2px(mSdkActivity, 45),LayoutUtils.dip2px(mSdkActivity, 20));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageView.setLayoutParams(params);
        return imageView;
    }

    /**
     * Public, and it reassigns the textView field on each call, so setTitle changes the last view
     * made here. WebDialog.showMe replaces the default heading.
     */
    public TextView createTitle(Context context) {
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setTextColor(0xffff680f);
        textView.setText("用户隐私");
        textView.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(params);

        return textView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView(Context context) {
        WebView webView = new WebView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, 1);
        webView.setLayoutParams(params);
        WebSettings setting = webView.getSettings();

        // Every occurrence of Linux in the user agent from OtherUtils becomes Android before it is
        // set. replaceAll treats the pattern as a regex, and this plain word matches literally.
        String newAgent = OtherUtils.getUserAgent(context).replaceAll("Linux", "Android");
        setting.setUserAgentString(newAgent);

        setting.setJavaScriptEnabled(true);
        // Wide viewport makes the page honour its own viewport width.
        setting.setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        return webView;
    }

    /**
     * Does nothing when the WebView failed to build. The client is set right after loadUrl and
     * replaced with a new one on every call.
     */
    public void setUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the URL in this same view and returning true keeps every followed
                    // link inside the dialog instead of handing it to another app.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs after each page finishes, so the icons track history. For example,
                    // after one followed link back becomes active and forward stays inactive;
                    // after going back, forward turns active.
                    if (mWebView.canGoBack()){
                        changeStatus(ivBack,"wbview_back");
                    }else {
                        changeStatus(ivBack,"wbview_unback");
                    }
                    if (mWebView.canGoForward()){
                        changeStatus(ivGO,"wbview_go");
                    }else {
                        changeStatus(ivGO,"wbview_ungo");
                    }
                }
            });
        }

    }

    /**
     * The null check covers icons that were never created when the constructor failed.
     */
    private void changeStatus(ImageView view,String imgName){
        if (view!=null){
            view.setImageDrawable(DrawableUtils.getMelleRelIcon(mSdkActivity, imgName));
        }
    }

    /**
     * Only takes effect after construction succeeded; WebDialog calls it once, in onCreate.
     */
    public void setonCloseClickListener(OnClickListener mCloseListener) {
        if (ivClose!=null){
            ivClose.setOnClickListener(mCloseListener);
        }
    }

    private OnClickListener mBackListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps do nothing when there is no history in that direction, matching the inactive
            // icons.
            if (mWebView!=null&&mWebView.canGoBack()){
                 mWebView.goBack();
            }
        }
    };

    private OnClickListener mGoListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mWebView!=null&&mWebView.canGoForward()){
                 mWebView.goForward();
            }
        }
    };

    private OnClickListener mReloadListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mWebView!=null){
                mWebView.reload();
            }
        }
    };

    /**
     * Ignored when the title view was never created.
     */
    public void setTitle(String text){
        if (textView!=null){
            textView.setText(text);
        }
    }
}
