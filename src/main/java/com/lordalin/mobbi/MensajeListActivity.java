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
 * An activity representing a list of Items. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a
 * {@link DocumentoDetailActivity} representing item details. On tablets, the
 * activity presents the list of items and item details side-by-side using two
 * vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link MensajeListFragment} and the item details (if present) are a
 * {@link DocumentoDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link MensajeListFragment.Callbacks} interface to listen for item
 * selections.
 */
public class MensajeListActivity extends Activity implements MensajeListFragment.Callbacks {

	/**
	 * Whether or not the activity is in two-pane mode, i.e. running on a tablet
	 * device.
	 */
	private boolean mTwoPane;
	private String Name = "MensajeListActivity";
	private Tracker mTracker;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mensaje_list);

		// Obtain the shared Tracker instance.
		MainApp application = (MainApp) getApplication();
		// onResume sends screen hits through this tracker, so it must be set before the first
		// resume.
		mTracker = application.getDefaultTracker();

		// The up arrow arrives in onOptionsItemSelected as android.R.id.home.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The detail container exists only in large-screen layouts, so this check alone decides
		// two-pane mode and whether list rows stay activated.
		if (findViewById(R.id.documento_detail_container) != null) {
			// The detail container view is present only in the
			// large-screen layouts. If this view is present, then the
			// activity should be in two-pane mode.
			mTwoPane = true;

			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((MensajeListFragment) getFragmentManager().findFragmentById(R.id.documento_list)).setActivateOnItemClick(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set screen name.
		mTracker.setScreenName(Name);
		// Sent on every resume, so returning from the detail activity counts as another screen
		// view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno = false;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// The press is consumed here and the activity returns to the parent declared for it.
			NavUtils.navigateUpFromSameTask(this);
			retorno = true;
		} else {
			retorno = super.onOptionsItemSelected(item);
		}
		return retorno;
	}

	/**
	 * Callback method from {@link MensajeListFragment.Callbacks} indicating that
	 * the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String categoria) {
		Log.i(Name, "Seleccionada categoría: " + categoria);
		if (mTwoPane) {
			// In two-pane mode, show the detail view in this activity by
			// adding or replacing the detail fragment using a
			// fragment transaction.
			Bundle arguments = new Bundle();
			// Both modes pass the category under the same "item_id" key, so the detail side gets
			// the same value in either mode.
			arguments.putString("item_id", categoria);
			DocumentoDetailFragment fragment = new DocumentoDetailFragment();
			fragment.setArguments(arguments);
			// Replace, not add, keeps one detail fragment in the container. No back stack is used,
			// so Back leaves the activity instead of stepping through earlier selections.
			getFragmentManager().beginTransaction().replace(R.id.documento_detail_container, fragment).commit();

		} else {
			// In single-pane mode, simply start the detail activity
			// for the selected item ID.
			Intent detailIntent = new Intent(this, DocumentoDetailActivity.class);
			detailIntent.putExtra("item_id", categoria);
			startActivity(detailIntent);
			// The slide transition applies only to the single-pane launch.
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
	}
}
