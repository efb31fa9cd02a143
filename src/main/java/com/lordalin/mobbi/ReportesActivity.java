/*
 * Lists stored reports from a local SQLite DAO in a multi-select recycler view, lets the user
 * create, edit or delete them, and opens a photo screen for the report that is tapped. onCreate
 * opens the DAO for writing and wires the multi-choice toolbar, but builds the cursor adapter only
 * once write permission is held; onResume then swaps in a fresh cursor from dao.getReportes().
 * Each row is bound through Reporte.fromCursor, and its map thumbnail is loaded by a
 * BitmapWorkerTask that cancelPotentialWork guards against duplicate loads. showReporteDialog
 * chains three spinners (type, element, event) whose choices live in activity fields, and it
 * collects the chosen classifications in a map keyed by code. On accept it inserts or updates a
 * row, and every cursor a spinner owns is closed when the spinner's adapter is replaced or the
 * dialog is dismissed.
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
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zenrano.MultiChoiceRecyclerView;
import com.zenrano.listeners.MultiChoiceSelectionListener;
import com.lordalin.common.CursorRecyclerViewAdapter;
import com.lordalin.common.RegexUtils;
import com.lordalin.common.WordUtils;
import com.lordalin.common.bitmap.BitmapWorkerTask;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implements the toolbar menu listener because the multi-choice toolbar hands its menu clicks back
 * here, in both normal and selection mode.
 */
public class ReportesActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Multi-select list; its getSelectedItemList() positions drive both delete and edit.
     */
    private MultiChoiceRecyclerView listView;
    /**
     * Kept as a field so anonymous listeners can reach the Activity, for navigating up and for
     * inflating dialog rows.
     */
    private Activity activity;
    /**
     * Opened for writing in onCreate and shared by the list adapter, every spinner query in the
     * dialog and each thumbnail task.
     */
    private DaoSqliteSt dao;
    /**
     * Produces the 14-digit timestamp that is appended to the document code when a new report code
     * is built.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Set to true only when the layout contains the detail container.
     */
    private boolean isDetailPane;
    private View coordinatorView;
    /**
     * Stays null until write permission is held, which is why reloadAdapter checks it before
     * swapping cursors.
     */
    private MyListCursorAdapter adapter;
    /**
     * Written only by the spinner listeners in showReporteDialog and read by its add button; as
     * fields they keep their last value until a spinner reports a new selection.
     */
    private String clasificacionSeleccionada, elementoSeleccionado, sucesoSeleccionado;
    /**
     * Every callback is empty; the selection is read on demand through getSelectedItemList()
     * rather than tracked here.
     */
    MultiChoiceSelectionListener selectionListener = new MultiChoiceSelectionListener() {
        @Override
        public void OnItemSelected(int position, int selectedCount, int adaptertemCount) {
        }

        @Override
        public void OnItemDeselected(int position, int selectedCount, int adaptertemCount) {
        }

        @Override
        public void OnSelectAll(int selectedCount, int adaptertemCount) {
        }

        @Override
        public void OnDeselectAll(int selectedCount, int adaptertemCount) {
        }
    };
    /**
     * Read from the "Inicio" preferences under cd_nro_doc, defaulting to an empty string, and used
     * as the prefix of each new report code.
     */
    private String codigoDocumento;
    /**
     * Thumbnail size in dp passed to each BitmapWorkerTask; loadBitmap overwrites both with the
     * landscape dimension when the screen is in landscape.
     */
    private int mapWidth, mapHeight;
    /**
     * Decoded once in onCreate and reused as the placeholder bitmap for every row while its
     * thumbnail loads.
     */
    private Bitmap mapaPlaceholder;
    /**
     * True while the type spinner shows "Poste en avería"; the accept handler then requires the
     * ani field.
     */
    boolean hasPosteAveria = false;
    /**
     * Attached to the multi-choice toolbar's navigation button and moves up to this activity's
     * parent.
     */
    private View.OnClickListener navigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NavUtils.navigateUpFromSameTask(activity);
        }
    };

    /**
     * Snapshot of one report row; the constructor is private, so instances come only from
     * fromCursor.
     */
    static class Reporte {
        private String clasificacion;
        private String observaciones;
        private String path;
        private String fotos;
        private String ipids;
        private String fecha;
        private String estado;
        private String codigoReporte;
        private String latitud;
        private String longitud;
        private String codigosClasificacion;
        private long id;
        private String ani;

        private Reporte() {
        }

        /**
         * Reads the row the cursor is already on, without moving it, so callers must position the
         * cursor first. The state is derived rather than stored: nu_error 2 gives ERROR whatever
         * the counts; nu_error 0 with nu_enviado 3 and nu_fotos 3 gives ENVIADO; nu_enviado 1 with
         * nu_fotos 3 gives PENDIENTE. A report with no photos (0 and 0) also counts as ENVIADO.
         */
        public static Reporte fromCursor(Cursor cursor) {
            Reporte reporte = new Reporte();

            int nuError = cursor.getInt(cursor.getColumnIndex("nu_error"));
            int nuEnviado = cursor.getInt(cursor.getColumnIndex("nu_enviado"));
            int nuFotos = cursor.getInt(cursor.getColumnIndex("nu_fotos"));
            String estado;
            // An error count takes precedence over the sent and photo counts.
            if (nuError > 0) {
                estado = "ERROR";
            } else if (nuEnviado == nuFotos) {
                estado = "ENVIADO";
            } else {
                estado = "PENDIENTE";
            }
            reporte.setClasificacion(cursor.getString(cursor.getColumnIndex("tx_clasificacion")));
            reporte.setCodigosClasificacion(cursor.getString(cursor.getColumnIndex("cd_clasificacion")));
            reporte.setLatitud(cursor.getString(cursor.getColumnIndex("nu_latitud")));
            reporte.setLongitud(cursor.getString(cursor.getColumnIndex("nu_longitud")));
            reporte.setObservaciones(cursor.getString(cursor.getColumnIndex("tx_observaciones")));
            reporte.setIpids(cursor.getString(cursor.getColumnIndex("nu_ipids")));
            reporte.setFecha(cursor.getString(cursor.getColumnIndex("ts_creado")));
            reporte.setEstado(estado);
            // The photo count is kept as text because the row shows it directly in a TextView.
            reporte.setFotos(cursor.getString(cursor.getColumnIndex("nu_fotos")));
            reporte.setPath(cursor.getString(cursor.getColumnIndex("tx_path_completo")));
            reporte.setCodigoReporte(cursor.getString(cursor.getColumnIndex("cd_reporte")));
            reporte.setAni(cursor.getString(cursor.getColumnIndex("tx_ani")));
            // This _id is the key that delete, edit and the photo screen all use to address the
            // report.
            reporte.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            return reporte;
        }

        public String getEstado() {
            return estado;
        }

        public void setEstado(String estado) {
            this.estado = estado;
        }

        public String getCodigosClasificacion() {
            return codigosClasificacion;
        }

        public void setCodigosClasificacion(String codigosClasificacion) {
            this.codigosClasificacion = codigosClasificacion;
        }

        public String getLatitud() {
            return latitud;
        }

        public void setLatitud(String latitud) {
            this.latitud = latitud;
        }

        public String getLongitud() {
            return longitud;
        }

        public void setLongitud(String longitud) {
            this.longitud = longitud;
        }

        public String getClasificacion() {
            return clasificacion;
        }

        public void setClasificacion(String clasificacion) {
            this.clasificacion = clasificacion;
        }

        public String getObservaciones() {
            return observaciones;
        }

        public void setObservaciones(String observaciones) {
            this.observaciones = observaciones;
        }

        public String getPath() {
            return path;
        }

        public void setFotos(String fotos) {
            this.fotos = fotos;
        }

        public String getFecha() {
            return fecha;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getCodigoReporte() {
            return codigoReporte;
        }

        public void setFecha(String fecha) {
            this.fecha = fecha;
        }

        public String getAni() {
            return ani;
        }

        public void setIpids(String ipids) {
            this.ipids = ipids;
        }

        public long getId() {
            return id;
        }

        public void setCodigoReporte(String codigoReporte) {
            this.codigoReporte = codigoReporte;
        }

        public void setAni(String ani) {
            this.ani = ani;
        }

        public void setId(long id) {
            this.id = id;
        }
    }

    /**
     * Returns true when a new load should start for this path. The task attached to the view is
     * found through its AsyncDrawable. If that task targets a different path, or an empty one, it
     * is cancelled and true is returned. If it already targets the same path, false is returned,
     * so a row that is rebound to the same report does not restart its load.
     */
    public static boolean cancelPotentialWork(String path, ImageView imageView) {
        BitmapWorkerTask bitmapWorkerTask = BitmapWorkerTask.getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            String bitmapPath = bitmapWorkerTask.path;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapPath.isEmpty() || !bitmapPath.contentEquals(path)) {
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

    /**
     * Multiplies by the system display density and truncates: 10 dp at density 1.5 gives 15 px,
     * and 3 dp at 1.5 gives 4.5, which truncates to 4.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The inverse of dpToPx, also truncating: 5 px at density 2.0 gives 2 dp, not 2.5.
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Returns the position of the first row whose second column equals myString. It returns 0 when
     * nothing matches or when the cursor is null or empty, so a missing value selects the first
     * row. Moving to the last row after a match makes the following moveToNext() fail, which ends
     * the loop at the first match. The cursor is left past its end either way.
     */
    public static int getIndex(Cursor cursor, String myString) {

        int index = 0;
        Log.i("ReportesActivity", "MyString: " + myString);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).contentEquals(myString)) {
                    index = cursor.getPosition();
                    cursor.moveToLast();
                }

            } while (cursor.moveToNext());
        }
        Log.i("ReportesActivity", "Index: " + index);
        return index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class sets the content view from getLayoutResource(), so super must run before
        // any findViewById call below.
        super.onCreate(savedInstanceState);
        activity = this;
        SharedPreferences config = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        codigoDocumento = config.getString("cd_nro_doc", "");
        // Divides the pixel dimension by density to get dp: 200 px at density 2.0 gives 100. Both
        // values come from map_with, so the requested thumbnail is square.
        mapWidth = (int) (getResources().getDimension(R.dimen.map_with)/getResources().getDisplayMetrics().density);
        mapHeight = (int) (getResources().getDimension(R.dimen.map_with)/getResources().getDisplayMetrics().density);
        mapaPlaceholder = BitmapFactory.decodeResource(getResources(), R.drawable.mapa_reporte2);
        dao = new DaoSqliteSt(this);
        // Writable access is needed because this screen deletes and updates rows as well as
        // reading them.
        dao.openw();
        setActionBarIcon(0, true);
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        coordinatorView = findViewById(R.id.coordinator);
        listView = (MultiChoiceRecyclerView) findViewById(R.id.incidencia_list);
        assert listView != null;
        // Hands the activity's toolbar to the recycler view, which swaps between the reporte_list
        // and reporte_list_mc menus; item clicks from either come back through onMenuItemClick.
        listView.setMultiChoiceToolbar(this, getToolbar(), getString(R.string.title_incidencia_list), "", R.color.primary_selected, R.color.primary_dark, true, R.menu.reporte_list, R.menu.reporte_list_mc);
        listView.setMultiChoiceSelectionListener(selectionListener);
        listView.setMultiChoiceNavigationListener(navigationListener);
        listView.setMultiChoiceMenuListener(this);
        // Without write permission no adapter is created here; writeExternal builds it later when
        // it reports enable as true.
        if (weHavePermissionToWrite()) {
            setupAdapter(listView);
        } else {
            requestWritePermissionFirst();
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog opens only when location, write and camera permissions are all
                    // held. Otherwise this tap requests just the first missing one, checked in
                    // that order.
                    if (weHavePermissionToFineLocation()) {
                        if (weHavePermissionToWrite()) {
                            if (weHavePermissionToCamera()) {
                                showReporteDialog(null);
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

        // The detail container exists only in layouts that show the detail beside the list.
        if (findViewById(R.id.incidencia_detail_container) != null) {
            isDetailPane = true;
        }
    }

    @Override
    protected void writeExternal(Boolean enable) {
        // Denial closes the screen, because the list is never built without write access.
        if (enable) {
            setupAdapter(listView);
        } else {
            finish();
        }
    }

    @Override
    protected void readLocation(Boolean enable) {
        // A denied location permission closes the screen; the base class's handling still runs
        // afterwards in both cases.
        if (!enable) {
            finish();
        }
        super.readLocation(enable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadAdapter();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_reportes_list;
    }

    private void setupAdapter(@NonNull MultiChoiceRecyclerView recyclerView) {
        // The adapter takes ownership of the cursor returned by getReportes(); reloadAdapter
        // closes it when it is replaced.
        adapter = new MyListCursorAdapter(this, dao.getReportes());
        recyclerView.setAdapter(adapter);
    }

    private void reloadAdapter() {
        if (adapter != null) {
            // swapCursor hands back the previous cursor, which the adapter no longer uses, so it
            // is closed here.
            Cursor anterior = adapter.swapCursor(dao.getReportes());
            if (anterior != null) {
                anterior.close();
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean success = false;
        Collection<Integer> selectedItemList;
        Log.i("ReportesActivity", "onMenuItemClick: " + item.getTitle());
        switch (item.getItemId()) {
            case R.id.action_delete:
                showDeleteDialog();
                success = true;
                break;
            case R.id.action_edit:
                selectedItemList = listView.getSelectedItemList();
                // With two or more rows selected only a message is shown; with none selected
                // nothing happens.
                if (selectedItemList.size() > 1) {
                    Snackbar.make(coordinatorView, "Solo puede editar un elemento a la vez", Snackbar.LENGTH_SHORT).show();
                } else if (!selectedItemList.isEmpty()) {
                    // The selected position is turned into a Reporte through the adapter's current
                    // cursor; a null result would make showReporteDialog open in create mode.
                    Reporte reporte = getReporteAt(selectedItemList.iterator().next());
                    showReporteDialog(reporte);
                }
                success = true;
                break;
        }
        return success;
    }

    /**
     * Nothing is deleted unless OK is pressed, and the selection is read at that moment, not when
     * the dialog opens.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set the Alert Dialog title and message
        builder.setTitle(getString(R.string.dialog_title_borrar_reportes));

        builder.setMessage(getString(R.string.dialog_message_borrar_reportes));
        builder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The count shown is the number of selected positions, not the row count
                        // returned by deleteReportes. Deselecting before reloading clears
                        // selection state that refers to the old cursor's positions.
                        Collection<Integer> selectedItemList = listView.getSelectedItemList();
                        deleteReportes(selectedItemList);
                        Snackbar.make(coordinatorView, String.valueOf(selectedItemList.size()) + " elementos borrados", Snackbar.LENGTH_SHORT).show();
                        listView.deselectAll();
                        reloadAdapter();
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Snackbar.make(coordinatorView, "Cancelado", Snackbar.LENGTH_SHORT).show();
                    }
                });
        builder.create().show();
    }

    /**
     * The array is sized to the number of positions and filled in iteration order. A position the
     * cursor cannot reach leaves its slot null at the end: with 3 positions of which one is out of
     * range, the result is two ids followed by null. This moves the adapter's shared cursor.
     */
    private String[] getIdsFromPositions(Collection<Integer> positions) {
        String ids[] = new String[positions.size()];
        int i = 0;
        Cursor cursor = adapter.getCursor();
        for (int position : positions) {
            if (cursor.moveToPosition(position)) {
                String id = String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
                Log.i("ReportesActivity", "Id a borrar: " + id);
                ids[i++] = id;
            }
        }
        return ids;
    }

    /**
     * Returns null when the position is outside the cursor.
     */
    private Reporte getReporteAt(int position) {
        Cursor cursor = adapter.getCursor();
        Reporte reporte = null;
        if (cursor.moveToPosition(position)) {
            reporte = Reporte.fromCursor(cursor);
        }
        return reporte;
    }

    /**
     * Maps positions to _id values first, because the DAO deletes by id; the count it returns is
     * ignored by the caller.
     */
    private int deleteReportes(Collection<Integer> positions) {
        String[] ids = getIdsFromPositions(positions);
        return dao.deleteReporteByIds(ids);
    }

    /**
     * Binds report rows from the cursor supplied by the base CursorRecyclerViewAdapter.
     * parseFormat reads the stored ts_creado text, and displayFormat renders it as a long date in
     * the default locale.
     */
    class MyListCursorAdapter extends CursorRecyclerViewAdapter<MyListCursorAdapter.ViewHolder> {
        /**
         * Holds only the most recently inflated row; each ViewHolder keeps its own view reference.
         */
        View itemView;
        private final SimpleDateFormat parseFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
        private final SimpleDateFormat displayFormat = new SimpleDateFormat("d 'de' MMMM 'de' yyyy HH:mm:ss", Locale.getDefault());


        public MyListCursorAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.reportes_list_content, parent, false);
            ViewHolder viewHolder = new ViewHolder(itemView);
            // The listener works out its position when clicked rather than capturing it now, so a
            // recycled row still opens the right report.
            itemView.setOnClickListener(new ItemClickListener());
            return viewHolder;
        }

        @Override
        public void setActive(View view, boolean active) {
            if (active) {
                view.findViewById(R.id.llList).setBackground(ReportesActivity.this.getDrawable(R.drawable.grid_state_pressed));
            } else {
                view.findViewById(R.id.llList).setBackground(ReportesActivity.this.getDrawable(R.drawable.list_cnc_states_white));
            }
        }

        @Override
        protected View.OnClickListener defaultItemViewClickListener(ViewHolder holder, int position) {
            return new ItemClickListener();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, Cursor cursor) {
            Reporte reporte = Reporte.fromCursor(cursor);
            // Classifications are stored joined by "|" with a trailing one, so "A/B/C|D/E/F|"
            // becomes two lines; trim drops the newline left by the final separator.
            holder.txtClasificacion.setText(reporte.getClasificacion().replace("|", "\n").trim());
            holder.txtObservaciones.setText(reporte.getObservaciones());
            holder.txtId.setText(reporte.getCodigoReporte());
            try {
                // When the stored text doesn't match parseFormat, it is shown unchanged.
                Date date = parseFormat.parse(reporte.getFecha());
                holder.txtFecha.setText(displayFormat.format(date));
            } catch (ParseException e) {
                holder.txtFecha.setText(reporte.getFecha());
                e.printStackTrace();
            }

            holder.txtFotos.setText(reporte.fotos);
            holder.txtIpids.setText(reporte.ipids);
            String path = reporte.getPath();
            // Without a stored path no load starts, and the ImageView's current drawable is left
            // as it is.
            if (path != null) {
                loadBitmap(path, holder.ivMapa, mapaPlaceholder, reporte.getLatitud(), reporte.getLongitud());
            }
            // A null state is treated like PENDIENTE; fromCursor itself always sets one of the
            // three values.
            if (reporte.getEstado() == null || reporte.getEstado().contentEquals("PENDIENTE")) {
                holder.ivSync.setImageResource(R.drawable.ic_sync_black_24dp);
            } else if (reporte.getEstado().contentEquals("ERROR")) {
                holder.ivSync.setImageResource(R.drawable.ic_sync_problem_black_24dp);
            } else if (reporte.getEstado().contentEquals("ENVIADO")) {
                holder.ivSync.setImageResource(R.drawable.ic_done_all_black_24dp);
            }
        }

        /**
         * Looks up each child view once so that rebinding doesn't repeat findViewById.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView txtClasificacion;
            public final TextView txtObservaciones;
            public final TextView txtFecha;
            public final TextView txtFotos;
            public final TextView txtIpids;
            public final TextView txtId;
            public final ImageView ivMapa;

            public final ImageView ivSync;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                txtClasificacion = (TextView) mView.findViewById(R.id.txtTitulo);
                txtObservaciones = (TextView) mView.findViewById(R.id.txtObservaciones);
                txtFotos = (TextView) mView.findViewById(R.id.txtFotos);
                txtIpids = (TextView) mView.findViewById(R.id.txtIpids);
                ivMapa = (ImageView) mView.findViewById(R.id.ivMapa);
                ivSync = (ImageView) mView.findViewById(R.id.ivSync);
                txtFecha = (TextView) mView.findViewById(R.id.txtFecha);
                txtId = (TextView) mView.findViewById(R.id.txtId);
                // Returning false leaves the long click unconsumed, so other handling of it can
                // still run.
                mView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            }

            @Override
            public String toString() {
                return super.toString() + " '" + txtClasificacion.getText() + "'";
            }
        }
    }

    /**
     * Turns a row click into a photo-screen launch: recycler position, then the adapter's item id,
     * then the report name from the DAO.
     */
    class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = listView.getChildAdapterPosition(v);
            long id = adapter.getItemId(position);
            String nombreReporte = dao.getReporteNombreById(id);
            openReporteFotos(id, nombreReporte);
        }
    }

    /**
     * Starts a load only when cancelPotentialWork allows it. The AsyncDrawable links the view to
     * its task so that the next bind can find and cancel or keep that task. The latitude and
     * longitude go to the task together with the path.
     */
    public void loadBitmap(String path, ImageView imageView, Bitmap defaultBitmap, String lat, String lng) {
        if (cancelPotentialWork(path, imageView)) {
            Log.i("ReportesActivity", "getWidth:" + imageView.getWidth());
            // In landscape both shared size fields are overwritten with the landscape dimension,
            // which is also square, and later loads use it too.
            if (isLandscape()) {
                mapWidth = (int) (getResources().getDimension(R.dimen.map_with_land) / getResources().getDisplayMetrics().density);
                mapHeight = (int) (getResources().getDimension(R.dimen.map_with_land) / getResources().getDisplayMetrics().density);
            }
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView, this, mapWidth, mapHeight, 100, dao);
            final BitmapWorkerTask.AsyncDrawable asyncDrawable =
                    new BitmapWorkerTask.AsyncDrawable(getResources(), defaultBitmap, task);
            // The placeholder shows at once while the task runs, and the same drawable is how
            // cancelPotentialWork finds the task later.
            imageView.setImageDrawable(asyncDrawable);

            task.execute(path, lat, lng);
        }
    }

    /**
     * With a null reporte the dialog creates a new report; otherwise it opens pre-filled for
     * editing that report. Selections flow from the type spinner to the element spinner to the
     * event spinner. The add button turns the current triple into a row, and the accept button
     * saves every row in one insert or update.
     */
    void showReporteDialog(final Reporte reporte) {
        final Dialog dialog = new Dialog(this);
        // Maps each classification code to its "type/element/event" label; keys make duplicates
        // impossible. Because it is a HashMap, codes are saved in hash order, not the order added,
        // but codes and labels still line up since both come from the same entry.
        final HashMap<Integer,String> clasificaciones = new HashMap<>();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_camara);
        final EditText comentario = (EditText) dialog.findViewById(R.id.etComentario);
        final TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
        final TableLayout tlElementos = (TableLayout) dialog.findViewById(R.id.tlElementos);
        final Spinner spinnerElemento = (Spinner) dialog.findViewById(R.id.spElemento);
        final Spinner spinnerAccion = (Spinner) dialog.findViewById(R.id.spAccion);
        final ImageButton add = (ImageButton) dialog.findViewById(R.id.ibAdd);
        // Stays disabled until the type spinner selects something other than "Seleccione".
        add.setEnabled(false);
        final Spinner spinnerTipo = (Spinner) dialog.findViewById(R.id.spTipo);
        final View llAni = dialog.findViewById(R.id.llAni);
        final EditText etAni = (EditText) dialog.findViewById(R.id.etAni);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is added until an event has been chosen for the element.
                if (sucesoSeleccionado == null) {
                    return;
                }
                // Locks the type spinner after a row is added, so every row in one report shares a
                // type; removing the last row unlocks it again.
                spinnerTipo.getSelectedView().setEnabled(false);
                spinnerTipo.setEnabled(false);
                // Looks up the single code for the type, element and event triple; a code already
                // in the map is rejected rather than added twice.
                int codClase = dao.getArbolFotosByClaseElementoSuceso(clasificacionSeleccionada, elementoSeleccionado, sucesoSeleccionado);
                if (clasificaciones.containsKey(codClase)) {
                    Snackbar.make(add, "Ya existe la clasificación", Snackbar.LENGTH_SHORT).show();
                } else {
                    // Each part is shortened with abbreviateWord before being joined with "/";
                    // this label is stored as is and split back on "/" in edit mode.
                    String tipoAbreviado = WordUtils.abbreviateWord(clasificacionSeleccionada, 8, ".");
                    String elementoAbreviado = WordUtils.abbreviateWord(elementoSeleccionado, 8, ".");
                    String accionAbreviada = WordUtils.abbreviateWord(sucesoSeleccionado, 8, ".");
                    clasificaciones.put(codClase, tipoAbreviado + "/" + elementoAbreviado + "/" + accionAbreviada);
                    addClasificacionRow(tlElementos, clasificaciones, spinnerTipo, tipoAbreviado, elementoAbreviado, accionAbreviada, codClase);

                }
            }
        });

        // The dialog owns this cursor: it feeds the type spinner and getIndex, and is closed only
        // when the dialog is dismissed.
        final Cursor clasificacionFotosOrder = dao.getClasificacionFotosOrder();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                clasificacionFotosOrder.close();
                // Closes the cursors the spinners hold at dismissal; cursors replaced earlier were
                // already closed at the moment of the swap.
                closeAdapterCursor(spinnerElemento.getAdapter());
                closeAdapterCursor(spinnerAccion.getAdapter());
            }
        });
        // With no types the three spinners stay empty and the add button remains disabled.
        if (clasificacionFotosOrder.getCount() > 0) {
            String[] columnas = new String[]{"tx_clasificacion"};
            int[] vista = new int[]{android.R.id.text1};
            SimpleCursorAdapter mAdapter =
                    new SimpleCursorAdapter(
                            this,
                            R.layout.spinner_item_casos,
                            clasificacionFotosOrder,
                            columnas,
                            vista,
                            0);
            // Specify dropdown layout style - simple list view with 1 item per line
            mAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinnerTipo.setAdapter(mAdapter);
            spinnerTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                    // Hides the keyboard the comment field may have opened, so the spinners are
                    // not covered.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(comentario.getApplicationWindowToken(), 0);
                    Cursor row = (Cursor) parentView.getItemAtPosition(position);
                    clasificacionSeleccionada = row.getString(row.getColumnIndexOrThrow("tx_clasificacion"));
                    // "Seleccione" is the placeholder row and must not be added as a
                    // classification.
                    if (clasificacionSeleccionada.contentEquals("Seleccione")) {
                        add.setEnabled(false);
                    } else {
                        add.setEnabled(true);
                    }
                    // The ani field is shown only for this type, and hasPosteAveria makes it
                    // required on accept.
                    if(clasificacionSeleccionada.contentEquals("Poste en avería")) {
                        hasPosteAveria = true;
                        llAni.setVisibility(View.VISIBLE);
                    } else {
                        llAni.setVisibility(View.GONE);
                        hasPosteAveria = false;
                    }
                    // Rebuilds the element spinner for the chosen type. The old adapter's cursor
                    // is closed only after the new adapter is set, so the spinner never holds a
                    // closed cursor.
                    Cursor arbolFotos = dao.getElementoFotosByClasificacion(clasificacionSeleccionada);
                    String[] columnas = new String[]{"tx_elemento"};
                    int[] vista = new int[]{android.R.id.text1};
                    SimpleCursorAdapter mAdapter =
                            new SimpleCursorAdapter(
                                    ReportesActivity.this,
                                    R.layout.spinner_item_casos,
                                    arbolFotos,
                                    columnas,
                                    vista,
                                    0);
                    // Specify dropdown layout style - simple list view with 1 item per line
                    mAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    Object elementoAnterior = spinnerElemento.getAdapter();
                    spinnerElemento.setAdapter(mAdapter);
                    closeAdapterCursor(elementoAnterior);
                    spinnerElemento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                            // Reading elementoSeleccionado here makes the event query and the add
                            // button use the element currently shown.
                            Cursor row = (Cursor) parent.getItemAtPosition(i);
                            elementoSeleccionado = row.getString(row.getColumnIndexOrThrow("tx_elemento"));

                            Cursor arbolFotos = dao.getSucesoFotosByClaseElemento(clasificacionSeleccionada, elementoSeleccionado);
                            // The event spinner is rebuilt when the element has events and emptied otherwise.
                            if (arbolFotos.getCount() > 0) {
                                String[] columnas = new String[]{"tx_suceso"};
                                int[] vista = new int[]{android.R.id.text1};
                                SimpleCursorAdapter mAdapter =
                                        new SimpleCursorAdapter(
                                                ReportesActivity.this,
                                                R.layout.spinner_item_casos,
                                                arbolFotos,
                                                columnas,
                                                vista,
                                                0);
                                // Specify dropdown layout style - simple list view with 1 item per line
                                mAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                                // Same swap-then-close order as the element spinner.
                                Object accionAnterior = spinnerAccion.getAdapter();
                                spinnerAccion.setAdapter(mAdapter);
                                closeAdapterCursor(accionAnterior);
                                spinnerAccion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                                        Cursor row = (Cursor) parent.getItemAtPosition(i);
                                        // The add button uses this value together with the other
                                        // two selection fields.
                                        sucesoSeleccionado = row.getString(row.getColumnIndexOrThrow("tx_suceso"));
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                            } else {
                                // With no events the empty cursor is closed at once and the
                                // spinner cleared; nulling sucesoSeleccionado makes the add button
                                // do nothing.
                                arbolFotos.close();
                                Object accionAnterior = spinnerAccion.getAdapter();
                                spinnerAccion.setAdapter(null);
                                closeAdapterCursor(accionAnterior);
                                sucesoSeleccionado = null;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
        }

        Button dialogButton = (Button) dialog.findViewById(R.id.btnCancelar);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing triggers the onDismiss listener, which closes the spinner cursors.
                dialog.dismiss();
            }
        });
        final Button agregar = (Button) dialog.findViewById(R.id.btnAgregar);
        agregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All checks run before anything is saved, so every error appears at once and a
                // failed check keeps the dialog open.
                boolean isValid = true;
                String ani = "";
                // The ani value must be exactly 10 characters: empty shows the required-field
                // error, and 9 or 11 characters show the invalid-ani error.
                if (hasPosteAveria) {
                    ani = etAni.getText().toString();

                    if (ani.isEmpty()) {
                        etAni.setError(getString(R.string.error_campo_requerido));
                        isValid = false;
                    } else if (ani.length() != 10) {
                        etAni.setError(getString(R.string.error_ani_no_valido));
                        isValid = false;
                    }
                }
                if (clasificaciones.size() < 1) {
                    isValid = false;
                    Snackbar.make(add, "Debe agregar al menos una clasificación...", Snackbar.LENGTH_SHORT).show();
                }
                if (isValid) {
                    String codigoClasificacion = "";
                    String clasificacion = "";


                    // Codes are joined with a leading "|" and labels with a trailing one. For
                    // example {12:"A/B/C", 7:"D/E/F"} gives "|12|7" and "A/B/C|D/E/F|", in
                    // whatever order the map iterates.
                    for (Map.Entry<Integer,String> entry : clasificaciones.entrySet()) {
                        codigoClasificacion = codigoClasificacion + "|" + entry.getKey();
                        // Any newline in a label becomes a space, so the stored text holds one
                        // label per "|" segment.
                        clasificacion = clasificacion + entry.getValue().replace("\n"," ") + "|";
                    }

                    ContentValues cv = new ContentValues();
                    cv.put("tx_ani", ani);
                    cv.put("cd_clasificacion", codigoClasificacion);
                    cv.put("tx_clasificacion", clasificacion);
                    cv.put("tx_observaciones", comentario.getText().toString());

                    // A null reporte means create mode; otherwise the existing report is updated.
                    if(reporte == null) {
                        String ts = dateFormat.format(new Date());
                        // The new code is the document code, "_" and the timestamp, and the photo
                        // path on external storage under Mobbi/Reportes is named after it.
                        String codigoReporte = codigoDocumento + "_" + ts;
                        String rutaFoto = Environment.getExternalStorageDirectory() + "/Mobbi/Reportes/" + codigoReporte + ".jpg";
                        cv.put("cd_reporte", codigoReporte);
                        cv.put("tx_path_completo", rutaFoto);
                        // The new row's id is passed straight to the photo screen.
                        long id = dao.insertReporte(cv);
                        openReporteFotos(id, codigoReporte);
                    } else {
                        // Updates by both code and id, then refreshes the list so the edited row
                        // shows the new text.
                        dao.updateReporte(cv,reporte.getCodigoReporte(),reporte.getId());
                        reloadAdapter();
                    }
                    dialog.dismiss();
                }
            }
        });
        // The window layout comes from CasosListActivity's helper, so this dialog is sized the
        // same way as that screen's dialog.
        dialog.getWindow().setAttributes(CasosListActivity.setDialogLayoutParams(this, dialog));
        dialog.show();
        if(reporte != null) {
            // Edit mode rebuilds the rows from stored text: the numbers taken from "|12|7" pair by
            // position with the labels split from "A/B/C|D/E/F|". split drops the trailing empty
            // piece, so both lists have the same length. Integer.decode turns each code back into
            // the map key.
            List<String> clasificacionesList = RegexUtils.extractNumbers(reporte.getCodigosClasificacion());
            String[] arbols = reporte.getClasificacion().split(Pattern.quote("|"));
            int position = 0;
            for(String arbol:clasificacionesList) {
                Log.i("ReportesActivity",arbol + "-->" + arbols[position]);
                int arbolInt = Integer.decode(arbol);
                clasificaciones.put(arbolInt,arbols[position]);
                // Each label is split back into the three parts shown in the row.
                String[] arbolCompleto = arbols[position++].split(Pattern.quote("/"));
                addClasificacionRow(tlElementos,clasificaciones,spinnerTipo,arbolCompleto[0],arbolCompleto[1],arbolCompleto[2],arbolInt);
            }
            // The first stored code is used to find the type, and element 0 of the result names
            // the type to select.
            final String[] claseElementoSucesoByArbol = dao.getClaseElementoSucesoByArbol(clasificacionesList.get(0));
            if(reporte.getAni() != null && !reporte.getAni().isEmpty()) {
                etAni.setText(reporte.getAni());
            }
            if(reporte.getObservaciones() != null && !reporte.getObservaciones().isEmpty()) {
                comentario.setText(reporte.getObservaciones());
            }
            // Posted so the selection runs after the spinner has a selected view to disable.
            // setSelection fires onItemSelected, which rebuilds the element spinner for that type.
            // The spinner is then locked because rows already exist.
            spinnerTipo.post(new Runnable() {
                @Override
                public void run() {
                    spinnerTipo.setSelection(getIndex(clasificacionFotosOrder, claseElementoSucesoByArbol[0]));
                    spinnerTipo.getSelectedView().setEnabled(false);
                    spinnerTipo.setEnabled(false);
                }
            });
            // Switches the button and title to their edit texts, and clears the list selection
            // that opened the dialog.
            agregar.setText(R.string.button_guardar);
            txtTitulo.setText(R.string.editar_elemento);
            listView.deselectAll();
        }
    }

    /**
     * Adds one table row showing the three label parts and the code. The code is stored in the
     * row's txtID text so the remove button can find its map key again.
     */
    private void addClasificacionRow(final TableLayout tlElementos, final HashMap<Integer, String> clasificaciones, final Spinner spinnerTipo, String tipoAbreviado, String elementoAbreviado, String accionAbreviada, int codClase) {
        LinearLayout rowView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.row_elemento_camara, null);
        ((TextView) rowView.findViewById(R.id.txtTipo)).setText(tipoAbreviado);
        ((TextView) rowView.findViewById(R.id.txtElemento)).setText(elementoAbreviado);
        ((TextView) rowView.findViewById(R.id.txtAccion)).setText(accionAbreviada);
        ((TextView) rowView.findViewById(R.id.txtID)).setText(String.valueOf(codClase));
        rowView.findViewById(R.id.ibQuitar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remove button is expected to sit two levels below the row added to the
                // table: its parent holds txtID, and its grandparent is the row that is removed.
                TextView txtID = (TextView) ((View) v.getParent()).findViewById(R.id.txtID);
                String sID = txtID.getText().toString();
                Log.i("ReportesActivity", "Id a remover: " + sID);
                tlElementos.removeView((View) v.getParent().getParent());
                // Emptying the map unlocks the type spinner, so a different type can be chosen.
                clasificaciones.remove(Integer.valueOf(Integer.parseInt(sID)));
                if(clasificaciones.isEmpty()) {
                    spinnerTipo.getSelectedView().setEnabled(true);
                    spinnerTipo.setEnabled(true);
                }
            }
        });
        tlElementos.addView(rowView);
    }

    /**
     * Takes an Object so that a null adapter or one without a cursor is simply ignored, and it
     * skips cursors that are already closed.
     */
    private static void closeAdapterCursor(Object spinnerAdapter) {
        if (spinnerAdapter instanceof SimpleCursorAdapter) {
            Cursor cursor = ((SimpleCursorAdapter) spinnerAdapter).getCursor();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Passes the report id as item_id and its code as item_cd to the photo screen. CLEAR_TOP
     * reuses an existing instance of that screen in the back stack instead of stacking another
     * one.
     */
    private void openReporteFotos(long id,String codigoReporte) {
        Intent openReporteFotos = new Intent(ReportesActivity.this, ReporteFotosActivity.class);
        openReporteFotos.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openReporteFotos.putExtra("item_id", id);
        openReporteFotos.putExtra("item_cd", codigoReporte);
        startActivity(openReporteFotos);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Decides whether loadBitmap requests the landscape thumbnail size.
     */
    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


}
