/*
 * Hosts a credentials list fragment and opens the detail screen for whichever entry the list
 * reports, passing its bundle through. It closes itself when it returns to the foreground after
 * more than three minutes away. onCreate and onPause record lastActivityTime, and onResume
 * compares the current time against it. A previously saved state bundle is kept and copied into
 * every later save, so its extras survive repeated recreation.
 */
package com.lordalin.mobbi;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.lordalin.mobbiar.R;

import java.util.Calendar;

public class StockEnvioActivity extends Activity implements CredencialesListFragment.Callbacks {

	public static final String CREDENCIAL = "CREDENCIAL";
	private long lastActivityTime = 0;
	private Bundle savedState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credenciales);
		lastActivityTime = Calendar.getInstance().getTimeInMillis();
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);

		// The fragment is added only on first creation. On recreation the framework restores it,
		// and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			CredencialesListFragment fragment = new CredencialesListFragment();
		   	getFragmentManager().beginTransaction().add(R.id.credenciales_container, fragment).commit();
		} else {
			savedState = savedInstanceState;
			Log.i("ContrasenasActivity", "SavedInstance Tamaño extras: " + savedState.size());
		}
	}

	@Override
	public void onResume() {
		long newTime = Calendar.getInstance().getTimeInMillis();
		// Si paso mas de n minutos, cierro la activity
		if (newTime - lastActivityTime > 3 * 60 * 1000) {
			finish();
		} else {
			lastActivityTime = newTime;
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		lastActivityTime = Calendar.getInstance().getTimeInMillis();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Re-inserting the bundle kept from the first recreation carries its extras forward each
		// time the state is saved again.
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
				// CLEAR_TOP returns to an existing MainActivity by removing the activities above
				// it, instead of pushing another copy.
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
		Intent detailIntent = new Intent(this, CredencialesDetailActivity.class);
		// Null args, which are sent when adding a new entry, start the detail activity without
		// extras.
		if (args != null) {
			detailIntent.putExtras(args);
		}
		startActivity(detailIntent);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

}
