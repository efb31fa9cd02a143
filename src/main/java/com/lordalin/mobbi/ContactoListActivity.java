package com.lordalin.mobbi;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.common.Contacto;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.mobbiar.R;

/**
 * An activity representing a list of contacts. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a
 * {@link ContactoDetailActivity} representing item details. On tablets, the
 * activity presents the list of items and item details side-by-side using two
 * vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link ContactoListFragment} and the item details (if present) is a
 * {@link ContactoDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link ContactoListFragment.Callbacks} interface to listen for item
 * selections.
 */
public class ContactoListActivity extends Activity implements ContactoListFragment.Callbacks {

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean twoPane;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApp application = (MainApp) getApplication();
        tracker = application.getDefaultTracker();

        setContentView(R.layout.activity_contacto_list);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        if (findViewById(R.id.contacto_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts (res/values-large and
            // res/values-sw600dp). If this view is present, then the
            // activity should be in two-pane mode.
            twoPane = true;

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((ContactoListFragment) getFragmentManager().findFragmentById(R.id.contacto_list)).setActivateOnItemClick(true);
        }

        // Search intents can also start this activity, so the launching intent is handled here as
        // well as in onNewIntent.
        handleIntent(getIntent());

    }

    @Override
    public void onResume(){
        super.onResume();
        // Sent on every resume, so each return to the list counts as a new screen view.
        tracker.setScreenName("ContactoListActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            Log.i("ContactoActivity", query==null?"null":query);
            // A null or empty query reloads the whole list; any other text filters it.
            if(query == null || query.isEmpty()){
                ContactoListFragment.actualizarLista(this);
            }else {
                ContactoListFragment.actualizarLista(this, query);
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent.getData();
            String query = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
            // A picked suggestion only stores its data through a static setter, so the list
            // fragment applies it on its own.
            ContactoListFragment.setMyQuery(query);
            Log.i("ContactosActivity", "Data: " + query);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        boolean result = true;

        switch(menuItem.getItemId()){
            case android.R.id.home:
                // This ID represents the Home or Up button. In the case of this
                // activity, the Up button is shown. Use NavUtils to allow users
                // to navigate up one level in the application structure. For
                // more details, see the Navigation pattern on Android Design:
                //
                // http://developer.android.com/design/patterns/navigation.html#up-vs-back
                //

                NavUtils.navigateUpTo(this, new Intent(this, MainActivity.class));
                break;
            case R.id.action_refresh:
                // The refresh flag is raised before the download starts and lowered again right
                // away when there is no connection.
                ContactoListFragment.setRefresh(true);
                refreshContacts();
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
        }

        return result;
    }

    /**
     * Callback method from {@link ContactoListFragment.Callbacks} indicating
     * that the given contact was selected.
     */
    @Override
    public void onItemSelected(Contacto contacto) {
        // On tablets the detail fragment is replaced in place; on handsets the Contacto is passed
        // as a serializable extra to the detail activity.
        if (twoPane) {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putSerializable(ContactoDetailFragment.ARG_CONTACTO, contacto);
            ContactoDetailFragment fragment = new ContactoDetailFragment();
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction()
                    .replace(R.id.contacto_detail_container, fragment)
                    .commit();

        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected item.
            Intent detailIntent = new Intent(this, ContactoDetailActivity.class);
            detailIntent.putExtra(ContactoDetailFragment.ARG_CONTACTO, contacto);
            startActivity(detailIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    private void refreshContacts(){

        EstadoConexion conexion = new EstadoConexion(this);
        if(conexion.isInternet()){
            // The download runs only when EstadoConexion reports internet access; otherwise the
            // user sees a toast instead.
            TasaWap t = new TasaWap(this, "CONTACTOS", "bajarFoto");
            t.execute("CONTACTOS");
        }else{
            Toast.makeText(this, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
            ContactoListFragment.setRefresh(false);
        }
    }
}
