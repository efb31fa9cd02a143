/*
 * Hosts StockListFragment, reports a screen view to analytics on every resume, and keeps a saved
 * state bundle across recreations. The Up button returns to MainActivity, and item selections from
 * the list are accepted but ignored.
 */
package com.lordalin.mobbi;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.mobbiar.R;

public class StockListActivity extends BaseActivity implements StockListFragment.Callbacks {

    private Bundle savedState;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApp application = (MainApp) getApplication();
        // The tracker comes from the application object and is set here before onResume uses it.
        tracker = application.getDefaultTracker();

        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // The fragment is added only on first creation, because the framework restores it on
        // recreation.
        if (savedInstanceState == null) {
            StockListFragment fragment = new StockListFragment();
            getFragmentManager().beginTransaction().add(R.id.stock_list_container, fragment).commit();
        } else {
            savedState = savedInstanceState;
            Log.i("StockListActivity", "SavedInstance Tamaño extras: " + savedState.size());
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_stock_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen-view hit is sent on each resume, so returning from another screen counts again.
        tracker.setScreenName("StockListActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The state saved at the first recreation is copied into each later save, so its extras
        // are not lost.
        if (savedState != null) {
            outState.putAll(savedState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = new Intent(this, MainActivity.class);
                // CLEAR_TOP goes back to an existing MainActivity by removing the activities above
                // it, instead of stacking a new one.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
                overridePendingTransition(R.anim.right_out, R.anim.left_in);
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public void onItemSelected(Bundle args) {
    }
}
