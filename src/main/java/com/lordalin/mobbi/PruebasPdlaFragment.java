/*
 * Fills one line-test result screen from a string array taken from the fragment arguments or,
 * failing that, from restored state. Entry 1 of the array is parsed as JSON into an IPDLA object.
 * When that gives an object, showIpdlaResult fills the text rows and grades the insulation,
 * voltage, stray-voltage and capacitance readings onto four buttons. Otherwise showBasicResult
 * fills the rows from fixed array positions and hides the buttons. onStart has to run after
 * onCreateView because it looks up views, rebuilds the four item lists and only then loads the
 * data; each button opens a dialog that reads seven entries from its list.
 */
package com.lordalin.mobbi;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordalin.common.LogToFile;
import com.lordalin.common.pdla.IPDLA;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PruebasPdlaFragment extends Fragment {

    public static final String PDLA_FRAGMENT = "PDLA";

    /**
     * Reads the array and position from the arguments, falling back to null and 0 when there are
     * none, and creates the log file that onStop commits. That ordering relies on onCreate running
     * before onStop.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        datos = (getArguments() != null) ? getArguments().getStringArray("datos") : null;
        position = (getArguments() != null) ? getArguments().getInt("position") : 0;
    logFile = new LogToFile(getActivity().getFilesDir().getAbsolutePath(), tag);
    }

    /**
     * Restores savedPosition and savedDatos when the system recreates the fragment, then inflates
     * the layout whose view ids onStart and the show methods look up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt("position");
            savedDatos = savedInstanceState.getStringArray("datos");
        }

        return inflater.inflate(R.layout.fragment_pdla_white, container, false);
    }

    /**
     * Uses reflection to set the support Fragment's private mChildFragmentManager field to null
     * after detaching. If the field is missing or cannot be written, the checked exception is
     * rethrown as a RuntimeException, so detach fails loudly instead of going on silently.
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

    @Override
    public void onStop() {
        super.onStop();
        logFile.commit();
    }

    /**
     * Rebuilds the four item lists on every start. showIpdlaResult only appends to them, so
     * reusing the old lists would stack a second set of seven entries behind the first, and the
     * dialogs always read indexes 0 to 6.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        dao = new DaoSqliteSt(getActivity());
        aislacionItems = new ArrayList<ResultItem>();
        voltajesItems = new ArrayList<ResultItem>();
        parasitasItems = new ArrayList<ResultItem>();
        capacitanciaItems = new ArrayList<ResultItem>();

        fechaText = (TextView) getView().findViewById(R.id.txtFecha);
        diagnosticoText = (TextView) getView().findViewById(R.id.txtDiagnostico);
        estadoText = (TextView) getView().findViewById(R.id.txtEstado);
        largoText = (TextView) getView().findViewById(R.id.txtLargo);
        terminacionText = (TextView) getView().findViewById(R.id.txtTerminacion);
        terminacionTagText = (TextView) getView().findViewById(R.id.txtTerminacionTag);
        mensajeText = (TextView) getView().findViewById(R.id.txtMensaje);
        desbalanceTagText = (TextView) getView().findViewById(R.id.txtDesbalanceTag);
        condicionText = (TextView) getView().findViewById(R.id.txtCondicion);

        aislacionButton = (Button) getView().findViewById(R.id.btnAislacion);
        voltajesButton = (Button) getView().findViewById(R.id.btnVoltajes);
        parasitasButton = (Button) getView().findViewById(R.id.btnParasitas);
        capacitanciaButton = (Button) getView().findViewById(R.id.btnCapacitancia);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        date = new Date();

        // Arguments take precedence. Saved data is used only when there are no arguments and its
        // first entry is non-empty. The default savedDatos of four empty strings therefore loads
        // nothing.
        if (args != null) {
            cargarDatosIpdla(args.getStringArray("datos"));
        } else {
            if (savedDatos.length > 0 && !savedDatos[0].isEmpty()) {
                cargarDatosIpdla(savedDatos);
            }
        }

        aislacionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResultDialog(aislacionItems);
            }
        });

        voltajesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResultDialog(voltajesItems);
            }
        });

        parasitasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResultDialog(parasitasItems);
            }
        });

        capacitanciaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResultDialog(capacitanciaItems);
            }
        });

    }

    /**
     * Builds a title-less dialog from a result list. Index 0 supplies the title from its value,
     * and indexes 1 to 6 supply six label and value pairs. The list must hold at least seven
     * items, so the parasitic and capacitance lists are padded with empty items to reach that
     * count.
     */
    private void showResultDialog(List<ResultItem> items) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_pdla_result);

        TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
        txtTitulo.setText(items.get(0).value);

        TextView txtATtag = (TextView) dialog.findViewById(R.id.txtATtag);
        TextView txtBTtag = (TextView) dialog.findViewById(R.id.txtBTtag);
        TextView txtABtag = (TextView) dialog.findViewById(R.id.txtABtag);
        TextView txtBAtag = (TextView) dialog.findViewById(R.id.txtBAtag);
        TextView txtACtag = (TextView) dialog.findViewById(R.id.txtACtag);
        TextView txtBCtag = (TextView) dialog.findViewById(R.id.txtBCtag);

        txtATtag.setText(items.get(1).label);
        txtBTtag.setText(items.get(2).label);
        txtABtag.setText(items.get(3).label);
        txtBAtag.setText(items.get(4).label);
        txtACtag.setText(items.get(5).label);
        txtBCtag.setText(items.get(6).label);

        TextView txtAT = (TextView) dialog.findViewById(R.id.txtAT);
        TextView txtBT = (TextView) dialog.findViewById(R.id.txtBT);
        TextView txtAB = (TextView) dialog.findViewById(R.id.txtAB);
        TextView txtBA = (TextView) dialog.findViewById(R.id.txtBA);
        TextView txtAC = (TextView) dialog.findViewById(R.id.txtAC);
        TextView txtBC = (TextView) dialog.findViewById(R.id.txtBC);

        txtAT.setText(items.get(1).value);
        txtBT.setText(items.get(2).value);
        txtAB.setText(items.get(3).value);
        txtBA.setText(items.get(4).value);
        txtAC.setText(items.get(5).value);
        txtBC.setText(items.get(6).value);

        dialog.show();
    }

    /**
     * Writes the savedPosition and savedDatos fields. In the code shown these are only assigned in
     * onCreateView from an earlier saved state, so a fresh fragment saves -1 and four empty
     * strings.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", savedPosition);
        outState.putStringArray("datos", savedDatos);
    }

    /**
     * Accepts an optional minus sign, digits, and an optional fraction that must have digits after
     * the point. For example, "-3.5" and "42" match, while "3.", ".5" and "1e3" do not.
     */
    public static boolean isNumeric(String string) {
        return string.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Entry 1 is treated as JSON for IPDLA. Gson returns null for a null or empty string, which
     * routes to the basic view. The basic path indexes up to datos[8], so the array needs at least
     * nine entries there.
     */
    public void cargarDatosIpdla(String[] datos) {
        if (datos != null) {
            Gson gson = new Gson();
            IPDLA ipdla = gson.fromJson(datos[1], IPDLA.class);

            if (ipdla != null) {
                showIpdlaResult(ipdla, datos);
            } else {
                showBasicResult(datos);
            }

        }
    }

    /**
     * Fills the plain view straight from array positions. Entry 2 is the compact timestamp, 3 the
     * state, 5 and 6 the length source and text, 7 the message, and 8 the termination. The
     * condition row and all four grading buttons are hidden because there are no measurements to
     * grade.
     */
    private void showBasicResult(String[] datos) {
        getView().findViewById(R.id.llCondicion).setVisibility(View.GONE);

        if (datos[8] != null) {
            terminacionText.setText(datos[8]);
            terminacionText.setVisibility(View.VISIBLE);
            terminacionTagText.setVisibility(View.VISIBLE);
        } else {
            // Looks the termination row up through the activity's view hierarchy rather than the
            // fragment's own view.
            getActivity().findViewById(R.id.llTerminacion).setVisibility(View.GONE);
        }

        // The compact form has no separators, so the digits must follow the year, month, day,
        // hour, minute, second order of the pattern. On a parse failure the date field keeps its
        // previous value and the row shows "Error".
        if (datos[2] != null) {
            SimpleDateFormat writingFpRequest = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            SimpleDateFormat readingFpRequest = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

            try {
                date = readingFpRequest.parse(datos[2]);
                fechaText.setText(writingFpRequest.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
                fechaText.setText("Error");
            }
        } else {
            // A null timestamp shows the date field's default string form, which is the time it
            // was created in onStart.
            fechaText.setText(date.toString());
        }

        // Estado Prueba
        if (datos[3] != null && !datos[3].trim().isEmpty()) {
            Log.e("FragmentPdla", "Estado: " + datos[3]);
            estadoText.setText(datos[3]);
            // A completed test hides the state row. Any other non-blank state keeps it visible so
            // the user sees the text.
            if (datos[3].contentEquals("Prueba Completa")) {
                getView().findViewById(R.id.llEstado).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.llEstado).setVisibility(View.VISIBLE);
            }
        } else {
            estadoText.setText("Error en Sistema");
        }

        // Largo cable
        if (datos[6] != null && !datos[6].isEmpty()) {
            getView().findViewById(R.id.txtLargoTag).setVisibility(View.VISIBLE);
            largoText.setVisibility(View.VISIBLE);

            // The unit suffix comes from datos[5], not from the displayed datos[6]. A value that
            // parses as a number ends with " mts", and a NumberFormatException drops the suffix
            // entirely.
            String dst = " Kmts";
            int intDistancia;
            try {
                intDistancia = (int) Double.parseDouble(datos[5]);
                if (Math.ceil(intDistancia) == intDistancia) {
                    dst = " mts";
                }

            } catch (NumberFormatException e) {
                Log.e("FragmentPdla", e.toString());
                dst = "";
            }

            largoText.setText(datos[6] + dst);
        } else {
            getView().findViewById(R.id.txtLargoTag).setVisibility(View.INVISIBLE);
            largoText.setVisibility(View.INVISIBLE);
        }

        // The imbalance label and its message are shown or hidden together, so the label never
        // appears without text.
        if (datos[7] != null && !datos[7].isEmpty()) {
            mensajeText.setText(datos[7]);
            mensajeText.setVisibility(View.VISIBLE);
            desbalanceTagText.setVisibility(View.VISIBLE);
        } else {
            desbalanceTagText.setVisibility(View.GONE);
            mensajeText.setVisibility(View.GONE);
        }

        aislacionButton.setVisibility(View.INVISIBLE);
        voltajesButton.setVisibility(View.INVISIBLE);
        parasitasButton.setVisibility(View.INVISIBLE);
        capacitanciaButton.setVisibility(View.INVISIBLE);

    }

    /**
     * Fills the detailed view and grades the measurements when the result code contains "1".
     * resultErrors counts missing insulation readings so a broken test run can be reported at the
     * end. The order of the blocks matters because the pending-test block below overrides the
     * termination and date output set before it.
     */
    private void showIpdlaResult(IPDLA ipdla, String[] datos) {
        // Desbalance de capacitancia
        desbalanceTagText.setVisibility(View.GONE);
        int resultErrors = 0;

        // Terminacion Fisica
        if (ipdla.getAparatos() != null) {
            terminacionText.setText(ipdla.getAparatos());
            terminacionText.setVisibility(View.VISIBLE);
            terminacionTagText.setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.llTerminacion).setVisibility(View.GONE);
        }

        // Fecha + hora
        if (datos[2] != null) {
            SimpleDateFormat writingFpRequest = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            // This path expects the ISO-style "T" separator, unlike the compact digits read in
            // showBasicResult. A string in the other form fails to parse and the row shows
            // "Error".
            SimpleDateFormat readingFpRequest = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

            try {
                date = readingFpRequest.parse(datos[2]);
                fechaText.setText(writingFpRequest.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
                fechaText.setText("Error");

            }
        } else {
            fechaText.setText(date.toString());
        }

        // Condicion
        if (ipdla.getCondicionLinea() != null && !ipdla.getCondicionLinea().trim().isEmpty()) {
                    condicionText.setText(ipdla.getCondicionLinea().trim());
       } else {
            getView().findViewById(R.id.llCondicion).setVisibility(View.GONE);
        }

        // Estado Prueba ***********************************************************************************************
        boolean pruebaPendiente = false;
        // Only an exact match with the processing message marks the test as pending. A null
        // message leaves it not pending and shows "Error en Sistema".
        if (ipdla.getMensajeResultado() != null) {
            pruebaPendiente = ipdla.getMensajeResultado().contentEquals("Procesando la prueba, será notificado cuando termine...");
            estadoText.setText(ipdla.getMensajeResultado());
            if (ipdla.getMensajeResultado().contentEquals("Prueba Completa")) {
                getView().findViewById(R.id.llEstado).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.llEstado).setVisibility(View.VISIBLE);
            }
        } else {
            estadoText.setText("Error en Sistema");
        }

        // Largo cable
        if (pruebaPendiente) {
            getView().findViewById(R.id.llLargo).setVisibility(View.GONE);
            getView().findViewById(R.id.llTerminacion).setVisibility(View.GONE);
            fechaText.setText("Espere");
        } else {
            getView().findViewById(R.id.llLargo).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.llTerminacion).setVisibility(View.VISIBLE);
        }
        // A whole-number length is shown as an integer in metres, and any fraction as kilometres.
        // For example, 350.0 gives "350 mts" and 1.2 gives "1.2 Kmts". An absent or false
        // specified flag shows "N/D".
        if (ipdla.getLargoCableSpecified() != null && ipdla.getLargoCableSpecified()) {
            if (Math.ceil(ipdla.getLargoCable()) == ipdla.getLargoCable()) {
                largoText.setText(String.format(Locale.getDefault(), "%d%s", (int) ipdla.getLargoCable()," mts"));
            } else {
                largoText.setText(String.format("%s%s", ipdla.getLargoCable()," Kmts"));
            }
        } else {
            largoText.setText("N/D");
        }

        // Diagnostico
        if (ipdla.getDiagnostico() == null) {
            getView().findViewById(R.id.llDiagnostico).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.llDiagnostico).setVisibility(View.VISIBLE);
            diagnosticoText.setText(ipdla.getDiagnostico());
        }

        // Diagnostico Accion / Mensaje
        if (ipdla.getDiagnosticoAccionUsuario() == null) {
            getView().findViewById(R.id.llMensaje).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.llMensaje).setVisibility(View.VISIBLE);
            // Only the text before the first period is shown. For example, "Revise el par. Llame"
            // becomes "Revise el par", and text without a period is shown whole.
            int posPoint = ipdla.getDiagnosticoAccionUsuario().indexOf(".");
            if (posPoint < 0) {
                mensajeText.setText(ipdla.getDiagnosticoAccionUsuario());
            } else {
                mensajeText.setText(ipdla.getDiagnosticoAccionUsuario().substring(0, posPoint));
            }
            // VERDE gives green text, and AMARILLO gives yellow text on a light grey background.
            // Any other non-null colour gives red. A null colour leaves the text colour unchanged.
            if (ipdla.getDiagnosticoColor() != null) {
                if (ipdla.getDiagnosticoColor().contentEquals("VERDE")) {
                    mensajeText.setTextColor(getResources().getColor(R.color.holo_green_dark));
                } else if (ipdla.getDiagnosticoColor().contentEquals("AMARILLO")) {
                    mensajeText.setTextColor(getResources().getColor(R.color.corp_background_yellow));
                    mensajeText.setBackgroundResource(R.color.corp_background_light_gray2);
                } else {
                    mensajeText.setTextColor(getResources().getColor(R.color.holo_red_dark));
                }
            }
        }

        // Detalle de mediciones cuando el codigo de resultado contiene "1"
        if (ipdla.getCodigoResultado() != null && ipdla.getCodigoResultado().contains("1")) {
            String ataok = "";
            String btok= "";
            String abok= "";
            String baok= "";
            String acok= "";
            String bcok= "";

            // Aislacion
            if (ipdla.getAislacionAT() == null || !ipdla.getAislacionAT().getValor1Specified()) {
                resultErrors++;
            } else {
                ataok = ipdla.getAislacionAT().getValor1() + " " + ipdla.getAislacionAT().getUnidad().replace("ohm", "\u2126").replace("Ohms", "\u2126");
            }
            if (ipdla.getAislacionBT() == null || !ipdla.getAislacionBT().getValor1Specified()) {
                resultErrors++;
            } else {
                btok = ipdla.getAislacionBT().getValor1() + " " + ipdla.getAislacionBT().getUnidad().replace("ohm", "\u2126").replace("Ohms", "\u2126");
            }
            if (ipdla.getAislacionAB() == null || !ipdla.getAislacionAB().getValor1Specified()) {
                resultErrors++;
            } else {
                abok = ipdla.getAislacionAB().getValor1() + " " + ipdla.getAislacionAB().getUnidad().replace("ohm", "\u2126").replace("Ohms", "\u2126");
            }
            // B/A no cuenta como error del sistema
            if (ipdla.getAislacionBA() != null && ipdla.getAislacionBA().getValor1Specified()) {
                baok = ipdla.getAislacionBA().getValor1() + " " + ipdla.getAislacionBA().getUnidad().replace("ohm", "\u2126").replace("Ohms", "\u2126");
            }
            if (ipdla.getAislacionAC() == null || !ipdla.getAislacionAC().getValor1Specified()) {
                resultErrors++;
            } else {
                acok = ipdla.getAislacionAC().getValor1() + " " + ipdla.getAislacionAC().getUnidad().replace("ohm", "\u2126").replace("Ohms", "\u2126");
            }
            if (ipdla.getAislacionBC() == null || !ipdla.getAislacionBC().getValor1Specified()) {
                resultErrors++;
            } else {
                bcok = ipdla.getAislacionBC().getValor1() + " " + ipdla.getAislacionBC().getUnidad().replace("ohm", "\u2126").replace("Ohms", "\u2126");
            }

            // Item order must match the dialog: the title first, then A/T, B/T, A/B, B/A, A/C and
            // B/C at indexes 1 to 6. Missing readings still take their slot with an empty value.
            aislacionItems.add(new ResultItem("Titulo", "Aislación"));
            aislacionItems.add(new ResultItem("A/T", ataok));
            aislacionItems.add(new ResultItem("B/T", btok));
            aislacionItems.add(new ResultItem("A/B", abok));
            aislacionItems.add(new ResultItem("B/A", baok));
            aislacionItems.add(new ResultItem("A/C", acok));
            aislacionItems.add(new ResultItem("B/C", bcok));


            // For example, an A/T reading of 0.2 Mohm scales to 200000 ohms and gives TIERRA, even
            // if every other pair is fine. The ohm conversion reads the raw unit text, not the
            // rewritten display string.
            if (ipdla.getAislacion() != null) {
                // The first matching rule wins. A/T or B/T under 250000 ohms means TIERRA, A/B or
                // B/A under 100000 means CORTO, and A/C or B/C under 250000 means LIGADO. Values
                // keep their fraction when scaled, so 250 Kohm gives exactly 250000, which
                // passes.
                if ((!ataok.isEmpty() && toOhmsValue(ipdla.getAislacionAT().getValor1(), ipdla.getAislacionAT().getUnidad()) < 250000) || (!btok.isEmpty() && toOhmsValue(ipdla.getAislacionBT().getValor1(), ipdla.getAislacionBT().getUnidad()) < 250000)) {
                    aislacionButton.setText("Aislación: TIERRA");
                    aislacionButton.setBackgroundResource(R.drawable.corpred_btn_default_holo_dark);
                } else if ((!abok.isEmpty() && toOhmsValue(ipdla.getAislacionAB().getValor1(), ipdla.getAislacionAB().getUnidad()) < 100000) || (!baok.isEmpty() && toOhmsValue(ipdla.getAislacionBA().getValor1(), ipdla.getAislacionBA().getUnidad()) < 100000)) {
                    aislacionButton.setText("Aislación: CORTO");
                    aislacionButton.setBackgroundResource(R.drawable.corpred_btn_default_holo_dark);
                } else if ((!acok.isEmpty() && toOhmsValue(ipdla.getAislacionAC().getValor1(), ipdla.getAislacionAC().getUnidad()) < 250000) || (!bcok.isEmpty() && toOhmsValue(ipdla.getAislacionBC().getValor1(), ipdla.getAislacionBC().getUnidad()) < 250000)) {
                    aislacionButton.setText("Aislación: LIGADO");
                    aislacionButton.setBackgroundResource(R.drawable.corpred_btn_default_holo_dark);
                } else if (!ipdla.getAislacion().contentEquals("Bien")) {
                    aislacionButton.setText("Aislación: " + ipdla.getAislacion());
                    aislacionButton.setBackgroundResource(R.drawable.corpyellow_btn_default_holo_light);
                } else {
                    aislacionButton.setText("Aislación: OK");
                }
            } else {
                aislacionButton.setVisibility(View.INVISIBLE);
            }

            // Voltajes
            if (ipdla.getCircLineaAT() != null) {
                voltajesItems.add(new ResultItem("Titulo", "Voltajes"));
                voltajesItems.add(new ResultItem("CC-A/T", ipdla.getVoltajeCCAT().getValor1() + " " + ipdla.getVoltajeCCAT().getUnidad()));
                voltajesItems.add(new ResultItem("CC-B/T", ipdla.getVoltajeCCBT().getValor1() + " " + ipdla.getVoltajeCCBT().getUnidad()));
                voltajesItems.add(new ResultItem("CC-A/B", ipdla.getVoltajeCCAB().getValor1() + " " + ipdla.getVoltajeCCAB().getUnidad()));
                voltajesItems.add(new ResultItem("CC-B/A", ipdla.getVoltajeCCBA().getValor1() + " " + ipdla.getVoltajeCCBA().getUnidad()));

                if (ipdla.getVoltajeCAAT() != null) {
                    voltajesItems.add(new ResultItem("CA-A/T", ipdla.getVoltajeCAAT().getValor1() + " " + ipdla.getVoltajeCAAT().getUnidad()));
                } else {
                    voltajesItems.add(new ResultItem("CA-A/T", "N/D"));
                }
                if (ipdla.getVoltajeCABT() != null) {
                    voltajesItems.add(new ResultItem("CA-B/T", ipdla.getVoltajeCABT().getValor1() + " " + ipdla.getVoltajeCABT().getUnidad()));
                } else {
                    voltajesItems.add(new ResultItem("CA-B/T", "N/D"));
                }

                // The first matching rule wins. The plant-side check runs first, then any DC value
                // above 17 in magnitude gives LIGADO. Missing AC readings end in OK before the AC
                // thresholds are tried. For example, DC readings all at 2 with CA-A/T at 5 give
                // LÍNEA HÚMEDA, and 25 would give RIESGO ELÉCTRICO.
                if(isInteriorPlant(ipdla.getCircLineaAT().getValor1(), ipdla.getCircLineaBT().getValor1(), ipdla.getReferencia().getValor1())){
                    voltajesButton.setText("Voltajes: PLANTEL INTERIOR");
                    voltajesButton.setBackgroundResource(R.drawable.corpred_btn_default_holo_dark);
                } else if (Math.abs(ipdla.getVoltajeCCAT().getValor1()) > 17 || Math.abs(ipdla.getVoltajeCCBT().getValor1()) > 17 || Math.abs(ipdla.getVoltajeCCAB().getValor1()) > 17 || Math.abs(ipdla.getVoltajeCCBA().getValor1()) > 17) {
                    voltajesButton.setText("Voltajes: LIGADO");
                    voltajesButton.setBackgroundResource(R.drawable.corpred_btn_default_holo_dark);
                } else if (ipdla.getVoltajeCAAT() == null || ipdla.getVoltajeCABT() == null) {
                    voltajesButton.setText("Voltajes: OK");
                    voltajesButton.setBackgroundResource(R.drawable.corpgreen_btn_default_holo_dark);
                } else if (ipdla.getVoltajeCAAT().getValor1() > 20 || ipdla.getVoltajeCABT().getValor1() > 20) {
                    voltajesButton.setText("Voltajes: RIESGO ELÉCTRICO");
                    voltajesButton.setBackgroundResource(R.drawable.corpred_btn_default_holo_dark);
                } else if (ipdla.getVoltajeCAAT().getValor1() > 3 || ipdla.getVoltajeCABT().getValor1() > 3) {
                    voltajesButton.setText("Voltajes: LÍNEA HÚMEDA");
                    voltajesButton.setBackgroundResource(R.drawable.corpred_btn_default_holo_dark);
                } else {
                    voltajesButton.setText("Voltajes: OK");
                    voltajesButton.setBackgroundResource(R.drawable.corpgreen_btn_default_holo_dark);
                }
            } else {
                voltajesButton.setVisibility(View.INVISIBLE);
            }

            // Parasitas
            if (ipdla.getParasitasAT() != null && ipdla.getParasitasBT() != null) {
                parasitasItems.add(new ResultItem("Titulo", "Parásitas"));
                parasitasItems.add(new ResultItem("A/T", ipdla.getParasitasAT().getValor1() + " " + ipdla.getParasitasAT().getUnidad()));
                parasitasItems.add(new ResultItem("B/T", ipdla.getParasitasBT().getValor1() + " " + ipdla.getParasitasBT().getUnidad()));
                // Four empty items pad the list to the seven entries showResultDialog reads.
                parasitasItems.add(new ResultItem("", ""));
                parasitasItems.add(new ResultItem("", ""));
                parasitasItems.add(new ResultItem("", ""));
                parasitasItems.add(new ResultItem("", ""));

                // Above 15 on either wire counts as noise. Above 25 turns the button red,
                // otherwise yellow. For example, A/T at 18 and B/T at 10 give RUIDO on yellow.
                if (ipdla.getParasitasAT().getValor1() > 15 || ipdla.getParasitasBT().getValor1() > 15) {
                    parasitasButton.setText("Parásitas: RUIDO");
                    if (ipdla.getParasitasAT().getValor1() > 25 || ipdla.getParasitasBT().getValor1() > 25) {
                        parasitasButton.setBackgroundResource(R.drawable.corpred_btn_default_holo_dark);
                    } else {
                        parasitasButton.setBackgroundResource(R.drawable.corpyellow_btn_default_holo_light);
                    }
                } else {
                    parasitasButton.setText("Parásitas: OK");
                    parasitasButton.setBackgroundResource(R.drawable.corpgreen_btn_default_holo_dark);
                }
            } else {
                parasitasButton.setVisibility(View.INVISIBLE);
            }

            // Capacitancia
            if (ipdla.getCapacitanciaAT() != null && ipdla.getCapacitanciaBT() != null && ipdla.getCapacitanciaCable() != null && ipdla.getCapacitanciaMutua() != null) {
                capacitanciaItems.add(new ResultItem("Titulo", "Capacitancia"));
                capacitanciaItems.add(new ResultItem("A/T", formatCapacitance(ipdla.getCapacitanciaAT().getValor1(), ipdla.getCapacitanciaAT().getUnidad())));
                capacitanciaItems.add(new ResultItem("B/T", formatCapacitance(ipdla.getCapacitanciaBT().getValor1(), ipdla.getCapacitanciaBT().getUnidad())));
                capacitanciaItems.add(new ResultItem("Cable", formatCapacitance(ipdla.getCapacitanciaCable().getValor1(), ipdla.getCapacitanciaCable().getUnidad())));
                capacitanciaItems.add(new ResultItem("Mutua", formatCapacitance(ipdla.getCapacitanciaMutua().getValor1(), ipdla.getCapacitanciaMutua().getUnidad())));
                // Two empty items pad the four readings plus the title to seven entries.
                capacitanciaItems.add(new ResultItem("", ""));
                capacitanciaItems.add(new ResultItem("", ""));

                Double highCapacitance;
                Double lowCapacitance;
                Double capacitanceDifference;
                if (ipdla.getCapacitanciaAT().getValor1() >= ipdla.getCapacitanciaBT().getValor1()) {
                    highCapacitance = ipdla.getCapacitanciaAT().getValor1();
                    lowCapacitance = ipdla.getCapacitanciaBT().getValor1();
                } else {
                    highCapacitance = ipdla.getCapacitanciaBT().getValor1();
                    lowCapacitance = ipdla.getCapacitanciaAT().getValor1();
                }
                // A gap below 4 counts as no imbalance. For example, 50 against 47 gives 0 and OK.
                // For 50 against 44, the gap is 6, and 6 / 44 * 100 is about 13.6 percent. That
                // reports "DESBAL. 13.6%" on yellow, since it is not above 30.
                if (highCapacitance == lowCapacitance || highCapacitance - lowCapacitance < 4) {
                    capacitanceDifference = 0.0;
                } else {
                    if (lowCapacitance != 0) {
                        capacitanceDifference = (highCapacitance - lowCapacitance) / lowCapacitance * 100;
                    } else {
                        // A zero low value cannot be divided by, so a gap of 4 or more against
                        // zero is reported as a full 100 percent.
                        capacitanceDifference = 100.0;
                    }
                }

                // A zero cable capacitance is checked first, so SIN CABLE wins over any imbalance
                // between the wires.
                if (ipdla.getCapacitanciaCable().getValor1() == 0) {
                    capacitanciaButton.setText("Capacitancia: SIN CABLE");
                    capacitanciaButton.setBackgroundResource(R.drawable.corpred_btn_default_holo_dark);
                } else if (capacitanceDifference > 5 && highCapacitance - lowCapacitance > 3) {
                    capacitanciaButton.setText("Capacitancia: DESBAL. " + String.format(Locale.getDefault(), "%.1f", capacitanceDifference) + "%");
                    if (capacitanceDifference > 30) {
                        capacitanciaButton.setBackgroundResource(R.drawable.corpred_btn_default_holo_dark);
                    } else {
                        capacitanciaButton.setBackgroundResource(R.drawable.corpyellow_btn_default_holo_light);
                    }
                } else {
                    capacitanciaButton.setText("Capacitancia: OK");
                    capacitanciaButton.setBackgroundResource(R.drawable.corpgreen_btn_default_holo_dark);
                }
            } else {
                capacitanciaButton.setVisibility(View.INVISIBLE);
            }

        } else {
            aislacionButton.setVisibility(View.INVISIBLE);
            voltajesButton.setVisibility(View.INVISIBLE);
            parasitasButton.setVisibility(View.INVISIBLE);
            capacitanciaButton.setVisibility(View.INVISIBLE);
            resultErrors = 0;
        }
        // Five readings are counted, because B/A is excluded. Two or more missing, such as A/T and
        // B/C, force the diagnosis row visible with the system-error message, replacing whatever
        // diagnosis the service sent. The message has no "|", so trimPipeSuffix returns it whole.
        if (resultErrors > 1) {
            getView().findViewById(R.id.llDiagnostico).setVisibility(View.VISIBLE);
            diagnosticoText.setText(trimPipeSuffix("Ocurrieron errores en el sistema de prueba"));
        }        
    }
       /**
        * Takes the larger magnitude of the two line readings and compares it with the reference
        * magnitude minus 20. For example, readings of -5 and 10 against a reference of 48 give 28
        * > 10, so the result is true. A reference of 25 gives 5, so the result is false.
        */
       private boolean isInteriorPlant(Double cla, Double clb, Double ref){
                Log.i(tag, "cla: " + cla + " -clb: " + clb + " -ref:" + ref );
        double highCL;
        double clAbs = Math.abs(cla);
        double clbAbs = Math.abs(clb);
        if(clbAbs > clAbs){
            highCL = clbAbs;
        } else {
            highCL = clAbs;
        }
        return (Math.abs(ref) - 20) > highCL;

    }

    /**
     * Scales "Mohm" by one million and "Kohm" by one thousand, with an exact unit-text match. Any
     * other unit, including "ohm" or "Ohms", returns the value unchanged. For example, 0.25 Mohm
     * gives 250000.
     */
    private double toOhmsValue(double value, String units) {
        if (units.contentEquals("Mohm")) {
            return value * 1000 * 1000;
        } else if (units.contentEquals("Kohm")) {
            return value * 1000;
        }
        return value;
    }

    private int toOhms(int value, String units) {
        if (units.contentEquals("Mohm")) {
            value = value * 1000 * 1000;
        } else if (units.contentEquals("Kohm")) {
            value = value * 1000;
        }
        return value;
    }

    /**
     * A whole value keeps its unit, so 52 with "nF" gives "52 nF". A fractional value is
     * multiplied by 1000 and labelled "nF" whatever the given unit was. For example, 0.0452 gives
     * 45.2, printed with no decimals as "45 nF".
     */
    private String formatCapacitance(double value, String unit) {
        if (Math.ceil(value) != value) {
            value = value * 1000;
            unit = "nF";
            return String.format("%.0f %s", value, unit);
        }

        return String.format("%.0f %s", value, unit);
    }

    /**
     * Quita en Texto el separador Pipe.
     *
     * @param texto, String con el texto a controlar
     * @return String sin el pipe
     */
    private String trimPipeSuffix(String texto) {
        // Cuts at the last pipe only when it is past the first character. For example, "Texto|"
        // gives "Texto", while a leading "|" or no pipe at all leaves the text unchanged.
        int posicion = texto.lastIndexOf("|");
        Log.i(tag, "posicion |:" + posicion);
        if (posicion > 0) {
            return texto.substring(0, posicion);
        }
        return texto;
    }
    /**
     * Removes every space and hyphen and keeps the other characters. For example, "12 34-56"
     * becomes "123456".
     */
    public String numTel(String num){
        String numLimpio = num.replaceAll(" ", "").replaceAll("-", "");
        return numLimpio;
    }
    String[] datos;
    int position;
    DaoSqliteSt dao;
    private final String tag = "FragmentPdla";
    TextView fechaText;
    TextView diagnosticoText;
    TextView estadoText;
    TextView largoText;
    TextView terminacionText;
    TextView mensajeText;
    TextView terminacionTagText;
    TextView desbalanceTagText;
    TextView condicionText;

    Button aislacionButton;
    Button voltajesButton;
    Button parasitasButton;
    Button capacitanciaButton;

    SimpleDateFormat dateFormat;
    /**
     * Set to the creation time in onStart and replaced by each successful timestamp parse. It is
     * shown as the fallback when the timestamp entry is null.
     */
    Date date;

    /**
     * Starts as four empty strings so the first-entry check in onStart is safe and loads nothing
     * until a saved state replaces it.
     */
    private String[] savedDatos = {"", "", "", ""};
    private int savedPosition = -1;

    private LogToFile logFile;

    List<ResultItem> aislacionItems;
    List<ResultItem> voltajesItems;
    List<ResultItem> parasitasItems;
    List<ResultItem> capacitanciaItems;

    /**
     * A label and value pair shown in a result dialog. For the title item at index 0, only the
     * value is displayed, as the dialog title.
     */
    class ResultItem{
        String label;
        String value;
        ResultItem(String label, String value){
            this.label=label;
            this.value =value;
        }
    }
}
