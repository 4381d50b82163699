/*
 * Inflates the two-button dialog bar from its layout in a Robolectric app context and sets a
 * label, text colour and click listener on each button. It then prints each button's text and
 * colour, and clicks both buttons so that each listener prints its line.
 */
package com.app.ui.widget;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.splits.installer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example, run under Robolectric: mvn -pl 001_widget test -Dtest=DlgTwoBtnExample
 */
@RunWith(RobolectricTestRunner.class)
public class DlgTwoBtnExample {

    @Test
    public void run() {
        // Inflating with a null parent makes the bar the root view; the cast holds only while the
        // layout's root element is a DlgTwoBtn.
        DlgTwoBtn bar = (DlgTwoBtn) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.dlg_two_btn, null);
        bar.setCancelText("Cancel");
        bar.setSureText("OK");
        bar.setCancelColor(Color.GRAY);
        bar.setSureColor(Color.BLUE);
        bar.setCancelClick(v -> System.out.println("cancel listener ran"));
        bar.setSureClick(v -> System.out.println("sure listener ran"));

        TextView cancel = bar.findViewById(R.id.dlg_two_btn_cancel);
        TextView sure = bar.findViewById(R.id.dlg_two_btn_sure);
        // Masking with 0xFFFFFF drops the alpha byte, so %06X prints six RGB digits; Color.BLUE,
        // 0xFF0000FF, prints as #0000FF.
        System.out.printf("cancel button: \"%s\" #%06X%n", cancel.getText(), cancel.getCurrentTextColor() & 0xFFFFFF);
        System.out.printf("sure button: \"%s\" #%06X%n", sure.getText(), sure.getCurrentTextColor() & 0xFFFFFF);
        cancel.performClick();
        sure.performClick();
    }
}
