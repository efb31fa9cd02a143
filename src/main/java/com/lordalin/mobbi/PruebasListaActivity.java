/*
 * Shows stored test records from the local SQLite DAO in a multi-select RecyclerView, and lets the
 * user add a record through a dialog, delete the selected rows, or open a row in PruebasActivity.
 * onCreate opens the DAO and builds MyListCursorAdapter over dao.getListaPruebas(). onResume and
 * deletions re-query and swap the adapter's cursor. PruebaRecord.fromCursor turns each row into a
 * record by merging its JSON and date columns, and bindRow formats that record into the row views.
 * Selection positions from the RecyclerView are adapter positions, which are mapped back to _id
 * values through the same cursor the adapter is showing.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenrano.MultiChoiceRecyclerView;
import com.zenrano.listeners.MultiChoiceSelectionListener;
import com.lordalin.common.CursorRecyclerViewAdapter;
import com.lordalin.common.pdla.IPDLA;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PruebasListaActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    private MultiChoiceRecyclerView recyclerView;
    /**
     * Created once in initList. refreshList only swaps its cursor, so it does nothing until
     * initList has run.
     */
    private MyListCursorAdapter adapter;
    private DaoSqliteSt dao;
    private View coordinatorView;

    private SimpleDateFormat dateFormat;
    /**
     * Holds this Activity so the anonymous listeners and the inner adapter can pass it to NavUtils
     * and LayoutInflater.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarIcon(0, true);
        activity = this;

        // Data Access Object para obtener los registros de la BBD
        dao = new DaoSqliteSt(this);
        // Opened for read/write before initList queries the list. initList, refreshList and
        // deleteSelectedPruebas also reopen it if it is null or closed.
        dao.openw();

        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

        // View: Coordinator para mostrar el Snackbar que contendrá la lista
        // y el resto de elementos que que deseemos añadir
        coordinatorView = findViewById(R.id.coordinator);

        // 1 Asignar la vista del RecyclerView
        recyclerView = (MultiChoiceRecyclerView) findViewById(R.id.pruebas_list);
        assert recyclerView != null;

        // This Activity is registered as the multi-choice menu listener below, so items from both
        // menu resources given here reach onMenuItemClick.
        recyclerView.setMultiChoiceToolbar(this
                , getToolbar()
                , getString(R.string.title_activity_pruebas_lista)
                , ""
                , R.color.primary_selected
                , R.color.primary_dark
                , true
                , R.menu.reporte_list
                , R.menu.reporte_list_mc);

        // 1.3 Asignar listener para la notificacion de seleccion
        recyclerView.setMultiChoiceSelectionListener(selectionListener);

        // 1.4 Asignar listener para el boton de navegacion atras de la toolbar del CAB
        recyclerView.setMultiChoiceNavigationListener(navigationListener);

        // 1.5 Asignar listener de los clicks en los menus del CAB
        recyclerView.setMultiChoiceMenuListener(this);

        // 2 Recuperamos de la BBD los registros a ser mostrados en la lista
        initList(recyclerView);

        //region FLOATING ACTION BUTTON
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A null record tells showDialogo to create a new entry rather than edit one.
                    showDialogo(null);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refrescar la lista
        refreshList();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_pruebas_lista;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Stays true for the handled ids; the default branch sets it to false.
        boolean result = true;
        int i = menuItem.getItemId();

        Log.i("PreventivoActivity", "onMenuItemClick: " + menuItem.getTitle());

        switch (i) {
            case R.id.action_delete:
                showDeleteDialog();
                break;

            case R.id.action_edit:
                // Si hay mas de un elemento seleccionado, mostrar un mensaje
                // de que no se esta permitiendo.
                // Obtenemos el listado de Ids de los elementos seleccionados
                Collection<Integer> selecteds = recyclerView.getSelectedItemList();

                // Editing works on a single row, so a selection of two or more only shows a
                // Snackbar.
                if (selecteds.size() > 1) {
                    Snackbar.make(coordinatorView
                            , "Solo puede editar un elemento a la vez"
                            , Snackbar.LENGTH_SHORT)
                            .show();
                } else {
                    if (!selecteds.isEmpty()) {
                    }
                }
                break;

            default:
                // Returning false reports the item as not handled here.
                result = false;
                break;
        }
        return result;
    }

    // region CAB Listeners
    MultiChoiceSelectionListener selectionListener = new MultiChoiceSelectionListener() {
        @Override
        public void OnItemSelected(int selectedPosition, int itemCount, int sentinel) {
        }

        @Override
        public void OnItemDeselected(int deselectedPosition, int itemCount, int sentinel) {
        }

        @Override
        public void OnSelectAll(int selectedPosition, int itemCount) {
        }

        @Override
        public void OnDeselectAll(int deselectedPosition, int itemCount) {
        }

    };

    /**
     * Este listener es usado para obtener notificaciones cuando el boton de navegacion
     * atras del Toolbar del CAB es presionado.
     */
    private View.OnClickListener navigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns to the parent activity declared for this Activity, using the activity field
            // because this is an anonymous class.
            NavUtils.navigateUpFromSameTask(activity);
        }
    };
    // endregion

    public void showDialogo(final PruebaRecord record) {
        // Builds a title-less dialog from custom_dialog_lista_pruebas. The add button only acts
        // when record is null: it reads both fields and the radio button, closes the dialog and
        // calls savePrueba. Cancel just dismisses.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_lista_pruebas);

        final EditText etPdla = (EditText) dialog.findViewById(R.id.etPdla);
        final EditText etPdr = (EditText) dialog.findViewById(R.id.etPdr);
        final RadioButton rbCobre = (RadioButton) dialog.findViewById(R.id.rbCobre);

        Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btnAgregar = (Button) dialog.findViewById(R.id.btnAgregar);
        btnAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (record == null) {
                    // The checked radio button selects product type 1020; otherwise the type is
                    // 1030.
                    int tipoProducto = rbCobre.isChecked() ? 1020 : 1030;

                    // Dismissed before saving, so the dialog is already closed when savePrueba
                    // launches PruebasActivity.
                    dialog.dismiss();

                    savePrueba(etPdla.getText().toString()
                            , etPdr.getText().toString()
                            , tipoProducto);
                }
            }
        });

        // Window attributes are set before show() so the dialog opens at the intended size.
        dialog.getWindow().setAttributes(CasosListActivity.setDialogLayoutParams(this, dialog));
        dialog.show();
    }

    /**
     * Inserts the record and then opens it for testing. An empty pdr is replaced by pdla, so pdla
     * "123" with pdr "" is stored with cd_pdr "123" and passed on as pdr "123".
     */
    private void savePrueba(String pdla, String pdr, int tipoProducto) {
        ContentValues values = new ContentValues();
        values.put("cd_pdla", pdla);

        if (pdr.isEmpty()) {
            pdr = pdla;
        }
        values.put("cd_pdr", pdr);
        values.put("tx_tipo_producto", tipoProducto);

        // The new row is not added to the adapter here; it appears when onResume calls refreshList
        // on return.
        dao.insertPrueba(values);
        startPruebasActivity(pdla, pdr, tipoProducto);
    }

    private void startPruebasActivity(String pdla, String pdr, int tipoProducto) {
        Bundle bundle = new Bundle();
        // mi_ani falls back to pdla when pdr is empty. From savePrueba, pdr is already non-empty
        // at this point, so the fallback only matters for values read from the cursor.
        bundle.putString("mi_ani", pdr.isEmpty() ? pdla : pdr); //ANI
        bundle.putString("MI_PDLA", pdla);
        bundle.putString("mi_origen", "PreventivoActivity");
        Log.i("PreventivoActivity", "tipoProducto: " + tipoProducto);
        bundle.putInt("tipo", tipoProducto);
        // Every launch from this screen sends con_adsl as 1.
        bundle.putInt("con_adsl", 1);

        // Lanzar PruebasActivity donde se ingresaran los datos de las pruebas
        Intent intent = new Intent(this, PruebasActivity.class);
        // CLEAR_TOP reuses an existing PruebasActivity in the task and closes the activities above
        // it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The OK handler deletes the selected rows while the adapter still holds the cursor whose
     * positions the selection refers to. Only after that does it clear the selection and re-query.
     * Reversing these steps would map positions against a different cursor.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Borrar Pruebas");
        alertDialogBuilder.setMessage(getString(R.string.dialog_message_borrar_reportes));
        alertDialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Obtenemos el listado de Ids de los elementos seleccionados
                Collection<Integer> selecteds = recyclerView.getSelectedItemList();

                // Borrar los elementos seleccioandos
                deleteSelectedPruebas(selecteds);

                // Mostrar el mensaje de eliminacion exitosa
                Snackbar.make(coordinatorView
                        , String.valueOf(selecteds.size()) + " elementos borrados"
                        , Snackbar.LENGTH_SHORT)
                        .show();

                // Eliminar la seleccion actual del recyclerView
                recyclerView.deselectAll();

                // Actualizar la lista con los datos actuales de la base de datos
                refreshList();
            }
        });

        // Cancelling only shows a message. The selection stays in place, so the user can try
        // again.
        alertDialogBuilder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Mostrar mensaje de cancelacion
                Snackbar.make(coordinatorView
                        , "Cancelado"
                        , Snackbar.LENGTH_SHORT)
                        .show();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Returns the value from dao.deletePruebas. The delete dialog ignores it and reports the size
     * of the selection instead.
     */
    private int deleteSelectedPruebas(Collection<Integer> selecteds) {
        // Si es nulo, crear instancia de la BBD
        if (dao == null) {
            dao = new DaoSqliteSt(this);
        }

        // Si no está abierta, abrir la BBD en modo lectura/escritura
        if (!dao.isDbOpen()) {
            dao.openw();
        }

        // Obtener los Ids de los elementos seleccionados y borrarlos
        String[] sIds = getSelectedIds(selecteds);

        // The ids are computed from the adapter's current cursor, so this must run before
        // refreshList swaps that cursor.
        return dao.deletePruebas(sIds);
    }

    /**
     * Crea el listado inicial de elementos
     */
    private void initList(@NonNull MultiChoiceRecyclerView recyclerView) {
        // Si es nulo, crear instancia de la base de datos
        if (dao == null) {
            dao = new DaoSqliteSt(this);
        }

        // Si no está abierta, abrir la BBD en modo lectura/escritura
        if (!dao.isDbOpen()) {
            dao.openw();
        }

        // Obtenemos los elementos existentes en la base de datos
        adapter = new MyListCursorAdapter(this, dao.getListaPruebas());
        // The adapter is built once, here; later updates go through refreshList and swapCursor,
        // not a new adapter.
        recyclerView.setAdapter(adapter);
    }

    /**
     * 1- Obtiene el listado actual de elementos de la base de datos,
     * 2- Reemplaza el cursor del adaptador
     */
    private void refreshList() {
        // Si es nulo, crear instancia de la BBD
        if (dao == null) {
            dao = new DaoSqliteSt(this);
        }

        // Si no está abierta, abrir la BBD en modo lectura/escritura
        if (!dao.isDbOpen()) {
            dao.openw();
        }

        // Si el adaptador no es nulo,
        // obtener el listado actual de la base de datos
        // y reemplazar el cursor actual.
        if (adapter != null) {
            // Re-queries the whole list and hands the new cursor to the adapter, which rebinds the
            // visible rows from it.
            adapter.swapCursor(dao.getListaPruebas());
        }
    }

    /**
     * Obtenemos todos los Ids de los elementos a ser borrados
     *
     * @return Arreglo con los Ids a borrar
     */
    private String[] getSelectedIds(Collection<Integer> selecteds) {
        // Maps each selected adapter position to that row's _id. For example, with selection {0,
        // 2} and rows whose _id values are 7, 9 and 12, the result is ["7", "12"]. The array is
        // sized to the selection count, and a slot is filled only when moveToPosition reaches that
        // position.
        String[] sIds = new String[selecteds.size()];

        int i = 0;

        Cursor cursor = adapter.getCursor();
        for (Integer selected : selecteds) {
            if (cursor.moveToPosition(selected)) {
                String sId = String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
                Log.i("PreventivoActivity", "Id a borrar: " + sId);
                sIds[i] = sId;
                i++;
            }
        }

        return sIds;
    }

    class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The adapter position of the clicked row is also its cursor row, because the adapter
            // binds rows straight from this cursor.
            int position = recyclerView.getChildAdapterPosition(v);
            Cursor cursor = adapter.getCursor();
            cursor.moveToPosition(position);

            startPruebasActivity(cursor.getString(cursor.getColumnIndex("cd_pdla")),
                    cursor.getString(cursor.getColumnIndex("cd_pdr")),
                    cursor.getInt(cursor.getColumnIndex("tx_tipo_producto"))
            );
        }
    }

    class MyListCursorAdapter extends CursorRecyclerViewAdapter {
        private final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
        private final SimpleDateFormat longDateFormat = new SimpleDateFormat("d 'de' MMMM 'de' yyyy HH:mm:ss", Locale.getDefault());
        /**
         * Reused for each inflation in newViewHolder; it is overwritten every time a holder is
         * created.
         */
        View itemView;

        public MyListCursorAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        protected View.OnClickListener defaultItemViewClickListener(RecyclerView.ViewHolder holder, int position) {
            // Neither holder nor position is used. The listener it returns works out the position
            // from the clicked view at click time.
            return createItemClickListener((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
            try {
                // Inflates with attachToRoot false, so RecyclerView attaches the row itself. If
                // that throws, the code falls back to View.inflate.
                itemView = LayoutInflater.from(activity).inflate(R.layout.pruebas_list_content, parent, false);
            } catch (Exception e) {
                e.printStackTrace();
                itemView = View.inflate(activity, R.layout.pruebas_list_content, parent);
            }

            ViewHolder viewHolder = new ViewHolder(itemView);
            // Each row gets its own ItemClickListener, which opens PruebasActivity for that row.
            itemView.setOnClickListener(new ItemClickListener());
            return viewHolder;
        }

        @Override
        public void setActive(View v, boolean state) {
            if (state) {
                // The llList background shows whether the row is active: grid_state_pressed when
                // state is true, list_cnc_states_white otherwise.
                v.findViewById(R.id.llList).setBackground(getDrawable(R.drawable.grid_state_pressed));
            } else {
                v.findViewById(R.id.llList).setBackground(getDrawable(R.drawable.list_cnc_states_white));
            }
        }

        protected View.OnClickListener createItemClickListener(ViewHolder holder, int position) {
            // Creates a new listener on every call. ItemClickListener reads the position from the
            // view, so the arguments are not needed.
            return new ItemClickListener();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
            bindRow((ViewHolder) viewHolder, cursor);
        }

        public void bindRow(ViewHolder holder, Cursor cursor) {
            // Each bind parses the row afresh through fromCursor, including its JSON and dates.
            PruebaRecord record = PruebaRecord.fromCursor(cursor);
            
            String titulo = record.getPdla();
            // The title adds pdr only when pdr is non-empty and differs from pdla. pdla "A" with
            // pdr "B" gives "A - B"; with pdr "A" or empty, the title is "A".
            if (record.getPdr() != null && !record.getPdr().isEmpty()) {
                if (!record.getPdr().contentEquals(record.getPdla())) {
                    titulo += " - " + record.getPdr();
                }
            }

            String conectado = record.getConectado();
            if (record.getConectado() != null) {
                // "ACTIVA" is shown as "Conectado". Any other value is shown as it is, and null
                // stays null.
                conectado = record.getConectado().contentEquals("ACTIVA") ? "Conectado" : record.getConectado();
            }

            String sincronizado = "";
            if (record.getSincronizado() != null) {
                // "SI" is shown as "Sincronizado", other values are shown as they are, and null
                // becomes "".
                sincronizado = record.getSincronizado().contentEquals("SI") ? "Sincronizado" : record.getSincronizado();
            }

            // The rlPDR block is hidden only when both raw values are null or empty. If either one
            // has text, the block is shown.
            if ((record.getConectado() == null || record.getConectado().isEmpty())
                    && (record.getSincronizado() == null || record.getSincronizado().isEmpty())) {
                holder.rlPDR.setVisibility(View.GONE);
            } else {
                holder.rlPDR.setVisibility(View.VISIBLE);
            }

            holder.txtTitulo.setText(titulo);

            // The rlPDLA block and its result text appear only when a non-empty resultado was
            // parsed from tx_json.
            if (record.getResultado() != null && !record.getResultado().isEmpty()) {
                holder.rlPDLA.setVisibility(View.VISIBLE);
                holder.txtResultado.setText(record.getResultado());
            } else {
                holder.rlPDLA.setVisibility(View.GONE);
            }

            // The date is "" when none of the three dates in the row could be parsed.
            holder.txtFecha.setText(record.getFecha());

            holder.txtDiagnostico.setText(record.getDiagnostico());

            holder.txtConectado.setText(conectado);
            holder.txtSincronizado.setText(sincronizado);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final View rlPDLA;
            public final View rlPDR;
            public final TextView txtTitulo;
            public final TextView txtResultado;
            public final TextView txtDiagnostico;
            public final TextView txtFecha;
            public final TextView txtConectado;
            public final TextView txtSincronizado;

            public ViewHolder(View view) {
                super(view);
                mView = view;

                // Titulo
                txtTitulo = (TextView) view.findViewById(R.id.txtTitulo);

                // Resultado
                txtResultado = (TextView) view.findViewById(R.id.txtResultado);

                // Diagnostico
                txtDiagnostico = (TextView) view.findViewById(R.id.txtDiagnostico);

                // Sincronizado
                txtSincronizado = (TextView) view.findViewById(R.id.txtSincronizado);

                // Conectado
                txtConectado = (TextView) view.findViewById(R.id.txtConectado);

                // Fecha
                txtFecha = (TextView) view.findViewById(R.id.txtFecha);

                rlPDLA = view.findViewById(R.id.rlPDLA);

                rlPDR = view.findViewById(R.id.rlPDR);

                // Returning false leaves the long click unconsumed.
                mView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

            }

            @Override
            public String toString() {
                // Adds the title to the default text so a holder can be identified in logs.
                return super.toString() + " '" + txtTitulo.getText() + "'";
            }
        }
    }

    /**
     * Registro de una prueba mostrado en la lista
     */
    static class PruebaRecord {
        private String pdr;
        private String pdla;
        private long id;

        private String resultado;
        private String diagnostico;
        private String sincronizado;
        private String conectado;
        private String fecha;


        /**
         * Método privado para prevenir llamar al constructor
         */
        private PruebaRecord() {
        }

        /**
         * Reads the three max_* date columns, each in its own format, and keeps the latest as the
         * display date. It then fills pdr, pdla and the status strings. tx_json supplies the
         * result and the diagnosis. tx_json_ont, when present, replaces the status strings.
         */
        public static PruebaRecord fromCursor(Cursor cursor) {
            PruebaRecord record = null;

            // Fecha de Actualizacion de Resultados
            String sTemp;

            // Fecha Max
            long maxOntFecha = -1;
            // -1 marks a date that is missing or could not be parsed. It never wins the comparison
            // below because maxFecha also starts at -1.
            long maxAdslFecha = -1;
            long maxPdlaFecha = -1;

            int col_max_ont = cursor.getColumnIndex("max_ont");
            int col_max_adsl = cursor.getColumnIndex("max_adsl");
            int col_max_pdla = cursor.getColumnIndex("max_pdla");

            if (!cursor.isNull(col_max_ont)) {
                sTemp = cursor.getString(col_max_ont);
                // SimpleDateFormat reads the S field as a plain count of milliseconds, so the
                // fraction is cut to three digits first. For example, ".1234567" becomes ".123"
                // instead of being read as 1234567 ms.
                maxOntFecha = parseDate(sTemp.replaceFirst("(\\.\\d{3})\\d+", "$1"), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
            }

            if (!cursor.isNull(col_max_adsl)) {
                sTemp = cursor.getString(col_max_adsl);
                // The sources store their dates in different formats, so each column is parsed
                // with its own pattern.
                maxAdslFecha = parseDate(sTemp, "dd/MM/yyyy HH:mm:ss");
            }

            if (!cursor.isNull(col_max_pdla)) {
                sTemp = cursor.getString(col_max_pdla);
                maxPdlaFecha = parseDate(sTemp, "yyyy-MM-dd'T'HH:mm:ss");
            }

            long maxFecha = -1;

            // The largest value wins. For example, ONT -1, ADSL 500 and PDLA 300 give maxFecha
            // 500. If all three are -1, maxFecha stays -1 and formatDate returns "".
            if (maxOntFecha > maxFecha) {
                maxFecha = maxOntFecha;
            }

            if (maxAdslFecha > maxFecha) {
                maxFecha = maxAdslFecha;
            }

            if (maxPdlaFecha > maxFecha) {
                maxFecha = maxPdlaFecha;
            }

            // Built only after the dates are resolved. The status strings set next may be
            // overwritten by tx_json_ont below.
            record = new PruebaRecord();
            record.setPdr(cursor.getString(cursor.getColumnIndex("cd_pdr")));
            record.setPdla(cursor.getString(cursor.getColumnIndex("cd_pdla")));
            record.setConectado(cursor.getString(cursor.getColumnIndex("tx_conectado")));
            record.setSincronizado(cursor.getString(cursor.getColumnIndex("tx_sincronizado")));

            // Resultado y diagnostico de la prueba PDLA
            if (!cursor.isNull(cursor.getColumnIndex("tx_json"))) {
                String json = cursor.getString(cursor.getColumnIndex("tx_json"));

                Gson gson = new Gson();

                // Gson maps the stored JSON onto IPDLA; only the result message and the diagnosis
                // are copied into the record.
                IPDLA response = gson.fromJson(json, IPDLA.class);

                record.setResultado(response.getMensajeResultado());
                record.setDiagnostico(response.getDiagnostico());
            }


            int col_ont = cursor.getColumnIndex("tx_json_ont");
            // ONT data takes priority: olt_sincro and ont_status replace tx_sincronizado and
            // tx_conectado when this column is present.
            if (!cursor.isNull(col_ont)) {
                String json = cursor.getString(col_ont);

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getString throws JSONException if a key is missing. The catch then skips
                    // both setters, so the values from tx_conectado and tx_sincronizado remain.
                    String olt = jsonObject.getString("olt_sincro");
                    String ont = jsonObject.getString("ont_status");

                    record.setSincronizado(olt);
                    record.setConectado(ont);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            record.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            // The date is formatted once here, so bindRow only needs to display the string.
            record.setFecha(formatDate(maxFecha));

            return record;
        }

        private static String formatDate(long date) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

            String stringdate = "";

            // Values of 0 or less, including the -1 marker, give "". Positive epoch milliseconds
            // are formatted in the default locale and time zone.
            if (date > 0) {
                Date d = new Date(date);
                stringdate = formatter.format(d);
            }

            return stringdate;
        }

        private static long parseDate(String textDate, String pattern) {
            // Returns epoch milliseconds, or -1 when the text does not match the pattern. The
            // ParseException is only printed, so the caller sees just -1.
            long date = -1;

            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            try {
                Date systemDate = dateFormat.parse(textDate);
                date = systemDate.getTime();
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            return date;
        }

        public String getPdr() {
            return pdr;
        }

        public void setPdr(String pdr) {
            this.pdr = pdr;
        }

        public String getPdla() {
            return pdla;
        }

        public void setPdla(String pdla) {
            this.pdla = pdla;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getResultado() {
            return resultado;
        }

        public void setResultado(String resultado) {
            this.resultado = resultado;
        }

        public String getDiagnostico() {
            return diagnostico;
        }

        public void setDiagnostico(String diagnostico) {
            this.diagnostico = diagnostico;
        }

        public String getSincronizado() {
            return sincronizado;
        }

        public void setSincronizado(String sincronizado) {
            this.sincronizado = sincronizado;
        }

        public String getConectado() {
            return conectado;
        }

        public void setConectado(String conectado) {
            this.conectado = conectado;
        }

        public String getFecha() {
            return fecha;
        }

        public void setFecha(String fecha) {
            this.fecha = fecha;
        }
    }
}
