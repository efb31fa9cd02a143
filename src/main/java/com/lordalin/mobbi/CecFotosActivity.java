/*
 * Hosts CecFotosFragment for one element, adding it only once fine-location permission is held or
 * granted; a refused permission finishes the activity. The launching extras are kept in arguments,
 * saved with the instance state and passed back to CecElementosActivity on Up navigation.
 * BaseActivity reports permission outcomes through readLocation and readCamera.
 */
package com.lordalin.mobbi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.mobbiar.R;

public class CecFotosActivity extends BaseActivity implements FotosElementoFragment.Callbacks {
	public static final String ARG_ITEM_TITULO = "tx_titulo";
	private Bundle arguments;
	private CecFotosFragment fotosFragment;

	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		MainApp application = (MainApp) getApplication();
		tracker = application.getDefaultTracker();

		setActionBarIcon(0, true);

		// On first creation the fragment is added or permission is requested; on recreation the
		// FragmentManager restores the fragment and it is only looked up again.
		if (savedInstanceState == null) {
			arguments = getIntent().getExtras();

			if (weHavePermissionToFineLocation()){
				showFotosFragment();
			}
			else{
				requestLocationPermissionFirst();
			}

		}

		else{
			arguments = savedInstanceState;	
			fotosFragment = (CecFotosFragment) getFragmentManager().findFragmentById(R.id.fotos_elemento_container);
		}
	}

	@Override
	protected void readLocation(Boolean success){
		if (success){
			showFotosFragment();
		}
		else{
			finish();
		}
		super.readLocation(success);
	}

	@Override
	protected void readCamera(Boolean success){
		// When the camera is granted, the fragment's sacarFoto runs with its own miFoto.
		if (success){
			if (fotosFragment != null)
				fotosFragment.sacarFoto(fotosFragment.miFoto);
		}
		else{
			finish();
		}
		super.readLocation(success);
	}

	private void showFotosFragment(){
		fotosFragment = new CecFotosFragment();
		fotosFragment.setArguments(arguments);
		getFragmentManager().beginTransaction().add(R.id.fotos_elemento_container, fotosFragment).commit();
	}
	
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_cec_fotos;
	}

	@Override

	public void onSaveInstanceState(Bundle outState) {
		// Saving the arguments lets onCreate recover them from savedInstanceState.
		outState.putAll(arguments);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume(){
		super.onResume();
		tracker.setScreenName("FotosElementoActivity");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Log.i("FotosElementoActivity", NavUtils.getParentActivityName(this));
			// Up returns explicitly to CecElementosActivity with the same extras; CLEAR_TOP
			// removes the activities above an existing instance.
			Intent intent = new Intent(this, CecElementosActivity.class);
			intent.putExtras(arguments);
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.right_out, R.anim.left_in);
			return true;
		}
		else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onItemSelected(String id) {
	}
}
