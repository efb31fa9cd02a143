/*
 * Hosts a fragment container and runs ONT add and verify requests from the action bar. The add and
 * verify menu items start a ZXing barcode scan. Before scanning, the chosen dialog type is saved
 * in the "Inicio" preferences. onActivityResult reads that type back and opens the add or verify
 * dialog, prefilled with the scanned serial with dashes removed. The dialog buttons call
 * executeRequest, which starts a TasaWap task and shows a spinner on the matching menu item. The
 * static actualizar clears that spinner and swaps in a PruebasOntFragment carrying the response
 * text, using the static fragment manager and menu items that onCreate and onCreateOptionsMenu
 * set.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.mobbiar.R;

/**
 * Actividad que maneja el proceso de prueba de conectividad con la ONT
 *
 * @see PruebasOntFragment
 */
public class OntActivity extends BaseActivity {

    public static final String ORIENTATION_LANDSCAPE = "LANDSCAPE";
    public static final String ORIENTATION_PORTRAIT = "PORTRAIT";
    public static final String ORIENTATION_KEY = "ORIENTATION";

    public static final String SCANNER_LINE_KEY = "SCANNER_LINE" ;

    public static final String CAPTURE_LAYOUT_ID_KEY = "CAPTURE_LAYOUT_ID";

    public static final String RESULT_INDICATORS_KEY = "RESULT_INDICATORS_ON";
    public static final String FRAME_ENABLED_KEY = "FRAME_ON";
    public static final String OVERLAY_ENABLED_KEY = "OVERLAY_ON";
    public static final String OVERLAY_OPACITY_KEY = "OVERLAY_OPACITY";
    public static final String POTENTIAL_INDICATORS_KEY = "POTENTIAL_INDICATORS_ON";
    public static final String BEEP_ON_KEY = "BEEP_ON";

    /**
     * Static so the static setRefresh and actualizar can reach the live activity without an
     * instance. It is set in onCreate and nulled in onDestroy.
     */
    static FragmentManager fragmentManager ;
    SharedPreferences inicioPrefs;
    /**
     * Captured in onCreateOptionsMenu so setRefresh can attach a progress view. They stay null
     * until the menu is built and after destroy, which setRefresh tolerates.
     */
    private static MenuItem verMenuItem;
    private static MenuItem addMenuItem;
    /**
     * Latest request started by executeRequest. onResume and onStop flip its onResumeActivity flag
     * so it can tell whether the activity is in the foreground.
     */
    private TasaWap task;
    /**
     * Last serial confirmed in a dialog. The refresh action reuses it, and it survives recreation
     * through the instance state and stops through preferences.
     */
    private String serial;

    /**
     * Muestra u oculta el indicador de progreso en el item del menú según el tipo de consulta.
     */
    public static void setRefresh(boolean visible, String tipo){
        // tipo must not be null, since contentEquals is called on it. Types other than "ONT_ADD"
        // and "ONT_VER" are ignored.
        if(tipo.contentEquals("ONT_ADD")) {
            if(addMenuItem != null)
                if (visible)
                    addMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
                else
                    addMenuItem.setActionView(null);
        }else if(tipo.contentEquals("ONT_VER")) {
            if (verMenuItem != null)
                if (visible)
                    verMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
                else
                    verMenuItem.setActionView(null);
        }
    }

    public static void actualizar(Activity activity, String tipo, String contenido){
        // The spinner is cleared before the null check, so it stops even when no fragment can be
        // shown.
        setRefresh(false, tipo);
        if (fragmentManager == null)
            return;
        Log.i("OntActivity", "Contenido: " + contenido);
        Bundle args = new Bundle();
        args.putString("ARGUMENTOS",contenido);
        // A new fragment is built for every response, with the raw text passed under "ARGUMENTOS".
        PruebasOntFragment favoritesFragment = new PruebasOntFragment();
        favoritesFragment.setArguments(args);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(R.id.fragmentContainer, favoritesFragment);
        // The back stack entry lets Back return to the previous result screen.
        transaction.addToBackStack(null);
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws after
        // onSaveInstanceState. This matters because a response can arrive while the activity is
        // stopped, at the cost of this transaction not being restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setActionBarIcon(0, true);

        inicioPrefs = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        fragmentManager = getSupportFragmentManager();

        // Only on first creation; on recreation the framework restores the fragment already in the
        // container.
        if (savedInstanceState == null) {
            PruebasOntFragment favoritesFragment = new PruebasOntFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragmentContainer, favoritesFragment);
            transaction.commit();
        }

        if(savedInstanceState != null)
            serial = savedInstanceState.getString("last_serial");
    }

    @Override
    public void onResume(){
        if(task != null)
            task.onResumeActivity = true;
        super.onResume();
    }

    @Override
    public void onStop(){
        if(task != null)
            task.onResumeActivity = false;

        // Persists the serial so a later instance can refresh without a new scan. Putting null
        // removes the key, so getString then falls back to its default.
        inicioPrefs.edit().putString("args_serial", serial).apply();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears the statics only if they still belong to this activity. If another instance has
        // already set its own manager, its references are left intact.
        if (fragmentManager == getSupportFragmentManager()) {
            fragmentManager = null;
            verMenuItem = null;
            addMenuItem = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_ont;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("last_serial", this.serial);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ont, menu);

        addMenuItem = menu.findItem(R.id.action_add);
        verMenuItem = menu.findItem(R.id.action_ver);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {//Asociamos cada evento a su opcion
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                overridePendingTransition(R.anim.right_out, R.anim.left_in);
                break;
            case R.id.action_add:
                // Dialog type 10 means the add dialog will open after the scan; 20 (below) means
                // the verify dialog.
                startScan(10);
                break;
            case R.id.action_refresh:
                // Falls back to the stored serial with a "" default, so isEmpty is never called on
                // null. If both are empty, refresh does nothing.
                if(serial == null)
                    serial = inicioPrefs.getString("args_serial","");
                if(!serial.isEmpty())
                    executeRequest("ONT_VER", serial);
                break;
            case R.id.action_ver:
                startScan(20);
                break;
            default:
        }
        return true;
    }

    void startScan(int tipoDialogo){

        // The dialog type is stored only when the scan really starts. When permission is missing,
        // only the request is made, and the user must tap the item again.
        if (weHavePermissionToCamera()) {
            // Kept in preferences rather than a field so onActivityResult can still read it even
            // if this instance was recreated while the scanner ran.
            inicioPrefs.edit().putInt("TIPO_DIALOGO", tipoDialogo).apply();
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setPrompt("Scanee el código de barras o QR");
            integrator.setCameraId(0);
            integrator.initiateScan();
        }else{
            requestCameraPermissionFirst();
        }
    }

    /**
     * Diálogo para ingresar los datos de la ONT a agregar
     *
     * @param mensaje serial leído, o vacío
     */
    void showMessage (String mensaje){

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_ont_add);

        final EditText serie = (EditText) dialog.findViewById(R.id.etSerie);
        final EditText ani = (EditText) dialog.findViewById(R.id.etAni);
        // Flags a leading zero on the ANI field. The error is only shown; it does not stop the Add
        // button from sending the value.
        ani.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.v("TAG", "beforeTextChanged");
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, typing "0123" shows "Elimine el 0", "123" clears the error, and an
                // empty field clears it too.
                if (s.length() >= 1) {
                    if (s.charAt(0) == '0') {
                        ani.setError("Elimine el 0");
                    } else {
                        ani.setError(null);
                    }
                } else {
                    ani.setError(null);
                }
            }
        });

        //Si recibió como mensaje, entonces debería ser el serial
        if(!mensaje.isEmpty()){
            ani.requestFocus();
        }

        serie.setText(mensaje);

        //Cancelar
        final Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //Agregar
        final Button btnAgregar = (Button) dialog.findViewById(R.id.btnAgregar);
        btnAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String aniTexto = ani.getText().toString();
                // The serial field is updated before the request, so a later refresh verifies the
                // serial just added.
                serial = serie.getText().toString();
                // ANI goes first and serial second in the varargs handed to TasaWap.
                executeRequest("ONT_ADD", aniTexto, serial);
                // The dialog closes whether or not a request was started; when offline,
                // executeRequest only shows a toast.
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        // Shares the dialog sizing helper from CasosListActivity so both dialogs match it.
        WindowManager.LayoutParams wlp = CasosListActivity.setDialogLayoutParams(this, dialog);
        window.setAttributes(wlp);

        dialog.show();
    }

    void showVerDialog(String currentSerial){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_ont_ver);

        final EditText serie = (EditText) dialog.findViewById(R.id.etSerie);
        serie.setText(currentSerial);

        final Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Button btnVerificar = (Button) dialog.findViewById(R.id.btnVerificar);
        btnVerificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever the user edited replaces the stored serial, even before the request
                // result is known.
                serial = serie.getText().toString();
                executeRequest("ONT_VER", serial);
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = CasosListActivity.setDialogLayoutParams(this, dialog);
        window.setAttributes(wlp);

        dialog.show();
    }

    /**
     * Acción para agregar o ver un serial.
     */
    void executeRequest (String tipo_script, String... serial) {
        // When there is no internet, no task is created and the previous task reference is kept.
        EstadoConexion estado = new EstadoConexion(this);

        //Chequeamos el estado de la conexion
        if (estado.isInternet()) {//Verificamos si hay conexion
            //Instancia
            task = new TasaWap(this, tipo_script);

            //Ejecución
            task.execute(serial);
            // The spinner is shown only after a task was started; actualizar with the same type
            // turns it off.
            setRefresh(true, tipo_script);
        } else {
            Toast.makeText(this, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Starts as "", so a cancelled scan or a result the integrator doesn't recognise still
        // opens the dialog with an empty serial.
        String scanResult = "";
        Log.i("OntActivity","requestCode: " + requestCode + " | resultCode" + resultCode + " | data" + data);
        // Returns null for request codes that don't belong to the integrator, which leaves
        // scanResult empty.
        IntentResult result = IntentIntegrator.parseActivityResult(
                requestCode, resultCode, data);
        if (result != null) {
            String contents = result.getContents();
            Log.i("OntActivity", "scanResult: " + result.toString());
            if (contents == null)
                contents = "";
            // Dashes are stripped, for example "ABC-123-45" becomes "ABC12345".
            scanResult = contents.replace("-","");
        }

        // Default 0 matches no case, so results that didn't come from startScan open no dialog.
        int tipoDialogo = inicioPrefs.getInt("TIPO_DIALOGO", 0);

        switch(tipoDialogo){
            case 10:
                showMessage(scanResult);
                // The type is removed once used, so a later unrelated result won't reopen the same
                // dialog.
                inicioPrefs.edit().remove("TIPO_DIALOGO").apply();
                break;
            case 20:
                showVerDialog(scanResult);
                inicioPrefs.edit().remove("TIPO_DIALOGO").apply();
                break;
        }
    }
}
