/*
 * Shows a captured photo with its location readings, lets the user pick a class, element and event
 * for it, and then either uploads the record or stores it as pending. onCreate reads the intent
 * extras and the "incidencia" SharedPreferences, which are the state shared with the map screen.
 * When the origin is one of the two Gcm services, onCreate first loads the stored record for the
 * file name. It then fills the views through actualizarVista and wires the buttons. The three
 * spinners form a chain: a class loads its elements, an element loads its events, and each list is
 * preselected from the triple stored for the current tree id. The send button checks the selection
 * and the accuracy, then guardarYSalir writes the record through DaoSqliteSt and either starts
 * TasaWap or returns to a list screen.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.common.PhotoHandler;
import com.lordalin.common.WordUtils;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Listens only to the class spinner (tipoSpinner) itself; the element and event spinners get
 * anonymous listeners each time their lists are loaded.
 */
public class FotosEnvioActivity extends Activity implements AdapterView.OnItemSelectedListener {


    // Propiedades

    private final String TAG = "FotosEnvioActivity";


    /**
     * True makes the send button upload. False is set while the chkEnvio box is checked, and then
     * guardarYSalir only stores the record as PENDIENTE, with no connection check.
     */
    public Boolean enviar = true;
    /**
     * Set in onCreate when origen names GcmIntentService or MobbiGcmListenerService. It makes
     * onCreate load the stored record by file name and show the observations dialog, and it makes
     * the alert menu item visible.
     */
    boolean desdeGcm = false;

    /**
     * Opened for writing in onCreate, and replaced by a newly opened instance on every onResume.
     */
    DaoSqliteSt dao;


    Button elementosButton;

    /**
     * Built from pathCompleto. Its file name is the key that uEstadoIncidencia and
     * uParametrosIncidencia use for updates, and it is the first value of an inserted record.
     */
    private File photoFile;
    /**
     * File name from the NOMBRE_FILE extra; cargarIncidencia uses it to find the stored record,
     * and the email button uses it as the subject.
     */
    String nombreArchivo;

    private Context context;
    private Bundle extras;
    ImageView fotoImage;
    View resultSendView;
    SharedPreferences inicioPrefs;
    SharedPreferences incidenciaPrefs;

    private String comentario = "";

    /**
     * Static, like the coordinate and selection fields below, so the value is shared by every
     * instance of this activity in the process and is kept after one instance ends.
     */
    private static String idOt;
    private String pathCompleto = "";
    private int incidenciaId;

    /**
     * When error, desdeLista or desdeGcm is true, saving updates the existing database row for the
     * file instead of inserting a new one.
     */
    private boolean error = false;
    private boolean desdeLista = false;
    private String mensaje = "";
    private String titulo = "";
    private String tituloInfopic = "";
    /**
     * Record state such as PENDIENTE, ERROR or ENVIADO. It picks the send button label, the window
     * title and whether an upload is marked ENVIANDO or REENVIANDO.
     */
    private String estado = "";
    /**
     * Pipe-separated element identifier; actualizarVista splits it to build the label of the
     * elements button.
     */
    private String elemento = "";
    private String elementoMostrar = "";
    private String central = "";
    private String manzana = "";
    private String caja = "";
    private String armario = "";
    private String ipid = "";
    private String origen = "";
    private String ani = "";
    private String clasificacion = "";
    private String remitente = "";
    private String correo = "";
    // Controles
    TextView otText;
    TextView nombreText;
    EditText notaText;
    CheckBox envioCheck;
    Button sendButton;



    // Suceso
    Spinner elementoSpinner;
    Spinner accionSpinner;
    Spinner tipoSpinner;
    /**
     * Current spinner choices. They are passed to getArbolFotosByClaseElementoSuceso to get the
     * tree id stored with the record. claseSeleccionada stays null until the class spinner first
     * reports a selection.
     */
    private static String sucesoSeleccionado;
    private static String claseSeleccionada;
    private static String elementoSeleccionado;

    /**
     * Class, element and event names at indexes 0, 1 and 2, looked up from the stored cd_arbol.
     * They are the default selections of the three spinners.
     */
    String[] clasesSucesos;
    /**
     * Item layout picked in onCreate to match the theme and used by all three cursor adapters.
     */
    int spinnerItemLayout;
    SimpleCursorAdapter elementoAdapter;
    SimpleCursorAdapter sucesoAdapter;
    SimpleCursorAdapter clasificacionAdapter;
    // Photo
    Bitmap foto;

    EstadoConexion estadoConexion;


    // Coordenadas
    private static String latitud;
    private static String longitud;
    private static String azimuth;
    /**
     * Accuracy kept as text. The send check requires a value from 0 to 70 unless a note is typed.
     * A fixed position coming back from the map sets it to "1" directly.
     */
    private static String precision;
    private static String inclinacion;
    private static String rotacion;
    TextView latitudText;
    TextView longitudText;
    TextView azimuthText;
    TextView precisionText;
    TextView inclinacionText;




    /**
     * Taken from MainApp; on each onResume it sends a screen view named with TAG.
     */
    private Tracker tracker;


    ///////////////////////////////////////////////////////////////////////////////////////// Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Obtain the shared Tracker instance.
        MainApp application = (MainApp) getApplication();
        tracker = application.getDefaultTracker();

        inicioPrefs = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        int tema;
        String sTema = inicioPrefs.getString("tx_tema", "white");
        // Any stored theme other than "white", including a dark value, selects the non-white
        // layout and spinner item.
        if (sTema.contentEquals("white")) {
            tema = R.layout.activity_result_send_white;
            spinnerItemLayout = R.layout.spinner_item_white;
        } else {
            tema = R.layout.activity_result_send;
            spinnerItemLayout = R.layout.spinner_item;
        }
        setContentView(tema);


        context = this;
        dao = new DaoSqliteSt(this);
        dao.openw();
        estadoConexion = new EstadoConexion(context);
        incidenciaPrefs = getSharedPreferences("incidencia", Context.MODE_PRIVATE);
        // Keeps the soft keyboard hidden when the screen opens, even though the note field can
        // take focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        extras = getIntent().getExtras();
        // Without extras, every field below keeps its empty default, and the screen relies only on
        // the incidencia preferences.
        if(extras != null){

            error = extras.getBoolean(ERROR);
            desdeLista = extras.getBoolean(FROMLIST);
            mensaje = extras.getString(MENSAJE);
            titulo = extras.getString(TITULO);
            tituloInfopic = extras.getString(TITULO_INFOPIC);
            origen = extras.getString(ORIGEN, "");
            estado = extras.getString(ESTADO, "");

            elemento = extras.getString(ELEMENTO, "");
            elementoMostrar = extras.getString(ELEMENTOMOSTRAR, "");
            central = extras.getString(CENTRAL, "");
            manzana = extras.getString(MANZANA, "");
            caja = extras.getString(CAJA, "");
            armario = extras.getString(ARMARIO, "");
            ipid = extras.getString(IPID, "");

            clasificacion = extras.getString(CLASIFICACION, "");
            remitente = extras.getString(REMITENTE, "");
            correo = extras.getString(CORREO, "");



            nombreArchivo = extras.getString(NOMBRE_FILE, "");
            String miFixLatitud = extras.getString(FIX_LATITUD);
            String miFixLongitud = extras.getString(FIX_LONGITUD);
            // Both fix coordinates must be present. guardarCoordenadas writes them to the
            // preferences before those are read below, so a fixed position replaces the stored
            // readings.
            if(miFixLatitud != null && miFixLongitud != null){
                guardarCoordenadas(miFixLatitud, miFixLongitud);
            }
        }

        desdeGcm = origen.contentEquals("GcmIntentService") || origen.contentEquals("MobbiGcmListenerService");
        Log.i(TAG, "Elemento: " + elemento + " miCentral: " + central + " miArmario: " + armario + " miIpid:"  + ipid + " miEstado:" + estado
                + " miOrigen:"  + origen + " miClasificacion:" + clasificacion);

        // cargarIncidencia writes with apply, which updates the in-memory preferences at once, so
        // the reads that follow already see the loaded record.
        if(desdeGcm) {
            cargarIncidencia(nombreArchivo);
        }
        latitud = incidenciaPrefs.getString("num_latitud", "");
        longitud = incidenciaPrefs.getString("num_longitud", "");
        azimuth = incidenciaPrefs.getString("num_azimuth", "");
        precision = incidenciaPrefs.getString("num_precision", "");
        inclinacion = incidenciaPrefs.getString("num_inclinacion", "");
        // Defaults to "0" rather than "" because rotacion is later parsed with Double.parseDouble
        // when a new record is inserted.
        rotacion = incidenciaPrefs.getString("num_rotacion", "0");
        comentario = incidenciaPrefs.getString("tx_comentario", "");
        idOt = incidenciaPrefs.getString("cd_id_ot", "");
        pathCompleto = incidenciaPrefs.getString("tx_path_completo", "");

        incidenciaId = incidenciaPrefs.getInt("cd_incidencia", 0);
        ani = incidenciaPrefs.getString("cd_ani", "");
        // Looks up the class, element and event of the stored tree id; "0" is used when no tree
        // has been stored yet.
        clasesSucesos = dao.getClaseElementoSucesoByArbol(incidenciaPrefs.getString("cd_arbol", "0"));


        Log.i(TAG, pathCompleto);
        photoFile = new File(pathCompleto);
        Log.i(TAG, "Tamaño archivo: " + String.valueOf(photoFile.length()));
        latitudText = (TextView) findViewById(R.id.txtLatitud);
        longitudText = (TextView) findViewById(R.id.txtLongitud);
        azimuthText = (TextView) findViewById(R.id.txtAzimuth);
        precisionText = (TextView) findViewById(R.id.txtAccuracy);
        inclinacionText = (TextView) findViewById(R.id.txtInclinacion);
        otText = (TextView) findViewById(R.id.txtOt);
        notaText = (EditText) findViewById(R.id.txtNota);
        fotoImage = (ImageView) findViewById(R.id.imgFoto);
        nombreText = (TextView) findViewById(R.id.txtNombre);
        resultSendView = findViewById(R.id.rlResultSend);
        elementoSpinner = (Spinner) findViewById(R.id.spnElemento);
        accionSpinner = (Spinner) findViewById(R.id.spnAccion);
        tipoSpinner = (Spinner) findViewById(R.id.spnTipo);
        envioCheck = (CheckBox) findViewById(R.id.chkEnvio);

        elementosButton = (Button) findViewById(R.id.btnElementos);


        // Tapping the note clears the accuracy error that the send button sets on this field.
        notaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notaText.setError(null);
            }
        });




        // Falls back to the element that was stored in the preferences, for example by the
        // elements button before it opened the map.
        if (elemento.isEmpty()) {
            elemento = incidenciaPrefs.getString("elemento", "");
        }


        elementosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a connection, only a toast is shown and nothing is stored.
                if(estadoConexion.isInternet()) {
                    SharedPreferences.Editor editor = incidenciaPrefs.edit();
                    editor.putString("tx_comentario", WordUtils.limpiarTexto(notaText.getText().toString()));
                    // Stores the note and the tree id of the current selection, so that they are
                    // found again when this screen rebuilds from the preferences.
                    editor.putString("cd_arbol", String.valueOf(dao.getArbolFotosByClaseElementoSuceso(claseSeleccionada, elementoSeleccionado, sucesoSeleccionado)));
                    editor.putString("elemento", elemento);
                    editor.putString("central", central);
                    editor.putString("manzana", manzana);
                    editor.putString("caja", caja);
                    editor.putString("armario", armario);
                    editor.putString("ipid", ipid);
                    editor.putString("estado", estado);

                    if (extras == null) {
                        extras = new Bundle();
                    }
                    // From the list, the stored coordinates go to the map as doubles with
                    // posicion_manual true; otherwise the map is told the position is not manual.
                    if (desdeLista) {

                        extras.putDouble("LATITUD", Double.parseDouble(latitud));
                        extras.putDouble("LONGITUD", Double.parseDouble(longitud));
                        extras.putBoolean("posicion_manual", true);
                    }else{
                        extras.putBoolean("posicion_manual", false);
                    }

                    // Applied before the map screen starts, so the preferences already hold these
                    // values when it reads them.
                    editor.apply();
                    Intent intent = new Intent(context, MapasElementosActivity.class);
                    intent.putExtras(extras);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    // Request code 101 is the only one handled in onActivityResult.
                    startActivityForResult(intent, 101);
                }else{
                    Toast.makeText(context, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Final because the posted runnables below look up positions in this cursor. The class
        // spinner gets an adapter and this listener only when the query returns at least one row.
        final Cursor cursorClasificacion = dao.getClasificacionFotos();
        if (cursorClasificacion.getCount() > 0) {
            String[] fromClasificacion = {"tx_clasificacion"};
            int[] toClasificacion = {android.R.id.text1};
            clasificacionAdapter = new SimpleCursorAdapter(this, spinnerItemLayout, cursorClasificacion, fromClasificacion, toClasificacion, 0);
            clasificacionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            tipoSpinner.setAdapter(clasificacionAdapter);
            tipoSpinner.setOnItemSelectedListener(this);
        }



        // A class passed in the extras is preselected and the spinner is hidden, so the user
        // cannot change it. Otherwise the stored triple preselects the class.
        if(!clasificacion.isEmpty()){
            Log.i(TAG, clasificacion);
            // Posted to the view queue so the selection runs after onCreate has attached the
            // adapter. posicionDeValor returns 0 when nothing matches, which selects the first
            // row.
            tipoSpinner.post(new Runnable() {
                public void run() {
                    tipoSpinner.setSelection(posicionDeValor( cursorClasificacion, clasificacion ));
                    tipoSpinner.setVisibility(View.GONE);
                }
            });
        }else if(clasesSucesos.length > 0){
            Log.i(TAG, clasesSucesos[0] + " " + clasesSucesos[1] + " " + clasesSucesos[2]);

            tipoSpinner.post(new Runnable() {
                public void run() {
                    tipoSpinner.setSelection(posicionDeValor(cursorClasificacion, clasesSucesos[0]));
                }
            });
        }

        // Must run before the listener is set below, because actualizarVista is where sendButton
        // is looked up.
        actualizarVista();

        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.temblor);
                // Also rejects the placeholder entry "Seleccione", so a real class has to be
                // chosen before anything is saved.
                if (claseSeleccionada == null || claseSeleccionada.contentEquals("Seleccione")) {
                    Toast.makeText(FotosEnvioActivity.this, "Debe seleccionar una clase, elemento y suceso", Toast.LENGTH_SHORT).show();
                    tipoSpinner.requestFocus();
                    tipoSpinner.startAnimation(myAnim);
                } else if((precision.isEmpty() || Float.parseFloat(precision) > 70 || Float.parseFloat(precision) < 0) && notaText.getText().toString().isEmpty()){
                    // Reached when precision is empty, above 70 or below 0 and the note is empty;
                    // otherwise precision must be numeric text. Any non-empty note lets the record through
                    // despite poor accuracy.
                    notaText.setAnimation(myAnim);
                    notaText.setError("Su precisión es insuficiente, agregue la dirección del elemento");
                }else{
                    // guardarYSalir either uploads or stores the record, and closes the screen
                    // unless the upload could not start.
                    guardarYSalir();


                }
            }
        });

        Button cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.right_out, R.anim.left_in);
            }
        });
        // Opens the dialog with the message, title and sender that came with the Gcm launch, or
        // with the not-found message set by cargarIncidencia.
        if(desdeGcm) {
            mostrarObservaciones();
        }


    }

    ///////////////////////////////////////////////////////////////////////////////////////// Actualizar
    private void actualizarVista(){
        // Builds the elements button label from the element id. With no element, the button keeps
        // the label from the layout.
        if (!elemento.isEmpty()) {



            Log.i(TAG, "Mi Elemento: '" + elemento + "'");
            // split takes a regular expression, so the pipe is escaped to match a literal "|"
            // character.
            String[] e = elemento.split("\\|");
            for (String z : e) {
                Log.i(TAG, z);
            }
            // Three or more parts read as central, block and box, so "A|B|C" gives "Cn:A Mz:B
            // Cj:C". Two parts read as central and cabinet, so "A|B" gives "Cn:A Ao:B". A single
            // part gives "Elemento Id: A".
            if (e.length > 2) {
                titulo = "Cn:" + e[0] + " Mz:" + e[1] + " Cj:" + e[2];
            }else if(e.length > 1){
                titulo = "Cn:" + e[0] + " Ao:" + e[1];
            }else{
                titulo = "Elemento Id: " + e[0];
            }
            elementosButton.setText(titulo + " (Cambiar)");
        }

        // Before the first layout pass, as happens when this is called from onCreate, both sizes
        // are 0, so no minimum is set and cargarFoto decodes the photo at full size.
        fotoImage.setMinimumHeight(resultSendView.getHeight() / 2);
        fotoImage.setMinimumWidth(resultSendView.getWidth());
        cargarFoto();

        latitudText.setText("lat:" + latitud);
        longitudText.setText("lng:" + longitud);

        azimuthText.setText("az:" + azimuth);
        precisionText.setText("pr:" + precision);
        inclinacionText.setText("inc:" + inclinacion);
        otText.setText("ot:" + idOt);
        nombreText.setText(pathCompleto);


        // A stored ani takes the place of the stored comment as the note text.
        if(!ani.isEmpty()){
            notaText.setText(ani);
        }else{
            notaText.setText(comentario);
        }
        sendButton = (Button) findViewById(R.id.btnSend);
        Log.i(TAG, "Estado: " + estado);
        // An error title wins over all others. From the list, a record that is not PENDIENTE is
        // titled as an update. Otherwise the title shows the record number, or a generic text when
        // the number is 0, and the button label follows the state. An unknown state keeps the
        // label from the layout.
        if (error) {
            setTitle("Error al enviar");
        } else{
            if(desdeLista && !estado.contentEquals("PENDIENTE")) {
                setTitle("Actualizar registro: " + String.valueOf(incidenciaId));
            }else {
                if (incidenciaId > 0) {
                    String sId = " Nro: " + String.valueOf(incidenciaId);
                    setTitle("Registro" + sId);
                } else {
                    setTitle("Envío de imagen");
                }

                if(estado.contentEquals("ERROR")){
                    sendButton.setText("Reenviar");
                }else if(estado.contentEquals("PENDIENTE")) {

                    sendButton.setText("Enviar");
                }else if(estado.contentEquals("ENVIADO")) {
                    sendButton.setText("Actualizar");
                }
            }

        }

    }

    ///////////////////////////////////////////////////////////////////////////////////////// Restore
    private void mostrarObservaciones() {
        // Untitled dialog showing the received message, its title and its sender, with a button to
        // write an email to the sender.
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.show_obs);

        EditText observaciones = (EditText) dialog.findViewById(R.id.editNota);
        TextView titulogcm = (TextView) dialog.findViewById(R.id.txtTitulo);
        TextView remitentegcm = (TextView) dialog.findViewById(R.id.txtRemitente);
        Button btnCorreo = (Button) dialog.findViewById(R.id.btnCorreo);

        observaciones.setText(mensaje);
        titulogcm.setText(tituloInfopic);
        remitentegcm.setText(remitente);

        btnCorreo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Plain-text email to correo, with the file name as subject, sent through the
                // system chooser.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {correo});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, nombreArchivo);
                context.startActivity(Intent.createChooser(emailIntent, "Enviando correo..."));
            }
        });

        dialog.show();
    }




    /**
     * Replaces the current coordinates with a fixed position and stores precision "0" in the
     * preferences. That value is inside the 0 to 70 range, so the accuracy check accepts the
     * position without a note. The precision field itself is not changed here.
     */
    private void guardarCoordenadas(String miFixLatitud, String miFixLongitud){
        Log.i(TAG, "cambiando coordenadas... latitud: " + miFixLatitud + " longitud: " + miFixLongitud);

        latitud = miFixLatitud;
        longitud = miFixLongitud;

        SharedPreferences.Editor editor = incidenciaPrefs.edit();
        editor.putString("num_latitud", miFixLatitud);
        editor.putString("num_longitud", miFixLongitud);
        editor.putString("num_precision", "0");
        editor.apply();



    }



    private void cargarIncidencia(String nombre){
        // Uses its own local dao, separate from the field, opened for writing.
        DaoSqliteSt dao = new DaoSqliteSt(context);
        dao.openw();

        // Looks up the stored record whose file name equals the one received in the extras.
        Cursor cursor = dao.getIncidenciaByFile(nombre);


        int nombreArchivoIndex = cursor.getColumnIndex("tx_nombre_archivo");
        int latitudIndex = cursor.getColumnIndex("nu_latitud");
        int longitudIndex = cursor.getColumnIndex("nu_longitud");
        int azimuthIndex = cursor.getColumnIndex("nu_azimuth");
        int inclinacionIndex = cursor.getColumnIndex("nu_inclinacion");
        int precisionIndex = cursor.getColumnIndex("nu_precision");
        int comentarioIndex = cursor.getColumnIndex("tx_comentario");
        int incidenciaIdIndex = cursor.getColumnIndex("cd_incidencia");
        int pathArchivoIndex = cursor.getColumnIndex("tx_path_completo");
        int idOtIndex = cursor.getColumnIndex("cd_id_ot");
        int arbolIdIndex = cursor.getColumnIndex("cd_arbol");
        int elementoIndex = cursor.getColumnIndex("cd_elemento");
        int orientacionIndex = cursor.getColumnIndex("cd_orientacion");
        // Only the first matching row is used. Its numeric columns are read as strings and parsed
        // to doubles, and ani is passed as "", so a record loaded this way never fills the note
        // from ani.
        if(cursor.moveToFirst()){
            guardarIncidenciaFotos(cursor.getString(comentarioIndex), Double.parseDouble(cursor.getString(latitudIndex)), Double.parseDouble(cursor.getString(longitudIndex)),
                    Double.parseDouble(cursor.getString(azimuthIndex)), Double.parseDouble(cursor.getString(inclinacionIndex)), Double.parseDouble(cursor.getString(precisionIndex)),
                    cursor.getString(pathArchivoIndex), cursor.getString(nombreArchivoIndex), cursor.getString(idOtIndex), "", cursor.getInt(incidenciaIdIndex),
                    cursor.getString(arbolIdIndex), cursor.getString(elementoIndex), cursor.getString(orientacionIndex));

        }else{
            // With no matching row, every incidencia preference is cleared, and the message names
            // the missing file so that the dialog reports it.
            SharedPreferences.Editor editor = incidenciaPrefs.edit();
            editor.clear();
            editor.apply();
            mensaje = getString(R.string.mensaje_gcm_no_foto) + nombre;
            tituloInfopic = getString(R.string.title_gcm_no_foto);
        }

    }

    /**
     * Copies one stored record into the incidencia preferences under the keys that onCreate reads.
     * The doubles become text through String.valueOf, so 5 is stored as "5.0".
     */
    private void guardarIncidenciaFotos(String comentario, double latitud, double longitud, double azimuth, double inclinacion, double precision, String pathArchivo,
                                        String nombreArchivo, String idOt, String ani, int incidenciaId, String arbolId, String elemento, String orientacion){
        SharedPreferences.Editor editor = incidenciaPrefs.edit();
        editor.putString("tx_nombre_archivo", nombreArchivo);
        editor.putString("num_latitud", String.valueOf(latitud));
        editor.putString("num_longitud", String.valueOf(longitud));
        editor.putString("num_azimuth", String.valueOf(azimuth));
        editor.putString("num_precision", String.valueOf(precision));
        editor.putString("num_inclinacion", String.valueOf(inclinacion));
        editor.putString("cd_id_ot", idOt);
        editor.putString("cd_ani", ani);
        editor.putString("tx_comentario", comentario);
        editor.putInt("cd_incidencia", incidenciaId);
        editor.putString("tx_nombre_archivo", nombreArchivo);
        editor.putString("tx_path_completo", pathArchivo);
        editor.putString("cd_arbol", arbolId);
        editor.putString("elemento", elemento);
        editor.putString("cd_orientacion", orientacion);

        editor.apply();

    }


    /**
     * Scans the cursor from the first row and compares column 1 with myString. On a match it keeps
     * the position and moves to the last row so the loop ends. It returns 0 when nothing matches
     * or the cursor is null or empty. For rows "Seleccione", "Poste", "Caja", the value "Caja"
     * gives 2. The cursor is left on its last row.
     */
    private int posicionDeValor(Cursor cursor, String myString)
    {
        int index =0;
        Log.i(TAG,"MyString: "+myString);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if(cursor.getString(1).contentEquals(myString)){
                    index = cursor.getPosition();
                    cursor.moveToLast();
                }

            }while(cursor.moveToNext());
        }
        Log.i(TAG,"Index: " + index);
        return index;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pixel memory of the rotated photo held in foto once the screen is gone.
        if (foto != null && !foto.isRecycled()) {
            foto.recycle();
            foto = null;
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onPause()
    {
        super.onPause(); // Always call the superclass method first

    }

    @Override
    public void onResume()
    {
        super.onResume(); // Always call the superclass method first

        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Opens a new DAO for writing on every resume and replaces the field.
        dao = new DaoSqliteSt(this);
        dao.openw();


    }

    ///////////////////////////////////////////////////////////////////////////////////////// BackButton
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
    }


    ///////////////////////////////////////////////////////////////////////////////////////// Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.envio_foto, menu);
        MenuItem cloudItem = menu.findItem(R.id.action_gcm_alerta);
        // The alert item, which opens the observations dialog again, is shown only for screens
        // opened from a Gcm service.
        if(desdeGcm) {
            cloudItem.setVisible(true);
        }else {
            cloudItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            case R.id.action_gcm_alerta:
                mostrarObservaciones();
                break;


        }

        // Returns true for every item, including ones not handled in the switch.
        return true;
    }



    ///////////////////////////////////////////////////////////////////////////////////////// Views
    private void cargarFoto(){
        // Decodes the photo scaled down to the size of the screen layout and rotated by its EXIF
        // orientation. For a 4000 by 3000 photo and a 1000 by 500 layout, the factor is min(4, 6)
        // = 4, so the decoder reads about 1000 by 750 pixels.
        int targetW = resultSendView.getWidth();
        int targetH = resultSendView.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();

        // Determine how much to scale down the image
        int scaleFactor = 1;
        // The first decode only fills outWidth and outHeight, without allocating pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathCompleto, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        // Skips the division while the layout has no size yet, and keeps the factor at 1. A photo
        // smaller than the layout gives 0, which the decoder treats like 1.
        if (targetW != 0 && targetH != 0)
        scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        // Decode the image file into a Bitmap sized to fill the view

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        String orientString = "1";
        try {
            // If the EXIF data cannot be read, the stack trace is printed and the default "1" is
            // kept.
            ExifInterface exif = new ExifInterface(pathCompleto);
            orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Images without an orientation tag are treated as normal orientation
        if (orientString == null) {
            orientString = "1";
        }
        Log.i(TAG, "Exif Orientation: " + orientString);

        Matrix matrix = new Matrix();
        // Cases fall through on purpose: 3 ends at 180, 6 at 90 and 8 at 270 degrees
        switch (Integer.parseInt(orientString)) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(90);
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
        }
        matrix.postRotate(0);
        Bitmap bitmap = BitmapFactory.decodeFile(pathCompleto, bmOptions);

        // A file that cannot be decoded, such as an empty or missing path, shows the no-image
        // drawable instead.
        if (bitmap != null) {
            // Applies the rotation matrix with filtering; the result is kept in foto so that
            // onDestroy can recycle it.
            foto = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            fotoImage.setImageBitmap(foto);

        } else {
            fotoImage.setImageResource(R.drawable.ic_no_image);
        }

    }

    ///////////////////////////////////////////////////////////////////////////////////////// Enviar
    private boolean enviarIncidencia(){
        // Returns true only after the record has been stored and the upload task started. Without
        // internet it returns false and writes nothing.
        EstadoConexion estadoConexion = new EstadoConexion(context);
        boolean success = false;
        SharedPreferences.Editor editor = incidenciaPrefs.edit();
        // The tree id is taken from the current three spinner choices; the same value is stored in
        // the database and in the preferences.
        String arbolId = String.valueOf(dao.getArbolFotosByClaseElementoSuceso(claseSeleccionada, elementoSeleccionado, sucesoSeleccionado));
        if (estadoConexion.isInternet()) {
            Date date;
            date = new Date();
            // Si Enviar.
            // Va a insertar o actualizar incidencia en la base de datos local.
            if (error || desdeLista || desdeGcm) {
                // A PENDIENTE record is marked ENVIANDO; any other existing record, such as ERROR
                // or ENVIADO, is marked REENVIANDO.
                if(estado.contentEquals("PENDIENTE")) {
                    dao.uEstadoIncidencia("ENVIANDO", photoFile.getName());
                }else{
                    dao.uEstadoIncidencia("REENVIANDO", photoFile.getName());
                }

                dao.uParametrosIncidencia(photoFile.getName(), arbolId, elemento, WordUtils.limpiarTexto(notaText.getText().toString()),
                        central, manzana, caja, armario, ipid, latitud, longitud, azimuth, precision);
            } else {
                // The order of values in the array is the order insertIncidencia receives them.
                // The date uses the "HH:mm:ss dd/MM/yyyy" pattern, and rotacion is parsed to an
                // integer to get the orientation.
                String[] incidencia = {photoFile.getName(), latitud, longitud, azimuth,
                        precision, inclinacion, rotacion,
                        WordUtils.limpiarTexto(notaText.getText().toString()), ani, "ENVIANDO",
                        new SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.getDefault()).format(date),
                        pathCompleto, arbolId, elemento, PhotoHandler.getOrientation((int) Double.parseDouble(rotacion)), central, manzana, caja, armario, ipid};
                dao.insertIncidencia(incidencia);

            }

            // Resets the record number to 0 and stores ani as the id_ot, so the next screen does
            // not show the number of this record.
            editor.putInt("cd_incidencia", 0);
            editor.putString("tx_comentario", WordUtils.limpiarTexto(notaText.getText().toString()));
            editor.putString("cd_arbol", arbolId);
            editor.putString("elemento", elemento);
            editor.putString("central", central);
            editor.putString("manzana", manzana);
            editor.putString("cd_id_ot", ani);
            editor.putString("caja", caja);
            editor.putString("armario", armario);
            editor.putString("ipid", ipid);
            editor.putBoolean("fl_terminado", false);

            editor.putString("num_latitud", latitud);
            editor.putString("num_longitud", longitud);
            editor.putString("num_azimuth", azimuth);
            editor.putString("num_precision", precision);

            // commit writes synchronously, so the preferences are saved before the TasaWap task is
            // started.
            editor.commit();
            TasaWap tasaWap = new TasaWap(this, "InfoPic");
            tasaWap.execute();
            success = true;

        }
        return success;
    }

    ///////////////////////////////////////////////////////////////////////////////////////// Guardar
    private void guardarYSalir(){

        // Save-only branch: the record is stored as PENDIENTE, with no connection check.
        if (!enviar) {
            Date date;
            date = new Date();

            String arbolId = String.valueOf(dao.getArbolFotosByClaseElementoSuceso(claseSeleccionada, elementoSeleccionado, sucesoSeleccionado));
            if (error || desdeLista || desdeGcm) {
                dao.uEstadoIncidencia("PENDIENTE", photoFile.getName());
                dao.uParametrosIncidencia(photoFile.getName(), arbolId, elemento, WordUtils.limpiarTexto(notaText.getText().toString()),
                        central, manzana, caja, armario, ipid, latitud, longitud, azimuth, precision);

            } else {
                String[] incidencia = {photoFile.getName(), latitud, longitud, azimuth, precision,
                        inclinacion, rotacion,
                        WordUtils.limpiarTexto(notaText.getText().toString()), ani, "PENDIENTE",
                        new SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.getDefault()).format(date),
                        pathCompleto, arbolId, elemento, PhotoHandler.getOrientation((int) Double.parseDouble(rotacion)), central, manzana, caja, armario, ipid};
                dao.insertIncidencia(incidencia);
            }
            Intent intent;
            // Records opened from "actuaciones" return to ActuacionesActivity; all others go to
            // FotosListActivity, which is given the origin.
            if(origen.contentEquals("actuaciones")) {
                intent = new Intent(context, ActuacionesActivity.class);
            }else {
                intent = new Intent(context, FotosListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(ORIGEN, origen);
                intent.putExtras(bundle);
            }
            // CLEAR_TOP brings the existing list screen to the top and drops the screens above it
            // instead of adding a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        } else {

            if(enviarIncidencia()) {
                Intent intent = new Intent(context, FotosListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(ORIGEN, origen);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.right_out, R.anim.left_in);
                finish();
            }else{
                Toast.makeText(context, "Verifique la conexión y vuelva a intentarlo", Toast.LENGTH_SHORT).show();


            }

        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////// BackButton
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    ///////////////////////////////////////////////////////////////////////////////////////// NewIntent
    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);


    }

    ///////////////////////////////////////////////////////////////////////////////////////// Checkbox
    public void onCheckboxClicked(View view) {
        // Public, with a single View parameter, which is the form android:onClick in a layout
        // needs. Checking the box switches to save only and labels the button "Guardar".
        // Unchecking restores the label for the state, with "Enviar" as the fallback.
        boolean checked = ((CheckBox) view).isChecked();

        switch(view.getId()) {
            case R.id.chkEnvio:
                if (checked) {
                    enviar = false;
                    sendButton.setText("Guardar");
                }
                else {
                    enviar = true;
                    if(estado.contentEquals("ERROR")){
                        sendButton.setText("Reenviar");
                    }else if(estado.contentEquals("PENDIENTE")) {

                        sendButton.setText("Enviar");
                    }else if(estado.contentEquals("ENVIADO")) {
                        sendButton.setText("Actualizar");
                    }else {
                        sendButton.setText("Enviar");
                    }

                }
                break;
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////// Spinner
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Also fires for the first selection after the adapter is set. Each class change reloads
        // the element list, which then reloads the event list.
        final Cursor c = (Cursor) parent.getItemAtPosition(position);
        final String clasificacion = c.getString(c.getColumnIndexOrThrow("tx_clasificacion"));
        claseSeleccionada = clasificacion;
            cargarElementos(clasificacion);
     }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Loads the elements of a class into the element spinner. An empty result leaves the previous
     * adapter and selection in place.
     */
    private void cargarElementos(final String clasificacion) {
        Log.i(TAG, clasificacion);
        final Cursor elementoCursor = dao.getElementoFotosByClasificacion(clasificacion);
        if (elementoCursor.getCount() > 0) {
            String[] fromElemento = {"tx_elemento"};
            int[] toElemento = {android.R.id.text1};
            // Closes the cursor of the list being replaced, because the new adapter takes a new
            // cursor.
            if (elementoAdapter != null && elementoAdapter.getCursor() != null) {
                elementoAdapter.getCursor().close();
            }
            elementoAdapter = new SimpleCursorAdapter(this, spinnerItemLayout, elementoCursor, fromElemento, toElemento, 0);
            elementoAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            elementoSpinner.setAdapter(elementoAdapter);
            elementoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    final Cursor c = (Cursor) parent.getItemAtPosition(position);
                    final String elemento = c.getString(c.getColumnIndexOrThrow("tx_elemento"));
                    elementoSeleccionado = elemento;
                    cargarSucesos(clasificacion, elemento);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Preselects the stored element by name in the new list. With no match, the first row
            // is selected.
            if(clasesSucesos.length > 0) {
                elementoSpinner.post(new Runnable() {
                    public void run() {
                        elementoSpinner.setSelection(posicionDeValor(elementoAdapter.getCursor(), clasesSucesos[1]));
                    }
                });
            }
        }
    }

    /**
     * Loads the events for a class and element pair, with the same cursor replacement and
     * preselection as cargarElementos, using index 2 of the stored triple.
     */
    private void cargarSucesos(final String clasificacion, String elemento){
        final Cursor sucesoCursor = dao.getSucesoFotosByClaseElemento(clasificacion, elemento);
        if (sucesoCursor.getCount() > 0) {
            String[] fromSuceso = {"tx_suceso"};
            int[] toSuceso = {android.R.id.text1};
            if (sucesoAdapter != null && sucesoAdapter.getCursor() != null) {
                sucesoAdapter.getCursor().close();
            }
            sucesoAdapter = new SimpleCursorAdapter(this, spinnerItemLayout, sucesoCursor, fromSuceso, toSuceso, 0);
            sucesoAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            accionSpinner.setAdapter(sucesoAdapter);
            accionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    final Cursor c = (Cursor) parent.getItemAtPosition(position);
                    final String suceso = c.getString(c.getColumnIndexOrThrow("tx_suceso"));
                    sucesoSeleccionado = suceso;

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            if(clasesSucesos.length > 0) {
                accionSpinner.post(new Runnable() {
                    public void run() {
                        accionSpinner.setSelection(posicionDeValor(sucesoAdapter.getCursor(), clasesSucesos[2]));
                    }
                });
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////// Result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        switch (requestCode) {
            case 101:
                // Only a RESULT_OK reply from the map screen with extras changes anything. Only
                // the keys read here are refreshed; clasificacion, remitente, correo and
                // tituloInfopic keep their onCreate values.
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();

                    if(extras != null) {

                        error = extras.getBoolean(ERROR);
                        desdeLista = extras.getBoolean(FROMLIST);
                        mensaje = extras.getString(MENSAJE);
                        titulo = extras.getString(TITULO);

                        origen = extras.getString(ORIGEN, "");
                        estado = extras.getString(ESTADO, "");

                        elemento = extras.getString(ELEMENTO, "");
                        elementoMostrar = extras.getString(ELEMENTOMOSTRAR, "");
                        central = extras.getString(CENTRAL, "");
                        manzana = extras.getString(MANZANA, "");
                        caja = extras.getString(CAJA, "");
                        armario = extras.getString(ARMARIO, "");
                        ipid = extras.getString(IPID, "");

                        nombreArchivo = extras.getString(NOMBRE_FILE, "");
                        String miFixLatitud = extras.getString(FIX_LATITUD);
                        String miFixLongitud = extras.getString(FIX_LONGITUD);
                        if(miFixLatitud != null && miFixLongitud != null){
                            guardarCoordenadas(miFixLatitud, miFixLongitud);
                            // The field is set directly because onCreate has already read
                            // precision; "1" is inside the accepted range, so the send check
                            // passes.
                            precision = "1";
                        }
                        // Rebuilds the labels, photo, readings and title from the updated fields,
                        // and sets the note again from ani or comentario.
                        actualizarVista();

                    }



                }
                break;

        }
    }

    /**
     * Bundle keys under which this screen reads its extras in onCreate and onActivityResult, and
     * under which it passes the origin on to FotosListActivity. Senders must use these constants,
     * since the key values are not always spelled like the names.
     */
    public static final String CLASIFICACION = "CLASIFICACION";
    public static final String ARMARIO = "armario";
    public static final String CAJA = "caja";
    public static final String MANZANA = "manazana";
    public static final String CENTRAL = "central";
    public static final String IPID = "ipic";
    public static final String ELEMENTO = "elemento";
    public static final String ELEMENTOMOSTRAR = "elemento_mostrar";
    public static final String ESTADO = "estado";
    public static final String FROMLIST = "fromlist";
    public static final String ERROR = "error";
    public static final String ANI = "ani";
    public static final String ORIGEN = "origen";
    public static final String TITULO_INFOPIC = "Titulo_infopic";
    public static final String TITULO = "Titulo";
    public static final String MENSAJE = "mensaje";
    public static final String NOMBRE_FILE = "nombreArchivo";
    public static final String REMITENTE = "remitente";
    public static final String CORREO = "correo";

    /**
     * Both keys must be present together for a fixed position to replace the stored coordinates.
     */
    public static final String FIX_LATITUD = "fixLatitud";
    public static final String FIX_LONGITUD = "fixLongitud";

}
