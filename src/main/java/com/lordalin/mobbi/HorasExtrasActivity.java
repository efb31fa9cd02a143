/*
 * Screen that lets the user pick one of six months, requests that month's overtime records through
 * a TasaWap task tagged "HORAS_EXTRAS", and renders the JSON reply as a table with per-type
 * totals. Views, colors, row layouts, the last reply text and the chosen month live in static
 * fields, so the static methods actualizarLista, setRefresh and clearTable work without an
 * instance. getLayoutResource must fill the theme-dependent fields, and onCreate must bind the
 * views, before actualizarLista can run. consultarHoras switches the screen to its loading panel,
 * and actualizarLista switches it back and clears the progress indicator. The reply text and month
 * label survive recreation through the instance-state bundle.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.mobbiar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HorasExtrasActivity extends BaseActivity {

    /**
     * Assigned in onCreateOptionsMenu and null until the menu exists, which is why setRefresh
     * checks it.
     */
    private static MenuItem refreshMenuItem;
    private static TableLayout tableHoras;
    /**
     * Assigned in getLayoutResource and read by getColisionMessage to resolve string resources.
     */
    private static Context context;
    private static TextView totalHheeText;
    private static TextView horas50Text;
    private static TextView horas100Text;
    private static TextView mesCobroText;
    private static TextView alertaText;
    private static TextView adicionalText;
    private static Animation blinkAnimation;
    private static Animation shineAnimation;
    private static View refreshLayout;
    private static View horasLayout;
    private static View asLayout;
    /**
     * Raw reply text from the last actualizarLista call, saved under "extra_contenido" so a
     * recreated screen can redraw without a new request.
     */
    private static String contenido;
    /**
     * Month name of the chosen label (the part before the dash), shown in mesCobroText, saved
     * under "extra_mes" and used to preselect the matching dialog entry.
     */
    private static String mes;
    /**
     * This layout and the row layouts and colors below are chosen per theme in getLayoutResource.
     */
    private static int layoutResource;
    private static int rowLayout;
    private static int rowColisionLayout;
    private static int greenColor;
    private static int orangeColor;
    private static int blueColor;

    private Tracker tracker;

    private GoogleApiClient apiClient;

    /**
     * Hides the loading panel and, unless the text is null or contains "error", parses the "items"
     * array and appends one row per item before filling the summary fields. Any other text gives
     * the connection error toast. The progress indicator is cleared at the end on every path,
     * including the caught JSONException.
     */
    public static void actualizarLista(Activity activity, String contenido) {
        refreshLayout.setVisibility(View.GONE);
        horasLayout.setVisibility(View.VISIBLE);
        Log.i("HorasExtrasActivity", contenido);
        HorasExtrasActivity.contenido = contenido;
        // Any reply containing the substring "error" anywhere, even inside a field value, is
        // treated as a failure.
        if (contenido != null && !contenido.contains("error")) {
            try {
                int horasSinColision = 0;
                int horas50 = 0;
                int horas100 = 0;
                int asCount = 0;
                int colisionCount = 0;
                JSONObject json = new JSONObject(contenido);
                // getString yields text whether "items" holds an array or a string containing one,
                // and that text is parsed again as an array.
                JSONArray items = new JSONArray(json.getString("items"));

                //Si hay items entonces se procesan
                if (items != null && items.length() > 0) {
                    horasLayout.setVisibility(View.VISIBLE);
                    TableRow row;
                    TextView text;
                    // Dates arrive as day/month/year and are shown as day plus abbreviated month
                    // name, both formats using the device locale.
                    SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    SimpleDateFormat formatoIn = new SimpleDateFormat("dd MMM", Locale.getDefault());
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject horasObj = items.getJSONObject(i);
                        int horasExtras = horasObj.optInt("nu_horas");
                        String tipoHora = horasObj.optString("cd_tipo_fecha", "");
                        // Only the first character of cd_tipo_fecha picks the category. H counts
                        // toward the 50 column and N or F toward the 100 column. A is counted as
                        // an additional item, and any other letter gets the default color and no
                        // total.
                        char letra = tipoHora.charAt(0);
                        //Las filas con colision usan otro layout y muestran el motivo al tocarlas
                        if (horasObj.optInt("fl_colision") == 1) {
                            row = (TableRow) LayoutInflater.from(activity).inflate(rowColisionLayout, null);
                            row.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    view.startAnimation(shineAnimation);
                                    TextView text = (TextView) view.findViewById(R.id.txtDescripcion);
                                    Toast.makeText(activity, getColisionMessage(text.getText().toString()), Toast.LENGTH_SHORT).show();
                                }
                            });
                            colisionCount++;
                        } else {
                            if (letra != 'A') {
                                horasSinColision = horasSinColision + horasExtras;
                            }
                            row = (TableRow) LayoutInflater.from(activity).inflate(rowLayout, null);
                        }

                        // If the date cannot be parsed, txtFecha keeps whatever the inflated
                        // layout shows, and the row is still added.
                        try {
                            text = (TextView) row.findViewById(R.id.txtFecha);
                            text.setText(formatoIn.format(formato.parse(horasObj.optString("fc_fecha"))));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        text = (TextView) row.findViewById(R.id.txtDesde);
                        text.setText(horasObj.optString("tx_desde"));
                        text = (TextView) row.findViewById(R.id.txtHasta);
                        text.setText(horasObj.optString("tx_hasta"));
                        text = (TextView) row.findViewById(R.id.txtHoras);
                        text.setText(String.valueOf(horasExtras));
                        text = (TextView) row.findViewById(R.id.txtDescripcion);
                        text.setText(horasObj.optString("tx_rechazo"));

                        //Reconoce si es 50 o 100
                        if (letra == 'H') {
                            ((TextView) row.findViewById(R.id.txtHoras)).setTextColor(greenColor);
                            horas50 = horas50 + horasExtras;
                        } else if (letra == 'N' || letra == 'F') {
                            ((TextView) row.findViewById(R.id.txtHoras)).setTextColor(orangeColor);
                            horas100 = horas100 + horasExtras;
                        } else if (letra == 'A') {
                            ((TextView) row.findViewById(R.id.txtHoras)).setTextColor(blueColor);
                            asCount++;
                        }
                        tableHoras.addView(row);
                    }

                    // The total is only the 50 and 100 sums. A items add to the additional count,
                    // not to hours.
                    totalHheeText.setText(String.valueOf(horas50 + horas100));
                    horas50Text.setText(String.valueOf(horas50));
                    horas100Text.setText(String.valueOf(horas100));
                    // The additional panel is shown only when at least one A item arrived.
                    if (asCount == 0) {
                        asLayout.setVisibility(View.GONE);
                    } else {
                        asLayout.setVisibility(View.VISIBLE);
                        adicionalText.setText(String.valueOf(asCount));
                    }

                    if (colisionCount > 0) {
                        alertaText.setText(R.string.hhee_alert_colision);
                        alertaText.startAnimation(blinkAnimation);
                    } else {
                        alertaText.setText("");
                        alertaText.clearAnimation();
                    }
                } else {
                    // An empty items array hides the list, clears the alert and toasts the no-data
                    // message.
                    horasLayout.setVisibility(View.GONE);
                    alertaText.setText("");
                    alertaText.clearAnimation();
                    Toast.makeText(activity, activity.getString(R.string.hhee_sin_datos), Toast.LENGTH_SHORT).show();
                }
                tableHoras.requestLayout();
            } catch (JSONException e) {
                // On malformed JSON, rows appended before the failure stay in the table and the
                // summary fields are not updated.
                alertaText.setText("");
                alertaText.clearAnimation();
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
        }
        setRefresh(false);
    }

    /**
     * Checks the collision phrase in English or Spanish first, then the work-plan overlap phrase
     * or the code ZHR_0001. The first match wins, and anything else gets the default string.
     * Matching is case-sensitive and by substring.
     */
    private static String getColisionMessage(String mensaje) {
        String retorno;
        if (mensaje.contains("DUE TO COLLISION") || mensaje.contains("DEBIDO A COLISIÓN")) {
            retorno = context.getString(R.string.colision1);
        } else if (mensaje.contains("HS EXTRAS SE SOLAPAN CON SU PLAN DE TRABAJO DIARIO") || mensaje.contains("ZHR_0001")) {
            retorno = context.getString(R.string.colision2);
        } else {
            retorno = context.getString(R.string.colision_default);
        }
        return retorno;
    }

    /**
     * Replaces the refresh item's action view with an indeterminate progress layout, or with null
     * to restore the plain icon. It does nothing before the menu is created.
     */
    public static void setRefresh(boolean refresh) {
        if (refreshMenuItem != null) {
            if (refresh) {
                refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            } else {
                refreshMenuItem.setActionView(null);
            }
        }
    }

    /**
     * Blanks the summary texts, stops the blink and removes every table child after index 0, so
     * the first row is kept. With 0 or 1 children, nothing is removed.
     */
    private static void clearTable() {
        totalHheeText.setText("");
        alertaText.setText("");
        horas50Text.setText("");
        horas100Text.setText("");
        adicionalText.setText("");

        alertaText.clearAnimation();

        int count = tableHoras.getChildCount();
        if (count > 1) {
            tableHoras.removeViews(1, count - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        MainApp application = (MainApp) getApplication();
        tracker = application.getDefaultTracker();


        setActionBarIcon(R.drawable.ic_horas_extras_ab, true);

        tableHoras = (TableLayout) findViewById(R.id.tbHoras);
        totalHheeText = (TextView) findViewById(R.id.txtTotalHHEE);
        horas50Text = (TextView) findViewById(R.id.txtHoras50);
        horas100Text = (TextView) findViewById(R.id.txtHoras100);
        adicionalText = (TextView) findViewById(R.id.txtAdicional);
        mesCobroText = (TextView) findViewById(R.id.txtMesCobro);
        alertaText = (TextView) findViewById(R.id.txtAlerta);
        blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
        shineAnimation = AnimationUtils.loadAnimation(this, R.anim.shine);

        refreshLayout = findViewById(R.id.llRefresh);
        horasLayout = findViewById(R.id.llHoras);
        asLayout = findViewById(R.id.llAS);

        // Gives the loading panel the full display height so it fills the screen while a query
        // runs.
        ViewGroup.LayoutParams params = getFullHeightLayoutParams(this, (LinearLayout) refreshLayout);
        refreshLayout.setLayoutParams(params);

        // On recreation the month dialog is not shown, and onRestoreInstanceState redraws from the
        // saved reply instead.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("extra_contenido")) {
            }
        } else {
            // Static fields outlive the activity instance, so a fresh launch resets the previous
            // reply and month. The dialog then opens on its default preselection.
            contenido = "";
            mes = "";
            showMonthDialog();

        }

        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected int getLayoutResource() {

        // The theme comes from "tx_tema" in the "Inicio" preferences, with "white" as the default.
        // Any other value selects the dark layouts and the light color variants.
        SharedPreferences spLogin = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        context = HorasExtrasActivity.this;

        if (spLogin.getString("tx_tema", "white").contentEquals("white")) {
            layoutResource = R.layout.activity_horas_extras_white;
            rowLayout = R.layout.row_horas_extras_white;
            rowColisionLayout = R.layout.row_horas_extras_colision_white;
            greenColor = ContextCompat.getColor(context, R.color.holo_green_dark);
            orangeColor = ContextCompat.getColor(context, R.color.holo_orange_dark);
            blueColor = ContextCompat.getColor(context, R.color.holo_blue_dark);

        } else {
            layoutResource = R.layout.activity_horas_extras;
            rowLayout = R.layout.row_horas_extras;
            rowColisionLayout = R.layout.row_horas_extras_colision;
            greenColor = ContextCompat.getColor(context, R.color.holo_green_light);
            orangeColor = ContextCompat.getColor(context, R.color.holo_orange_light);
            blueColor = ContextCompat.getColor(context, R.color.holo_blue_light);
        }
        return layoutResource;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the last reply and month label so onRestoreInstanceState can rebuild the table.
        savedInstanceState.putString("extra_contenido", contenido);
        savedInstanceState.putString("extra_mes", mes);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the month label and re-renders the saved reply without querying again.
        mes = savedInstanceState.getString("extra_mes");
        mesCobroText.setText(mes);
        actualizarLista(this, savedInstanceState.getString("extra_contenido"));

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set screen name.
        tracker.setScreenName("HorasExtrasActivity");

        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.horas_extras, menu);
        // The action_date item serves both as the month picker button and as the slot for the
        // progress indicator.
        refreshMenuItem = menu.findItem(R.id.action_date);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation uses a slide transition. Every item, handled or not, returns true.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                overridePendingTransition(R.anim.right_out, R.anim.left_in);
                break;
            case R.id.action_date:
                showMonthDialog();
                break;
            default:
                break;
        }

        return true;
    }

    private void showMonthDialog() {

        // Starting one month ahead, the six labels run from next month back to four months before
        // the current one. For example, in March they read April, March, February, January,
        // December and November, each with its own year.
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(HorasExtrasActivity.this);
        builder.setIcon(R.drawable.ic_action_date);
        builder.setTitle("Seleccione el Mes: ");
        final String[] meses = new String[6];
        // Index 1 is the current month and is the default preselection. It is replaced by the
        // index of the label containing mes, if any.
        int s = 1;
        for (int i = 0; i < 6; i++) {
            meses[i] = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + "-" + cal.get(Calendar.YEAR);
            cal.add(Calendar.MONTH, -1);
            if (mes != null && !mes.isEmpty() && meses[i].contains(mes)) {
                s = i;
            }
            Log.i("HorasExtrasActivity", meses[i] + " - " + mes);
        }
        Log.i("Incentivo:", " seleccion:" + s);

        builder.setNegativeButton("cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.setSingleChoiceItems(meses, s, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int j) {

                String seleccion = meses[j];
                // The year is the text after the dash in the label.
                String year = seleccion.substring(seleccion.indexOf("-") + 1, seleccion.length());
                Log.i("HorasExtrasActivity", "Seleccion: " + j + " corresponde a:" + meses[j]);
                String sMes = "";
                // Lowercase Spanish month names are mapped here. With any other device language,
                // the month number is taken from the label's position in the list below.
                if (seleccion.contains("enero")) {
                    sMes = "1";
                } else if (seleccion.contains("febrero")) {
                    sMes = "2";
                } else if (seleccion.contains("marzo")) {
                    sMes = "3";
                } else if (seleccion.contains("abril")) {
                    sMes = "4";
                } else if (seleccion.contains("mayo")) {
                    sMes = "5";
                } else if (seleccion.contains("junio")) {
                    sMes = "6";
                } else if (seleccion.contains("julio")) {
                    sMes = "7";
                } else if (seleccion.contains("agosto")) {
                    sMes = "8";
                } else if (seleccion.contains("septiembre")) {
                    sMes = "9";
                } else if (seleccion.contains("octubre")) {
                    sMes = "10";
                } else if (seleccion.contains("noviembre")) {
                    sMes = "11";
                } else if (seleccion.contains("diciembre")) {
                    sMes = "12";
                }
                // Label index j is an offset of 1 - j months from now, and Calendar.MONTH is
                // zero-based, hence the +1. Example: in March, j = 2 moves back one month to
                // February, giving "2".
                if (sMes.isEmpty()) {
                    Calendar calSel = Calendar.getInstance();
                    calSel.add(Calendar.MONTH, 1 - j);
                    sMes = String.valueOf(calSel.get(Calendar.MONTH) + 1);
                }

                // Only the month name is kept, which showMonthDialog later matches to preselect
                // this entry.
                mes = seleccion.substring(0, seleccion.indexOf("-"));
                mesCobroText.setText(mes);
                // Passes the year first and then the month number, in that order, to the task.
                consultarHoras(year, sMes);
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        builder.show();
    }

    /**
     * Runs only when EstadoConexion reports connectivity. It clears the table, shows progress,
     * starts TasaWap with "HORAS_EXTRAS" and the given arguments, and shows the loading panel.
     * Offline, only a toast appears and the table is left unchanged.
     */
    void consultarHoras(String... valor) {
        EstadoConexion estadoConexion = new EstadoConexion(this);
        if (estadoConexion.isInternet()) {
            clearTable();
            setRefresh(true);
            new TasaWap(HorasExtrasActivity.this, "HORAS_EXTRAS").execute(valor);

            setRefresh(true);
            refreshLayout.setVisibility(View.VISIBLE);
            horasLayout.setVisibility(View.GONE);
        } else {
            Toast.makeText(HorasExtrasActivity.this, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets LinearLayout parameters to match the parent's width and the full display height.
     *
     * @param act activity whose display size is used
     * @param v layout whose parameters are changed
     * @return the changed parameters, or null on failure
     */
    private ViewGroup.LayoutParams getFullHeightLayoutParams(Activity act, LinearLayout v) {
        // Changes and returns the view's own params object, so the width and height are applied to
        // that instance. Any exception yields null.
        ViewGroup.LayoutParams params = null;
        try {
            Display display = act.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            params = v.getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = size.y;
        } catch (Exception e) {
            e.printStackTrace();
            params = null;
        }
        return params;
    }

}
