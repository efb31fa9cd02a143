/*
 * Hosts the photos fragment for one element and adds it only once fine location permission is
 * granted, finishing otherwise. The intent extras, or the saved state on recreation, become
 * arguments. These go to the fragment and back to ElementosCasoActivity on Up navigation.
 * BaseActivity's permission flow reports results through readLocation and readCamera, and each
 * resume sends a screen view to the analytics tracker.
 */
package com.lordalin.mobbi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.mobbiar.R;

/**
 * An activity hosting a {@link FotosElementoFragment} for the photos of
 * a single element.
 */
public class FotosElementoActivity extends BaseActivity implements FotosElementoFragment.Callbacks{

    /**
     * The argument key representing the item title.
     */
    public static final String ARG_ITEM_TITULO = "tx_titulo";
    FotosElementoFragment fotoFragment;
    private Bundle arguments;
    private Tracker tracker;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker= ((MainApp)getApplication()).getDefaultTracker();
        setActionBarIcon(0, true);
		// The fragment is added only on first creation. On recreation the fragment manager
		// restores it, and fotoFragment stays null, so readCamera then skips the capture.
		if(savedInstanceState == null){
			arguments = getIntent().getExtras();
			
			if(weHavePermissionToFineLocation()){
				addFotosFragment();
			}else{
				requestLocationPermissionFirst();
			}
		}else{
			arguments = savedInstanceState;
		}

    }
    
    @Override
    protected void readLocation(Boolean granted) {
        if (granted) {
        	addFotosFragment();
         }else{
        	 FotosElementoActivity.this.finish();
         }
    	super.readLocation(granted);
    }
    
    @Override
    protected void readCamera(Boolean granted) {
        if (granted) {
        	if(fotoFragment != null){
        		// Once camera permission is granted, the capture resumes into the fragment's
        		// miFoto file.
        		fotoFragment.sacarFoto(Uri.fromFile(fotoFragment.miFoto));
        	}
        	
         }else{
        	 FotosElementoActivity.this.finish();
         }
    	super.readLocation(granted);
    }
    
    private void addFotosFragment(){
    	
    	fotoFragment = new FotosElementoFragment();
		fotoFragment.setArguments(arguments);
		getFragmentManager().beginTransaction().add(R.id.fotos_elemento_container, fotoFragment).commit();
    }

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_fotos_elemento;
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The arguments are saved so that recreation can take them back in onCreate.
        outState.putAll(arguments);
        super.onSaveInstanceState(outState);
    }

	@Override
	public void onItemSelected(String id) {
		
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
        	// Up is an explicit intent with CLEAR_TOP carrying the same arguments, so the parent
        	// list reopens on the same case.
        	Intent upIntent = new Intent(this, ElementosCasoActivity.class);
        	upIntent.putExtras(arguments);
        	upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(upIntent);
        	overridePendingTransition(R.anim.right_out,R.anim.left_in);
            return true;
        }
		return super.onOptionsItemSelected(item);
    }
    
}
