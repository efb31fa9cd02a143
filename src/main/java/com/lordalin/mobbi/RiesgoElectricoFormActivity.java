/*
 * Shows and edits one electrical-risk work order stored in the local SQLite database: a plan
 * image, a comment field, a banner message and one tab per form row, and uploads that order
 * through MobbiWSService. onCreate works out which order to show from the intent extras, a
 * deep-link URI or a JSON sigest message. When the order's appointment number is not yet stored,
 * it creates the order along with its form, task and photo rows, and then fills the views from the
 * database. An upload starts from the menu only after isReadyToSend passes. Its progress comes
 * back as local "MobbiWS" broadcasts, which handleWsMessage turns into progress-dialog updates,
 * fragment refreshes and result snackbars. preventivoId, filePath, tabCount and idSigest are
 * shared state that these paths read and rewrite.
 */
package com.lordalin.mobbi;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lordalin.common.bitmap.BitmapWorkerTask;
import com.lordalin.conexion.MobbiWSService;
import com.lordalin.conexion.utils.HttpUtils;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.model.reporte.Fotos;
import com.lordalin.model.reporte.Sigest;
import com.lordalin.model.reporte.Tareas;
import com.lordalin.model.sigest.SigestSend;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RiesgoElectricoFormActivity extends BaseActivity implements RiesgoElectricoFormFragment.OnFragmentInteractionListener {

    /**
     * Intent extra keys: the local row id of the order (read with getLong, so 0 when the key is
     * absent), a plan image path, and a sigest JSON string that parseSigest handles.
     */
    public static final String ARG_ITEM_ID = "ARG_ITEM_ID";
    public static final String ARG_ITEM_PATH = "ARG_ITEM_PATH";
    public static final String ARG_ITEM_MENSAJE = "ARG_ITEM_MENSAJE";
    public DaoSqliteSt datasource;
    public FloatingActionButton fab;
    /**
     * Weak references let the fragment manager free fragments; collected entries stay in the list
     * but are skipped by getActiveFragments.
     */
    List<WeakReference<Fragment>> attachedFragments = new ArrayList<>();
    private ImageView planoView;
    private String filePath;
    /**
     * Number of the next tab label, starting at 1, so tab index tabCount - 1 is the tab just
     * added. onFragmentInteraction resets it to 1 after clearing the tabs.
     */
    private int tabCount = 1;
    private FragmentTabHost tabHost;
    private EditText commentEditText;
    private TextView mensajeText;
    /**
     * Local _id of the work order row; every database call passes it as a string, and
     * loadOrCreatePreventivo may replace the value taken from the extras.
     */
    private Long preventivoId = null;
    private CollapsingToolbarLayout collapsingToolbar;
    private MenuItem refreshItem;
    private SharedPreferences inicioPrefs;
    private ProgressDialog progressDialog;
    /**
     * Holds -100 until a non-empty, numeric cd_sigest column is read by loadPreventivoData or
     * loadSigestId.
     */
    public int idSigest = -100;

    /**
     * Receives the "MobbiWS" local broadcasts registered in onStart; intents without extras are
     * ignored, and all others are handed to handleWsMessage on the main thread.
     */
    private BroadcastReceiver mobbiWsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                handleWsMessage(bundle);
            }
        }
    };

    /**
     * Treats a string as a usable file name when File.getCanonicalPath resolves it without an
     * IOException. The file does not need to exist. handleWsMessage uses this as the fallback when
     * the extra is not JSON.
     */
    public static boolean isFilenameValid(String file) {
        File f = new File(file);
        try {
            f.getCanonicalPath();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true if this potential work is different to the work associated with
     * an ImageView; in that case any previous task is cancelled.
     * <p>
     * path Path of image to be loaded
     * imageView ImageView to decode into
     *
     * @return false if the same path is already being loaded into the view
     */
    public static boolean cancelPotentialWork(String path, ImageView imageView) {

        boolean result = true;

        // The worker task is found through the drawable currently set on the view, which is the
        // AsyncDrawable installed by loadImageInto.
        BitmapWorkerTask bitmapWorkerTask = BitmapWorkerTask.getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            String pathLoading = bitmapWorkerTask.path;

            if (pathLoading.isEmpty() || !pathLoading.contentEquals(path)) {
                // New work differs or old work has been recycled. Cancel task
                // and continue.
                bitmapWorkerTask.cancel(true);
            } else {
                // path already loading in work task. Cancel nothing and return false
                result = false;
            }
        }

        // New work not the same or no work being done. continue.
        return result;

    }

    /**
     * Order matters here: the extras are read first, then the views and the writable datasource
     * are set up. Next, the URI or sigest message may replace preventivoId and filePath before the
     * stored path is looked up. The progress dialog exists before loadPreventivoData runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inicioPrefs = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        String mensaje = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            preventivoId = extras.getLong(ARG_ITEM_ID);
            filePath = extras.getString(ARG_ITEM_PATH);
            mensaje = extras.getString(ARG_ITEM_MENSAJE);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        datasource = new DaoSqliteSt(this);
        // Opened for writing because the comment watcher and the create path below both insert or
        // update rows.
        datasource.openw();

        planoView = (ImageView) findViewById(com.lordalin.mobbiar.R.id.ivPlano);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(com.lordalin.mobbiar.R.id.collapsing);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

        tabHost.setup(this, getSupportFragmentManager(), com.lordalin.mobbiar.R.id.realtabcontent);

        // Clearing focus on each tab switch keeps the comment field from holding the keyboard
        // while the fragment content changes.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                commentEditText.clearFocus();
            }
        });

        fab = (FloatingActionButton) findViewById(com.lordalin.mobbiar.R.id.fab);
        fab.setVisibility(View.GONE);

        mensajeText = (TextView) findViewById(com.lordalin.mobbiar.R.id.txMensaje);

        commentEditText = (EditText) findViewById(com.lordalin.mobbiar.R.id.etComentario);

        // The watcher is registered before loadPreventivoData calls setText. Loading the saved
        // comment therefore fires afterTextChanged and writes the same text back.
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, even a single character, saves the whole comment into
                // tx_observaciones of the current order row.
                ContentValues cv = new ContentValues();
                cv.put("tx_observaciones", editable.toString());
                datasource.updatePreventivo(cv, String.valueOf(preventivoId));
            }
        });

        // A deep-link URI and a sigest extra can each create or select the order. When both are
        // present, the sigest message is processed last and its result wins.
        Uri data = getIntent().getData();

        if (data != null) {
            parseUri(data);
        }

        if (mensaje != null) {
            parseSigest(mensaje);
        }

        // Only when neither the extras nor the create or lookup path set a plan path is it read
        // from the stored order.
        if (filePath == null) {
            filePath = datasource.getPathPreventivoById(String.valueOf(preventivoId));
        }

        if (filePath != null) {
            loadBitmap();
        }

        progressDialog = new ProgressDialog(this);
        loadPreventivoData();
    }

    /**
     * Unregisters again in case onStop kept the receiver alive for a running upload; any exception
     * is only logged.
     */
    @Override
    public void onDestroy() {
        Log.i("PreventivoFormActivity", "onDestroy");
        // Unregister since the activity is about to be closed.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mobbiWsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Registered on every start; onStop and onDestroy undo this.
        LocalBroadcastManager.getInstance(this).registerReceiver((mobbiWsReceiver),
                new IntentFilter("MobbiWS"));
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.i("PreventivoFormActivity", "onStop");
        // Unregister since the activity is not visible, unless an upload is in progress
        try {
            // While the upload progress dialog is visible, the receiver stays registered so that
            // progress and result messages still arrive when the activity is in the background.
            if (!progressDialog.isShowing()) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mobbiWsReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(com.lordalin.mobbiar.R.menu.preventivo_form, menu);

        long ts = Calendar.getInstance().getTimeInMillis();

        refreshItem = menu.findItem(com.lordalin.mobbiar.R.id.action_subir);
        // The spinner is shown only when the "refresh" flag is set and the last general refresh is
        // under five minutes old. Example: a timestamp 180000 ms old is under 300000, so the
        // spinner shows. A missing timestamp defaults to now, which gives a difference of 0 and
        // counts as recent.
        if (inicioPrefs.getBoolean("refresh", false) && ts - inicioPrefs.getLong("refresh_general_ts", ts) < 5 * 60 * 1000) {
            setRefresh(true);
        } else {
            setRefresh(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            case android.R.id.home:
                // Navigates to the parent activity declared for this one in the same task.
                NavUtils.navigateUpFromSameTask(this);
                break;
            case com.lordalin.mobbiar.R.id.action_subir:
                // The same action string is reused by the snackbar's retry button.
                startUpload("com.lordalin.conexion.action.ACTION_CARGAR_RIESGO");
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Each attached fragment is tracked so that upload messages can refresh the visible form
        // tabs.
        attachedFragments.add(new WeakReference<>(fragment));
    }

    /**
     * Returns only live fragments that are currently visible, which with a tab host is normally
     * the selected form tab.
     */
    public List<Fragment> getActiveFragments() {
        ArrayList<Fragment> ret = new ArrayList<>();
        for (WeakReference<Fragment> ref : attachedFragments) {
            Fragment f = ref.get();
            if (f != null) {
                if (f.isVisible()) {
                    ret.add(f);
                }
            }
        }
        return ret;
    }

    /**
     * The progress dialog opens as soon as validation passes. With an empty action string the
     * dialog still shows, but no service call is made and the spinner is not set.
     */
    private void startUpload(final String action) {

        if (isReadyToSend()) {

            showProgressDialog();

            if (!action.isEmpty()) {
                // The order id travels as a string to the service, which reports back through the
                // "MobbiWS" broadcasts.
                MobbiWSService.startAction(this, action, String.valueOf(preventivoId));
                setRefresh(true);

            }
        }

    }

    /**
     * Validates the rows returned by getRiesgoToSend for this order. The checks compare summed
     * counts against the number of rows, not each row on its own. Example: with 2 rows where one
     * has 2 photos and the other has none, count_fotos is 2 and not below 2, so the photo check
     * passes. An empty list makes all 0 and returns true.
     */
    private boolean isReadyToSend() {
        boolean ready = false;

        List<SigestSend> sigestSendList = datasource.getRiesgoToSend(String.valueOf(preventivoId));

        int all = sigestSendList.size();
        int count_fotos = 0;
        int count_elementos = 0;
        int count_tareas = 0;
        int count_comments = 0;
        int count_elementoLat = 0;

        for (SigestSend sigestSend : sigestSendList) {
            List<String> paths = sigestSend.getFotos();
            // Photo paths and tasks add their list sizes, while element, map-element and comment
            // checks add at most 1 per row.
            if (paths != null) {
                count_fotos += paths.size();
            }

            if (sigestSend.getIpid() != null && !sigestSend.getIpid().isEmpty()) {
                count_elementoLat += 1;
            }

            if (sigestSend.getCdElemento() != null && !sigestSend.getCdElemento().isEmpty()) {
                count_elementos += 1;
            }

            if (sigestSend.getTareas() != null) {
                count_tareas += sigestSend.getTareas().size();
            }

            if (sigestSend.getComentarios() != null && !sigestSend.getComentarios().isEmpty()) {
                count_comments += 1;
            }
        }

        // Checks run in this fixed order, and only the first unmet one is reported: photo,
        // element, task, then map element. The comment count is not part of any check.
        if (count_fotos < all) {
            showMessage("Debe sacar un foto antes de enviar el trabajo");
        } else if (count_elementos < all) {
            showMessage("Debe elegir un elemento antes de enviar el trabajo");
        } else if (count_tareas < all) {
            showMessage("Debe elegir al menos una tarea antes de enviar el trabajo");
        } else if (count_elementoLat < all) {
            showMessage("Debe seleccionar un elemento del mapa antes de enviar el trabajo");
        } else {
            ready = true;
        }

        return ready;
    }

    void showMessage(final String message) {
        Snackbar snackbar = Snackbar.make(collapsingToolbar, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the upload item. When enabled, it swaps
     * the item for an indeterminate progress layout, and when disabled, it restores the normal
     * icon.
     */
    public void setRefresh(boolean enable) {
        if (refreshItem != null) {
            if (enable) {

                refreshItem.setActionView(com.lordalin.mobbiar.R.layout.actionbar_indeterminate_progress);
                refreshItem.getActionView().setLongClickable(true);
            } else {
                refreshItem.setActionView(null);
            }
        }
    }

    /**
     * Reads the broadcast fields, using -1 for missing numbers. The element name comes from the
     * extra: its cd_elemento value when the extra is JSON, otherwise the file name when the extra
     * is a resolvable path, otherwise an empty string. The message then selects one of five
     * branches: pre-send, mid-send, post-send, photo ok, or any other message treated as a final
     * result.
     */
    private void handleWsMessage(Bundle bundle) {
        String message = bundle.getString("MobbiWS_message");
        String extra = bundle.getString("MobbiWS_extra");
        int status = bundle.getInt("MobbiWS_status", -1);
        int max = bundle.getInt("MobbiWS_max", -1);
        int progress = bundle.getInt("MobbiWS_progress", -1);
        int progresoSecundario = bundle.getInt("MobbiWS_progress_secundario", -1);
        String nombre = "";

        if (extra != null && !extra.isEmpty()) {
            try {
                Log.i("PreventivoFormActivity", "Extra: " + extra);
                JSONObject jsonObject = new JSONObject(extra);
                nombre = jsonObject.optString("cd_elemento", "");

            } catch (JSONException e) {
                if (isFilenameValid(extra)) {
                    File file = new File(extra);
                    nombre = file.getName();
                }
            }
        }

        Log.i("PreventivoFormActivity", "Mensaje: " + message + " - status: " + status);

        // The spinner is turned on for every message, and the post-send, photo-ok and final-result
        // branches switch it off again.
        setRefresh(true);

        // Overall percent: whole steps of max, plus a quarter-step share for the secondary
        // counter. With max 5, progress 2 and progresoSecundario 2: 2/5*100 = 40, plus 200/20 = 10, giving
        // 50.
        int count = (int) (((float) progress / max) * 100) + (progresoSecundario * 100 / (max * 4));

        // Pre-send reopens the dialog if the user hid it, shows the element being prepared, and
        // resets the photo bar to 0.
        if (message.contentEquals("MobbiWS_pre_envio")) {
            if (progressDialog != null) {

                if (!progressDialog.isShowing()) {
                    showProgressDialog();
                }

                progressDialog.setMessage("Preparando elemento " + nombre);
                progressDialog.setProgress(count);
                progressDialog.setSecondaryProgress(0);

            } else {
                Log.i("PreventivoFormActivity", "progressDialog NULL --> " + message);
            }
        } else if (message.contentEquals("MobbiWS_medio_envio")) {

            if (progressDialog != null) {

                if (!progressDialog.isShowing()) {
                    showProgressDialog();
                }
                progressDialog.setProgress(count);
                // The secondary counter is read as a count out of 4. Example: progresoSecundario 3
                // gives 3 / 4 * 100 = 75, shown as "75%" and as the secondary bar.
                int percent_fotos = (int)(progresoSecundario/4f*100);
                progressDialog.setSecondaryProgress(percent_fotos);
                progressDialog.setMessage(String.format(Locale.getDefault(), "Enviando elemento %s %d%%", nombre, percent_fotos));
                // Refreshing during the send lets the visible form show per-item state while the
                // upload runs.
                refreshFragments();
            } else {
                Log.i("PreventivoFormActivity", "progressDialog NULL --> " + message);
            }
        } else if (message.contentEquals("MobbiWS_post_envio")) {
            // Send message has finished
            if (progressDialog != null) {
                progressDialog.dismiss();
            } else {
                Log.i("PreventivoFormActivity", "progressDialog NULL --> " + message);
            }
            // After a send the server id may have been stored on the order row, so it is reloaded
            // before the fragments redraw.
            loadSigestId();

            refreshFragments();

            setRefresh(false);
        } else if (message.contentEquals("MobbiWS_foto_ok")) {
            setRefresh(false);
            Log.i("PreventivoFormActivity", "FOTO_OK " + status);
        } else {
            setRefresh(false);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Only a non-empty message with HTTP status 200 counts as success. Any other status,
            // including the -1 default, goes to the error snackbar.
            if (!message.isEmpty() && status == 200) {
                showSuccess(message, nombre);
                Log.i("PreventivoFormActivity", message);
            } else {
                showHttpError(status);
            }
        }

    }

    /**
     * Re-reads cd_sigest of the current order. An empty value leaves idSigest unchanged, and a
     * non-numeric value is only logged.
     */
    private void loadSigestId() {
        Cursor cursor = datasource.getPreventivoById(String.valueOf(preventivoId));

        if (cursor.moveToFirst()) {
            String strId = cursor.getString(cursor.getColumnIndex("cd_sigest"));
            if (!strId.isEmpty()) {
                try {
                    idSigest = Integer.parseInt(strId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
    }

    private void refreshFragments() {
        // Each visible fragment is cast to RiesgoElectricoFormFragment and redrawn for its own
        // form id; the false flag is passed through unchanged.
        for (Fragment fragment : getActiveFragments()) {
            ((RiesgoElectricoFormFragment) fragment).updateView(((RiesgoElectricoFormFragment) fragment).id_form, false);
        }
    }

    /**
     * Configures and shows the shared dialog. Max 100 makes the counts from handleWsMessage
     * percentages. It cannot be cancelled by back or outside taps, but "Ocultar" dismisses it. A
     * later pre-send or mid-send message shows it again.
     */
    private void showProgressDialog() {

        progressDialog.setTitle("Subiendo riesgo eléctrico");

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Ocultar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setSecondaryProgress(0);
        progressDialog.setMessage("Preparando datos...");
        progressDialog.show();
    }

    private void showSuccess(final String message, final String elemento) {
        String mensaje = "Se subió con éxito el elemento " + elemento;

        // The success text names the element only; the server message itself goes to the log.
        showSnackbar(mensaje, false, Color.GREEN);
    }

    private void showHttpError(final int status) {
        // HTTP 401 and 403 lead to a login prompt. Other statuses show a description from
        // HttpUtils with a retry action.
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
            showCredentialsError(status);
        } else {
            String mensaje = "Ocurrió un error: " + HttpUtils.getHttpStatusDescription(status);

            showSnackbar(mensaje, true, Color.RED);
        }
    }

    private void showCredentialsError(final int status) {
        String mensaje;
        mensaje = String.format(Locale.getDefault(), "Ocurrió un error con sus credenciales: cod_%d", status);

        // The snackbar is made indefinite so it stays until the user acts. FLAG_ACTIVITY_NEW_TASK
        // is needed because the login screen is started from the application context rather than
        // from this activity, and CLEAR_TOP drops activities above an existing login instance.
        final Snackbar snackbar = Snackbar.make(collapsingToolbar, mensaje, Snackbar.LENGTH_LONG);

        snackbar.setAction("Ir a Login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.putExtra("error401", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        }).setActionTextColor(Color.RED);
        snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
    }

    /**
     * Parses the extra as a Sigest with Gson. When it parses, the order is found or created from
     * the sigest's own appointment number and work type. Malformed JSON is logged and nothing is
     * created.
     */
    private Sigest parseSigest(String sigestString) {
        Gson gson = new Gson();
        Sigest sigest = null;

        try {
            Log.i("PreventivoFormActivity", "Objeto sigest: " + sigestString);

            sigest = gson.fromJson(sigestString, Sigest.class);

            loadOrCreatePreventivo(sigest);

        } catch (JsonSyntaxException e) {
            Log.e("PreventivoFormActivity", e.getMessage());
            e.printStackTrace();
        }
        return sigest;
    }

    /**
     * Handles a deep link: the first value of xa_work_type, appt_number, resource_id and extra1 is
     * taken. extra1 holds Base64 text that decodes to UTF-8 sigest JSON.
     */
    private Sigest parseUri(Uri uri) {

        Sigest sigest = null;

        Log.i("PreventivoFormActivity", uri.getScheme() + " - " + uri.getHost() + " : " + uri.getQuery());

        List<String> tipo_trabajoArray = uri.getQueryParameters("xa_work_type");
        List<String> preventivo_idArray = uri.getQueryParameters("appt_number");
        List<String> usuarioArray = uri.getQueryParameters("resource_id");
        List<String> extraSigestArray = uri.getQueryParameters("extra1");

        String tipo_trabajo = null;
        String preventivo_id = null;
        String usuario = null;

        if (!tipo_trabajoArray.isEmpty()) {
            tipo_trabajo = tipo_trabajoArray.get(0);
        }

        if (!preventivo_idArray.isEmpty()) {
            preventivo_id = preventivo_idArray.get(0);
        }

        if (!usuarioArray.isEmpty()) {
            usuario = usuarioArray.get(0);
        }

        if (!extraSigestArray.isEmpty()) {
            String string = extraSigestArray.get(0);
            // Flag 0 is Base64.DEFAULT, which accepts standard padded Base64 and ignores line
            // breaks.
            byte[] decodedBytes = Base64.decode(string, 0);
            String sigestString = new String(decodedBytes, StandardCharsets.UTF_8);

            Log.i("PreventivoFormActivity", sigestString);

            Gson gson = new Gson();
            try {
                sigest = gson.fromJson(sigestString, Sigest.class);
                Log.i("PreventivoFormActivity", "Objeto sigest: " + sigest);
            } catch (JsonSyntaxException e) {
                Log.e("PreventivoFormActivity", e.getMessage());
                e.printStackTrace();
            }
        }

        // All three parameters must be present, although resource_id is only logged. The explicit
        // id and type here take priority over those inside the sigest, which may be null.
        if (preventivo_id != null && usuario != null && tipo_trabajo != null) {
            loadOrCreatePreventivo(sigest, preventivo_id, tipo_trabajo);
        }

        Log.i("PreventivoFormActivity", "preventivo_id: " + preventivo_id + "\n"
                + "usuario: " + usuario + "\n"
                + "tipo_trabajo: " + tipo_trabajo + "\n"
                + "Sigest: " + " " + sigest);

        return sigest;
    }

    /**
     * The optional arguments are read as appointment number then work type, and they override the
     * sigest's values. An empty id or type closes the activity. An existing order only has its
     * message refreshed and its id and path taken. A missing order is created, and when a sigest
     * is present its element, tasks and photos are stored as the first form.
     */
    private void loadOrCreatePreventivo(Sigest sigest, String... preventivo_id_or) {
        String preventivo_id;
        String tipo_trabajo;

        if (preventivo_id_or.length > 0) {
            preventivo_id = preventivo_id_or[0];
            tipo_trabajo = preventivo_id_or[1];
        } else if (sigest != null) {
            preventivo_id = sigest.getAppt_number();
            tipo_trabajo = sigest.getTipo_trabajo();
        } else {
            preventivo_id = "";
            tipo_trabajo = "";
        }

        if (!preventivo_id.isEmpty() && !tipo_trabajo.isEmpty()) {

            Cursor cursor = datasource.getPreventivoByCdPreventivo(preventivo_id);

            if (cursor.moveToFirst()) {
                // preventivo encontrado
                final int columnIndex = cursor.getColumnIndex("_id");
                // Switching preventivoId here makes the rest of onCreate and loadPreventivoData
                // work on the stored order instead of the extra id.
                preventivoId = cursor.getLong(columnIndex);
                filePath = cursor.getString(cursor.getColumnIndex("tx_path_completo"));

                if (sigest != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("tx_mensaje", sigest.getMensaje()); // mensaje
                    datasource.updatePreventivo(cv, String.valueOf(preventivoId));
                }

                Log.i("PreventivoFormActivity", "Existe appt_number: " + preventivoId);

            } else {
                // Preventivo no existe se crea uno nuevo

                String mensaje = getSigestMessage(sigest, tipo_trabajo);

                // The lock flag comes only from a sigest; without one, element adding stays
                // unlocked.
                boolean lockAgrega = sigest != null && sigest.isAgrega_elementos_lock();

                Log.i("PreventivoFormActivity", "lock_agrega: " + lockAgrega);

                // The normalized type, for example "Poste mal" for PROV_SUS orders, is passed
                // alongside the raw type string.
                PreventivoActivity.ReporteForm form = PreventivoActivity.crearPreventivo(normalizeTipoTrabajo(tipo_trabajo), tipo_trabajo, datasource, preventivo_id, mensaje, lockAgrega);

                preventivoId = form.getIdForm();
                filePath = form.getPath();

                if (sigest != null) {

                    ContentValues cv = new ContentValues();
                    cv.put("fk_id", form.getIdForm());
                    cv.put("tx_tipo_elemento", sigest.getElemento_red().getRb_fsc());
                    cv.put("tx_label_elemento", sigest.getElemento_red().getLabel());
                    cv.put("cd_ipid", sigest.getElemento_red().getIpid());
                    cv.put("fl_agregar_tarea", sigest.isTareas_lock()); // lock_tareas


                    cv.put("nu_latitud_elemento", sigest.getElemento_red().getLatitud());
                    cv.put("nu_longitud_elemento", sigest.getElemento_red().getLongitud());

                    cv.put("fl_cambiar_elemento", sigest.getElemento_red().isLock()); // lock


                    // This row is marked as the first form, the same flag that insertFirstForm
                    // sets for a fresh order.
                    cv.put("fl_primero", true);

                    // The new form row id is the parent key for the task and photo rows inserted
                    // below.
                    long idLastInsertRowMainForm = datasource.insertPreventivoForm(cv);

                    for (Tareas tarea : sigest.getTareas()) {
                        Log.i("PreventivoFormActivity", tarea.toString());
                        // Guardar tareas en base sqlite
                        cv.clear();
                        cv.put("cd_arbol", tarea.getCod_tarea());
                        cv.put("nu_tarea", tarea.getCant_tarea());
                        cv.put("fk_id", idLastInsertRowMainForm);
                        datasource.insertPreventivoFormTareas(cv);
                    }


                    String directoryPhotos = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Mobbi/Imagenes/";

                    // Photo positions start at 4 and advance only for stored photos. Example:
                    // three photos where the second has no path give positions 4 and 5.
                    int pos = 4;

                    for (Fotos foto : sigest.getFotos()) {
                        Log.i("PreventivoFormActivity", foto.toString());
                        cv.clear();
                        // A photo is stored only when its relative path resolves inside the
                        // Mobbi/Imagenes folder; it is then recorded as locked and already sent,
                        // with the current time.
                        if (foto.getPath() != null && isInsideDirectory(directoryPhotos, directoryPhotos + foto.getPath())) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());

                            cv.put("fk_id", idLastInsertRowMainForm);
                            cv.put("tx_path_completo", directoryPhotos + foto.getPath());
                            cv.put("tx_label", foto.getLabel());
                            cv.put("fl_lock", true);
                            cv.put("nu_posicion", pos);
                            cv.put("ts_envio", sdf.format(new Date()));
                            cv.put("tx_estado", "ENVIADO");
                            datasource.insertPreventivoFormFotos(cv);

                            pos++;
                        }
                    }
                }
            }
            cursor.close();

        } else {
            finish();
        }
    }

    /**
     * Both paths are made canonical, so ".." and symbolic links are resolved first. Requiring the
     * base plus a separator also rejects the folder itself and sibling names. Example: with base
     * /x/Imagenes, "../a.jpg" resolves to /x/a.jpg, and /x/Imagenes2/a.jpg does not match either.
     */
    private static boolean isInsideDirectory(String directory, String path) {
        try {
            String base = new File(directory).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The sigest message takes priority. Without a sigest, only PROV_SUS work types get a fixed
     * prompt; all others get null.
     */
    private String getSigestMessage(Sigest sigest, final String tipo) {
        String mensaje;
        if (sigest != null) {
            mensaje = sigest.getMensaje();
        } else if (tipo.contains("PROV_SUS")) {
            mensaje = "Agregue los elementos que le impiden finalizar la actuación";
        } else {
            mensaje = null;
        }
        return mensaje;
    }

    private String normalizeTipoTrabajo(final String tipo) {
        // Any type containing PROV_SUS maps to "Poste mal", and all other types pass through
        // unchanged.
        return tipo.contains("PROV_SUS") ? "Poste mal":tipo;
    }

    /**
     * Creates an empty form row under the current order and opens it as a new tab.
     */
    private void insertFirstForm(boolean fl_primero) {
        ContentValues cv = new ContentValues();
        cv.put("fk_id", preventivoId);
        cv.put("fl_primero", fl_primero);
        long id = datasource.insertPreventivoForm(cv);

        Log.i("PreventivoFormActivity", "insertPreventivoForm: " + id);

        addFormTab(id);
    }

    /**
     * A bundled placeholder image is decoded so the view shows something while the stored plan
     * loads in the background.
     */
    public void loadBitmap() {
        final ImageView imageView = planoView;
        int dummyRes = com.lordalin.mobbiar.R.drawable.mapa_reporte2;
        Bitmap dummyBitmap = BitmapFactory.decodeResource(this.getResources(), dummyRes);
        loadImageInto(filePath, imageView, dummyBitmap);
    }

    /**
     * Starts a new load only when the view is not already loading the same path. The AsyncDrawable
     * links the view to its task so that cancelPotentialWork can find and cancel it later.
     */
    private void loadImageInto(final String path, final ImageView imageView, final Bitmap dummyBitmap) {
        if (cancelPotentialWork(path, imageView)) {
            final int densityDpi = getResources().getDisplayMetrics().densityDpi;
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView, this, densityDpi, densityDpi, 300, datasource, "560x200");

            final BitmapWorkerTask.AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable(getResources(), dummyBitmap, task);
            imageView.setImageDrawable(asyncDrawable);

            // THREAD_POOL_EXECUTOR lets this load run in parallel with other AsyncTasks instead of
            // waiting in the default serial queue.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path, "0", "0", String.valueOf(preventivoId));
        }
    }

    private void addFormTab(final long id) {
        final Bundle bundle = new Bundle();
        bundle.putLong("ID", id);

        // Tabs are labelled ER1, ER2 and so on in insertion order, and each fragment receives its
        // form row id under "ID".
        String indicator = "ER" + String.valueOf(tabCount);

        FragmentTabHost.TabSpec tabSpec = tabHost.newTabSpec(indicator).setIndicator(indicator);
        tabHost.addTab(tabSpec, RiesgoElectricoFormFragment.class, bundle);

        // Each new tab is selected as it is added, so after loading, the last form is the current
        // tab.
        tabHost.setCurrentTab(tabCount - 1);

        // Long clicks are consumed and only logged.
        tabHost.getTabWidget().getChildAt(tabCount - 1).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.i("PreventivoFormActivity", "OnLongClick");
                return true;
            }
        });

        tabCount++;
    }

    /**
     * Fills the header from the order row: server id, saved comment, banner message and work-type
     * title. It then adds a tab for each form row, or creates the first form when none exists.
     * onFragmentInteraction calls it again after clearing the tabs.
     */
    private void loadPreventivoData() {
        // obtener los datos del preventivo desde la bd
        Cursor cursor = datasource.getPreventivoById(String.valueOf(preventivoId));
        // If the order row is missing, the header views keep their current contents and only the
        // form tabs are built.
        if (cursor.moveToFirst()) {

            String strId = cursor.getString(cursor.getColumnIndex("cd_sigest"));
            if (!strId.isEmpty()) {
                try {
                    idSigest = Integer.parseInt(strId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            String comentario;

            final int columnIndex = cursor.getColumnIndex("tx_observaciones");
            final int columnIndex1 = cursor.getColumnIndex("tx_mensaje");
            if (!cursor.isNull(columnIndex)) {
                comentario = cursor.getString(columnIndex);
                commentEditText.setText(comentario);
            }

            final String sigestMessage;

            if (!cursor.isNull(columnIndex1)) {
                sigestMessage = cursor.getString(columnIndex1);
            } else {
                sigestMessage = null;
            }

            // The banner's parent container is shown only for a non-empty message, so the whole
            // block collapses when there is none.
            if (sigestMessage != null && !sigestMessage.isEmpty()) {
                ((View) mensajeText.getParent()).setVisibility(View.VISIBLE);
                mensajeText.setText(sigestMessage);
            } else {
                ((View) mensajeText.getParent()).setVisibility(View.GONE);
            }

            final String tipoTrabajo = cursor.getString(cursor.getColumnIndex("tx_tipo_trabajo"));
            collapsingToolbar.setTitle(tipoTrabajo);
        }
        cursor.close();

        // obtener formularios asociados al preventivo

        Cursor cursorForm = datasource.getPreventivosFormByFkId(String.valueOf(preventivoId));


        // Tabs follow the cursor's row order, which sets their ER numbering.
        if (cursorForm.moveToFirst()) {

            // al menos existe un form
            do {
                addFormTab(cursorForm.getLong(cursorForm.getColumnIndex("_id")));
            } while (cursorForm.moveToNext());
        } else {
            // ningun formulario asociado: se crea uno, se guarda en bd y se agrega como pestaña
            insertFirstForm(true);
        }

        cursorForm.close();
    }

    public View getCoordinator() {
        return findViewById(com.lordalin.mobbiar.R.id.coordinator);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing focus and hiding the keyboard keeps the soft keyboard from opening over the
        // form on return.
        commentEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEditText.getApplicationWindowToken(), 0);

        // The spinner reflects whether MobbiWSService is still running. Before the menu exists,
        // setRefresh does nothing.
        if (isServiceRunning(MobbiWSService.class)) {
            setRefresh(true);
        } else {
            setRefresh(false);
        }
    }

    @Override
    protected int getLayoutResource() {
        return com.lordalin.mobbiar.R.layout.activity_reportes_form_tab;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("PreventivoFormActivity", "requestCode: " + requestCode + " - resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFragmentInteraction(int mode, long id) {

        switch (mode) {
            // Mode 1 deletes a form and its map data, then rebuilds every tab from the database
            // with numbering restarted at ER1. If no form is left, loadPreventivoData creates a
            // new first one. The plan image is reloaded too. Any other mode is ignored.
            case 1:
                // remove the form and rebuild the tabs
                datasource.deletePreventivoFormById(id);
                datasource.deleteMapaPreventivo(preventivoId, true);
                tabHost.clearAllTabs();
                tabCount = 1;
                loadPreventivoData();
                loadBitmap();
                break;
            default:
                break;
        }
    }

    /**
     * With an action, the snackbar offers a retry of the same upload and stays until dismissed.
     * The color applies only to the action text.
     */
    void showSnackbar(final String message, final boolean withAction, final int color) {
        Snackbar snackbar = Snackbar.make(collapsingToolbar, message, Snackbar.LENGTH_LONG);
        if (withAction) {
            snackbar.setAction("Reintentar", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startUpload("com.lordalin.conexion.action.ACTION_CARGAR_RIESGO");
                }
            }).setActionTextColor(color);
            snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
        }
        snackbar.show();
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares class names against every running service; Integer.MAX_VALUE places no limit on
        // how many are listed.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
