package com.ixlerel.dev500880.app742909;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Locale;

/**
 * Base of the app's screens: inflates the screen's layout through {@link #setContentView()}, sets
 * up its Toolbar and sends Up to the parent that {@link #getParentClassNamesArray()} names.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Tells whether the app's theme is of a given family, such as "material". */
    public static class ThemeChecker {
        public boolean isTheme(Context context, String name) {
            int theme = context.getApplicationInfo().theme;
            return theme != 0 && context.getResources().getResourceEntryName(theme)
                    .toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US));
        }
    }

    /** Sets the screen's layout; called by onCreate before anything else looks up a view. */
    protected abstract void setContentView();

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    protected boolean isParentReachable() {
        return false;
    }

    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    protected String getActivityTypeForAnalytics() {
        return getClass().getSimpleName();
    }

    public void onDelayedAdLoad() {
    }

    /** Called with the toolbar's background and text colours, -1 where there is none. */
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        if (isToolbarEnabled()) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            if (toolbar != null)
                setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null && isParentReachable() && getParentClassNamesArray().length > 0)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showOverflow) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String[] parents = getParentClassNamesArray();

        if (item.getItemId() == android.R.id.home && isParentReachable() && parents.length > 0) {
            Intent intent = new Intent().setClassName(this, parents[0]);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
