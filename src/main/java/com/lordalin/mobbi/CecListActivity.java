package com.lordalin.mobbi;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.common.WordUtils;
import com.lordalin.datos.DaoSqliteCecs;
import com.lordalin.mobbiar.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * An activity representing a list of CECs. This activity has different
 * presentations for handset and tablet-size devices. On handsets, selecting a
 * case opens a {@link CecElementosActivity}. On tablets, the activity
 * presents the list and a {@link CecElementosFragment} side-by-side using two
 * vertical panes.
 * <p>
 * The list of items is a {@link CecListFragment}.
 * <p>
 * This activity also implements the required
 * {@link CecListFragment.Callbacks} interface to listen for item selections.
 */
public class CecListActivity extends Activity implements CecListFragment.Callbacks {

    public final static String ARG_ID_CASO = "id_caso_numero";
    public final static String ARG_NOMBRE_CASO = "nombre_caso";
    /**
     * Returns layout parameters that size the dialog to 93% of the screen width and let its height
     * wrap the content, e.g. a 1080 px wide screen gives (int)(1080 - 75.6) = 1004 px. Any
     * exception is printed and null is returned instead.
     */
    public static WindowManager.LayoutParams setDialogLayoutParams(Activity activity, Dialog dialog){
        WindowManager.LayoutParams layoutParams = null;
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int screenWidth = point.x;
            layoutParams = new WindowManager.LayoutParams();
            // Starting from the dialog's current attributes keeps its other window settings, so
            // only width and height change.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = (int)(screenWidth-(screenWidth*0.07));
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }catch(Exception e){
            e.printStackTrace();
            layoutParams = null;
        }
        return layoutParams;
    }
    String idCaso = "";
    String nombreCaso = "";
    String tipoCaso = "";
    private String logTag = "CecListActivity";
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

        setContentView(R.layout.activity_cecs_list);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        if (findViewById(R.id.elementos_caso_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts (res/values-large and
            // res/values-sw600dp). If this view is present, then the
            // activity should be in two-pane mode.
            twoPane = true;
            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((CecListFragment) getFragmentManager().findFragmentById(R.id.caso_list)).setActivateOnItemClick(true);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Screen views are reported under the log tag, so renaming logTag also renames this screen
        // in analytics.
        tracker.setScreenName(logTag);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        boolean result = true;

        switch(menuItem.getItemId()){
            case android.R.id.home:
                Intent iCecList = new Intent(this, MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity and finishes every activity above
                // it, instead of stacking a new copy.
                iCecList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(iCecList);
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
        }

        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so later getIntent() calls see the new search rather than the
        // one that first started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A typed search reopens the search UI with the query filled in. A picked suggestion
        // (ACTION_VIEW) carries the CEC in its extra data and opens the create dialog.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            Log.i(logTag,query);
            startSearch(query, false, null, false);
        }else if(Intent.ACTION_VIEW.equals(intent.getAction())){
            intent.getData();
            String query = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
            if(query != null){
                // A case id of 0 marks a new case, which is the only kind the accept button
                // inserts.
                showCreateCasoDialog(query, Long.valueOf(0), true);
            }
            Log.i(logTag, query == null ? "null" : query);
        }
    }

    /**
     * Shows a dialog that proposes a new case for the given CEC. When isCEC is true, the CEC name
     * and zone are looked up first; if no row is found, the query itself is shown as the name with
     * an empty zone.
     */
    void showCreateCasoDialog(String query, Long caso_id, boolean isCEC){
        final String cec = query;
        final Long casoId = caso_id;

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_cecs);

        final TextView txCec = (TextView) dialog.findViewById(R.id.txCec);
        final TextView txCaso = (TextView) dialog.findViewById(R.id.txCaso);
        final TextView txLocalidad = (TextView) dialog.findViewById(R.id.txLocalidad);

        Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);
        Button btnAceptar = (Button) dialog.findViewById(R.id.btnAceptar);

        final Bundle fragmentArguments = new Bundle();

        // Without a matching CEC row the query itself is shown as the name
        String txCecNombre = cec;
        String txZona = "";
        final DaoSqliteCecs db;

        // The database is opened for writing here and held in a final local so the accept listener
        // can insert through it after this method returns.
        db = new DaoSqliteCecs(this);
        db.openw();
        if(isCEC){
            Cursor cursor = db.getCec(cec);
            if(cursor.moveToFirst()){
                txCecNombre = cursor.getString(cursor.getColumnIndex("tx_nombre_cec"));
                txZona = cursor.getString(cursor.getColumnIndex("tx_zona_cec"));
            }
            cursor.close();
        }

        // Both formats read the same Calendar instance, so the generated case id and the creation
        // timestamp refer to the same second.
        Calendar supportCal = Calendar.getInstance();
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());

        // The case id is the initials of the CEC name followed by a 14-digit yyyyMMddHHmmss stamp.
        // Two cases created for the same name within one second get the same id.
        final String txIdCaso = WordUtils.initials(txCecNombre) + inputDateFormat.format(supportCal.getTime());
        final String createTimeStamp = outputDateFormat.format(supportCal.getTime());
        txCaso.setText(txIdCaso);
        txCec.setText(txCecNombre);
        txLocalidad.setText(txZona);

        btnCancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a new case (id 0) is inserted and opened; any other id just closes the
                // dialog.
                if(casoId == 0){

                    ContentValues values = new ContentValues();
                    // The stored values are read back from the dialog's text views, so they match
                    // exactly what the user was shown.
                    values.put("tx_nombre_cec", txCec.getText().toString());
                    values.put("tx_zona_cec", txLocalidad.getText().toString());
                    values.put("id_caso", txCaso.getText().toString());
                    values.put("ts_creado", createTimeStamp);

                    long idCaso = db.insertCaso(values);
                    Log.i(logTag, "Se insertó el caso "+txCaso.getText().toString()+" con ID"+idCaso);
                    // The detail screen receives the database row id under ARG_ID_CASO and the
                    // generated text id under "id_caso".
                    fragmentArguments.putLong(ARG_ID_CASO, idCaso);
                    fragmentArguments.putString("id_caso", txIdCaso);
                    fragmentArguments.putString("tx_nombre_cec", txCec.getText().toString());
                    showElementos(fragmentArguments);
                }
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = setDialogLayoutParams(this, dialog);
        window.setAttributes(layoutParams);

        dialog.show();
    }

    /**
     * Callback method from {@link CecListFragment.Callbacks} indicating that
     * the item with the given arguments was selected.
     */
    @Override
    public void onItemSelected(Bundle fragmentArguments) {
        showElementos(fragmentArguments);
    }

    /**
     * Shows the case's elements in the right-hand pane on tablets; on handsets it starts a
     * separate activity with the same bundle as extras.
     */
    private void showElementos(Bundle caso){
        if (twoPane) {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            CecElementosFragment fragment = new CecElementosFragment();
            fragment.setArguments(caso);
            getFragmentManager().beginTransaction()
                    .replace(R.id.elementos_caso_container, fragment)
                    .commit();

        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected item.
            Intent detailIntent = new Intent(this, CecElementosActivity.class);
            detailIntent.putExtras(caso);
            startActivity(detailIntent);
            // The slide animation must be set right after startActivity so it applies to this
            // transition.
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
}
