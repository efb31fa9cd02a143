/*
 * Shows the fields of one JSON result object, passed to the fragment as a string. onStart looks up
 * every view, then takes the JSON from the fragment arguments or, when there are none, from the
 * copy last saved under "args_onts" in the "Inicio" preferences, and hands it to bindJson.
 * bindJson parses the object, reformats its two timestamps, fills each TextView and colors the
 * status, sync and block views. formatBytes turns the four raw traffic counters into a scaled unit
 * string. A JSON string that arrives in the arguments is saved back to preferences after it binds,
 * so a later start without arguments can show it again.
 */
package com.lordalin.mobbi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordalin.mobbiar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PruebasOntFragment extends Fragment {

    /**
     * Bundle key under which the caller puts the JSON string; onStart reads it with getString.
     */
    public static final String ARGS = "ARGUMENTOS";

    /**
     * These views are looked up in onStart, not in onCreateView, so they stay null until the first
     * onStart, and bindJson can only run after that lookup.
     */
    TextView resultadoText, nombreRedText, fechaText, bloqueadoText, perfilText, rsspText,
            pelosText, ontText, serieText, usuarioText, statusText, potenciaTxText,
            potenciaRxText, lastOutlineText, motivoOutlineText, velContraText, sincroText;
    TextView speedyUpText, speedyDownText, speedyDropUpText, speedyDropDownText;
    TextView voipUpText, voipDownText, voipDropUpText, voipDropDownText;
    TextView claveAdminText, marcaText;

    /**
     * Opened in onCreate and used in onStart, both to read and to write the cached JSON under
     * "args_onts".
     */
    SharedPreferences prefs;

    /**
     * Result table that bindJson hides when the JSON has no "resultado" value or a null one.
     */
    View resultadoLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getActivity().getSharedPreferences("Inicio", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_ont,
                container, false);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null when the fragment was created without setArguments; the else branch below then
        // falls back to the cached JSON.
        final Bundle args = this.getArguments();
            // getView returns the view made in onCreateView, which exists by the time onStart
            // runs.
            fechaText = (TextView) this.getView().findViewById(R.id.txtFecha);
            resultadoText = (TextView) this.getView().findViewById(R.id.txtResultado);
            nombreRedText = (TextView) this.getView().findViewById(R.id.txtNombreRed);
            bloqueadoText = (TextView) this.getView().findViewById(R.id.txtBloqueado);
            perfilText = (TextView) this.getView().findViewById(R.id.txtPerfil);
            rsspText = (TextView) this.getView().findViewById(R.id.txtRssp);
            pelosText = (TextView) this.getView().findViewById(R.id.txtPelo);
            ontText = (TextView) this.getView().findViewById(R.id.txtOnt);
            serieText = (TextView) this.getView().findViewById(R.id.txtSerie);
            usuarioText = (TextView) this.getView().findViewById(R.id.txtUsuario);
            statusText = (TextView) this.getView().findViewById(R.id.txtStatus);
            potenciaTxText = (TextView) this.getView().findViewById(R.id.txtPotenciaTx);
            potenciaRxText = (TextView) this.getView().findViewById(R.id.txtPotenciaRx);
            perfilText = (TextView) this.getView().findViewById(R.id.txtPerfil);
            lastOutlineText = (TextView) this.getView().findViewById(R.id.txtLastOutline);
            motivoOutlineText = (TextView) this.getView().findViewById(R.id.txtMotivoOutline);
            sincroText = (TextView) this.getView().findViewById(R.id.txtSincro);
            velContraText = (TextView) this.getView().findViewById(R.id.txtVelContra);

            speedyUpText = (TextView) this.getView().findViewById(R.id.txtSpeedyUp);
            speedyDownText = (TextView) this.getView().findViewById(R.id.txtSpeedyDown);
            speedyDropUpText = (TextView) this.getView().findViewById(R.id.txtSpeedyDropUp);
            speedyDropDownText = (TextView) this.getView().findViewById(R.id.txtSpeedyDropDown);

            voipUpText = (TextView) this.getView().findViewById(R.id.txtVoipUp);
            voipDownText = (TextView) this.getView().findViewById(R.id.txtVoipDown);
            voipDropUpText = (TextView) this.getView().findViewById(R.id.txtVoipDropUp);
            voipDropDownText = (TextView) this.getView().findViewById(R.id.txtVoipDropDown);

            claveAdminText = (TextView) this.getView().findViewById(R.id.txtClaveAdmin);
            marcaText = (TextView) this.getView().findViewById(R.id.txtMarca);

            resultadoLayout = this.getView().findViewById(R.id.tlResultado);

            if (args != null) {
                try {
                    String jsonResultado = args.getString(ARGS);
                    bindJson(jsonResultado);

                    // Saved only after bindJson returns: if parsing throws, control jumps to the
                    // catch and the previously cached value is kept.
                    prefs.edit().putString("args_onts", jsonResultado).apply();

                } catch (JSONException e) {
                    // Views set before the failing key keep their new text, so a bad payload can
                    // leave the screen partly filled.
                    e.printStackTrace();
                }
            } else {
                // No llegaron argumentos, levanto de sharedPref
                String last = prefs.getString("args_onts", "");
                // The empty default means nothing was ever cached, so the whole block is hidden
                // instead of bound.
                if (!last.isEmpty()) {
                    try {

                        // Como tenemos algo en la cache...
                        this.getView().findViewById(R.id.llOnt).setVisibility(View.VISIBLE);
                        bindJson(last);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Nos fuimos, pongo el layout invisible...
                    this.getView().findViewById(R.id.llOnt).setVisibility(View.GONE);
                }


            }

    }


    /**
     * Throws JSONException on malformed text or when any key read with getString, getBoolean or
     * getJSONObject is missing. Only the four counters and "resultado" are read through
     * isNull/opt, so those may be absent or null.
     */
    private void bindJson(final String jsonString) throws JSONException {
        JSONObject results = new JSONObject(jsonString);
        // Format 1 is the display form; format 2 parses "fecha", which carries a zone offset;
        // format 3 parses "ont_last_outline", which carries milliseconds.
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", java.util.Locale.getDefault());
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", java.util.Locale.getDefault());
        SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.getDefault());

        // isNull is true both for a missing key and for JSON null; either case becomes 0, which
        // formatBytes shows as "0 Bytes".
        long speedyUp = results.isNull("serv_up_speedy") ? 0 : results.optLong("serv_up_speedy");
        long speedyDown = results.isNull("serv_down_speedy") ? 0 : results.optLong("serv_down_speedy");
        long voipUp = results.isNull("serv_up_voip") ? 0 : results.optLong("serv_up_voip");
        long voipDown = results.isNull("serv_down_voip") ? 0 : results.optLong("serv_down_voip");


        String inFecha = null;
        String inLastOutline = null;
        try {
            // replaceFirst removes the first dot followed by digits, the fractional seconds,
            // because format 2 has no millisecond field: "12:30:05.123-03:00" is parsed as
            // "12:30:05-03:00".
            inFecha = simpleDateFormat1.format(simpleDateFormat2.parse(results.getString("fecha").replaceFirst("\\.\\d+", "")));
        } catch (ParseException e) {
            e.printStackTrace();
            inFecha = results.getString("fecha");
        }
        try {
            inLastOutline = simpleDateFormat1.format(simpleDateFormat3.parse(results.getString("ont_last_outline")));
        } catch (ParseException e) {
            e.printStackTrace();
            inLastOutline = results.getString("ont_last_outline");
        }


        fechaText.setText(inFecha);

        // Hiding only the layout does not clear the text; optString below still writes whatever
        // value it gets into the hidden view.
        if (results.isNull("resultado"))
            resultadoLayout.setVisibility(View.GONE);
        else
            resultadoLayout.setVisibility(View.VISIBLE);

        resultadoText.setText(results.optString("resultado"));

        nombreRedText.setText(results.getString("inv_nombre_red"));
        bloqueadoText.setText(results.getString("olt_bloqueado"));
        perfilText.setText(results.getString("serv_perfil_speedy"));
        rsspText.setText(results.getString("inv_rssp"));
        pelosText.setText(results.getString("inv_pelos"));
        serieText.setText(results.getString("inv_serie"));
        ontText.setText(results.getString("inv_ont"));
        usuarioText.setText(results.getString("gral_usuario"));
        statusText.setText(results.getString("ont_status"));
        potenciaTxText.setText(results.getString("ont_potenciao_tx"));
        potenciaRxText.setText(results.getString("ont_potenciao_rx"));
        perfilText.setText(results.getString("ont_perfil"));
        lastOutlineText.setText(inLastOutline);
        motivoOutlineText.setText(results.getString("ont_motivo_outline"));
        sincroText.setText(results.getString("olt_sincro"));
        velContraText.setText(results.getString("gral_velocidad"));

        // The two counters pass through formatBytes, while the drop counters next to them are
        // shown as raw strings.
        speedyUpText.setText(this.formatBytes(speedyUp));
        speedyDownText.setText(this.formatBytes(speedyDown));
        speedyDropUpText.setText(results.getString("serv_up_drop_speedy"));
        speedyDropDownText.setText(results.getString("serv_down_drop_speedy"));

        voipUpText.setText(this.formatBytes(voipUp));
        voipDownText.setText(this.formatBytes(voipDown));
        voipDropUpText.setText(results.getString("serv_up_drop_voip"));
        voipDropDownText.setText(results.getString("serv_down_drop_voip"));



        // Exact, case-sensitive match on "normal"; any other value gets the red background.
        if (results.getString("ont_status").contentEquals("normal"))
            statusText.setBackgroundResource(R.color.telefonica_blue_04);
        else
            statusText.setBackgroundResource(R.color.holo_red_dark);

        Log.i("OntAddFragment", "Sincro: " + results.getString("olt_sincro"));
        // Unlike the status check above, the sync value is trimmed first, so surrounding
        // whitespace still counts as "normal".
        if (results.getString("olt_sincro").trim().contentEquals("normal"))
            sincroText.setBackgroundResource(R.color.telefonica_blue_04);
        else
            sincroText.setBackgroundResource(R.color.holo_red_dark);

        // getBoolean accepts a JSON boolean or the string "true"/"false" and throws on anything
        // else, even though the same key was already shown as text above.
        if (results.getBoolean("olt_bloqueado")) {
            bloqueadoText.setBackgroundResource(R.color.holo_red_dark);
        } else {
            bloqueadoText.setBackgroundResource(R.color.telefonica_blue_01);
        }

        // The device block is optional: only when "infoEquipo" is present and its "exitosa" is
        // true are the admin key and brand/model filled; otherwise those two views keep their
        // earlier text.
        if (!results.isNull("infoEquipo")) {
            if (results.getJSONObject("infoEquipo").getBoolean("exitosa")) {
                String claveAdmin = results.getJSONObject("infoEquipo").getJSONObject("datos").getString("claveDeAdministracion");
                String marca = results.getJSONObject("infoEquipo").getJSONObject("datos").getString("nombreMarca");
                String modelo = results.getJSONObject("infoEquipo").getJSONObject("datos").getString("nombreModelo");

                claveAdminText.setText(claveAdmin == null ? "N/D" : claveAdmin);
                // Joins brand and model with a slash, for example brand "A" and model "B" give
                // "A/B".
                marcaText.setText(
                        String.format(
                                java.util.Locale.getDefault(),
                                "%s/%s",
                                marca == null ? "" : marca,
                                modelo == null ? "" : modelo
                        )
                );
            }
        }
    }

    /**
     * Picks the largest binary unit the value strictly exceeds and divides with integer division,
     * so fractions are dropped: 1536 gives "1 KB", 1024 itself stays "1024 Bytes", and 3221225472
     * gives "3 GB". Zero and negative values fall through to "Bytes".
     */
    private String formatBytes(long numBytes) {
        String rtString = null;
        long eval = numBytes;
        long divisor = 1;
        Log.d("OntAddFragment", "GetRealValue de: " + numBytes);
        // 1024 * 1024 * 1024 is 1073741824, which still fits in an int before being widened to
        // long for the comparison.
        if (eval > (1024 * 1024 * 1024)) {
            divisor = (1024 * 1024 * 1024);
            rtString = "GB";
        } else if (eval > (1024 * 1024)) {
            divisor = (1024 * 1024);
            rtString = "MB";
        } else if (eval > 1024) {
            divisor = 1024;
            rtString = "KB";
        } else {
            rtString = "Bytes";
        }

        // The unit is appended to the format string itself, so only %d takes an argument.
        return String.format("%d " + rtString, (eval / divisor));
    }
}
