package com.lordalin.mobbi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.mobbiar.R;

/**
 * An activity representing a list of document categories. When the layout
 * has no detail container, touching a category leads to a
 * {@link DocumentoDetailActivity}; otherwise the activity presents the list
 * and the details side-by-side using two panes.
 * <p>
 * The list of categories is a {@link DocumentoListFragment} and the details
 * (if present) are a {@link DocumentoDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link DocumentoListFragment.Callbacks} interface to listen for item
 * selections.
 */
public class DocumentoListActivity extends Activity implements DocumentoListFragment.Callbacks {

	/**
	 * Whether or not the activity is in two-pane mode.
	 */
	private boolean twoPane;
	/**
	 * getApplication() must be a MainApp, or this cast throws.
	 */
	private Tracker tracker;
	private String screenName = "DocumentoListActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = ((MainApp) getApplication()).getDefaultTracker();
		setContentView(R.layout.activity_documento_list);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Two-pane mode depends only on whether the loaded layout contains the detail container.
		if (findViewById(R.id.documento_detail_container) != null) {
			// If the detail container view is present, then the
			// activity should be in two-pane mode.
			twoPane = true;
			// En modo activado se queda seleccionado el item que se dio click
			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((DocumentoListFragment) getFragmentManager().findFragmentById(
					R.id.documento_list)).setActivateOnItemClick(true);
		}


	}

	@Override
	public void onResume() {
	   super.onResume();	
	   // The screen view is sent on every resume, so returning to this activity counts again.
	   tracker.setScreenName(screenName);
	   tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ret = false;
	    switch(item.getItemId())
	    {
	        case android.R.id.home:
	            // El usuario presiona el icon de la applicacion en el menu,
		    // regresa al padre activity.
	            NavUtils.navigateUpFromSameTask(this);
	            ret = true;
	            break;
	        default:
	            ret = super.onOptionsItemSelected(item);
	            break;
	    }
	    return ret;
	}
	/**
	 * Callback method from {@link DocumentoListFragment.Callbacks}
	 * indicating that the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id) {
		Log.i(screenName, "Seleccionada categoría: " + id);
		if (twoPane) {
			// In two-pane mode, show the detail view in this activity by
			// adding or replacing the detail fragment using a
			// fragment transaction.
			Bundle arguments = new Bundle();
			arguments.putString(DocumentoDetailFragment.ARG_ITEM_ID, id);
			DocumentoDetailFragment fragment = new DocumentoDetailFragment();
			fragment.setArguments(arguments);
			// Each selection builds a new detail fragment. commit() schedules the swap; it does
			// not run immediately.
			getFragmentManager().beginTransaction()
					.replace(R.id.documento_detail_container, fragment).commit();

		} else {
			// In single-pane mode, simply start the detail activity
			// for the selected item ID.
			Intent detailIntent = new Intent(this, DocumentoDetailActivity.class);
			detailIntent.putExtra(DocumentoDetailFragment.ARG_ITEM_ID, id);
			startActivity(detailIntent);
			// The transition must be set right after startActivity to apply to this launch.
			super.overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
	}
}
