/*
 * Shows the preventive reports stored in the local SQLite database in a multi-select RecyclerView,
 * and handles the create, open, edit and delete actions started from it. onCreate opens the
 * database and, when write access is held, builds MyListCursorAdapter over getPreventivos(false);
 * onResume swaps in a fresh cursor so rows changed on other screens appear. The floating button
 * inserts a row through crearPreventivo and opens PreventivoFormActivity on it, and tapping a row
 * opens the same screen for that row's id and image path. Toolbar actions read the selected
 * adapter positions and map them back to rows through the adapter's current cursor, so positions
 * and cursor must stay in step until an action finishes.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrano.MultiChoiceRecyclerView;
import com.zenrano.listeners.MultiChoiceSelectionListener;
import com.lordalin.common.CursorRecyclerViewAdapter;
import com.lordalin.common.bitmap.BitmapWorkerTask;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Lists the preventive maintenance reports and lets the user create, edit
 * and delete them.
 */
public class PreventivoActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Set by setupAdapter, which runs from onCreate when write access is already held, or later
     * from writeExternal(true); refreshList checks it for null until then.
     */
    private MyListCursorAdapter adapter;

    private MultiChoiceRecyclerView list;

    private boolean twoPane;

    private DaoSqliteSt datasource;

    /**
     * Formats the current time as a 14-digit stamp running from year down to seconds; it makes new
     * report file names distinct.
     */
    private SimpleDateFormat idDateFormat;
    private View coordinatorView;
    MultiChoiceSelectionListener selectionListener = new MultiChoiceSelectionListener() {
        @Override
        public void OnItemSelected(int selectedPosition, int actual, int max) {

        }

        @Override
        public void OnItemDeselected(int unselectedPosition, int actual, int max) {

        }

        @Override
        public void OnSelectAll(int startPosition, int max) {

        }

        @Override
        public void OnDeselectAll(int startPosition, int max) {

        }
    };
    boolean inSelectionMode = false;
    /**
     * Reads the activity field at click time, so it depends on onCreate having assigned it;
     * registered as the multi-choice toolbar's navigation action to go up to the parent screen.
     */
    private View.OnClickListener navigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NavUtils.navigateUpFromSameTask(activity);
        }
    };
    /**
     * Placeholder bitmap decoded once in onCreate and handed to each row's map view while its real
     * image loads.
     */
    private Bitmap mapBitmap;
    /**
     * Width and size arguments for BitmapWorkerTask in the first loadBitmap overload; both start
     * from map_with and are switched to map_with_land in landscape.
     */
    private int mapWidth;
    private int mapSize;
    private Activity activity;
    /**
     * User document number from the Inicio preferences, empty when absent; it becomes part of the
     * file name of each report created from the floating button.
     */
    private String userDoc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for the anonymous navigation listener, which needs an Activity reference for
        // navigateUpFromSameTask.
        activity = this;
        userDoc = getSharedPreferences("Inicio", MODE_PRIVATE).getString("cd_nro_doc", "");
        // getDimension returns pixels, so dividing by density gives the dimension back in dp: a
        // 300 px dimension at density 2.0 yields 150.
        mapWidth = (int) (getResources().getDimension(R.dimen.map_with) / getResources().getDisplayMetrics().density);
        mapSize = (int) (getResources().getDimension(R.dimen.map_with) / getResources().getDisplayMetrics().density);
        mapBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mapa_reporte2);
        // The database is opened for writing and updated before any query, because setupAdapter
        // may run a few lines below and reads from it.
        datasource = new DaoSqliteSt(this);
        datasource.openw();
        datasource.updateDatabase();
        setActionBarIcon(0, true);
        idDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        coordinatorView = findViewById(R.id.coordinator);
        list = (MultiChoiceRecyclerView) findViewById(R.id.incidencia_list);
        assert list != null;
        // Passes the toolbar, title, two colors and two menu resources to the list; clicks on that
        // toolbar's menu reach onMenuItemClick because this activity is registered as its menu
        // listener below.
        list.setMultiChoiceToolbar(this, getToolbar(), getString(R.string.title_preventivo), "", R.color.primary_selected,
                R.color.primary_dark, true, R.menu.reporte_list, R.menu.reporte_list_mc);
        list.setMultiChoiceSelectionListener(selectionListener);
        list.setMultiChoiceNavigationListener(navigationListener);
        list.setMultiChoiceMenuListener(this);
        // Without write access no adapter is created here; the list stays empty until
        // writeExternal(true) calls setupAdapter.
        if (weHavePermissionToWrite()) {
            setupAdapter(list);
        } else {
            requestWritePermissionFirst();
        }
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Permissions are checked in a fixed order, location, then write, then camera,
                    // and only the first missing one is requested per tap, so the user taps again
                    // after granting it.
                    if (weHavePermissionToFineLocation()) {
                        if (weHavePermissionToWrite()) {
                            if (weHavePermissionToCamera()) {
                                // The name is 'm', the user document and the 14-digit stamp, so
                                // two reports by the same user differ as long as they are created
                                // in different seconds.
                                String timestamp = idDateFormat.format(new Date());
                                String st_fname = "m" + userDoc + timestamp;
                                // Inserts the row first so the form opens with its real database
                                // id and the image path stored with it.
                                ReporteForm form = crearPreventivo("Mantenimiento General CU/FO",
                                        "XXXXX", datasource, st_fname, "", false);
                                openForm(form.getIdForm(), form.getPath());
                            } else {
                                requestCameraPermissionFirst();
                            }
                        } else {
                            requestWritePermissionFirst();
                        }
                    } else {
                        requestLocationPermissionFirst();
                    }
                }
            });
        }
        // twoPane becomes true only when the layout includes the detail container.
        if (findViewById(R.id.incidencia_detail_container) != null) {
            twoPane = true;
        }
    }

    /**
     * With firstRequest true, the adapter that onCreate skipped is created now; otherwise the
     * activity is finished.
     */
    @Override
    protected void writeExternal(Boolean firstRequest) {
        if (firstRequest) {
            setupAdapter(list);
        } else {
            finish();
        }
    }
    /**
     * finish() only schedules the close, so super.readLocation still runs whether firstRequest is
     * true or false.
     */
    @Override
    protected void readLocation(Boolean firstRequest) {
        if (!firstRequest) {
            finish();
        }

        super.readLocation(firstRequest);

    }

    /**
     * Runs after onCreate and on each return from the form screen, re-querying so inserts and
     * edits made there show up; refreshList does nothing while the adapter is missing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_reportes_list;
    }

    private void setupAdapter(@NonNull MultiChoiceRecyclerView list) {
        adapter = new MyListCursorAdapter(this, datasource.getPreventivos(false));
        list.setAdapter(adapter);
    }

    /**
     * swapCursor replaces the adapter's data with a fresh query; without an adapter there is
     * nothing to refresh.
     */
    private void refreshList() {
        if (adapter != null) {
            adapter.swapCursor(datasource.getPreventivos(false));
        }
    }


// -- load map bitmap

    /**
     * Loads the map image for the given path into an ImageView asynchronously,
     * unless the same work is already in progress for that view.
     */
    public void loadBitmap(String path, ImageView imageView, Bitmap miniatura, String top, String left) {
        // When the view already has a task for this same path, nothing is restarted, so rebinding
        // a view does not reload its image.
        if (cancelPotentialWork(path, imageView)) {
            Log.i("PreventivoActivity", "getWidth:" + imageView.getWidth());
            // The landscape values are written into the fields and kept for later calls on this
            // instance; only onCreate sets the portrait values again.
            if (isLandscape()) {
                mapWidth = (int) (getResources().getDimension(R.dimen.map_with_land) / getResources().getDisplayMetrics().density);
                mapSize = (int) (getResources().getDimension(R.dimen.map_with_land) / getResources().getDisplayMetrics().density);
            }
            // Task and placeholder are attached to the view before execute starts the work, with
            // path, top and left as the task's arguments.
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView, this, mapWidth, mapSize, 300, datasource);
            final BitmapWorkerTask.AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable(getResources(), miniatura, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(path, top, left);
        }
    }

    /**
     * Variant used by the list rows: both size arguments are the screen density in dpi, for
     * example 480 and 480 on a 480 dpi screen. With pathOnly the task gets only the path and no
     * datasource; otherwise it also gets the 300 argument and the datasource, and runs with top,
     * left and the row id as extra strings.
     */
    public void loadBitmap(String path, ImageView imageView, Bitmap miniatura, boolean pathOnly, String top, String left, String id) {
        if (cancelPotentialWork(path, imageView)) {
            int densityDpi = getResources().getDisplayMetrics().densityDpi;
            if (pathOnly) {
                final BitmapWorkerTask task = new BitmapWorkerTask(imageView, this, densityDpi, densityDpi, null);
                imageView.setImageDrawable(new BitmapWorkerTask.AsyncDrawable(getResources(), miniatura, task));
                task.execute(path);
            } else {
                final BitmapWorkerTask task = new BitmapWorkerTask(imageView, this, densityDpi, densityDpi, 300, datasource);
                imageView.setImageDrawable(new BitmapWorkerTask.AsyncDrawable(getResources(), miniatura, task));
                task.execute(path, top, left, id);
            }
        }
    }

    /**
     * Returns true if the current load has been canceled or if there
     * was no load in progress on this image view.
     * Returns false if the load in progress deals with the same path.
     * The load is not
     * stopped in that case.
     */
    public static boolean cancelPotentialWork(String path, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = BitmapWorkerTask.getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.path;
            // An empty path on the running task counts as a mismatch, so that task is cancelled
            // even when the new path is empty too; a running task for a.jpg is cancelled when
            // b.jpg is requested and kept when a.jpg is requested again.
            if (bitmapData.isEmpty() || !bitmapData.contentEquals(path)) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // canceled
        return true;
    }


    /**
     * Converts with the system display density and truncates: 24 dp at density 2.0 gives 48 px,
     * and 11 dp at density 1.5 gives 16, not 16.5.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Inverse of dpToPx, also truncating: 45 px at density 2.0 gives 22, not 22.5.
     */
    public static int pxToDp(final int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Static so any caller with an open DaoSqliteSt can create a report row. The image path is
     * built from st_fname under the external storage root, so st_fname mABC gives
     * <root>/Mobbi/Reportes/mABC.jpg, and st_fname is also stored as cd_reporte, which the list
     * shows as the report code. The returned ReporteForm pairs the id from insertPreventivo with
     * that path.
     */
    public static ReporteForm crearPreventivo(String txTipoTrabajo, String cdTipoTrabajo, DaoSqliteSt datasource, String st_fname, String txMensaje, boolean flAgregar) {
        ContentValues values = new ContentValues();
        values.put("tx_tipo_trabajo", txTipoTrabajo);
        values.put("cd_tipo_trabajo", cdTipoTrabajo);
        values.put("tx_mensaje", txMensaje);
        values.put("fl_agregar", flAgregar);
        String path = Environment.getExternalStorageDirectory() + "/Mobbi/Reportes/" + st_fname + ".jpg";
        values.put("cd_reporte", st_fname);
        values.put("tx_path_completo", path);
        // 3. insert
        long newId = datasource.insertPreventivo(values);
        return new ReporteForm(newId, path);
    }

    private void openForm(long id, String path) {

        Intent intent;
        intent = new Intent(this, PreventivoFormActivity.class);
        // If the form screen is already in this task, the activities above it are closed instead
        // of another copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("ARG_ITEM_ID", id);
        // The path extra is left out when null, so the form sees it as absent rather than as a
        // null value.
        if (path != null){
            intent.putExtra("ARG_ITEM_PATH", path);
        }
        startActivity(intent);
        // Must follow startActivity to replace the default transition with the slide animations.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);

    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Maps the clicked row view back to its adapter position, then moves the shared cursor
            // there to read the image path, so the cursor must still match the displayed list.
            int currentPosition = list.getChildAdapterPosition(view);
            long id = adapter.getItemId(currentPosition);
            Cursor cursor = adapter.getCursor();
            cursor.moveToPosition(currentPosition);
            String path =cursor.getString(cursor.getColumnIndex("tx_path_completo"));
            openForm(id, path);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the delete and edit ids set this to true; any other item is reported as not
        // handled.
        boolean handled = false;
        int id = item.getItemId();
        Log.i("PreventivoActivity", "onMenuItemClick: "+item.getTitle());
        switch (id) {
            case R.id.action_delete:
                confirmDelete();
                handled = true;
                break;
            case R.id.action_edit:
                // Edit works on exactly one selection: more than one shows a message, none does
                // nothing, and one opens the dialog for the record at that position, so selection
                // {3} loads the row at cursor position 3.
                Collection<Integer> selectedItemList = list.getSelectedItemList();
                int i;
                if (selectedItemList.size() > 1) {

                    Snackbar.make(coordinatorView, "Solo puede editar un elemento a la vez", Snackbar.LENGTH_SHORT).show();
                } else if (!selectedItemList.isEmpty()) {
                    i = selectedItemList.iterator().next();
                    showDialogo(getRecordAt(i));
                }
                handled = true;
                break;

        }

        return handled;
    }

    private void confirmDelete() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.dialog_title_borrar_reportes));
        alertDialog.setMessage(getString(R.string.dialog_message_borrar_reportes));

        // The selection is read when OK is pressed, not when the dialog opened. Rows are deleted
        // before refreshList swaps the cursor, because selectedIdsAsStrings maps positions through
        // the current cursor; the message reports the selection size, not the count returned by
        // deleteSelected.
        alertDialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Collection selectedItemList = list.getSelectedItemList();
                deleteSelected(selectedItemList);
                Snackbar.make(coordinatorView, selectedItemList.size() + " elementos borrados", Snackbar.LENGTH_SHORT).show();
                list.deselectAll();
                refreshList();
            }
        });

        // Cancel only shows a message; the selection stays as it was.
        alertDialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Snackbar.make(coordinatorView, "Cancelado", Snackbar.LENGTH_SHORT).show();
            }
        });

        alertDialog.create().show();
    }

    /**
     * Translates adapter positions into _id strings in the order the collection iterates;
     * positions {0, 2} holding ids 15 and 9 give {"15", "9"}. The array is sized to the whole
     * selection, so a position the cursor cannot reach leaves a null at the end.
     */
    private String[] selectedIdsAsStrings(Collection<Integer> selectedItemList) {
        String[] lIds = new String[selectedItemList.size()];
        int cont = 0;
        Cursor cursor = adapter.getCursor();
        for (int position : selectedItemList) {
            if (cursor.moveToPosition(position)) {
                Long lId = cursor.getLong(cursor.getColumnIndex("_id"));
                String sId = String.valueOf(lId);
                Log.i("PreventivoActivity", "Id a borrar: " + sId);
                lIds[cont] = sId;
                cont += 1;
            }
        }
        return lIds;
    }

    /**
     * Returns null when the position is outside the cursor; showDialogo accepts null and then
     * keeps the dialog's default title and button text.
     */
    private ReporteItem getRecordAt(int position) {
        Cursor cursor = adapter.getCursor();
        ReporteItem item = null;
        if (cursor.moveToPosition(position)) {
            item = ReporteItem.fromCursor(cursor);
        }
        return item;
    }

    /**
     * Deletes by database id rather than by position, so the rows removed are those under the
     * selected positions at the moment of the call.
     */
    private int deleteSelected(Collection<Integer> selectedItemList) {

        return datasource.deletePreventivosByIds(selectedIdsAsStrings(selectedItemList));
    }

    /**
     * Snapshot of one preventive row; the private constructor means instances come only from
     * fromCursor.
     */
    static class ReporteItem {

        private long id;
        private String titulo;
        private String observaciones;
        private String fotos;
        private String path;
        private String fecha;
        private String codigo;
        private String ipids;
        private String estado;

        private ReporteItem() {

        }

        /**
         * Reads the row the cursor is currently on, so callers position it first; nu_fotos is kept
         * as text for display and ts_creado is kept raw for the adapter to reformat.
         */
        public static ReporteItem fromCursor(Cursor cursor) {
            ReporteItem item = new ReporteItem();
            int error = cursor.getInt(cursor.getColumnIndex("nu_error"));
            int enviado = cursor.getInt(cursor.getColumnIndex("nu_enviado"));
            int fotos = cursor.getInt(cursor.getColumnIndex("nu_fotos"));
            String tipoTrabajo = cursor.getString(cursor.getColumnIndex("tx_tipo_trabajo"));
            String observaciones = cursor.getString(cursor.getColumnIndex("tx_observaciones"));
            String ipids = cursor.getString(cursor.getColumnIndex("nu_ipids"));
            String txRawTs = cursor.getString(cursor.getColumnIndex("ts_creado"));
            String txEstado = cursor.getString(cursor.getColumnIndex("tx_estado"));
            String txFotos = cursor.getString(cursor.getColumnIndex("nu_fotos"));
            String txPath = cursor.getString(cursor.getColumnIndex("tx_path_completo"));
            String cdReporte = cursor.getString(cursor.getColumnIndex("cd_reporte"));
            long Id = cursor.getLong(cursor.getColumnIndex("_id"));
            item.setTitulo(tipoTrabajo);
            item.setObservaciones(observaciones);
            item.setIpids(ipids);
            item.setFecha(txRawTs);
            item.setEstado(txEstado);
            item.setFotos(txFotos);
            item.setPath(txPath);
            item.setCodigo(cdReporte);
            item.setId(Id);
            return item;
        }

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

        public void setFotos(String fotos) {
            this.fotos = fotos;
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

        public String getCodigo() {
            return codigo;
        }

        public long getId() {
            return this.id;
        }

        public void setIpids(String ipids) {
            this.ipids = ipids;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public void setId(long Id) {
            this.id = Id;
        }
    }

    /**
     * Opens the comment dialog; with a record it switches to edit mode, with null it keeps the
     * layout's default title and button text.
     */
    public void showDialogo(final ReporteItem item) {

        final Dialog dialog = new Dialog(this);

        HashMap<String, String> params = new HashMap<>();


        // requestWindowFeature has to come before setContentView, or Android rejects the feature
        // request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_preventivo);

        final EditText etComentario = (EditText) dialog.findViewById(R.id.etComentario);
        final TextView tvTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);

        Button cancelar = (Button) dialog.findViewById(R.id.btnCancelar);
        cancelar.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                dialog.dismiss();

            }

        });


        final Button agregar = (Button) dialog.findViewById(R.id.btnAgregar);

        agregar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (item == null){

                }
            }

        });

        // Layout parameters from CasosListActivity.setDialogLayoutParams are applied to the dialog
        // window before show.
        dialog.getWindow().setAttributes(CasosListActivity.setDialogLayoutParams(this, dialog));

        dialog.show();

        // Only a non-empty saved observation replaces the field's default text; the list selection
        // is cleared once the dialog is open.
        if (item != null) {
            if (item.getObservaciones() != null && !item.getObservaciones().isEmpty()) {
                etComentario.setText(item.getObservaciones());
            }
            agregar.setText(R.string.button_guardar);
            tvTitulo.setText(R.string.editar_elemento);

            list.deselectAll();
        }

    }

    /**
     * Binds cursor rows to reportes_list_content views; bindViewHolder reads the row from the
     * cursor it is given.
     */
    class MyListCursorAdapter extends CursorRecyclerViewAdapter {

        private final SimpleDateFormat isoDateFormat;
        private final SimpleDateFormat displayDateFormat;

        /**
         * Holds only the most recently inflated row view.
         */
        View itemView;

        public MyListCursorAdapter(Context context, Cursor cursor) {
            super(context, cursor);
            // Stored timestamps are parsed with the first pattern and shown with the second: day,
            // the literal 'de', short month name and time, in the device locale.
            isoDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
            displayDateFormat = new SimpleDateFormat("d 'de' MMM HH:mm:ss", Locale.getDefault());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            return inflateViewHolder(viewGroup, type);
        }

        public MyListCursorAdapter.ViewHolder inflateViewHolder(ViewGroup viewGroup, int type) {
            itemView = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.reportes_list_content, viewGroup, false);

            ViewHolder vh = new ViewHolder(itemView);
            // Each row gets a new ItemClickListener, which works out the position at click time
            // rather than capturing it.
            itemView.setOnClickListener(new ItemClickListener());


            return vh;
        }

        @Override
        protected View.OnClickListener defaultItemViewClickListener(RecyclerView.ViewHolder viewHolder, int position) {
            return createItemClickListener((ViewHolder) viewHolder, position);
        }

        @Override
        public void setActive(View view, boolean activado) {
            if (activado) {
                view.findViewById(R.id.llList).setBackground(PreventivoActivity.this.getDrawable(R.drawable.grid_state_pressed));
            } else {
                view.findViewById(R.id.llList).setBackground(PreventivoActivity.this.getDrawable(R.drawable.list_cnc_states_white));
            }
        }

        protected View.OnClickListener createItemClickListener(ViewHolder viewHolder, int position) {
            return new ItemClickListener();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
            bindViewHolder((MyListCursorAdapter.ViewHolder) viewHolder, cursor);
        }

        public void bindViewHolder(ViewHolder holder, Cursor cursor) {

            ReporteItem item = ReporteItem.fromCursor(cursor);


            holder.txtTitulo.setText(item.getTitulo().trim());
            holder.txtObservaciones.setText(item.getObservaciones());
            holder.txtId.setText(item.getCodigo());
            try {
                // Timestamps not in yyyyMMdd HH:mm:ss form, such as ones with dashes, fall back to
                // the raw text so the row still shows a date.
                holder.txtFecha.setText(displayDateFormat.format(isoDateFormat.parse(item.getFecha())));
            } catch (ParseException e) {
                holder.txtFecha.setText(item.getFecha());
                e.printStackTrace();
            }
            holder.txtFotos.setText(item.fotos);

            holder.txtIpids.setText(item.ipids);

            String path = item.getPath();

            // Rows without a path leave the map view untouched; with a path the map image loads
            // with top and left fixed at 0 and the row id as the last argument.
            if (path != null) {
                loadBitmap(path, holder.ivMapa, mapBitmap, false, "0", "0", String.valueOf(item.getId()));
            }
            // Null or PENDIENTE shows the plain sync icon, ERROR the problem icon, ENVIADO the
            // done-all icon and ENVIANDO an animation started at once; any other value leaves
            // ivSync's background as it was.
            if (item.getEstado() != null && !item.getEstado().contentEquals("PENDIENTE")) {
                if (item.getEstado().contentEquals("ERROR")) {
                    holder.ivSync.setBackgroundResource(R.drawable.ic_sync_problem_black_24dp);
                } else
                if (item.getEstado().contentEquals("ENVIADO")) {

                    holder.ivSync.setBackgroundResource(R.drawable.ic_done_all_black_24dp);


                } else
                if (item.getEstado().contentEquals("ENVIANDO")) {

                    holder.ivSync.setBackgroundResource(R.drawable.anim_sync_up_black);
                    // The background is set first so getBackground returns the AnimationDrawable;
                    // a frame animation does not run until start is called.
                    AnimationDrawable frameAnimation = (AnimationDrawable) holder.ivSync.getBackground();
                    frameAnimation.start();
                }

            } else {
                holder.ivSync.setBackgroundResource(R.drawable.ic_sync_black_24dp);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public final View mView;
            public final TextView txtTitulo;
            public final TextView txtObservaciones;
            public final ImageView ivMapa;
            public final ImageView ivSync;
            public final TextView txtFecha;
            public final TextView txtFotos;
            public final TextView txtId;
            public final TextView txtIpids;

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
                // Returning false reports long presses as not consumed.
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

    /**
     * Pair returned by crearPreventivo: the inserted row id and the image path, which are passed
     * together to openForm.
     */
    public static class ReporteForm {
        private long idForm;
        private String path;

        public ReporteForm(long newId, String path) {
            this.idForm = newId;
            this.path = path;
        }

        public long getIdForm() {
            return this.idForm;
        }

        public String getPath() {
            return this.path;
        }
    }

}
