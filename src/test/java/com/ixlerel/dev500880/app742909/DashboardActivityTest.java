/*
 * Launches the manifest's launcher activity and checks the dashboard grid: the layout manager, the
 * button count, the first label and the screen that a tap opens. A second test starts the website
 * screen and checks that Up returns to the dashboard and finishes the screen.
 */
package com.ixlerel.dev500880.app742909;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Test
    public void launcherShowsAButtonPerScreenAndATapOpensIt() throws Exception {
        DashboardActivity activity = Screens.<DashboardActivity>start(Screens.launcherIntent()).get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.dashboard_grid);

        assertTrue(grid.getLayoutManager() instanceof ColumnGridLayoutManager);
        // Five buttons, with "Website" first.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals("Website", ((TextView) grid.getChildAt(0).findViewById(R.id.button_label)).getText().toString());

        // Tapping the fourth button (index 3) must start the Audioplayer_1589635172_2e7ac76441
        // activity.
        grid.getChildAt(3).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ixlerel.dev500880.app742909.Audioplayer_1589635172_2e7ac76441", started.getComponent().getClassName());
    }

    @Test
    public void upFromAScreenReturnsToTheStartScreen() throws Exception {
        Website_1589635933_6840889b56 website = Screens.<Website_1589635933_6840889b56>start(
                new Intent().setClassName("com.ixlerel.dev500880.app742909", Website_1589635933_6840889b56.class.getName())).get();

        // Home must be handled (returning true), must start DashboardActivity, and must finish the
        // website screen.
        assertTrue(website.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(DashboardActivity.class.getName(), shadowOf(website).getNextStartedActivity().getComponent().getClassName());
        assertTrue(website.isFinishing());
    }
}
