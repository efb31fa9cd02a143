/*
 * Lists electrical-risk preventive reports stored in a local SQLite database, lets the user create
 * a new one from the floating button, open one in RiesgoElectricoFormActivity, and multi-select
 * rows to delete them or edit one. onCreate opens the DAO for writing, refreshes the risk tree and
 * wires the multi-choice toolbar. The cursor adapter is built only once write permission exists,
 * either at once or through the writeExternal callback, and onResume swaps in a fresh cursor. Each
 * row is turned into a ReporteRow for binding, and its map thumbnail is loaded by a
 * BitmapWorkerTask guarded by cancelPotentialWork. Position-based lookups (deletion, editing, item
 * clicks) all read the adapter's current cursor, so selected positions must match the cursor being
 * shown.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrano.MultiChoiceRecyclerView;
import com.zenrano.listeners.MultiChoiceSelectionListener;
import com.lordalin.common.CursorRecyclerViewAdapter;
import com.lordalin.common.bitmap.BitmapWorkerTask;
import com.lordalin.datos.ActualizarDB;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * Serves as the menu listener of the multi-choice toolbar, so both the normal and the
 * selection-mode menu actions arrive in onMenuItemClick.
 */
public class RiesgoElectricoActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    // region Variables gloobales.
    private MultiChoiceRecyclerView listView;
    /**
     * Stays null until write permission is confirmed; refreshList checks for that, and every
     * position lookup reads this adapter's cursor.
     */
    private MyListCursorAdapter listAdapter;
    /**
     * Opened writable in onCreate before any query, then shared with the adapter queries,
     * deletion, report creation and the database-backed bitmap tasks.
     */
    private DaoSqliteSt dao;
    /**
     * Placeholder image shown inside each AsyncDrawable while the real thumbnail is still loading.
     */
    private Bitmap mapBitmap;
    /**
     * Produces the fourteen-digit year-to-second stamp appended to new report codes.
     */
    private SimpleDateFormat dateFormat;
    private View coordinatorView;
    private boolean hasDetailContainer;
    /**
     * Document number read from the "Inicio" preferences; it is an empty string when the key is
     * missing, and it prefixes every new report code.
     */
    private String docNumber;
    /**
     * Target thumbnail size for the five-argument loadBitmap, kept in dp units and replaced by the
     * landscape dimension when the screen is landscape.
     */
    private int mapWidth;
    private int mapHeight;
    /**
     * Holds this activity so the anonymous navigate-up listener can pass it to NavUtils.
     */
    private Activity parentActivity;

    /**
     * All callbacks are empty; selection state is read on demand through getSelectedItemList when
     * a menu action runs.
     */
    MultiChoiceSelectionListener selectionListener = new MultiChoiceSelectionListener() {
        @Override
        public void OnItemSelected(int count, int index, int value) {

        }

        @Override
        public void OnItemDeselected(int count, int index, int value) {

        }

        @Override
        public void OnSelectAll(int count, int total) {
        }

        @Override
        public void OnDeselectAll(int count, int total) {
        }
    };
    boolean selectAllEnabled = false;
    // endregion

    // region Estructuras gloobales.
    static class ReporteRow{
        /**
         * Value of the row's _id column; bindRecord passes it to the bitmap task as the row key.
         */
        private long id;
        private String cdReporte;
        private String observaciones;
        private String titulo;
        private String fecha;
        private String path;
        /**
         * Photo count and ipids are kept as strings and written straight into their TextViews by
         * bindRecord.
         */
        private String ipids;
        private String fotos;
        /**
         * Status text that selects the sync icon; a null value is shown the same as PENDIENTE.
         */
        private String estado;
        private String cdSigest;

        public String getEstado() {
            return estado;
        }

        public void setEstado(String estado) {
            this.estado = estado;
        }

        public String getTitulo() {
            return titulo;
        }

        public void setTitulo(String titulo) {
            this.titulo = titulo;
        }

        public String getObservaciones() {
            return observaciones;
        }

        public void setObservaciones(String observaciones) {
            this.observaciones = observaciones;
        }

        public void setFotos(String nroFotos) {
            this.fotos = nroFotos;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getFecha() {
            return fecha;
        }

        public void setFecha(String fecha) {
            this.fecha = fecha;
        }

        public void setIpids(String ipids) {
            this.ipids = ipids;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setCdReporte(String cdReporte) {
            this.cdReporte = cdReporte;
        }

        /**
         * Private, so rows are only built through fromCursor.
         */
        private ReporteRow() {

        }

        public void setCdSigest(String cdSigest) {this.cdSigest = cdSigest;}

        public String getCdSigest() {return cdSigest;}

        /**
         * Copies the row the cursor is currently on, so the caller must position the cursor first;
         * the query has to return every column named here, and nu_fotos is stored as its string
         * form for display.
         */
        public static ReporteRow fromCursor(Cursor c){
            ReporteRow row = new ReporteRow();
            int nu_error = c.getInt(c.getColumnIndex("nu_error"));
            int nu_enviado = c.getInt(c.getColumnIndex("nu_enviado"));
            int nu_fotos = c.getInt(c.getColumnIndex("nu_fotos"));
            row.setTitulo(c.getString(c.getColumnIndex("tx_tipo_trabajo")));
            row.setObservaciones(c.getString(c.getColumnIndex("tx_observaciones")));
            row.setIpids(c.getString(c.getColumnIndex("nu_ipids")));
            row.setFecha(c.getString(c.getColumnIndex("ts_creado")));
            row.setEstado(c.getString(c.getColumnIndex("tx_estado")));
            row.setFotos(c.getString(c.getColumnIndex("nu_fotos")));
            row.setPath(c.getString(c.getColumnIndex("tx_path_completo")));
            row.setCdReporte(c.getString(c.getColumnIndex("cd_reporte")));
            row.setCdSigest(c.getString(c.getColumnIndex("cd_sigest")));
            row.setId(c.getLong(c.getColumnIndex("_id")));
            return row;
        }
    }
    // endregion

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates; with density 2.0, 16 dp gives 32 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        // Inverse of dpToPx, also truncating; with density 2.0, 45 px gives 22 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the navigate-up listener, which cannot use this directly.
        parentActivity = this;
        // region Setting data from shared preferences.
        SharedPreferences prefs = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        docNumber = prefs.getString("cd_nro_doc", "");
        // getDimension returns pixels, and dividing by density gives dp, e.g. 300 px at density
        // 2.0 becomes 150; both width and height come from map_with, so the target is square.
        mapWidth = (int)(getResources().getDimension(R.dimen.map_with) / getResources().getDisplayMetrics().density);
        mapHeight = (int)(getResources().getDimension(R.dimen.map_with) / getResources().getDisplayMetrics().density);

        // endregion
        mapBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mapa_reporte2);
        // Opened before setupAdapter or refreshList query it.
        dao = new DaoSqliteSt(this);
        dao.openw();

        // A JSON failure while updating the risk tree is only printed; the list screen still
        // opens.
        try {
            ActualizarDB actualizarDB = new ActualizarDB(this);
            actualizarDB.actualizarArbolRiesgo();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setActionBarIcon(0, true);

        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

        coordinatorView = findViewById(R.id.coordinator);
        listView = (MultiChoiceRecyclerView) findViewById(R.id.incidencia_list);
        assert listView != null;

        // Passes two menus, reporte_list for normal mode and reporte_list_mc for selection mode,
        // plus the selected and normal toolbar colors.
        listView.setMultiChoiceToolbar(this, getToolbar(), getString(R.string.title_preventivo), "", R.color.primary_selected, R.color.primary_dark,
          true, R.menu.reporte_list, R.menu.reporte_list_mc);

        listView.setMultiChoiceSelectionListener(selectionListener);
        listView.setMultiChoiceNavigationListener(navigateUpListener);
        listView.setMultiChoiceMenuListener(this);

        // The list is only built with write permission; otherwise the request is made and
        // writeExternal finishes the setup when the result arrives.
        if(weHavePermissionToWrite()){
            setupAdapter(listView);
        }else{
            requestWritePermissionFirst();
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks location, then write, then camera; the first missing permission is
                    // requested and the click ends, so the user must tap again after granting.
                    if(weHavePermissionToFineLocation()){
                        if(weHavePermissionToWrite()){
                            if(weHavePermissionToCamera()){
                                String date = dateFormat.format(new Date());
                                // With docNumber "123" the code is "m123" followed by the 14-digit
                                // stamp, and the same code names the report's photo file.
                                String nombreCaso = "m" + docNumber + date;
                                // Inserts the new row first so the form opens with a real id and
                                // its photo path.
                                ReporteForm reporte = crearPreventivo("Riesgo El\u00e9ctrico", "XXXXX", dao, nombreCaso, "", false);
                                openForm(reporte.getIdForm(), reporte.getPath());
                            }else{
                                requestCameraPermissionFirst();
                            }
                        }else{
                            requestWritePermissionFirst();
                        }
                    }else{
                        requestLocationPermissionFirst();
                    }
                }
            });
        }

        // A detail container exists only in the two-pane layout variant.
        if (findViewById(R.id.incidencia_detail_container) != null) {
            // If this view is present, then the
            // activity should be in two-pane mode.
            hasDetailContainer = true;
        }
    }

    @Override
    protected void writeExternal(Boolean writePermissionGranted) {
        // BaseActivity calls this with the write-permission result; granting builds the list and
        // denial closes the screen.
        if(writePermissionGranted){
            setupAdapter(listView);
        }else{
            finish();
        }
    }

    @Override
    protected void readLocation(Boolean fineLocationPermissionGranted) {
        // Denying fine location finishes the activity; the result is still forwarded to
        // BaseActivity.
        if(!fineLocationPermissionGranted){
            finish();
        }
        super.readLocation(fineLocationPermissionGranted);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Requerying on each resume shows rows that were added or edited in the form activity;
        // nothing happens while the adapter does not exist yet.
        this.refreshList();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_reportes_list;
    }

    // region Cursor List
    private void setupAdapter(@NonNull MultiChoiceRecyclerView list) {
        // Called at most once from onCreate or writeExternal; later data changes go through
        // refreshList instead of a new adapter.
        listAdapter = new MyListCursorAdapter(this, dao.getPreventivos(true));
        // Set the list adapter
        list.setAdapter(listAdapter);
    }

    private void refreshList(){
        if(listAdapter!=null){
            // Replaces the shown data with a fresh query rather than rebuilding the adapter.
            listAdapter.swapCursor(dao.getPreventivos(true));
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        boolean result = false;
        Log.i("PreventivoActivity", "onMenuItemClick: " + item.getTitle());
        // Delete asks for confirmation; edit needs exactly one selected row, shows a message for
        // more than one and does nothing for none. Unhandled items return false.
        switch (id) {
            case R.id.action_delete:
                confirmDelete();
                result = true;
                break;
            case R.id.action_edit:
                Collection<Integer> selectedItems = listView.getSelectedItemList();
                if(selectedItems.size()>1){
                    Snackbar.make(coordinatorView, "Solo puede editar un elemento a la vez", Snackbar.LENGTH_SHORT).show();
                }else{
                    if(!selectedItems.isEmpty()){
                        // The position refers to the adapter's current cursor, which getRecordAt
                        // uses to rebuild the row.
                        Integer position = selectedItems.iterator().next();
                        ReporteRow row = this.getRecordAt(position);
                        showDialogo(row);
                    }
                }
                result = true;
                break;
        }
        return result;
    }

    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title_borrar_reportes));
        builder.setMessage(getString(R.string.dialog_message_borrar_reportes));
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selection is read when OK is pressed, not when the dialog was opened.
                Collection<Integer> selection = listView.getSelectedItemList();
                int items = deleteSelected(selection);
                // The message counts selected positions, not the row count returned by the DAO.
                Snackbar.make(coordinatorView, String.valueOf(selection.size()) + " elementos borrados", Snackbar.LENGTH_SHORT).show();
                // Clears the selection before requerying so the old positions are no longer kept
                // for the new cursor.
                listView.deselectAll();
                refreshList();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Snackbar.make(coordinatorView, "Cancelado", Snackbar.LENGTH_SHORT).show();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Turns list positions into _id strings and returns the DAO's count of deleted rows.
     */
    private int deleteSelected(Collection<Integer> selection) {
        String[] ids = getIdsFromPositions(selection);
        return dao.deletePreventivosByIds(ids);
    }

    /**
     * Positions {0, 2} on a cursor whose rows have ids 10, 11, 12 give ["10", "12"]; positions the
     * cursor cannot reach are skipped, leaving null slots at the end of the array.
     */
    private String[] getIdsFromPositions(Collection<Integer> positions) {
        String[] ids = new String[positions.size()];
        int index = 0;
        Cursor c = listAdapter.getCursor();
        for(Integer position : positions){
            if(c.moveToPosition(position)){
                long id = c.getLong(c.getColumnIndex("_id"));
                Log.i("PreventivoActivity", "Id a borrar: " + String.valueOf(id));
                ids[index] = String.valueOf(id);
                index++;
            }
        }
        return ids;
    }

    private ReporteRow getRecordAt(int position) {
        Cursor c = listAdapter.getCursor();
        // Returns null when the position is outside the cursor.
        return c.moveToPosition(position) ? ReporteRow.fromCursor(c) : null;
    }


    class ItemClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The position is resolved at click time, so a recycled view opens the row it
            // currently shows; the id comes from the adapter and the photo path from the cursor
            // moved to that row.
            int position = listView.getChildAdapterPosition(v);
            long id = listAdapter.getItemId(position);

            Cursor cursor = listAdapter.getCursor();
            cursor.moveToPosition(position);

            openForm(id, cursor.getString(cursor.getColumnIndex("tx_path_completo")));
        }
    }

    class MyListCursorAdapter extends CursorRecyclerViewAdapter {

        /**
         * parseFormat must match the stored ts_creado text; displayFormat renders day, the literal
         * "de", the short month name and the time in the default locale.
         */
        private final SimpleDateFormat parseFormat;
        private final SimpleDateFormat displayFormat;
        /**
         * Holds the view inflated most recently by inflateViewHolder.
         */
        View itemView;

        @Override
        protected View.OnClickListener defaultItemViewClickListener(RecyclerView.ViewHolder holder, int position) {
            return createItemClickListener((ViewHolder)holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
            bindRecord((ViewHolder)holder, cursor);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public MyListCursorAdapter(Context context, Cursor c) {
            super(context, c);
            parseFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
            displayFormat = new SimpleDateFormat("d 'de' MMM HH:mm:ss", Locale.getDefault());
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.reportes_list_content, parent, false);
            ViewHolder vh = new ViewHolder(itemView);
            // Each inflated row gets its own listener, which opens the report form.
            itemView.setOnClickListener(new ItemClickListener());
            return vh;
        }

        @Override
        public void setActive(View itemView, boolean active){
            if(active){
                itemView.findViewById(R.id.llList).setBackground(getDrawable(R.drawable.grid_state_pressed));
            }else{
                itemView.findViewById(R.id.llList).setBackground(getDrawable(R.drawable.list_cnc_states_white));
            }
        }

        protected View.OnClickListener createItemClickListener(ViewHolder holder, int position) {
            return new ItemClickListener();
        }

        public void bindRecord(ViewHolder viewHolder, Cursor cursor) {
            // The cursor is already positioned on the row to bind, as fromCursor requires.
            ReporteRow row = ReporteRow.fromCursor(cursor);
            viewHolder.txtTitulo.setText(row.getTitulo().trim());
            viewHolder.txtObservaciones.setText(row.getObservaciones());
            viewHolder.txtId.setText(row.getCdSigest());
            // Text that does not match parseFormat is shown raw instead of reformatted.
            try {
                viewHolder.txtFecha.setText(displayFormat.format(parseFormat.parse(row.getFecha())));
            } catch (ParseException e) {
                viewHolder.txtFecha.setText(row.getFecha());
                e.printStackTrace();
            }
            viewHolder.txtFotos.setText(row.fotos);
            viewHolder.txtIpids.setText(row.ipids);
            String path = row.getPath();
            // Only rows with a stored path load a thumbnail, through the database-backed task with
            // resource ids "0" and the row id as its last argument.
            if(path != null){

                loadBitmap(path, viewHolder.ivMapa, mapBitmap, false, "0", "0", String.valueOf(row.getId()));
            }
            // PENDIENTE or null shows the sync icon, ERROR the problem icon, ENVIADO the double
            // check and ENVIANDO an animated drawable; any other status leaves the background
            // unchanged.
            if(row.getEstado() == null || row.getEstado().contentEquals("PENDIENTE")) {
                viewHolder.ivSync.setBackgroundResource(R.drawable.ic_sync_black_24dp);
            }else if(row.getEstado().contentEquals("ERROR")){
                viewHolder.ivSync.setBackgroundResource(R.drawable.ic_sync_problem_black_24dp);
            }else if(row.getEstado().contentEquals("ENVIADO")){
                viewHolder.ivSync.setBackgroundResource(R.drawable.ic_done_all_black_24dp);
            }else if(row.getEstado().contentEquals("ENVIANDO")){
                viewHolder.ivSync.setBackgroundResource(R.drawable.anim_sync_up_black);
                // An AnimationDrawable set as background does not animate until start is called.
                AnimationDrawable anim = (AnimationDrawable) viewHolder.ivSync.getBackground();
                anim.start();
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView txtTitulo;
            public final TextView txtObservaciones;
            public final TextView txtFecha;
            public final TextView txtFotos;
            public final TextView txtIpids;
            public final TextView txtId;
            public final ImageView ivMapa;
            public final ImageView ivSync;
            /**
             * Looks up each child view once so binding does not search the row layout again; the
             * long-click listener returns false and does not consume the event.
             */
            public ViewHolder(View view) {
                super(view);
                mView = view;
                txtTitulo = (TextView) view.findViewById(R.id.txtTitulo);
                txtObservaciones = (TextView) view.findViewById(R.id.txtObservaciones);
                txtFotos = (TextView) view.findViewById(R.id.txtFotos);
                txtIpids = (TextView) view.findViewById(R.id.txtIpids);
                ivMapa = (ImageView) view.findViewById(R.id.ivMapa);
                ivSync = (ImageView) view.findViewById(R.id.ivSync);
                txtFecha = (TextView) view.findViewById(R.id.txtFecha);
                txtId = (TextView) view.findViewById(R.id.txtId);
                mView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            }

            @Override
            public String toString() {
                return super.toString() + " '" + txtTitulo.getText() + "'";
            }
        }
    }
    // endregion

    // region  Bitmap task methods.
    public void loadBitmap(String pathA, ImageView imageView, Bitmap asyncDefaultBitmap, String resourceIdA, String resourceIdB) {
        // Only starts work when no load for this path is already running on the view; in landscape
        // the target size is switched to the map_with_land dimension before the task is built.
        if (cancelPotentialWork(pathA, imageView)) {
            Log.i("PreventivoActivity", "getWidth:" + imageView.getWidth());

            if(isLandscape()){
                mapWidth = (int)(getResources().getDimension(R.dimen.map_with_land) / getResources().getDisplayMetrics().density);
                mapHeight = (int)(getResources().getDimension(R.dimen.map_with_land) / getResources().getDisplayMetrics().density);
            }
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView, this, mapWidth, mapHeight, 300, dao);
            final BitmapWorkerTask.AsyncDrawable asyncDrawable =
                    new BitmapWorkerTask.AsyncDrawable(getResources(), asyncDefaultBitmap, task);
            // The AsyncDrawable shows the placeholder and links the view to its task, which is how
            // cancelPotentialWork later finds the task.
            imageView.setImageDrawable(asyncDrawable);
            task.execute(pathA, resourceIdA, resourceIdB);
        }
    }

    public void loadBitmap(String pathA, ImageView imageView, Bitmap asyncDefaultBitmap, boolean directLoad, String resourceIdA, String resourceIdB, String fromAdapterA) {
        // Uses the screen densityDpi as both target dimensions; directLoad builds a task without
        // the DAO that only gets the path, otherwise the resource ids and the adapter row key are
        // passed too.
        if (cancelPotentialWork(pathA, imageView)) {
            int densityDpi = getResources().getDisplayMetrics().densityDpi;
            if (directLoad) {
                // Load only from the path, without the database.
                final BitmapWorkerTask task = new BitmapWorkerTask(imageView, this, densityDpi, densityDpi, null);
                imageView.setImageDrawable(new BitmapWorkerTask.AsyncDrawable(getResources(), asyncDefaultBitmap, task));
                task.execute(pathA);
            } else {
                final BitmapWorkerTask task = new BitmapWorkerTask(imageView, this, densityDpi, densityDpi, 300, dao);
                imageView.setImageDrawable(new BitmapWorkerTask.AsyncDrawable(getResources(), asyncDefaultBitmap, task));
                task.execute(pathA, resourceIdA, resourceIdB, fromAdapterA);
            }
        }
    }

    /**
     * Returns true when the view has no task or has one for another path, which is cancelled;
     * returns false when the same path is already loading, e.g. a view loading "a.jpg" asked for
     * "a.jpg" gives false, asked for "b.jpg" cancels and gives true.
     */
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = BitmapWorkerTask.getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.path;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData.isEmpty() || ! bitmapData.contentEquals(data)) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }
    // endregion

    // region NavigateUp functions.
    private View.OnClickListener navigateUpListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Goes to the parent activity declared for this screen in the manifest.
            NavUtils.navigateUpFromSameTask(parentActivity);
        }
    };

    private boolean isLandscape() {
        int screenOrientation = getResources().getConfiguration().orientation;
        return (screenOrientation == Configuration.ORIENTATION_LANDSCAPE);
    }
    // endregion

    // region Create Form functions.
    public static class ReporteForm{
        /**
         * Result of crearPreventivo: the inserted row id and the photo path the form needs.
         */
        private long idForm;
        private String path;

        public ReporteForm(long idForm, String path) {
            this.idForm = idForm;
            this.path = path;
        }

        public long getIdForm() {
            return idForm;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * Static so any caller with a DAO can create a report; it marks the row with fl_riesgo 1,
     * stores the observations as tx_mensaje, the sync flag as fl_agregar, and a photo path under
     * /Mobbi/Reportes named after the report code.
     */
    public static ReporteForm crearPreventivo(String titulo, String tipo, DaoSqliteSt dao, String cdReporte, String observaciones, boolean sincronizar) {
        ContentValues values = new ContentValues();
        values.put("tx_tipo_trabajo", titulo);
        values.put("cd_tipo_trabajo", tipo);
        values.put("tx_mensaje", observaciones);
        values.put("fl_riesgo", 1);
        values.put("fl_agregar", sincronizar);
        String path = Environment.getExternalStorageDirectory() + "/Mobbi/Reportes/" + cdReporte + ".jpg";
        values.put("cd_reporte", cdReporte);
        values.put("tx_path_completo", path);
        // The id returned by insertPreventivo becomes the id the form is opened with.
        long idPreventivo = dao.insertPreventivo(values);
        return new ReporteForm(idPreventivo, path);
    }

    private void openForm(long id, String path) {
        // Start the detail activity.
        Intent detailIntent = new Intent(this, RiesgoElectricoFormActivity.class);
        // CLEAR_TOP reuses the form activity if it is already on the back stack, removing
        // activities above it.
        detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        detailIntent.putExtra("ARG_ITEM_ID", id);
        // The path extra is only added when known.
        if(path != null){
            detailIntent.putExtra("ARG_ITEM_PATH", path);
        }
        startActivity(detailIntent);
        // Applies the slide transition to this start.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
    // endregion

// <editor-fold desc="Dialogs">
    public void showDialogo(ReporteRow reporteRow) {
        // Builds a title-less dialog from custom_dialog_preventivo; for an existing row it
        // pre-fills the observations and switches the button and title to the edit wording.
        final Dialog dialog = new Dialog(this);
        final Map<String, String> map = new HashMap<>();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_preventivo);

        EditText etObservacion = (EditText) dialog.findViewById(R.id.etComentario);
        TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelar);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        Button btnAdd = (Button) dialog.findViewById(R.id.btnAgregar);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reporteRow == null) {

                }
            }
        });

        // Dialog size and position come from the shared helper in CasosListActivity.
        WindowManager.LayoutParams layoutParams = CasosListActivity.setDialogLayoutParams(this, dialog);
        dialog.getWindow().setAttributes(layoutParams);

        dialog.show();

        if(reporteRow != null) {
            if (reporteRow.getObservaciones() != null && !reporteRow.getObservaciones().isEmpty()) {
                etObservacion.setText(reporteRow.getObservaciones());
            }
            btnAdd.setText(R.string.button_guardar);
            txtTitulo.setText(R.string.editar_elemento);
            // Clearing the selection ends the multi-choice toolbar mode once the edit dialog is
            // showing.
            listView.deselectAll();
        }
    }
// </editor-fold>
}
