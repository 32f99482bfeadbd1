/*
 * Builds a modal dialog with an optional bold title, optional body text and one row of equally
 * wide buttons. The setters only store values; show() reads them and creates every view, so any
 * setting made after show() does not reach a dialog already on screen. Tapping a button closes the
 * dialog and then passes that Button to the listener.
 */
package com.elvano.bcore.module.tools;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 类描述：提示框，标题、内容与一排按钮；点击按钮回调该按钮并关闭。
 * 设置项可在任意线程完成，界面在 show()（主线程）时才创建
 */
public class ToolsDialog {

    public interface OnButtonClickListener {
        void onClick(Button btn);
    }

    private final Activity mActivity;
    private String mTitle;
    private String mContent;
    private OnButtonClickListener mListener;
    /**
     * Defaults to an empty array, so show() without setButtonEvent still adds an empty button row
     * and throws no error.
     */
    private String[] mButtons = new String[0];

    public ToolsDialog(Activity activity) {
        mActivity = activity;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setContent(String content) {
        mContent = content;
    }

    /** One button per text, in order. */
    public void setButtonEvent(OnButtonClickListener listener, String[] buttons) {
        mListener = listener;
        // The array is kept by reference and read only in show(), so the dialog uses its contents
        // as they stand at that time.
        mButtons = buttons;
    }

    public void show() {
        // Each call to show() builds a new Dialog, so calling it twice opens two dialogs.
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps cannot close the dialog, so only the buttons dismiss it.
        dialog.setCancelable(false);
        // 16dp in pixels; at density 2.0 this is 32 px of padding on every side.
        int pad = (int) (16 * mActivity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        if (mTitle != null) {
            TextView title = new TextView(mActivity);
            title.setText(mTitle);
            title.setTextSize(18);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            layout.addView(title);
        }
        if (mContent != null) {
            TextView content = new TextView(mActivity);
            content.setText(mContent);
            // Half the padding above and below the body text, 16 px each at density 2.0.
            content.setPadding(0, pad / 2, 0, pad / 2);
            layout.addView(content);
        }
        LinearLayout row = new LinearLayout(mActivity);
        for (String text : mButtons) {
            final Button button = new Button(mActivity);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the listener runs, so a listener that opens another
                    // dialog is not covered by this one.
                    dialog.dismiss();
                    if (mListener != null) {
                        mListener.onClick(button);
                    }
                }
            });
            // Width 0 with weight 1 gives each button an equal share of the row; three buttons
            // each get one third.
            row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        layout.addView(row);
        dialog.setContentView(layout);
        dialog.show();
    }
}
