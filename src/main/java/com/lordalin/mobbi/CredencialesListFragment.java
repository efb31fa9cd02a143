/*
 * Shows the stored credentials in a cursor-backed list, opens one or a new entry through the
 * host's callbacks, deletes several checked rows at once, and backs up or restores the whole
 * credential database. The DAO, adapter, preferences and the two sync menu items are kept in
 * static fields so the static methods (actualizarLista, setRefresh, showInfo) can work from just a
 * Context; they depend on onCreate and onCreateOptionsMenu having filled those fields. Every
 * refresh first rewrites the network credential row from preferences before re-querying. A restore
 * takes two steps: a CRED_INFO task runs first, then showInfo turns a JSON reply into a
 * confirmation dialog whose accept runs CRED_DOWNLOAD. The database is opened in onCreate and
 * onResume and closed in onStop and before a download.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalin.common.EncriptaArchivos;
import com.lordalin.common.MD5;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteCredenciales;
import com.lordalin.mobbiar.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list fragment representing a list of Credenciales. When one is selected this
 * fragment reports the selected item to its activity. This allows the activity
 * to update the detail fragment accordingly.
 */
public class CredencialesListFragment extends ListFragment {

    /**
     * Boolean key in the "Inicio" preferences meaning there are local changes not yet uploaded.
     * Within this class it is only ever set to true, after a delete. When true, the upload icon is
     * lit and the upload menu item opens the confirmation dialog; when false, that item only shows
     * a "no changes" toast.
     */
    public static final String STATE_FLAG_UPLOAD = "fl_upload_credenciales";

    /**
     * Static so the static helpers can read them without an instance. They are loaded in onCreate
     * from the "Inicio" and "Login" preference files and reloaded in several lifecycle methods.
     */
    private static SharedPreferences inicioPreferences, loginPreferences;
    /**
     * Shared DAO. onStop and runSyncTask close it. actualizarLista and onResume check isDbOpen and
     * create and open a fresh instance when it is closed.
     */
    private static DaoSqliteCredenciales credencialesDao;
    /**
     * Set once per onCreate by setupAdapter. actualizarLista swaps its cursor, so it must exist
     * before any refresh.
     */
    private static SimpleCursorAdapter adapter;
    /**
     * Filled in onCreateOptionsMenu and null until the menu exists, which is why setRefresh and
     * actualizarLista check for null before using them.
     */
    private static MenuItem uploadMenuItem;
    private static MenuItem downloadMenuItem;
    /**
     * Uses the same pattern that buildCredentialValues writes into ts_desde, so the view binder
     * can parse that column back into a Date.
     */
    private SimpleDateFormat dateFormat;
    private ListView listView;
    /**
     * Position of the activated row, kept across configuration changes through
     * onSaveInstanceState.
     */
    private int activatedPosition = ListView.INVALID_POSITION;
    /**
     * Row ids of the rows checked in multi-choice mode, stored as strings and handed to
     * deleteByItems.
     */
    private List<String> selectedItems;
    /**
     * Points to the dummy implementation whenever no activity is attached, so the calls in
     * onListItemClick and onOptionsItemSelected never need a null check.
     */
    private Callbacks callbacks = sDummyCallbacks;
    /**
     * Fragment arguments, copied unchanged into the saved state by onSaveInstanceState.
     */
    Bundle arguments;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(Bundle args);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(Bundle args) {
            Log.i("CredListFragment", "onItemSelected");
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CredencialesListFragment() {
    }

    /**
     * Reloads the list from the database and can be called with any Context once onCreate has run.
     * It reopens the DAO if it was closed, for example by a download. Next it rewrites the network
     * credential row, then gives the adapter a new cursor. changeCursor closes the previous
     * cursor. Last, it resyncs the upload icon with STATE_FLAG_UPLOAD.
     */
    public static void actualizarLista(Context context) {

        if (!credencialesDao.isDbOpen()) {
            credencialesDao = new DaoSqliteCredenciales(context);
            credencialesDao.openw();
        }

        buildCredentialValues(context);

        //-- actualizo el cursor en el adapter
        Cursor liCursor = credencialesDao.getCredenciales();
        if (liCursor != null) {
            adapter.changeCursor(liCursor);
            adapter.notifyDataSetChanged();
        }

        if (uploadMenuItem != null) {
            if (inicioPreferences.getBoolean(STATE_FLAG_UPLOAD, false)) {
                uploadMenuItem.setIcon(R.drawable.ic_cloud_up);
            }else{
                uploadMenuItem.setIcon(R.drawable.ic_cloud_up_off);
            }
        }

    }

    /**
     * Builds the network credential row from preferences. The user and password come from "Login",
     * falling back to "NN". The validity window comes from tx_ultimo_cambio (dd/MM/yyyy) plus
     * tx_dias_restantes days. For example, with a change date and dias = 90, ts_desde is that date
     * at 00:00:00 and ts_hasta is 90 days later, both written as yyyyMMdd HH:mm:ss. If the date
     * preference is missing, parsing "" throws ParseException and the row is saved without either
     * timestamp.
     */
    private static void buildCredentialValues(Context context) {
        //-- construyo los valores actualizados del primer acceso
        SimpleDateFormat mainFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat slaveFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
        int dias = inicioPreferences.getInt("tx_dias_restantes", 0);
        ContentValues tasa = new ContentValues();
        tasa.put("tx_titulo", context.getString(R.string.cred_red_telefonica));
        tasa.put("tx_usuario", loginPreferences.getString("usuario", "NN"));
        tasa.put("tx_contrasena", loginPreferences.getString("contrasena", "NN"));
        tasa.put("im_icon", "ic_tasa");
        tasa.put("cd_tipo", 10);
        try {
            Date fecha_cambio = mainFormat.parse(inicioPreferences.getString("tx_ultimo_cambio", ""));
            Calendar c = Calendar.getInstance();
            c.setTime(fecha_cambio);
            c.add(Calendar.DAY_OF_MONTH, dias);

            tasa.put("ts_desde", slaveFormat.format(fecha_cambio));
            tasa.put("ts_hasta", slaveFormat.format(c.getTime()));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The row goes to guardarPorTitulo together with the same localized title used in
        // tx_titulo.
        credencialesDao.guardarPorTitulo(tasa, context.getString(R.string.cred_red_telefonica));
    }

    private static void downloadBackup(Context context) {
        runSyncTask("CRED_DOWNLOAD", context);
    }

    /**
     * Starts a TasaWap task of the given type, but only when EstadoConexion reports internet
     * access; otherwise it only shows a toast. For CRED_DOWNLOAD the database is closed before the
     * task runs. The next actualizarLista or onResume reopens it.
     */
    private static void runSyncTask(String type, Context context) {
        //--si no hay internet no tiene sentido lanzar la tarea
        EstadoConexion lstConexion = new EstadoConexion(context);
        boolean conexion = lstConexion.isInternet();
        if (conexion) {
            final TasaWap lWap = new TasaWap(context, type);

            //-- cierro la DB antes de ejecutar el task de descarga
            if (type.contentEquals("CRED_DOWNLOAD"))
                credencialesDao.close();

            // Turns on the progress spinner on the matching menu item. In this class only the
            // enabling call is made.
            setRefresh(true, type);
            lWap.execute();

        } else {
            final Toast toast = Toast.makeText(context, "Sin conexión a internet", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Only "CRED_UPLOAD" drives the upload item. Every other type, including CRED_INFO and
     * CRED_DOWNLOAD, drives the download item. Passing false removes the action view, which
     * restores the normal icon.
     */
    public static void setRefresh(boolean enabled, String type) {
        //-- muestra/oculta el progreso en el ItemMenu correspondiente
        if(type.contentEquals("CRED_UPLOAD")) {
            if ( uploadMenuItem != null ) {
                if (enabled)
                    uploadMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
                else
                    uploadMenuItem.setActionView(null);
            }
        } else{
            if ( downloadMenuItem != null ) {
                if (enabled)
                    downloadMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
                else
                    downloadMenuItem.setActionView(null);
            }
        }
    }

    /**
     * Expects a JSON object whose "items" value parses as an array. It uses only the first item.
     * ts_subida is read as yyyy-MM-dd HH:mm:ss and reformatted to dd/MM/yyyy for the dialog. A
     * missing ts_subida gives "", which fails to parse, so the error toast is shown. A missing
     * "items" key also leads to the error toast, while an empty array shows the no-backup toast.
     */
    public static void showInfo(String rs, Context context) {
        try {
            //-- armo el objeto con los datos obtenidos en el acceso, si los hubiera
            final JSONObject ldoObjetoEntero = new JSONObject(rs);
            JSONArray loJsonItems = new JSONArray(ldoObjetoEntero.getString("items"));

            if (loJsonItems.length() > 0) {
                JSONObject loItem = loJsonItems.getJSONObject(0);
                String fecha_backup = loItem.optString("ts_subida");
                String md5_backup   = loItem.optString("tx_md5", "abracadabra");

                SimpleDateFormat slaveFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                SimpleDateFormat mainFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                //-- parseo la fecha en el formato deseado
                fecha_backup = mainFormat.format(slaveFormat.parse(fecha_backup));

                //-- guardo el hash del backup en preferences
                inicioPreferences.edit().putString("credenciales_md5", md5_backup).apply();

                showDownloadDialog(context, fecha_backup);
            } else {
                Toast toast = Toast.makeText(context, context.getText(R.string.no_backup), Toast.LENGTH_SHORT);
                toast.show();
            }

        } catch (JSONException | ParseException ex1) {
            ex1.printStackTrace();
            Toast.makeText(context, "No se pudo obtener la información del backup", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The confirmation dialog warns that the current credentials will be replaced. Only the
     * positive button starts the CRED_DOWNLOAD task.
     */
    private static void showDownloadDialog(final Context context, final String fecha) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage( "El último backup subido es del " + fecha + ". ¿Desea descargarlo? " +
                            "(Perderá las credenciales actuales, a excepción de la red de TASA)")
                .setTitle("Bajar backup")
                .setCancelable(true)
                .setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                )
                .setPositiveButton("Bajar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                downloadBackup(context);
                            }
                        }
                );

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fails fast with IllegalStateException unless the host implements Callbacks. After that,
     * every selection goes to the host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i("CredListFragment", "onAttach");

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        callbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("CredListFragment", "onDetach");
        // Reset the active callbacks interface to the dummy implementation.
        callbacks = sDummyCallbacks;
    }

    /**
     * Order matters here: setupAdapter reads the tx_tema preference and queries the DAO, so both
     * preference files and the open DAO must be ready before it runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("CredListFragment", "onCreate");
        //--obtengo los argumentos que me pasaron
        arguments = getArguments();

        if (arguments != null) {
        }

        inicioPreferences= getActivity().getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        loginPreferences= getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);

        //--instancia de acceso a datos DB
        credencialesDao = new DaoSqliteCredenciales(getActivity());
        credencialesDao.openw();

        dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());

        //--armo el adapter de la lista
        setupAdapter();
    }

    /**
     * Restores the activated row, then enables modal multi-choice. The later setChoiceMode call
     * replaces the single-choice mode set by setActivateOnItemClick.
     */
    @Override
    public void onViewCreated(View vista, Bundle savedInstanceState) {
        super.onViewCreated(vista, savedInstanceState);
        Log.i("CredListFragment", "onViewCreated");

        if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
            // Restore the previously serialized activated item position.
            setActivatedPosition(savedInstanceState.getInt("activated_position"));
        }

        selectedItems = new ArrayList<>();

        listView = getListView();
        setActivateOnItemClick(true);
        setHasOptionsMenu(true);

        //-- pongo visualmente activo el item que tenia el foco al cambiar la UI
        if (activatedPosition > 0){
            setActivatedPosition(activatedPosition);
            Log.i("CredListFragment", "Posicionando en :" + activatedPosition);
        }

        //-- activo el modo de selección múltiple
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        //-- asigno el listener del modo multiple en el listView
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            // Keeps selectedItems in step with the checked rows. Unchecking removes the first
            // matching id string.
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                if (checked) selectedItems.add(String.valueOf(id));
                else selectedItems.remove(String.valueOf(id));
            }

            // Clears any ids left from an earlier selection and inflates the delete menu for this
            // action mode.
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                selectedItems.clear();
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.context_credenciales, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean retorno;
                switch (item.getItemId()) {
                    // The dialog is shown before finish(). onDestroyActionMode leaves
                    // selectedItems as they are, so the dialog still sees the checked ids after
                    // the mode closes.
                    case R.id.action_delete:
                        showDeleteDialog();
                        mode.finish();
                        retorno = true;
                        break;
                    default:
                        retorno = false;
                        break;
                }
                return retorno;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    /**
     * Asks for confirmation and adds a plural suffix to the count. With 1 row the message ends "1
     * elemento seleccionado?"; with 3 rows it ends "3 elementos seleccionados?". On yes, the rows
     * are deleted, the list refreshed, the selection cleared, and STATE_FLAG_UPLOAD set with its
     * icon lit. On no, the selection is only cleared.
     */
    private void showDeleteDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_dialogo_borrar_elementos)
                .setMessage("¿Esta seguro de querer borrar " +
                        selectedItems.size() + " elemento" + (selectedItems.size() > 1 ? "s" : "") +
                        " seleccionado" + (selectedItems.size() > 1 ? "s?" : "?"))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        credencialesDao.deleteByItems(selectedItems);
                        actualizarLista(getActivity());
                        selectedItems.clear();
                        inicioPreferences.edit().putBoolean(STATE_FLAG_UPLOAD, true).apply();
                        uploadMenuItem.setIcon(R.drawable.ic_cloud_up);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        selectedItems.clear();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Stores the two sync menu items in the static fields used by setRefresh and actualizarLista.
     * The lit upload icon is set only when the flag is true; otherwise the icon from the menu
     * resource stays.
     */
    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        Log.i("CredListFragment", "onCreateOptionsMenu");
        inflater.inflate(R.menu.credenciales_list, menu);

        uploadMenuItem = menu.findItem(R.id.action_subir_backup);
        downloadMenuItem = menu.findItem(R.id.action_bajar_backup);

        inicioPreferences= getActivity().getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        if (inicioPreferences.getBoolean(STATE_FLAG_UPLOAD, false)) {
            uploadMenuItem.setIcon(R.drawable.ic_cloud_up);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Adding passes null to onItemSelected, so the host receives no credential. The backup actions
     * require write permission, checked by casting the host to CredencialesListActivity. Without
     * that permission, permission is requested and the item falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno;
        int menu = item.getItemId();
        if (menu == R.id.action_add_credencial) {
            callbacks.onItemSelected(null);
            retorno = true;
        } else {
            if(((CredencialesListActivity)getActivity()).weHavePermissionToWrite()) {

                // Uploading only happens through the confirmation dialog, and only while there are
                // unsent changes.
                if (menu == R.id.action_subir_backup) {
                    inicioPreferences= getActivity().getSharedPreferences("Inicio", Context.MODE_PRIVATE);
                    if (inicioPreferences.getBoolean(STATE_FLAG_UPLOAD, false)) {
                        showUploadDialog();
                    }else {
                        //-- no hay cambios
                        Toast toast = Toast.makeText(getActivity(),
                                getString(R.string.toast_no_cambios), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    return true;
                }else if (menu == R.id.action_bajar_backup) {
                    // Download starts with a CRED_INFO request rather than the download itself;
                    // the actual download follows the confirmation in showDownloadDialog.
                    runSyncTask("CRED_INFO", getActivity());
                    return true;
                }
                retorno = super.onOptionsItemSelected(item);
            }
                else {
                    ((CredencialesListActivity) getActivity()).requestWritePermissionFirst();
                retorno = super.onOptionsItemSelected(item);
            }
        }

        return retorno;
    }


    /**
     * The DAO is reopened here because onStop closes it. actualizarLista then rewrites the network
     * row and reloads, so changes made while the fragment was stopped appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("CredListFragment", "OnResume");

        if (!credencialesDao.isDbOpen()) {
            credencialesDao = new DaoSqliteCredenciales(getActivity());
            credencialesDao.openw();
        }

        actualizarLista(getActivity());
        inicioPreferences= getActivity().getSharedPreferences("Inicio", Context.MODE_PRIVATE);
    }

    /**
     * Closing here pairs with the reopen check in onResume.
     */
    @Override
    public void onStop() {
        super.onStop();
        credencialesDao.close();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (arguments != null) {
            outState.putAll(arguments);
        }
        if (activatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt("activated_position", activatedPosition);
        }
    }

    /**
     * Loads the full credential by row id and passes it to the host as a Serializable under
     * "CREDENCIAL".
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        Bundle arguments = new Bundle();
        arguments.putSerializable("CREDENCIAL", credencialesDao.getCredencialById(id));
        /**
         * Notify the active callbacks interface (the activity, if the fragment
         * is attached to one) that an item has been selected.
         */
        callbacks.onItemSelected(arguments);
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically give
        // items the 'activated' state when touched.
        getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    /**
     * Given INVALID_POSITION, it unchecks the previously activated row; otherwise it checks the
     * new one. In both cases it remembers the value for onSaveInstanceState.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }
        activatedPosition = position;
    }

    /**
     * from and to are paired by index. tx_titulo appears twice because it feeds both the title
     * text and the icon view, which the binder maps to a drawable. A tx_tema of "white", which is
     * also the default when the preference is missing, selects the white layout.
     */
    private void setupAdapter() {
        String[] from = {"tx_titulo", "tx_usuario", "ts_desde", "tx_titulo"};
        int[] to = { R.id.txtTitulo, R.id.txtUsuario, R.id.txtAntiguedad, R.id.ivIcon };

        int liLayout;

        liLayout = inicioPreferences.getString("tx_tema", "white").contentEquals("white")
                ? R.layout.fragment_credenciales_list_white
                : R.layout.fragment_credenciales_list;

        Cursor liCursor = credencialesDao.getCredenciales();
        adapter = new SimpleCursorAdapter(
                getActivity(),
                liLayout,
                liCursor,
                from,
                to,
                0);

        adapter.setViewBinder(createViewBinder());

        setListAdapter(adapter);
    }

    /**
     * Returning true tells SimpleCursorAdapter the view is already bound. Returning false lets it
     * apply its default binding, which is what happens for the title and user text.
     */
    private SimpleCursorAdapter.ViewBinder createViewBinder() {
        return new SimpleCursorAdapter.ViewBinder() {

            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                int view_id = view.getId();
                boolean retorno = false;
                // This view gets no binding at all; returning true skips the default.
                if (view_id == R.id.llCantidadFotos) {
                    retorno = true;
                } else if (view_id == R.id.txtAntiguedad) {

                    String rta;
                    // Shows the age of ts_desde in whole days. The difference in milliseconds is
                    // divided by 86400000 and rounded by "%.0f". For example, 36 hours ago gives
                    // 1.5, which prints as "2 días". If the text cannot be parsed, the raw value
                    // is shown instead. When the value is null, the view is left as it is.
                    String time = cursor.getString(columnIndex);
                    if (time != null){
                        try {
                            Date fecha = dateFormat.parse(time);
                            Date fechaActual = new Date();

                            long fecha_ms = fecha.getTime();
                            long fecha_hoy = fechaActual.getTime();
                            float dias = (float) (fecha_hoy - fecha_ms) / 86400000;

                            rta = String.format(Locale.getDefault(), "%.0f días", dias );
                            ((TextView) view).setText(rta);

                        } catch (ParseException e) {
                            //-- si ocurrio alguna exception lo muestro como haya llegado
                            ((TextView) view).setText(time);
                            e.printStackTrace();
                        }
                    }
                    retorno = true;
                }
                else if ( view_id == R.id.ivIcon){


                    // The icon is chosen by comparing the title with localized string resources;
                    // im_icon is not read here. Any title that matches none of them gets the
                    // generic icon.
                    String nombre = cursor.getString(columnIndex);

                    if (nombre.contentEquals(getString(R.string.cred_sgi))){
                        ((ImageView) view).setImageResource(R.drawable.ic_cred_sgi);
                    }else if (nombre.contentEquals(getString(R.string.cred_area_personal))) {
                        ((ImageView) view).setImageResource(R.drawable.ic_cred_area);
                    }else if (nombre.contentEquals(getString(R.string.cred_red_telefonica))) {
                        ((ImageView) view).setImageResource(R.drawable.ic_cred_red);
                    }else if (nombre.contentEquals(getString(R.string.cred_success_factors))) {
                        ((ImageView) view).setImageResource(R.drawable.ic_cred_sf);
                    }else if (nombre.contentEquals(getString(R.string.cred_etravel))) {
                        ((ImageView) view).setImageResource(R.drawable.ic_cred_etravel);
                    }else if (nombre.contentEquals(getString(R.string.cred_toa))) {
                        ((ImageView) view).setImageResource(R.drawable.ic_cred_toa);
                    }else if (nombre.contentEquals(getString(R.string.cred_amas))) {
                        ((ImageView) view).setImageResource(R.drawable.ic_cred_amas);
                    } else {
                        ((ImageView) view).setImageResource(R.drawable.ic_cred_otro);
                    }

                    retorno = true;
                }

                return  retorno;
            }
        };
    }


    /**
     * Exports the database to the Mobbi folder on external storage. It encrypts the export into a
     * zip named after cd_idsap; for example, 12345 gives "12345.zip", and a missing value gives
     * "0.zip". Then it deletes the plain export and records the folder, file name and MD5 in
     * preferences. The hash is computed after encryption, so it describes the zip, not the plain
     * database. The upload task is started last, once those preferences are written.
     */
    private void  uploadBackup() {

        String carpeta;

        File sd = Environment.getExternalStorageDirectory();
        //--path de la carpeta de la app
        carpeta = sd.getAbsolutePath() + "/Mobbi/";


        MainActivity.exportDatabase(getActivity(), "credentials.db");

        String archivo = carpeta + "credentials.db";

        // The encryption key string starts with the cd_nro_doc preference, followed by a fixed
        // suffix.
        EncriptaArchivos c = new EncriptaArchivos(
                archivo,
                inicioPreferences.getString("cd_nro_doc", "abracadabra")
                        + "BACKUP_KEY_PLACEHOLDER",
                getActivity());

        String zipFileName = inicioPreferences.getInt("cd_idsap", 0) + ".zip";
        c.encriptar("/Mobbi/"+ zipFileName);
        new File(archivo).delete();

        //-- guardo la carpeta, el archivo y el hash en las preferences
        SharedPreferences.Editor e= inicioPreferences.edit();
        e.putString("credenciales_path", carpeta);
        e.putString("credenciales_archivo", zipFileName);
        e.putString("credenciales_md5", MD5.calculateMD5(new File(carpeta+zipFileName)));
        e.apply();

        runSyncTask("CRED_UPLOAD", getActivity());
    }

    /**
     * Shows a confirmation that warns the upload replaces any earlier backup. Only the positive
     * button calls uploadBackup.
     */
    private void showUploadDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Al subir un backup de sus credenciales estas son encriptadas para ser solo accesibles por UD y alojadas en la nube. " +
                "Esta acción sobreescribirá cualquier backup previo.")
                .setTitle("Subir backup")
                .setCancelable(true)
                .setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                )
                .setPositiveButton("Subir",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                uploadBackup();
                            }
                        }
                );

        AlertDialog alert = builder.create();
        alert.show();
    }
}
