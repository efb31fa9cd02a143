package com.lordalin.mobbi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.mobbiar.R;

import java.util.Calendar;

/**
 * An activity representing a list of Credenciales. The activity presents a
 * list of items, which when touched, lead to a
 * {@link CredencialesDetailActivity} representing item details.
 * <p/>
 * The list of items is a {@link CredencialesListFragment}.
 * <p/>
 * This activity also implements the required {@link CredencialesListFragment.Callbacks}
 * interface to listen for item selections.
 */
public class CredencialesListActivity extends BaseActivity implements
		CredencialesListFragment.Callbacks {
	public final static String CREDENCIAL = "CREDENCIAL";
	private Bundle savedExtras;
	private Tracker tracker;
	private long lastResumeTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApp application = (MainApp) getApplication();
		tracker = application.getDefaultTracker();
		lastResumeTime = Calendar.getInstance().getTimeInMillis();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Habilito el botón "Up Navigation"
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		if (savedInstanceState == null) {
			CredencialesListFragment fragment = new CredencialesListFragment();
			getFragmentManager()
					.beginTransaction()
					.add(R.id.credenciales_container,
							fragment).commit();
		} else {
			// Keep the saved state so it can be saved again later.
			this.savedExtras = savedInstanceState;
			Log.i("ContrasenasActivity", "SavedInstance Tamaño extras: " + savedExtras.size());
		}
	}
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_credenciales;
	}
	@Override
	public void onResume() {
		tracker.setScreenName("ContrasenasActivity");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		long newResumeTime = Calendar.getInstance().getTimeInMillis();
		if (newResumeTime - lastResumeTime > 3 * 60 * 1000){ //si pasaron más de 3 minutos se cierra la actividad
			finish();
		}
		else{
			lastResumeTime = newResumeTime;
		}
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		lastResumeTime = Calendar.getInstance().getTimeInMillis();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (savedExtras != null) {
			// Put back the previously saved state
			outState.putAll(savedExtras);
		}
		super.onSaveInstanceState(outState);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			//Si selecciono el botón de navegación hacia arriba
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.right_out,R.anim.left_in);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onItemSelected(Bundle extras) {
		Intent detailIntent = new Intent(this,CredencialesDetailActivity.class);
		if (extras!= null)
			detailIntent.putExtras(extras);
		startActivity(detailIntent);
		overridePendingTransition(R.anim.right_in,R.anim.left_out);
	}
}
