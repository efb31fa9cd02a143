package com.lordalin.mobbi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.mobbiar.R;

import java.util.Calendar;

/**
 * An activity that shows a credential detail screen inside a
 * {@link CredencialesDetailFragment}.
 */
public class CredencialesDetailActivity extends Activity implements CredencialesDetailFragment.Callbacks {

    /**
     * The time of the last resume that kept the screen open. onCreate sets it first, so the first
     * onResume always passes.
     */
    private long lastResumeTime = 0L;
    private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// [ANALYTICS]
		MainApp application = (MainApp) getApplication();
		tracker = application.getDefaultTracker();
		setContentView(R.layout.activity_credenciales_detail);

        lastResumeTime = Calendar.getInstance().getTimeInMillis();

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		// savedInstanceState is non-null when there is fragment state
		// saved from previous configurations of this activity
		// (e.g. when rotating the screen from portrait to landscape).
		// In this case, the fragment will automatically be re-added
		// to its container so we don't need to manually add it.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = getIntent().getExtras();
			CredencialesDetailFragment fragment = new CredencialesDetailFragment();
			// Without intent extras the fragment gets no arguments at all.
			if(arguments!= null )
				fragment.setArguments(arguments);
			getFragmentManager().beginTransaction().add(R.id.credencial_detail_container, fragment).commit();
		}
	}

	@Override
	public void onResume() {
        // [ANALYTICS]
        tracker.setScreenName("CredencialesDetailActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Close the detail if more than a minute has passed since the screen was left
        long currentTS = Calendar.getInstance().getTimeInMillis();
        // For example, coming back after 90,000 ms closes the screen.
        if (currentTS - lastResumeTime > 60 * 1000) {
            finish();
        } else {
            lastResumeTime = currentTS;
        }
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		lastResumeTime = Calendar.getInstance().getTimeInMillis();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. Use NavUtils to
			// navigate up to the credentials list.
			NavUtils.navigateUpTo(this, new Intent(this, CredencialesListActivity.class));
			// The exit animation is applied after navigating up, so the transition slides back
			// toward the list.
			overridePendingTransition(R.anim.right_out, R.anim.left_in);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Callback method from {@link CredencialesDetailFragment.Callbacks}; navigates
	 * back up to the credentials list.
	 */
	@Override
	public void onItemSelected(Bundle arguments) {
		// The fragment's callback leads to the same up navigation and animation as the home
		// button.
		NavUtils.navigateUpTo(this, new Intent(this, CredencialesListActivity.class));
		overridePendingTransition(R.anim.right_out, R.anim.left_in);
	}
}
