/*
 * Hosts ElementosCasoFragment for a case, giving it the launching intent's extras as its
 * arguments, and opens FotosElementoActivity when the fragment reports a selection. The extras are
 * kept in a field and written into the saved state; when the activity is recreated they are read
 * back from that state with the framework's "android:" keys removed. The Up button goes back to
 * CasosListActivity.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.mobbiar.R;

public class ElementosCasoActivity extends Activity implements ElementosCasoFragment.Callbacks {

    public static final String ARG_ITEM_ID_ELEMENTO = "id_elemento";
    public static final String ARG_ITEM_ID = "CASO";
    public static final String ARG_ITEM_NOMBRE_ELEMENTO = "nombre_elemento";
    public static final String ARG_ITEM_TITULO = "tx_titulo";
    private Tracker tracker;

    /**
     * The case values to keep, either the intent's extras or a filtered copy of the saved state.
     */
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainApp application = (MainApp) getApplication();
        tracker = application.getDefaultTracker();

        setContentView(R.layout.activity_elementos_caso);
        
        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment is added only on first creation, because on recreation the FragmentManager
        // restores it itself.
        if (savedInstanceState == null) {

            extras = getIntent().getExtras();

            Log.i("ElementosCasoActivity", "Tamaño extras: " + extras.size());

            ElementosCasoFragment fragment = new ElementosCasoFragment();
            fragment.setArguments(extras);

            getFragmentManager().beginTransaction().add(
                    R.id.elementos_caso_container, fragment).commit();
        } else {
            extras = new Bundle(savedInstanceState);
            // Removes the framework's own "android:" keys from the copy, so only the values put in
            // by onSaveInstanceState remain.
            for (String key : savedInstanceState.keySet()) {
                if (key.startsWith("android:")) {
                    extras.remove(key);
                }
            }
            Log.i("ElementosCasoActivity", "SavedInstance Tamaño extras: " + extras.size());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // [START screen_view_hit]
        tracker.setScreenName("ElementosCasoActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);


        // Puts the extras into the same bundle as the framework's keys, which is why onCreate
        // filters out the "android:" keys.
        savedInstanceState.putAll(extras);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent intent = new Intent(this, CasosListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // These animations are the reverse of the pair used when moving forward in
            // onItemSelected.
            overridePendingTransition(R.anim.right_out, R.anim.left_in);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(Bundle mArgumentos) {

        Intent intent = new Intent(this, FotosElementoActivity.class);

        // The whole bundle from the fragment becomes the extras of the next activity.
        intent.putExtras(mArgumentos);

        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
