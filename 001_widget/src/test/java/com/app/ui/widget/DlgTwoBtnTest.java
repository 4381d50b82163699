/*
 * Checks under Robolectric that the two-button bar sends each setter to its own button. Labels and
 * text colours must land on the cancel and sure views, and each click must reach only the listener
 * set for that button.
 */
package com.app.ui.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.splits.installer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DlgTwoBtnTest {

    private DlgTwoBtn bar;
    private TextView cancel;
    private TextView sure;

    /**
     * Runs before each test, so every test gets a fresh bar and its two button views, looked up by
     * id inside the bar.
     */
    @Before
    public void inflate() {
        bar = (DlgTwoBtn) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.dlg_two_btn, null);
        cancel = bar.findViewById(R.id.dlg_two_btn_cancel);
        sure = bar.findViewById(R.id.dlg_two_btn_sure);
    }

    @Test
    public void showsEachLabelAndColourOnItsOwnButton() {
        bar.setCancelText("Cancel");
        bar.setSureText("OK");
        bar.setCancelColor(Color.GRAY);
        bar.setSureColor(Color.BLUE);

        assertEquals("Cancel", cancel.getText().toString());
        assertEquals("OK", sure.getText().toString());
        // getCurrentTextColor returns the full ARGB int, so it equals the Color constant exactly
        // as it was set.
        assertEquals(Color.GRAY, cancel.getCurrentTextColor());
        assertEquals(Color.BLUE, sure.getCurrentTextColor());
    }

    @Test
    public void eachClickReachesItsOwnListener() {
        List<String> clicks = new ArrayList<>();
        bar.setCancelClick(v -> clicks.add("cancel"));
        bar.setSureClick(v -> clicks.add("sure"));

        // Clicking in the reverse of the order the listeners were set shows that the recorded
        // order follows the clicks. Exactly two entries also prove that no click fired both
        // listeners.
        sure.performClick();
        cancel.performClick();

        assertEquals(List.of("sure", "cancel"), clicks);
    }
}
