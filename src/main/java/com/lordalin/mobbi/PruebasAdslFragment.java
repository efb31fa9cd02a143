/*
 * Shows the results of one ADSL line test and offers three SMS commands on that line. The
 * lifecycle order matters: onCreate reads the "datos" string array and "position" from the
 * fragment arguments and opens the log file, onCreateView restores saved state and inflates the
 * layout, and onStart looks up every view, wires the buttons and then calls cargarDatos to fill
 * them. cargarDatos reads fixed positions of the datos array, so whatever builds that array must
 * keep its layout. The log is committed each time the fragment stops.
 */
package com.lordalin.mobbi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalin.common.LogToFile;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Muestra el detalle de una prueba ADSL.
 *
 */
public class PruebasAdslFragment extends Fragment {

    /**
     * Public string constant that identifies the ADSL fragment type.
     */
    public static final String ADSL_FRAGMENT = "ADSL";

    /** tag para identificar al Fragmento  */
    private final String tag = "FragmentAdsl";

    /**
     * Taken from the "position" argument, or 0 when the fragment has no arguments.
     */
    int position;

    /**
     * Row of test values from the "datos" argument, or null without arguments. Index 0 is appended
     * to every SMS command text, and index 16 decides whether the optimize block is shown.
     */
    String[] argumentData;

    /**
     * Database access object, created again each time onStart runs, using the activity as context.
     */
    DaoSqliteSt dao;

    /** controles para mostrar datos en le vista*/
    Button optimizeButton;
    Button resetButton;
    Button adaptButton;

    /**
     * Container of the equipment card, shown only when datos[43] holds text.
     */
    View equipmentInfoLayout;
    TextView dateView;

    TextView massView;
    TextView syncView;
    TextView blockedView;
    TextView profileView;
    TextView resyncView;
    TextView stabilityView;
    TextView connectedView;
    TextView userView;
    TextView startView;
    TextView infoView;
    TextView disconnectionsView;

    TextView maxUpSpeedView;
    TextView maxDownSpeedView;
    TextView syncUpSpeedView;
    TextView syncDownSpeedView;
    TextView upAttenuationView;
    TextView downAttenuationView;
    TextView upNoiseMarginView;
    TextView downNoiseMarginView;
    TextView upOccupancyView;
    TextView downOccupancyView;
    TextView distanceView;

    TextView ipClienteView;
    TextView claveAdminView;
    TextView marcaView;
    TextView serieView;
    TextView ultimaConexionView;

    /* vars de fecha */
    SimpleDateFormat dateFormat;
    /**
     * Set to the moment onStart runs.
     */
    Date currentDate;

    /** log de la app en memoria movil */
    private LogToFile logFile;

    /** If savedInstanceState != null, this array will be populated with previously saved data */
    private String savedData[] = {"", "", "", ""};

    /** If savedInstanceState != null, this value will be populated with previously saved data */
    private int savedPosition = -1;

    /**
     * Empty public constructor so the framework can re-create the fragment; data arrives through
     * the arguments bundle.
     */
    public PruebasAdslFragment() {
    }

    /**
     * The arguments are read before any view exists. getActivity() must be non-null here because
     * the log file is placed under the activity's internal files directory, using this fragment's
     * tag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //obtengo los datos de los argumentos
        argumentData = (getArguments() != null) ? getArguments().getStringArray("datos") : null;
        position = (getArguments() != null) ? getArguments().getInt("position") : 0;
        //log

        logFile = new LogToFile(getActivity().getFilesDir().getAbsolutePath(), tag);
    }

    /**
     * Saved position and data are restored before inflating. attachToRoot is false because the
     * framework adds the returned view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(tag, "Se cargo FragmentAdsl");
        if(savedInstanceState != null){
            savedPosition = savedInstanceState.getInt("position");
            savedData = savedInstanceState.getStringArray("datos");
        }
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_adsl, container, false);
    }

    /**
     * After the fragment detaches, the support Fragment's private mChildFragmentManager field is
     * set to null through reflection, so the next attach starts without the previous child
     * manager. A missing field or denied access is rethrown as RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * View lookups happen here rather than in onCreateView, so getView() must already be non-null.
     * Every field is bound again each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();

        dao = new DaoSqliteSt(getActivity());
        dateView = ((TextView) getView().findViewById(R.id.txtFecha));
        massView = ((TextView) getView().findViewById(R.id.txtMasiva));
        syncView = ((TextView) getView().findViewById(R.id.txtSincronizado));
        blockedView = ((TextView) getView().findViewById(R.id.txtBloqueado));
        profileView = ((TextView) getView().findViewById(R.id.txtPerfil));
        resyncView = ((TextView) getView().findViewById(R.id.txtResincronismos));
        stabilityView = ((TextView) getView().findViewById(R.id.txtEstabilidad));
        connectedView = ((TextView) getView().findViewById(R.id.txtConectado));
        userView = ((TextView) getView().findViewById(R.id.txtUsuario));
        startView = ((TextView) getView().findViewById(R.id.txtInicio));
        infoView = ((TextView) getView().findViewById(R.id.txtInfo));
        disconnectionsView = ((TextView) getView().findViewById(R.id.txtDesconexiones));

        maxUpSpeedView = ((TextView) getView().findViewById(R.id.txtMaxVelUp));
        maxDownSpeedView = ((TextView) getView().findViewById(R.id.txtMaxVelDown));
        syncUpSpeedView = ((TextView) getView().findViewById(R.id.txtVelSincUp));
        syncDownSpeedView = ((TextView) getView().findViewById(R.id.txtVelSincDown));
        upAttenuationView = ((TextView) getView().findViewById(R.id.txtAtenuacionUp));
        downAttenuationView = ((TextView) getView().findViewById(R.id.txtAtenuacionDown));
        upNoiseMarginView = ((TextView) getView().findViewById(R.id.txtSNUp));
        downNoiseMarginView = ((TextView) getView().findViewById(R.id.txtSNDown));
        upOccupancyView = ((TextView) getView().findViewById(R.id.txtOcupacionUp));
        downOccupancyView = ((TextView) getView().findViewById(R.id.txtOcupacionDown));
        distanceView = ((TextView) getView().findViewById(R.id.txtDistancia));

        ipClienteView = ((TextView) getView().findViewById(R.id.txtIpCliente));
        claveAdminView = ((TextView) getView().findViewById(R.id.txtClaveAdmin));
        marcaView = ((TextView) getView().findViewById(R.id.txtMarca));
        serieView = ((TextView) getView().findViewById(R.id.txtSerie));
        ultimaConexionView = ((TextView) getView().findViewById(R.id.txtUltimaConexion));

        equipmentInfoLayout = getView().findViewById(R.id.tlInfoEquipo);
        optimizeButton = ((Button) getView().findViewById(R.id.btnOptimizar));
        resetButton = ((Button) getView().findViewById(R.id.btnResetear));
        adaptButton = ((Button) getView().findViewById(R.id.btnAdaptar));

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        currentDate = new Date();

        // Index 16 equal to "SI" or "true" hides the whole optimize block (llOptimizar). Any other
        // value, including empty, leaves it visible.
        if (argumentData[16].contentEquals("SI") || argumentData[16].contentEquals("true")) {
            getView().findViewById(R.id.llOptimizar).setVisibility(View.GONE);
        }

        // Each button checks SMS permission through the hosting PruebasActivity, so the fragment
        // must be hosted by that activity or the cast fails. Without permission the button asks
        // the activity to request it and sends nothing.
        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((PruebasActivity)getActivity()).weHavePermissionToSms()) {
                    Toast.makeText(getActivity(), "Optimizando...", Toast.LENGTH_SHORT).show();
                    // The message body is a command word followed by argumentData[0]; for example,
                    // index 0 = "12345" sends "OPTIMIZA 12345". No sent or delivery intents are
                    // passed, so no result comes back to the app.
                    SmsManager.getDefault().sendTextMessage("16540", null,
                            "OPTIMIZA " + argumentData[0], null, null);
                } else {
                    ((PruebasActivity) getActivity()).requestSMSPermissionFirst();
                }
            }
        });

        // Same permission flow as the optimize button, but it sends the "reset-puerto" command.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((PruebasActivity) getActivity()).weHavePermissionToSms()) {
                    Toast.makeText(getActivity(), "Reseteando...", Toast.LENGTH_SHORT).show();
                    SmsManager.getDefault().sendTextMessage("16540", null,
                            "reset-puerto " + argumentData[0], null, null);
                } else
                    ((PruebasActivity) getActivity()).requestSMSPermissionFirst();
            }
        });

        // Same permission flow again, with the "AJUSTEPERF" command.
        adaptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((PruebasActivity) getActivity()).weHavePermissionToSms()) {
                    Toast.makeText(getActivity(), "Adaptando el perfil...", Toast.LENGTH_SHORT).show();
                    SmsManager.getDefault().sendTextMessage("16540", null,
                            "AJUSTEPERF " + argumentData[0], null, null);
                } else
                    ((PruebasActivity) getActivity()).requestSMSPermissionFirst();
            }
        });

        // Fresh arguments take priority over saved state. Saved data is used only when there are
        // no arguments and its first entry is non-empty, so the default array of four empty
        // strings loads nothing.
        if (args != null)
            cargarDatos(args.getStringArray("datos"));
        else  if (savedData.length > 0 && !savedData[0].isEmpty())
            cargarDatos(savedData);
    }

    /**
     * Saves savedPosition and savedData, not position and argumentData. Those fields change only
     * when onCreateView restores them, so a fragment that never had saved state writes -1 and four
     * empty strings.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putInt("position", savedPosition);
        outState.putStringArray("datos", savedData);
    }

    /**
     * Commits the log file each time the fragment stops, not only when it is destroyed.
     */
    @Override
    public void onStop(){
        super.onStop();
        logFile.commit();
    }

    /**
     * Funcion para cargar los datos  a la vista
     * @param datos array String con los datos
     */
    public void cargarDatos(String[] datos){
        // A null array leaves every view unchanged. Otherwise positions up to 43 are read, so the
        // array needs at least 44 entries.
        if (datos != null) {
            // Occupancy is the sync speed as a percentage of the max speed: upstream uses indices
            // 6 over 8, downstream 5 over 7. For example, 3000 over 4000 gives 75.0. If either
            // string is empty the value stays 0, and text that is not a number makes parseFloat
            // throw NumberFormatException out of this method.
            float ocupadoUp = 0;
            float ocupadoDown = 0;
            if(!datos[6].isEmpty() && !datos[8].isEmpty()){
                ocupadoUp = Float.parseFloat(datos[6]) / Float.parseFloat(datos[8]) * 100.0f;
            }
            if(!datos[5].isEmpty() && !datos[7].isEmpty()){
                ocupadoDown = Float.parseFloat(datos[5]) / Float.parseFloat(datos[7]) * 100.0f;
            }

            distanceView.setText(datos[1]);
            dateView.setText(datos[22]);

            syncView.setText(datos[3]);
            // The blocked field is always cleared; nothing in this method fills it.
            blockedView.setText("");
            profileView.setText(datos[4]);
            resyncView.setText(datos[15]);
            // Maps "SI" to "ACTIVA" and otherwise shows index 17 unchanged. It then appends " - "
            // plus index 36 unless that is empty or the literal "null"; for example, "SI" with "X"
            // gives "ACTIVA - X".
            connectedView.setText((datos[17].contentEquals("SI") ? "ACTIVA" : datos[17])
                    + (!datos[36].contentEquals("null") && !datos[36].isEmpty() ? " - " + datos[36] : ""));
            userView.setText(datos[18]);
            startView.setText(datos[20]);
            infoView.setText(datos[21]);

            disconnectionsView.setText(datos[23]);

            // Each value gets its unit only when non-empty. Downstream values sit at the lower
            // index of each pair (7/8, 5/6, 9/10, 11/12) and upstream values at the higher one.
            maxUpSpeedView.setText(datos[8].isEmpty() ? "" :datos[8] + " Kbps");
            maxDownSpeedView.setText(datos[7].isEmpty() ? "" :datos[7] + " Kbps");
            syncUpSpeedView.setText(datos[6].isEmpty() ? "" :datos[6] + " Kbps");
            syncDownSpeedView.setText(datos[5].isEmpty() ? "" :datos[5] + " Kbps");
            upAttenuationView.setText(datos[10].isEmpty() ? "" :datos[10] + " db");
            downAttenuationView.setText(datos[9].isEmpty() ? "" :datos[9] + " db");
            upNoiseMarginView.setText(datos[12].isEmpty() ? "" :datos[12] + " db");
            downNoiseMarginView.setText(datos[11].isEmpty() ? "" :datos[11] + " db");


            // A zero percentage, including the case of missing inputs, is shown blank; 75.0
            // becomes "75.00%". String.format uses the default locale, so the decimal separator
            // can be a comma.
            upOccupancyView.setText(ocupadoUp == 0 ? "" : String.format("%.2f%%", ocupadoUp));
            downOccupancyView.setText(ocupadoDown == 0 ? "" : String.format("%.2f%%", ocupadoDown));


            // When index 17 is "ACTIVA" or "SI", the boolean at index 41 sets the client IP field
            // to SI or NO, with a dark red background on NO. Any other status paints the
            // connection field light red instead.
            if (datos[17].contentEquals("ACTIVA") || datos[17].contentEquals("SI")) {
                if (Boolean.parseBoolean(datos[41]))
                    ipClienteView.setText("SI");
                else {
                    ipClienteView.setText("NO");
                    ipClienteView.setBackgroundResource(R.color.holo_red_dark);
                }
            } else
                connectedView.setBackgroundResource(R.color.holo_red_light);

            // Boolean.parseBoolean is true only for a case-insensitive "true". Empty text, null or
            // any other text counts as false and marks the profile field.
            if (!Boolean.parseBoolean(datos[30]))
                profileView.setBackgroundResource(R.color.holo_red_light);

            if (datos[3].contentEquals("NO"))
                syncView.setBackgroundResource(R.color.holo_red_dark);

            if (datos[17].contentEquals("NO"))
                connectedView.setBackgroundResource(R.color.holo_red_light);

            // Quality checks run only when sync (index 3) is neither "NO" nor empty. False flags
            // at 32, 31, 28 and 29 turn the up and down noise margins and the down and up sync
            // speeds dark red. Index 30 repeats the profile check made above.
            if (! (datos[3].contentEquals("NO") || datos[3].isEmpty())) {
                if (!Boolean.parseBoolean(datos[32]))
                    upNoiseMarginView.setBackgroundResource(R.color.holo_red_dark);

                if (!Boolean.parseBoolean(datos[31]))
                    downNoiseMarginView.setBackgroundResource(R.color.holo_red_dark);

                if (!Boolean.parseBoolean(datos[30]))
                    profileView.setBackgroundResource(R.color.holo_red_light);

                if (!Boolean.parseBoolean(datos[28]))
                    syncDownSpeedView.setBackgroundResource(R.color.holo_red_dark);

                if (!Boolean.parseBoolean(datos[29]))
                    syncUpSpeedView.setBackgroundResource(R.color.holo_red_dark);

                // Both spellings of very unstable become dark red with the text "Muy inestable".
                // "Inestable" only turns yellow and keeps the layout's current text. Any other
                // value is shown as given.
                if (datos[27] != null && (datos[27].contentEquals("Muy Inestable") ||
                        datos[27].contentEquals("MuyInestable"))) {
                    stabilityView.setBackgroundResource(R.color.holo_red_dark);
                    stabilityView.setText("Muy inestable");
                } else if (datos[27] != null && datos[27].contentEquals("Inestable"))
                    stabilityView.setBackgroundResource(R.color.corp_background_yellow);
                else
                    stabilityView.setText(datos[27]);

                // massView is shown only when index 38 or 39 is true; with both true it reads
                // "Masiva: Básica XDSL". It is not hidden again here, so a later load with both
                // false keeps it visible.
                if (Boolean.parseBoolean(datos[38]) || Boolean.parseBoolean(datos[39])) {
                    massView.setVisibility(View.VISIBLE);
                    massView.setText("Masiva: ");
                    if (Boolean.parseBoolean(datos[38])) {
                        massView.setText(massView.getText().toString() + "Básica ");
                    }
                    if (Boolean.parseBoolean(datos[39])) {
                        massView.setText(massView.getText().toString() + "XDSL");
                    }
                }
            }

            // Index 43 is parsed as a JSON object. A missing key or a wrong type throws
            // JSONException, which is caught below and leaves the card fields that were not yet
            // set unchanged.
            if (datos[43] != null && !datos[43].isEmpty()) {
                equipmentInfoLayout.setVisibility(View.VISIBLE);
                /* se parsea el string para mostrar la info del equipo */
                try {
                    JSONObject datosCard = new JSONObject(datos[43]);

                    // With no "datos" object and "exitosa" false, only "mensaje" is shown in the
                    // admin key field. It is cut to its first 40 characters only when longer than
                    // 45: a 50-character message becomes 40 characters, while one of 44 stays
                    // whole.
                    if (datosCard.isNull("datos") && !datosCard.getBoolean("exitosa")) {
                        String mensaje = datosCard.getString("mensaje");
                        if (mensaje != null) {
                            if (mensaje.length() > 45)
                                mensaje = mensaje.substring(0, 40);
                            claveAdminView.setText(mensaje);
                        }
                    } else {
                        // Both formats are built on each call with the default locale. The output
                        // shows day/month/two-digit year plus the time.
                        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", // las Z son para el -00.00
                                Locale.getDefault());
                        SimpleDateFormat sdfOutput = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.getDefault());

                        claveAdminView.setText(datosCard.getJSONObject("datos").getString("claveDeAdministracion"));
                        marcaView.setText(String.format("%s/%s",
                                        datosCard.getJSONObject("datos").getString("nombreMarca"),
                                        datosCard.getJSONObject("datos").getString("nombreModelo"))
                        );
                        serieView.setText(datosCard.getJSONObject("datos").getString("numeroSerie"));
                        // If the timestamp does not match the input pattern, the raw
                        // "ultimaConexion" string is shown instead.
                        try {
                            ultimaConexionView.setText(sdfOutput.format(
                                    sdfInput.parse(datosCard.getJSONObject("datos").getString("ultimaConexion"))));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            ultimaConexionView.setText(datosCard.getJSONObject("datos").getString("ultimaConexion"));
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else { // si no hay datos del equipo, se oculta el card
                equipmentInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Funcion para remover cualquier guion y espacio del numero de telefono
     * @param t cadena del numero telefonico
     * @return cadena modificada
     */
    public String numTel(String t)
    {
        // replaceAll takes a regular expression, and both patterns here are plain single
        // characters; for example, "12 34-56" becomes "123456". A null argument throws
        // NullPointerException.
        t=t.replaceAll(" ", "").replaceAll("-", "");
        return t;
    }
}
