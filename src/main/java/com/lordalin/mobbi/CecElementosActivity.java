package com.lordalin.mobbi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.mobbiar.R;

/**
 * Shell activity containing nothing more than a {@link CecElementosFragment}.
 * Selected items are opened in {@link CecFotosActivity}.
 */
public class CecElementosActivity extends Activity implements
		CecElementosFragment.Callbacks {

	/**
	 * Holds the starting intent's extras, also on recreation. They are saved again each time
	 * so it survives repeated recreation.
	 */
	private Bundle extras;

	private Tracker mTracker;
	
	public static final String ARG_ITEM_ID = "CASO";
	
	public static final String ARG_ITEM_TITULO = "tx_titulo";
	
	public static final String ARG_ITEM_ID_ELEMENTO = "id_elemento";
	
	public static final String ARG_ITEM_NOMBRE_ELEMENTO = "nombre_elemento";
	
	public static final String ARG_ITEM_NOMBRE_SECTOR = "nombre_sector";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApp application = (MainApp) getApplication();
		mTracker = application.getDefaultTracker();

		setContentView(R.layout.activity_elementos_caso);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The fragment is added only on first creation. On recreation the fragment manager
		// restores it, and adding it again would create a duplicate.
		if (savedInstanceState == null) {
			extras = getIntent().getExtras();
			// This expects the starting intent to carry extras, since size() is called on them.
			Log.i("ElementosCasoActivity",
					"Tama\u00f1o extras: " + extras.size());

			CecElementosFragment fragment = new CecElementosFragment();
			fragment.setArguments(extras);
			getFragmentManager().beginTransaction()
					.add(R.id.elementos_caso_container, fragment).commit();

		} else {
			// The original extras are taken again from the starting intent, which is kept across
			// recreation; the restored bundle also holds framework state that must not be saved again.
			extras = getIntent().getExtras();
			Log.i("ElementosCasoActivity",
					"SavedInstance Tama\u00f1o extras: " + extras.size());

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Obtiene un seguimiento con el nombre de la pantalla.
		mTracker.setScreenName("ElementosCasoActivity");

		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The extras are copied after super so the saved state holds both the framework state and
		// the original arguments.
		outState.putAll(extras);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(this, CecListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.right_out, R.anim.left_in);
			result = true;
		} else
			result = super.onOptionsItemSelected(item);
		return result;
	}

	@Override
	public void onItemSelected(Bundle args) {
		Intent detailIntent = new Intent(this, CecFotosActivity.class);
		detailIntent.putExtras(args);
		startActivity(detailIntent);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
}
