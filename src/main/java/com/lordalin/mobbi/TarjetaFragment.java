/*
 * Shows one record as a detail card in a pager hosted by TarjetaActivity, built from a positional
 * string array passed in the fragment's arguments. The card offers actions on that record: a
 * test-launch dialog, a direct call, history and notes screens, a fault-detail dialog, and a note
 * editor with voice dictation. onCreate reads the arguments and sensors, and onCreateView picks a
 * themed layout and records the starting brightness. onStart binds the views, fills them through
 * cargarDatos and wires the listeners, while onResume and onPause register and release the sensor
 * listener. The static TarjetaActivity.lock flag, shared by every page and toggled here, switches
 * refreshLockMode between a full view and a large-text full-screen view. While locked, proximity
 * and accelerometer readings dim or restore the window brightness.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalin.common.LogToFile;
import com.lordalin.common.WordUtils;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements SensorEventListener itself, so the same instance is registered for both sensors and a
 * single unregisterListener call in onPause releases both.
 */
public class TarjetaFragment extends Fragment implements SensorEventListener{

    private LinearLayout redLayout;
    private TextView aniText;
    private TextView nombreText;
    private TextView domicilioText;
    private TextView equiposText;
    private TextView cableText;
    private TextView parpText;
    private TextView parsText;
    private TextView armText;
    private TextView terminalDomicilioText;
    private TextView armarioDomicilioText;
    private TextView extraInfoText;
    private TextView coordBasicaText;
    private TextView coordAdslText;
    private TextView centralText;
    private TextView territorioText;
    private TextView manzanaCajaText;
    private EditText notaEdit;
    private ImageButton pruebaButton;
    private ImageButton detalleButton;
    ImageButton llamarButton;
    private Button averiaButton;
    private Button historialButton;
    private LinearLayout historialLayout;
    /**
     * Visibility the fault button had after cargarDatos; refreshLockMode restores it on unlock
     * because lock mode always forces the button to GONE.
     */
    int averiaVisibility;
    DaoSqliteSt dao;
    private LogToFile logFile;
    /**
     * Row array taken from the arguments in onCreate; note saving and dictation read entries 0, 27
     * and 51 to 53 from this field, not from the array cargarDatos receives.
     */
    String[] datos;
    int position;
    private final String tag = "TarjetaFragment";
    /**
     * False only when entry 25 is exactly "NO TIENE".
     */
    boolean hasServicio;
    private String ani;
    Activity activity;
    /**
     * True when armText ended up with text after cargarDatos; lock mode enlarges parsText and
     * armText only in that case and hides them otherwise.
     */
    boolean hasArmarioText;
    int screenHeight;
    int screenWidth;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * Maximum range of the proximity sensor; readings below it count as near. It stays 1 when the
     * device has no proximity sensor.
     */
    float proximityMax = 1;
    /**
     * Holds the default accelerometer, whose z-axis readings drive the tilt-based dimming in
     * onSensorChanged.
     */
    private Sensor lightSensor;
    /**
     * Running count and z-axis sum for the accelerometer average. The count starts at 1 because it
     * is incremented after each reading, so at each check it equals the number of readings summed.
     */
    int sensorSampleCount = 1;
    double accelSum = 0;
    /**
     * Cleared while the proximity sensor reports near, so the accelerometer branch cannot brighten
     * a screen whose sensor is covered.
     */
    boolean autoBrightness = true;
    /**
     * Window brightness to return to on unlock and in onStop. It is kept in the saved state so
     * that a dimmed value is not later taken as the original.
     */
    private float savedBrightness;
    /**
     * Fallback row used by onStart only when there are no arguments. The four empty strings make
     * its first-entry check fail, so nothing is loaded by default.
     */
    private String[] savedData  = {"", "", "", ""};
    /**
     * Set from entry 28 in cargarDatos and written to the saved state; it is -1 until then.
     */
    private int savedPosition = -1;
    /**
     * Entries 54 and 55 of the row, set by cargarDatos; showDialogo uses them to prefill the PDR
     * field and to preselect fibre.
     */
    private String pdrCode  = "";
    private String tipoRed  = "";

    LayoutInflater inflater;
    ViewGroup container;

    /**
     * Packs the row, its position and rowId (under "fecha") into the arguments bundle, which the
     * framework keeps when it recreates the fragment, so onCreate can read them back after
     * recreation.
     */
    static TarjetaFragment newInstance(String[] data, int position, String rowId) {
        TarjetaFragment f = new TarjetaFragment();

        Bundle args = new Bundle();
        args.putStringArray("datos", data);
        args.putInt("position", position);
        args.putString("fecha", rowId);
        f.setArguments(args);

        return f;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; data must
     * therefore travel through newInstance and the arguments.
     */
    public TarjetaFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();

        // Without arguments, datos stays null and position is 0.
        datos = (getArguments() != null ? getArguments().getStringArray("datos") : null);
        position = (getArguments() != null ? getArguments().getInt("position") : 0);

        logFile = new LogToFile(getActivity().getFilesDir().getAbsolutePath(), tag);

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        if(proximitySensor !=null) {
            proximityMax = proximitySensor.getMaximumRange();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;

        // On recreation the brightness saved before any dimming is reused; reading the window here
        // could pick up a dimmed 0.01 instead.
        if(savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt("position");
            savedData = savedInstanceState.getStringArray("datos");
            savedBrightness = savedInstanceState.getFloat("BRILLO");
        } else {
            // First creation: the window's current brightness becomes the value to restore.
            savedBrightness = getActivity().getWindow().getAttributes().screenBrightness;
        }

        // The theme preference defaults to "white"; any other stored value selects the dark
        // layout.
        String tema = (getActivity().getSharedPreferences("Inicio", Context.MODE_PRIVATE).getString("tx_tema", "white"));

        int layouResId = (tema.contentEquals("white") ? R.layout.fragment_tarjeta_white : R.layout.fragment_tarjeta );

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Inflate the layout for this fragment
        return inflater.inflate(layouResId, container, false);
    }

    @Override
    public void onStop () {
        super.onStop();

        // Puts back the pre-lock brightness so a dimmed or maximised window does not outlive this
        // screen, then flushes the log file.
        WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
        attr.screenBrightness = savedBrightness;
        getActivity().getWindow().setAttributes(attr);

        logFile.commit();
    }

    @Override
    public void onResume() {
        Log.i(tag, "Visibility: " + getView().getSystemUiVisibility());

        activity = getActivity();

        // Reapplies the lock or unlocked layout on every resume, because the static lock flag may
        // have been changed on another page.
        refreshLockMode();
        // A "near" proximity reading leaves the window untouchable; clearing the flag here makes
        // touch work again after returning.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Sensor de proximidad para atenuar la pantalla en modo bloqueo
        if (proximitySensor != null) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // Sensor par ajustar el brillo
        if (lightSensor != null) {
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // One call removes this listener from both sensors, so no dimming happens while paused.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onStart () {
        super.onStart();

        Bundle dataBundle = getArguments();

        // A new DAO is created on every start; it is opened for writing only when a note or a test
        // is saved.
        dao = new DaoSqliteSt(getActivity());

        // The views are looked up on every start and the fields replaced, so the listeners below
        // always act on the current view hierarchy.
        notaEdit = (EditText) getView().findViewById(R.id.editNota);

        aniText = (TextView) getView().findViewById(R.id.txtAni);
        nombreText = (TextView) getView().findViewById(R.id.txtNombre);
        domicilioText = (TextView) getView().findViewById(R.id.txtDomicilio);
        equiposText = (TextView) getView().findViewById(R.id.txtEquipos);
        cableText = (TextView) getView().findViewById(R.id.txtCable);
        parpText = (TextView) getView().findViewById(R.id.txtParp);
        parsText = (TextView) getView().findViewById(R.id.txtPars);
        armText = (TextView) getView().findViewById(R.id.txtArm);
        terminalDomicilioText = (TextView) getView().findViewById(R.id.txtDomicilioTerminal);
        armarioDomicilioText = (TextView) getView().findViewById(R.id.txtDomicilioArmario);
        extraInfoText = (TextView) getView().findViewById(R.id.txtExtraInfo);
        coordBasicaText = (TextView) getView().findViewById(R.id.txtCoordenadaBasica);
        coordAdslText = (TextView) getView().findViewById(R.id.txtCoordenadaAdsl);
        centralText = (TextView) getView().findViewById(R.id.txtCentral);
        territorioText = (TextView) getView().findViewById(R.id.txtTerritorio);
        manzanaCajaText = (TextView) getView().findViewById(R.id.txtManzanaCaja);

        pruebaButton = (ImageButton) getView().findViewById(R.id.btnPrueba);
        averiaButton = (Button) getView().findViewById(R.id.btnAveria);
        historialButton = (Button) getView().findViewById(R.id.btn_cant_historial);
        detalleButton = (ImageButton) getView().findViewById(R.id.btnDetalle);
        redLayout = (LinearLayout) getView().findViewById(R.id.llRed);
        historialLayout = (LinearLayout) getView().findViewById(R.id.llHistorial);

        llamarButton = (ImageButton) getView().findViewById(R.id.btnCallAbonado);

        // Instances made by newInstance always have arguments, so the saved-state row only serves
        // as a fallback.
        if (dataBundle != null) {
            cargarDatos(dataBundle.getStringArray("datos"));
        } else if (savedData.length > 0 && !savedData[0].isEmpty()) {
            cargarDatos(savedData);
        }

         // Abrir pop up para editar la nota
        notaEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotaDialog(notaEdit.getText().toString());
            }
        });

        // Abrir dialog para prueba
        pruebaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The origin flag goes to shared preferences before the dialog opens, separately
                // from the extras that launchPruebas sends later.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("pruebaPdla", Context.MODE_PRIVATE).edit();
                editor.putString("mi_origen", "TarjetaActivity");
                editor.apply();

                // The displayed number without dashes prefills the PDLA field, and ani (entry 3)
                // decides whether fibre is preselected.
                showDialogo(aniText.getText().toString().replace("-", ""), ani);
            }
        });

        llamarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String numTel = numTel(aniText.getText().toString().trim());

                try {
                    // The number is prefixed with "#31#" and URL-encoded so each '#' becomes %23;
                    // an unencoded '#' would start the URI fragment and be cut from the number.
                    // Example: 1145551234 becomes %2331%231145551234.
                    String numeroEncoded = URLEncoder.encode("#31#" + numTel, "UTF-8");

                    // ACTION_CALL places the call straight away rather than opening the dialer.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + numeroEncoded));

                    startActivity(intent);

                } catch (android.content.ActivityNotFoundException ex) {
                    Log.e(tag, "dialing-example Call failed", ex);

                } catch (UnsupportedEncodingException e) {
                    Log.e(tag, e.toString());
                    e.printStackTrace();
                }
            }
        });

        ImageButton editarNota = (ImageButton) getView().findViewById(R.id.btnEdit);
        editarNota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editNota = (EditText) getView().findViewById(R.id.editNota);
                showNotaDialog(editNota.getText().toString());
            }
        });

        Button btnHistorial = (Button) getView().findViewById(R.id.btnHistorial);

        //Abrir pantalla de historial
        btnHistorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expects the displayed number as three dash-separated parts: "11-4555-1234" gives
                // INTERURBANO 11, URBANO 4555 and LINEA 1234. Fewer than three parts throws
                // ArrayIndexOutOfBoundsException.
                String[] aniTexto = aniText.getText().toString().split("-");

                Bundle extras = new Bundle();
                extras.putString("INTERURBANO", aniTexto[0]);
                extras.putString("URBANO", aniTexto[1]);
                extras.putString("LINEA", aniTexto[2]);

                Intent i = new Intent(getActivity(), HistorialActivity.class);
                // CLEAR_TOP brings an existing HistorialActivity in the task forward and closes
                // the activities above it instead of stacking a new copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtras(extras);
                startActivity(i);

            }
        });

        // Detalle
        detalleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the static lock shared by every page, then redraws this page for the new
                // mode.
                if(TarjetaActivity.lock){
                    TarjetaActivity.lock = false;
                } else {
                    TarjetaActivity.lock = true;
                }
                refreshLockMode();
            }
        });

        Log.i(tag, "UI ANTES CHECK: " + getView().getSystemUiVisibility());
        // Applies the current lock mode once all views are bound; refreshLockMode dereferences
        // every view field assigned above.
        refreshLockMode();
        Log.i(tag, "UI DESPUES CHECK: " + getView().getSystemUiVisibility());
    }

    /**
     * Records the test in the local database, then opens PruebasActivity. An empty pdr falls back
     * to pdla both in the stored row and in the mi_ani extra, so pdla 4555 with an empty pdr
     * stores and sends 4555 as the PDR. The DAO is created or opened for writing only if needed,
     * before the insert.
     */
    private void launchPruebas(String pdla, String pdr, int tipoPdla) {

        ContentValues registro = new ContentValues();
        registro.put("cd_pdla", pdla);
        registro.put("cd_pdr", (pdr.isEmpty() ? pdla : pdr) );
        registro.put("tx_tipo_producto", tipoPdla);

        if(dao==null) {
            dao = new DaoSqliteSt(getActivity());
        }
        if(!dao.isDbOpen()) {
            dao.openw();
        }

        dao.insertPrueba(registro);

        Bundle extras = new Bundle();
        extras.putString("mi_ani", (pdr.isEmpty() ? pdla : pdr) );
        extras.putString("MI_PDLA", pdla);
        extras.putString("mi_origen", "TarjetaActivity");

        Log.i(tag, "tipoProducto: " + tipoPdla);

        extras.putInt("tipo", tipoPdla);
        // con_adsl is always sent as 1, whatever product type was chosen.
        extras.putInt("con_adsl", 1);
        try{
            Intent i = new Intent(getActivity(), PruebasActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtras(extras);
            startActivity(i);

        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the test dialog: pdla fills the PDLA field, and the copper/fibre radio pair picks the
     * product type passed on to launchPruebas.
     */
    public void showDialogo(String pdla, String tipo) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_lista_pruebas);

        TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
        txtTitulo.setText("Ir a prueba");

        final EditText etPdla = (EditText) dialog.findViewById(R.id.etPdla);
        final EditText etPdr = (EditText) dialog.findViewById(R.id.etPdr);
        final RadioButton rbCobre = ((RadioButton)dialog.findViewById(R.id.rbCobre));
        final RadioButton rbFibra = ((RadioButton)dialog.findViewById(R.id.rbFibra));

        // Fibre is preselected when tipo is exactly "FIBRA" or entry 55 is exactly "Fibra";
        // otherwise the layout's default choice stands.
        if(tipo.contentEquals("FIBRA") || tipoRed.contentEquals("Fibra")) {
            rbFibra.setChecked(true);
        }

        if(!pdrCode.isEmpty()) {
            // Replaces the first character of entry 54 with '1', so "0123" becomes "1123"; a
            // one-character code becomes just "1".
            etPdr.setText('1' + pdrCode.substring(1, pdrCode.length()));
        }

        etPdla.setText(pdla);

        final Button cancelButton = (Button) dialog.findViewById(R.id.btnCancelar);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        Button irButton = (Button) dialog.findViewById(R.id.btnAgregar);
        irButton.setText("Ir");

        irButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copper maps to 1020 and anything else to 1030. The dialog is dismissed before
                // launchPruebas starts the next activity.
                int tipoPdla = (rbCobre.isChecked() ? 1020 : 1030);
                dialog.dismiss();

                launchPruebas(etPdla.getText().toString(), etPdr.getText().toString(), tipoPdla);
            }
        });

        dialog.getWindow().setAttributes(CasosListActivity.setDialogLayoutParams(getActivity(), dialog));

        dialog.show();

    }

    /**
     * Switches this page between two layouts based on TarjetaActivity.lock. Unlocked shows the
     * system bars and every detail at normal size, restores the fault button and the saved
     * brightness, uses a three-line note and enables paging. Locked goes full screen with the
     * screen kept on and keeps only the key network fields, in large bold text. It also hides the
     * fault and call buttons, uses a six-line note and disables paging through
     * TarjetaActivity.setPagerEnable.
     */
    private void refreshLockMode () {

        if(!TarjetaActivity.lock) {
            Log.i(tag, "Lock: " + TarjetaActivity.lock);
            showSystemUi();

            averiaButton.setVisibility(averiaVisibility);
            redLayout.setOrientation(LinearLayout.HORIZONTAL);

            aniText.setTextSize(28f);
            aniText.setTypeface(null, Typeface.NORMAL);

            cableText.setTextSize(24f);
            parpText.setTextSize(24f);
            parsText.setTextSize(24f);
            armText.setTextSize(24f);

            // Both are made visible again because lock mode hides them when there was no armario
            // text.
            parsText.setVisibility(View.VISIBLE);
            armText.setVisibility(View.VISIBLE);

            nombreText.setVisibility(View.VISIBLE);
            domicilioText.setVisibility(View.VISIBLE);
            equiposText.setVisibility(View.VISIBLE);
            terminalDomicilioText.setVisibility(View.VISIBLE);
            armarioDomicilioText.setVisibility(View.VISIBLE);
            extraInfoText.setVisibility(View.VISIBLE);

            llamarButton.setVisibility(View.VISIBLE);

            coordBasicaText.setTextSize(16f);
            coordAdslText.setTextSize(16f);
            coordBasicaText.setTypeface(null, Typeface.NORMAL);
            coordAdslText.setTypeface(null, Typeface.NORMAL);

            centralText.setVisibility(View.VISIBLE);
            territorioText.setVisibility(View.VISIBLE);
            manzanaCajaText.setVisibility(View.VISIBLE);

            detalleButton.setBackgroundResource(R.drawable.ic_unlock);

            WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
            attr.screenBrightness = savedBrightness;
            getActivity().getWindow().setAttributes(attr);

            notaEdit.setLines(3);

            TarjetaActivity.setPagerEnable(true);

        } else {
            hideSystemUi();

            averiaButton.setVisibility(View.GONE);
            redLayout.setOrientation(LinearLayout.VERTICAL);

            aniText.setTextSize(40f);
            aniText.setTypeface(null, Typeface.BOLD);

            cableText.setTextSize(44f);
            parpText.setTextSize(44f);

            if (hasArmarioText) {
                parsText.setTextSize(44f);
                armText.setTextSize(44f);
            } else {
                parsText.setVisibility(View.GONE);
                armText.setVisibility(View.GONE);
            }

            nombreText.setVisibility(View.GONE);
            domicilioText.setVisibility(View.GONE);
            equiposText.setVisibility(View.GONE);
            terminalDomicilioText.setVisibility(View.GONE);
            armarioDomicilioText.setVisibility(View.GONE);
            extraInfoText.setVisibility(View.GONE);

            llamarButton.setVisibility(View.GONE);

            coordBasicaText.setTextSize(22f);
            coordAdslText.setTextSize(22f);
            coordBasicaText.setTypeface(null, Typeface.BOLD);
            coordAdslText.setTypeface(null, Typeface.BOLD);

            centralText.setVisibility(View.GONE);
            territorioText.setVisibility(View.GONE);
            manzanaCajaText.setVisibility(View.GONE);

            detalleButton.setBackgroundResource(R.drawable.ic_lock);

            notaEdit.setLines(6);

            TarjetaActivity.setPagerEnable(false);
        }
    }

    /**
     * Looks up the framework boolean config_enableTranslucentDecor by name. An id of 0 means the
     * resource does not exist, so the result stays false, as it also does when any exception is
     * thrown.
     */
    public boolean areTranslucentBarsAvailable() {

        boolean hasSoftwareKeys = false;

        try {

            int id = getActivity().getResources().getIdentifier("config_enableTranslucentDecor", "bool", "android");
            if (id != 0) {
                hasSoftwareKeys = getActivity().getResources().getBoolean(id);
            }

        } catch (Exception e) {
        }

        return hasSoftwareKeys;

    }

    /**
     * Hides the action bar, sets full screen and keeps the screen on; on KitKat and later a log
     * line is also written.
     */
    private void hideSystemUi() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.i(tag, "hideSystemUI");

            getActivity().getActionBar().hide();

            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } else {

            getActivity().getActionBar().hide();

            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    /**
     * Reverses hideSystemUi: the action bar is shown again and the keep-screen-on and full-screen
     * flags are cleared.
     */
    private void showSystemUi() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            Log.i(tag, "showSystemUI");

            getActivity().getActionBar().show();

            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {

            getActivity().getActionBar().show();

            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }



    /**
     * Stores the position, fallback row and original brightness that onCreateView reads back on
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.i(tag, "onCreate lock onSaveInstanceState:  " + TarjetaActivity.lock);

        outState.putInt("position", savedPosition);
        outState.putStringArray("datos", savedData);
        outState.putFloat("BRILLO", savedBrightness);
    }

    /**
     * Fills every view from a positional row that must have at least 56 entries, and skips
     * everything when entry 0 is null. Missing values arrive as the text "null" and are shown as
     * "nd" or hide their view. The parameter shadows the datos field.
     */
    public void cargarDatos(String[] datos) {

        if (datos[0] != null) {
            Integer historial = null;
            try {
                // Entry 40 is the history count; a null or non-numeric value leaves it null, which
                // hides the history row.
                historial = Integer.valueOf(datos[40]);
            } catch (NumberFormatException e) {
                // Sin historial valido
            }

            aniText.setText(datos[0]);
            nombreText.setText(datos[1]);
            // The "CLLE: " prefix is dropped here, and also from the armario and terminal
            // addresses below.
            domicilioText.setText(String.format("Domicilio: %s", datos[2].replace("CLLE: ", "")));

            ani = datos[3];

            // The network row is hidden when entry 15 is the text "null", though the value is
            // still written into cableText below.
            if (datos[15].contentEquals("null")) {
                getView().findViewById(R.id.llRed).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.llRed).setVisibility(View.VISIBLE);
            }

            cableText.setText(String.format("₵: %s", datos[15]));
            parpText.setText(String.format("P: %s", datos[16]));

            if (!datos[17].isEmpty() && !datos[17].contentEquals("0")) {
                // Values longer than four characters have every occurrence of entry 15 removed:
                // with entry 15 "12" and entry 17 "12A05" the text becomes "A°: A05". An empty or
                // "0" value leaves the layout's text in place.
                armText.setText(String.format("A°: %s", (datos[17].length() > 4 ? datos[17].replace(datos[15], "") : datos[17])));
            }

            if (!datos[18].isEmpty() && !datos[18].contentEquals("0")) {
                parsText.setText(String.format("S: %s", datos[18]));
            }

            if (!datos[19].isEmpty() && !datos[19].contentEquals("null")) {
                armarioDomicilioText.setText(String.format("Armario: %s", datos[19].replace("CLLE: ", "")));
            }

            terminalDomicilioText.setText(String.format("Terminal: %s", datos[20].replace("CLLE: ", "")));

            // Entries 29 and 30 give the range bounds; "null" shows as "nd".
            manzanaCajaText.setText(String.format("Manzana: %s  Caja: %s Cuenta: %s a %s", datos[13], datos[14], (datos[29].contentEquals("null")) ? "nd" : datos[29], (datos[30].contentEquals("null")) ? "nd" : datos[30]));

            coordBasicaText.setText(String.format("Coord. Básica: %s", (datos[22].contentEquals("null")) ? "nd" : datos[22]));

            // A null or "N/D" entry 41 hides the ADSL line; otherwise the line shows entries 41
            // and 48.
            if (datos[41] == null || datos[41].contentEquals("N/D")) {
                coordAdslText.setVisibility(View.GONE);
            } else {
                coordAdslText.setVisibility(View.VISIBLE);
                coordAdslText.setText(String.format("Coord. ADSL:  %s | %s", datos[41], datos[48]));
            }

            if (datos[25].contentEquals("NO TIENE")) {
                hasServicio = false;
            } else {
                hasServicio = true;
            }

            // With entry 25 empty, only "Mant. Dom.: " plus entry 24 appears. Otherwise a line
            // "Serv. Internet: " with entries 25 and 26 comes first, ending in a newline, and
            // entry 26 is left out when empty.
            equiposText.setText(String.format("%sMant. Dom.: %s", datos[25].isEmpty() ? "" : "Serv. Internet: " + datos[25] + (datos[26].isEmpty() ? "" : " " + datos[26]) + "\n", datos[24]));

            notaEdit.setText(datos[27]);

            // parseInt has no guard here, so a non-numeric entry 28 throws NumberFormatException
            // and stops the rest of the filling.
            savedPosition = Integer.parseInt(datos[28]);

            extraInfoText.setText(String.format("%s - %s", datos[3], datos[8]));
            centralText.setText(datos[9]);
            territorioText.setText(String.format("Terr: %s/%s/%s", datos[10], datos[11], (datos[12].contentEquals("null")) ? "nd" : datos[12]));

            // The button shows one less than the count: 3 shows "2", while 1 or less hides the
            // row.
            if (historial != null && historial > 1) {
                getView().findViewById(R.id.llHistorial).setVisibility(View.VISIBLE);
                historialButton.setText(String.valueOf(historial - 1));
            } else {
                getView().findViewById(R.id.llHistorial).setVisibility(View.GONE);
            }

            // Entry 39 labels the fault button; entries 31 to 38 are copied into a final array
            // that the click listener passes to showAveriaDialog.
            if (datos[39] != null && !datos[39].contentEquals("null")) {
                averiaButton.setText(datos[39]);
                averiaButton.setVisibility(View.VISIBLE);

                // *** Averia string array
                final String[] Averia = {datos[31], datos[32], datos[33], datos[34], datos[35], datos[36], datos[37], datos[38]};
                averiaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            showAveriaDialog(Averia);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Captured after the fault button's visibility is settled, so that refreshLockMode can
            // restore it when unlocking.
            averiaVisibility = averiaButton.getVisibility();

            hasArmarioText = (armText.getText().length() > 0) ? true : false;

            pdrCode = datos[54];
            tipoRed = datos[55];
        }


    }

    /**
     * Shows fault details from the eight-entry array built in cargarDatos. Entries 0 and 2 are
     * parsed as yyyy-MM-dd'T'HH:mm:ss and shown as dd/MM/yyyy HH:mm:ss, entry 4 hides its row when
     * null or "null", and entries 5 and 6 are shown as they are. A parse failure throws before
     * show, so no dialog appears and the caller prints the exception.
     */
    private void showAveriaDialog(String[] datos) throws ParseException {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_info_averia);

        SimpleDateFormat ISO_8601_24H_FULL_FORMAT = new SimpleDateFormat ( "yyyy-MM-dd'T'HH:mm:ss" , Locale.getDefault() );
        SimpleDateFormat formatoFecha = new SimpleDateFormat ( "dd/MM/yyyy HH:mm:ss" , Locale.getDefault() );

        TextView estadoText = (TextView) dialog.findViewById(R.id.txtEstado);
        TextView sectorActualText = (TextView) dialog.findViewById(R.id.txtSectorPendiente);
        TextView otText = (TextView) dialog.findViewById(R.id.txtOt);

        TextView fechaText = (TextView) dialog.findViewById(R.id.txtIngresoCota);
        TextView sectorText = (TextView) dialog.findViewById(R.id.txtSectorDesde);

        Date fecha = ISO_8601_24H_FULL_FORMAT.parse(datos[0]);
        fechaText.setText(formatoFecha.format(fecha));

        fecha = ISO_8601_24H_FULL_FORMAT.parse(datos[2]);
        sectorText.setText(formatoFecha.format(fecha));

        if(datos[4] != null && !datos[4].contentEquals("null")) {
            sectorActualText.setText(datos[4]);
        } else {
            sectorActualText.setVisibility(View.GONE);
        }

        otText.setText(datos[5]);

        estadoText.setText(datos[6]);

        Button cerrarBtn = (Button) dialog.findViewById(R.id.btnCancelar);
        cerrarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }

        });

        dialog.show();
    }

    /**
     * Removes dashes and collects up to five runs of 7 to 15 digits into a five-slot array. Slot 0
     * is "" when nothing matches, and unfilled slots after it stay null: "4555-1234" gives slot 0
     * "45551234" and nulls elsewhere. A run of 22 digits yields a 15-digit match followed by a
     * 7-digit one.
     */
    public String[] telNumber(String numeros) {
        String parser = numeros.replaceAll("-", "");
        String[] matched = new String[5];

        Pattern pattern = Pattern.compile("\\d{7,15}");
        Matcher matcher = pattern.matcher(parser);

        matched[0] = "";

        int count = 0;

        while(matcher.find() && count < 5) {
            matched[count] = parser.substring(matcher.start(), matcher.end());
            count++;
        }
        return matched;

    }

    /**
     * Strips spaces and dashes only, so "11-4555 1234" becomes "1145551234".
     */
    public String numTel(String tel){
        String soloTel = tel.replaceAll(" ","").replaceAll("-","");
        return soloTel;

    }

    /**
     * Edits the note in a dialog with save, cancel, dictation and notes-screen buttons. The view's
     * system UI visibility is captured first and restored on dismiss, as long as the fragment
     * still has a view.
     */
    private void showNotaDialog(String texto) {
        final int savedUi = getView().getSystemUiVisibility();

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_note_tarjeta);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(getView()!=null) {
                    getView().setSystemUiVisibility(savedUi);
                }
            }
        });

        final EditText text = (EditText) dialog.findViewById(R.id.editNota);
        text.setText(texto);

        Button cancelar = (Button) dialog.findViewById(R.id.btnCancel);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button guardar = (Button) dialog.findViewById(R.id.btnSave);
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The DAO is opened for writing before each save; the note, cleaned by
                // WordUtils.limpiarTexto, is stored against entry 0 of the argument row.
                dao.openw();

                String nota = WordUtils.limpiarTexto(text.getText().toString());

                // Only a successful update reloads the pager with the fresh list from the
                // database; the text field is updated either way.
                if(dao.uNotaTarjeta(nota, datos[0])){
                    TarjetaActivity.reload(dao.getTarjetas());
                }

                notaEdit.setText(nota);

                dialog.dismiss();
            }
        });

        ImageButton botonVoz = (ImageButton) dialog.findViewById(R.id.btnSpeak);
        botonVoz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");

                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Dictame la nota");

                try {
                    // The result arrives in onActivityResult under request code 201, which must
                    // match the case there. The dialog closes whether or not the recognizer
                    // started.
                    startActivityForResult(intent, 201);

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "Reconocimiento de voz no soportado", Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    Log.e(tag, e.getMessage());
                }

                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btnNotas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                // Entries 51 to 53 supply the three number parts that NotasActivity receives.
                extras.putString("INTERURBANO", datos[51]);
                extras.putString("URBANO", datos[52]);
                extras.putString("LINEA", datos[53]);

                Intent i = new Intent(getActivity(), NotasActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtras(extras);
                startActivity(i);

                dialog.dismiss();
            }
        });

        dialog.getWindow().setAttributes(CasosListActivity.setDialogLayoutParams(getActivity(), dialog));
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {


            case 201:
                Activity act = getActivity();

                // Fill the values from the Intent data only if activity is returned with valid values
                if(resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    // Only the first result in the recognizer's list is used.
                    Log.i(tag, results.get(0));

                    // The spoken text is appended to entry 27, the note as passed in the
                    // arguments, not to what notaEdit currently shows. A non-empty note gets " | "
                    // in between, so "revisar caja" plus "sin tono" gives "revisar caja | sin
                    // tono".
                    String separador = (datos[27].isEmpty() ? "" : " | ");

                    dao.openw();

                    // Either of these two phrases in the lowercased result clears the note instead
                    // of appending to it.
                    if(results.get(0).toLowerCase().contains("moby d***") || results.get(0).toLowerCase().contains("moby dick")) {
                        if(dao.uNotaTarjeta("", datos[0])){
                            TarjetaActivity.reload(dao.getTarjetas());
                        }

                        notaEdit.setText("");

                    } else {
                        if(dao.uNotaTarjeta(datos[27] + separador + results.get(0), datos[0])){
                            TarjetaActivity.reload(dao.getTarjetas());
                        }
                        notaEdit.setText(datos[27] + separador + results.get(0));
                    }

                }

                break;

        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            Log.i(tag, "Distancia: " + event.values[0] + " vs Max:" + proximityMax);
            // En modo bloqueo, atenuar la pantalla y bloquear toques al acercar el sensor
            if(TarjetaActivity.lock == true && getActivity()!= null && getActivity().getWindow() != null) {
                // Near means a distance below the sensor's maximum range. Near dims the window to
                // 0.01, stops keeping the screen on, ignores touches and suspends accelerometer
                // dimming. Far restores full brightness, keep-screen-on and touch.
                if (event.values[0] < proximityMax) {
                    WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
                    attr.screenBrightness = 0.01f;
                    getActivity().getWindow().setAttributes(attr);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    autoBrightness = false;
                } else {
                    WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
                    attr.screenBrightness = 1.0f;
                    getActivity().getWindow().setAttributes(attr);
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    autoBrightness = true;
                }
            }
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            // Only the z axis is summed; with the device flat and face up, gravity makes it read
            // about 9.8 m/s².
            accelSum = accelSum + event.values[2];

            // On every tenth reading the average decides: above 9 dims to 0.01, anything else sets
            // full brightness. Ten readings of 9.8 average 9.8 and dim the screen. The counters
            // reset even when the lock checks fail.
            if (sensorSampleCount >= 10) {
                // Solo procesar si el lock esta activo y no ha sido deshabilitado por el sensor de distancia
                if (autoBrightness == true && TarjetaActivity.lock == true && getActivity()!= null && getActivity().getWindow() != null) {
                    WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();

                    if(accelSum/sensorSampleCount > 9) {
                        attr.screenBrightness = 0.01f;
                        getActivity().getWindow().setAttributes(attr);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        attr.screenBrightness = 1.0f;
                        getActivity().getWindow().setAttributes(attr);
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
                sensorSampleCount = 0;
                accelSum = 0;
            } else if (autoBrightness == true && TarjetaActivity.lock == true && getActivity()!= null && getActivity().getWindow() != null) {
                WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
                if(accelSum/sensorSampleCount < 9) {
                    attr.screenBrightness = 1.0f;
                    getActivity().getWindow().setAttributes(attr);
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    sensorSampleCount = 0;
                    accelSum = 0;
                }
            }
            // Incremented after any reset, so a new window starts at 1 and the count at the next
            // check equals the number of readings summed.
            sensorSampleCount++;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }


    /**
     * Dialog subclass with the AppCompat dialog theme, no title and the note layout; its show
     * override only delegates to Dialog.show.
     */
    public class NotasDialog extends Dialog {
        public NotasDialog(Context context) {
            super(context, android.support.design.R.style.Theme_AppCompat_Dialog );
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_note_tarjeta);
        }

        @Override
        public void show () {
            super.show();

        }

    }
}
