/*
 * Checks that the launcher shows its two tab labels and that tapping the Mine tab colours it blue.
 */
package com.alvator.alvator;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.alvator.alvator.mode.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        // This sets the base address property before the activity starts making requests.
        TestBackend.get();
    }

    @Test
    public void launcherShowsTabsAndSwitches() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView home = activity.findViewById(R.id.main_tab_home);
        TextView mine = activity.findViewById(R.id.main_tab_mine);
        assertEquals("首页", home.getText().toString());
        assertEquals("我的", mine.getText().toString());
        mine.performClick();
        // The colour compare only shows the tap reached the tab's handler.
        assertEquals(activity.getResources().getColor(R.color.text_color_blue), mine.getCurrentTextColor());
    }
}
