/*
 * Hosts the supervision detail screen by adding a detail fragment to its container, passing along
 * the item id it received in the launching intent, and sends the Up button back to the supervision
 * list.
 */
package com.lordalin.mobbi;

import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.lordalin.mobbiar.R;

public class SupervisionDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supervision_detail);
		// Show the Up button in the action bar.

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Added only on a fresh start, since after a recreation the fragment manager restores the
		// fragment it already holds, and adding it again would stack a duplicate.
		if (savedInstanceState == null) {
			
			Bundle arguments = new Bundle();
			// The value is null if the intent has no ARG_ITEM_ID extra.
			arguments.putString(SupervisionDetailFragment.ARG_ITEM_ID,
					getIntent().getStringExtra(SupervisionDetailFragment.ARG_ITEM_ID));
					SupervisionDetailFragment fragment = new SupervisionDetailFragment();
					fragment.setArguments(arguments);
					FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
					fragmentTransaction.add(R.id.supervision_detail_container, fragment);
        		  	fragmentTransaction.commit();
		}
	}
	
	@Override
	protected int getLayoutResource() {
		// The layout is set directly in onCreate with setContentView.
		return 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			 // Goes up to the list activity explicitly instead of just finishing, then marks the
			 // item as handled.
			 NavUtils.navigateUpTo(this, new Intent(this,
			 SupervisionListActivity.class));
			 result =  true ;
		}

		else {
			result =  super.onOptionsItemSelected(item);
		}
		return result ;
	}

}
