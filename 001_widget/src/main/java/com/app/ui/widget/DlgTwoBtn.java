/*
 * A two-button dialog row whose cancel and confirm text views are found once inflation completes,
 * after which callers set each button's text, color and click listener.
 */
package com.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.splits.installer.R;

public class DlgTwoBtn extends LinearLayout {

    private TextView cancelButton;
    private TextView sureButton;

    public DlgTwoBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are attached only by now, so both fields stay null, and every setter would
        // throw, if called before inflation finishes or if either id is absent.
        cancelButton = findViewById(R.id.dlg_two_btn_cancel);
        sureButton = findViewById(R.id.dlg_two_btn_sure);
    }

    public void setCancelText(CharSequence cancelText) {
        cancelButton.setText(cancelText);
    }

    public void setSureText(CharSequence sureText) {
        sureButton.setText(sureText);
    }

    /**
     * The color is a packed ARGB int, not a resource id.
     */
    public void setCancelColor(int color) {
        cancelButton.setTextColor(color);
    }

    public void setSureColor(int color) {
        sureButton.setTextColor(color);
    }


    public void setCancelClick(OnClickListener l) {
        cancelButton.setOnClickListener(l);
    }

    public void setSureClick(OnClickListener l) {
        sureButton.setOnClickListener(l);
    }
}
