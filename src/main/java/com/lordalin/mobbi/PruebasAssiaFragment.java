/*
 * Shows the outcome of an ASSIA optimization and lets the user start or verify one through the
 * hosting PruebasActivity. onCreate reads the arguments and opens the log, onCreateView restores
 * saved state and inflates the layout, onStart binds the views, wires both buttons and loads data,
 * and onStop commits the log. cargarDatos takes a date at index 1 and two JSON strings at indices
 * 2 and 3. The first JSON string sets the message, the status colour and whether the activity's
 * "TS_ASSIA" preference is kept; the second fills in the last optimization's details.
 */
package com.lordalin.mobbi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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
 * Muestra la información de una prueba ASSIA
 *
 */
public class PruebasAssiaFragment extends Fragment {

    /**
     * Public string constant that identifies the ASSIA fragment type.
     */
    public static final String ASSIA_FRAGMENT = "ASSIA";

    /** tag para identificar al Fragmento  */
    private final String tag = "FragmentAdsl";

    int position;

    String[] argumentData;

    DaoSqliteSt dao;

    /** controles para mostrar datos en le vista*/
    Button optimizeButton;
    Button verifyButton;

    TextView dateView;
    TextView messageView;
    TextView statusView;
    TextView profileView;
    TextView lastDateView;


    /* vars de fecha */
    SimpleDateFormat dateFormat;
    Date currentDate;

    /** log de la app en memoria movil */
    private LogToFile logFile;

    /** If savedInstanceState != null, this array will be populated with previously saved data */
    private String savedData[] = {"", "", "", ""};

    /** If savedInstanceState != null, this value will be populated with previously saved data */
    private int savedPosition = -1;

    /** convertir string de la fecha de ASSIA a un formato manejable */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /** formato para mostrar la fecha en la vista */
    SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

    /**
     * Empty public constructor so the framework can re-create the fragment from its arguments
     * bundle.
     */
    public PruebasAssiaFragment() {
    }

    /**
     * getActivity() must be non-null here because the log path comes from the activity's internal
     * files directory.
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
     * Restores savedPosition and savedData when the framework passes saved state, then inflates
     * fragment_assia without attaching it.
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
        return inflater.inflate(R.layout.fragment_assia, container, false);
    }

    /**
     * Clears the support Fragment's private mChildFragmentManager field through reflection after
     * detaching. Reflection failures are rethrown as RuntimeException.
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
     * getView() must be non-null, and the host must be a PruebasActivity for the button casts to
     * succeed.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();

        dao = new DaoSqliteSt(getActivity());
        dateView = ((TextView) getView().findViewById(R.id.txtFecha));
        messageView = ((TextView) getView().findViewById(R.id.txtMensaje));
        profileView = ((TextView) getView().findViewById(R.id.txtPerfil));
        statusView = ((TextView) getView().findViewById(R.id.txtEstado));
        lastDateView = ((TextView) getView().findViewById(R.id.txtFechaUltima));

        optimizeButton = ((Button) getView().findViewById(R.id.btnOptimizarAssia));
        verifyButton = ((Button) getView().findViewById(R.id.btnVerificar));

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        currentDate = new Date();

        // Both buttons pass the "TS_ASSIA" key to PruebasActivity.preRefreshTimeOut and differ
        // only in the action code: ASSIA_OPTIMIZA_DO here, ASSIA_OPTIMIZA_CHECK for verify.
        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PruebasActivity) getActivity()).preRefreshTimeOut("ASSIA_OPTIMIZA_DO",
                        "TS_ASSIA");
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PruebasActivity) getActivity()).preRefreshTimeOut("ASSIA_OPTIMIZA_CHECK",
                        "TS_ASSIA");
            }
        });

        // Arguments take priority. Saved data loads only without arguments and when its first
        // entry is non-empty.
        if (args != null)
            cargarDatos(args.getStringArray("datos"));
        else  if (savedData.length > 0 && !savedData[0].isEmpty())
            cargarDatos(savedData);
    }

    /**
     * Writes savedPosition and savedData, which change only when onCreateView restores them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putInt("position", savedPosition);
        outState.putStringArray("datos", savedData);
    }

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
        // Indices 1 to 3 are read, so the array needs at least four entries.
        if (datos != null) {
            dateView.setText(datos[1]);

            /* parsear JSON */
            JSONObject dataMessage = null;
            JSONObject dataDetail = null;
            // Each object is parsed in its own try block, so malformed JSON in one entry does not
            // affect the other.
            try {
                dataMessage = (datos[2] != null) ? new JSONObject(datos[2]) : null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                dataDetail = (datos[3] != null) ? new JSONObject(datos[3]) : null;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            /* muestra el mensaje devuelto por ASSIA y colorea el estado segun el resultado */
            if (dataMessage != null) {
                // optString returns empty text for a missing key, so a message without "resultado"
                // is treated like any result other than "0".
                String resultado = dataMessage.optString("resultado", "");
                messageView.setText(dataMessage.optString("mensaje", ""));

                // Any resultado other than "0", including an empty one, removes "TS_ASSIA" from
                // the activity's setPrueba preferences; apply() writes in the background.
                if (!resultado.contentEquals("0"))
                    ((PruebasActivity)getActivity()).setPrueba.edit().remove("TS_ASSIA").apply();

                // An empty or non-numeric resultado stays -1 and falls to the default case. Codes
                // 1 and 4 paint the status light red; 0, 2, 3 and every other value paint it light
                // green.
                int resultadoInt = -1;
                try {
                    resultadoInt = Integer.parseInt(resultado);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                switch (resultadoInt) {
                    case 0:
                        statusView.setBackgroundResource(R.color.holo_green_light);
                        break;
                    case 1:
                        statusView.setBackgroundResource(R.color.holo_red_light);
                        break;
                    case 2:
                        statusView.setBackgroundResource(R.color.holo_green_light);
                        break;
                    case 3:
                        statusView.setBackgroundResource(R.color.holo_green_light);
                        break;
                    case 4:
                        statusView.setBackgroundResource(R.color.holo_red_light);
                        break;
                    default:
                        statusView.setBackgroundResource(R.color.holo_green_light);
                        break;
                }
            }

            /* detalle de la ultima optimizacion */
            if (dataDetail != null) {
                // When existeUltimaOptimizacion is false or missing, only the status text changes,
                // to a fixed string resource, and the profile and date keep their previous text.
                if (dataDetail.optBoolean("existeUltimaOptimizacion", false)) {
                    profileView.setText(dataDetail.optString("perfilFinal", ""));
                    statusView.setText(dataDetail.optString("estadoFinal", ""));
                    String dateString;
                    try {
                        // Reformats yyyy-MM-dd HH:mm:ss into dd/MM/yyyy HH:mm:ss. A missing or
                        // non-matching value throws ParseException and shows "N/D".
                        dateString = displayFormat.format(dateTimeFormat.parse(dataDetail.optString("ultimaOptimizacion", "")));
                    } catch (ParseException e) {
                        dateString = "N/D";
                        e.printStackTrace();
                    }
                    lastDateView.setText(dateString);
                } else
                    statusView.setText(R.string.text_assia_check_no_data);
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
        // Both replaceAll patterns are plain single characters, so every space and hyphen is
        // removed; for example, "12 34-56" becomes "123456".
        t=t.replaceAll(" ", "").replaceAll("-", "");
        return t;
    }
}
