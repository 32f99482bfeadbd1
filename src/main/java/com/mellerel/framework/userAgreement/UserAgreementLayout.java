/*
 * Builds the agreement prompt: an image-backed title bar, a message whose four bracketed document
 * titles are tappable links, and a refuse/agree button pair whose click handling the caller
 * supplies through the two listener setters. Tapping a link passes a type code to openBrowser.
 * openBrowser picks the page address from the game id and the login SDK id, then opens it through
 * an ACTION_VIEW chooser, or in a WebDialog when no app can handle that. The type codes here must
 * keep the same values that WebDialog.showMe tests against.
 */
package com.mellerel.framework.userAgreement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerel.bcore.platform.PlatformHandler;
import com.mellerel.bcore.platform.PlatformModule;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.mellerel.framework.constant.DrawableUtils;
import com.mellerel.framework.constant.PXUtils;
import com.mellerel.framework.constant.view.SmallBtnLayout;
import com.mellerel.framework.userAgreement.web.WebDialog;

public class UserAgreementLayout extends RelativeLayout {

    /**
     * Stored first in init because getWPX and getHPX scale through it, and every layout helper
     * calls them.
     */
    private Context context;
    private SmallBtnLayout mBtnLayout;
    private int mLayoutHigh;
    private int mLayoutWidth;
    /**
     * Link type codes passed from the spans to openBrowser and on to WebDialog.showMe, which
     * compares them against its own fields holding the same numbers 1 to 4.
     */
    private final int SERVICES = 1, PRIVACY = 2, CHILD = 3, OTHER = 4;
    /**
     * The span offsets in setSpannableText are counted against this exact text: 37 characters of
     * lead-in, then the four bracketed titles of 8, 8, 12 and 11 characters. Changing any of it
     * means recounting those offsets.
     */
    private String tips = "感谢您信任并使用示例游戏，在您使用本游戏前请您务必仔细阅读、充分理解并同意" +
            "《用户服务协议》" +
            "《用户隐私条款》" +
            "《示例儿童隐私保护指引》" +
            "《第三方信息共享清单》" +
            "。当您点击同意并开始使用我们的服务时，即表示您已充分理解并同意该条款内容；如您拒绝，将无法进入游戏。";

    public UserAgreementLayout(Context context) {
        super(context);
        init(context);
    }


    /**
     * Order matters: the context is stored before any sizing call. The text's top margin equals
     * the top bar's 130-unit height, so the message starts right below the bar. The buttons are
     * centred 30 units above the bottom edge.
     */
    private void init(Context context) {
        this.context = context;
        RelativeLayout topBar = createTopBar(context);
        mBtnLayout = new SmallBtnLayout(context);
        mBtnLayout.setVisible(true, true);
        mBtnLayout.setLeftText("拒绝");
        mBtnLayout.setRightText("同意");
        LayoutParams paramsBottom = new LayoutParams(getWPX(560), getHPX(80));
        paramsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsBottom.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsBottom.bottomMargin = getHPX(30);

        TextView textView = createTextView(context);
        addView(topBar);
        addView(textView);
        addView(mBtnLayout, paramsBottom);
        // Rounds the whole panel, so the top bar's image is clipped at the top corners too.
        radius();
        setBackgroundColor(0xfff5f5f5);
    }


    /**
     * 圆角处理
     */

    private void radius() {
        // Outline clipping needs API 21, so older devices keep square corners. The 10 is a raw
        // pixel radius and is not scaled through getWPX.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setClipToOutline(true);
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect (0, 0, view.getWidth(), view.getHeight(), 10);
                }
            });
        }
    }

    /**
     * Height is fixed at 260 scaled units, while the width wraps the text inside 40-unit side
     * margins.
     */
    private TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(14);
        textView.setTextColor(0xff333333);

        setSpannableText(textView, tips);

        LayoutParams tvParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getHPX(260));

        tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvParams.topMargin = getHPX(130);
        tvParams.leftMargin = getWPX(40);
        tvParams.rightMargin = getWPX(40);
        textView.setLayoutParams(tvParams);
        // Adds 3 pixels between lines on top of the normal 1x spacing.
        textView.setLineSpacing(3, 1);
        return textView;
    }

    private RelativeLayout createTopBar(Context context) {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getHPX(130));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout relativeLayout = new RelativeLayout(context);

        TextView tvTop = new TextView(context);
        tvTop.setText("用户协议及隐私政策指引");
        tvTop.setTextSize(16);
        tvTop.setTextColor(Color.WHITE);

        LayoutParams tvParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvParams.topMargin = getHPX(18);
        relativeLayout.addView(tvTop, tvParams);

        // The bar's background is a drawable looked up by name through DrawableUtils; the white
        // title sits 18 units below the bar's top.
        Drawable draw = DrawableUtils.getMelleRelIcon(context, "pa_top");
        relativeLayout.setBackground(draw);    /*背景设置*/

        relativeLayout.setLayoutParams(params);
        return relativeLayout;
    }

    /**
     * The left button is labelled refuse and the right one agree; this layout only forwards the
     * listeners, so the caller decides what each does.
     */
    public void setOnLeftButtonListener(OnClickListener listener) {
        mBtnLayout.setLeftButtonListener(listener);
    }

    public void setOnRightButtonListener(OnClickListener listener) {
        mBtnLayout.setRightButtonListener(listener);
    }

    /**
     * Both helpers turn a design-size number into pixels for the current screen via PXUtils, one
     * width-based and one height-based.
     */
    protected int getWPX(int num) {
        return PXUtils.getWPX(context, num);
    }

    protected int getHPX(int num) {
        return PXUtils.getHPX(context,num);
    }

    /***
     * 为4个用户协议设置点击事件,加一个点击事件，则需添加一个点击的方法，并按规则添加索引。
     * @param textView 目标控件
     * @param tips  字符内容
     */
    public void setSpannableText(TextView textView, String tips) {
        // Offsets are fixed, not searched. Any string passed in must be at least 76 characters
        // long, or setSpan throws IndexOutOfBoundsException. The links land on the bracketed
        // titles only when the text matches tips.
        final SpannableString spannableString = new SpannableString(tips);
        // Covers characters 37 to 44, since the end index 45 is exclusive: the eight-character
        // services title. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the
        // link.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openBrowser(getContext(), SERVICES);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                // super first applies the default link colour and underline, which the next lines
                // override to orange, regular weight and no underline.
                super.updateDrawState(paint);
                paint.setColor(0xffffa145); //设置超链接文字颜色
                paint.setFakeBoldText(false); //true 设置超链接文字加粗
                paint.setUnderlineText(false); //true 设置超链接文字显示下划线,false为不显示
            }
        }, 37, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Characters 45 to 52, the privacy title.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openBrowser(getContext(), PRIVACY);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                paint.setColor(0xffffa145);
                paint.setFakeBoldText(false);
                paint.setUnderlineText(false); //true 显示下划线,否则不显示
            }
        }, 45, 53, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Characters 53 to 64, the twelve-character children's privacy title.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openBrowser(getContext(), CHILD);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                paint.setColor(0xffffa145);
                paint.setFakeBoldText(false);
                paint.setUnderlineText(false);
            }
        }, 53, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Characters 65 to 75, the eleven-character third-party sharing list, ending just before
        // the closing full stop.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openBrowser(getContext(), OTHER);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                paint.setColor(0xffffa145);
                paint.setFakeBoldText(false);
                paint.setUnderlineText(false);
            }
        }, 65, 76, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
        // Same colour as the panel background, so a tapped link shows no visible highlight block.
        textView.setHighlightColor(0xfff5f5f5);
        textView.setPadding(2, 2, 2, 2);
    }

    /**
     * Services and privacy pages depend on the game id read from the platform stats data, and
     * privacy also on the login SDK id. The children's and third-party pages are fixed. Any other
     * type leaves url empty.
     */
    private void openBrowser(Context context, int type) {
        String url = "";
        String yzGameId = (String) PlatformData.getInstance().getStatsData().get("game_id");
        String loginSdkId = PlatformHandler.getInstance().getLoginSdkId();
        switch (type) {
            case SERVICES:
                // The constant is the receiver of equals, so a null game id falls through to the
                // else branch instead of throwing.
                if ("376".equals(yzGameId)) {
                    url = "https://m.vendor.example/about/services.html?noheader=100&cid=m_bs_service";
                } else {
                    url = "https://m.vendor.example/about/services.html?noheader=1";
                }
                break;
            case PRIVACY:
                if ("376".equals(yzGameId)) {
                    url = "https://m.vendor.example/about/privacy.html?noheader=100&cid=m_bs_privacy";
                } else if ("0010015".equals(loginSdkId) || "0010238".equals(loginSdkId)) {
                    url = "https://m.vendor.example/about/privacy.html?noheader=1&cid=" + yzGameId + "_0";
                } else {
                    url = "https://m.vendor.example/about/privacy.html?noheader=1&cid=" + yzGameId + "_1";
                }
                break;
            case CHILD:
                url = "https://m.vendor.example/about/child.html?noheader=1";
                break;
            case OTHER:
                url = "https://m.vendor.example/about/sdk.html?noheader=1";
                break;
            default:
                break;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        // resolveActivity returns null when no installed app handles ACTION_VIEW for this URI;
        // only then is the in-app WebDialog used.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            // The dialog's constructor records this activity as its owner. If that owner is null
            // or finishing, the method returns without showing anything.
            WebDialog webDialog = new WebDialog(PlatformModule.getInstance().getActivity());
            Activity activity = webDialog.getOwnerActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // showMe repeats the same type-to-page choice inside the dialog, so both branches open
            // the same page for a given type.
            webDialog.showMe(type);
        }
    }

}
