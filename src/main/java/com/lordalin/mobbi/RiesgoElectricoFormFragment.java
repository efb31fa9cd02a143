/*
 * Edits one stored form, identified by id_form, against the datasource borrowed from the host
 * RiesgoElectricoFormActivity. Each onResume calls updateView, which reads the form, its photo
 * rows and its task rows and redraws the element spinner, the map button label, six photo slots
 * with status icons, and the task table. The user picks a network element in the spinner, then
 * picks tasks in a dialog, then picks the element on a map; each of these writes to the database
 * and ends with another updateView. Photos come from the camera or the gallery, and their results
 * return through onActivityResult under request codes 1001 (camera), 1002 (map) and 1003
 * (gallery). The host must implement OnFragmentInteractionListener, and loadElementos must fill
 * the spinner cursor before updateView searches it.
 */
package com.lordalin.mobbi;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lordalin.common.bitmap.BitmapWorkerTask;
import com.lordalin.datos.ActualizarDB;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.datos.DaoToa;
import com.lordalin.mobbiar.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class RiesgoElectricoFormFragment extends Fragment implements View.OnClickListener{
    /**
     * Key under which newInstance stores the form id and onResume reads it back.
     */
    public static final String ARG_ID = "ID";
    public static final String ARG_ER = "ER";

    /**
     * Row id of the form on screen, set from the arguments in onResume. It is the foreign key for
     * photo rows, task rows and map data, and the target of every update here.
     */
    public long id_form;
    /**
     * Taken from the host activity in onCreateView. Every query and write in this fragment goes
     * through it, including the ones made from dialog and watcher callbacks.
     */
    private DaoSqliteSt datasource;

    private final String logTag = "PreventivoFormFragment";

    /**
     * Host activity, set in onAttach and cleared in onDetach. Only delete requests are sent to it.
     */
    private OnFragmentInteractionListener listener;


    /**
     * Six photo slots, each made of a label, an image and a progress view. Slot n shows the photo
     * row whose nu_posicion is n. Slots 4 to 6 sit in cards that updateView hides when they have
     * no row.
     */
    private TextView labelFoto1;
    private ImageView imgFoto1;
    private View progress1;
    private TextView labelFoto2;
    private ImageView imgFoto2;
    private View progress2;
    private TextView labelFoto3;
    private ImageView imgFoto3;
    private View progress3;
    private TextView labelFoto4;
    private ImageView imgFoto4;
    private View progress4;
    private TextView labelFoto5;
    private ImageView imgFoto5;
    private View progress5;
    private TextView labelFoto6;
    private ImageView imgFoto6;
    private View progress6;
    /**
     * Container for the lower photo group. It is hidden when none of slots 4 to 6 has a photo row.
     */
    private View fotosBajadasLayout;
    /**
     * Cursor behind the element spinner's adapter. It stays open because SimpleCursorAdapter reads
     * rows from it while building views, and updateView searches it to restore the stored element.
     */
    private Cursor arbolRiesgoCursor;
    /**
     * Per-slot status icons. Their background is chosen from the photo row's tx_estado in
     * updateView.
     */
    private ImageView ivSync1;
    private ImageView ivSync2;
    private ImageView ivSync3;
    private ImageView ivSync4;
    private ImageView ivSync5;
    private ImageView ivSync6;
    private TextView grupoFotos1Label;
    private LinearLayout grupoFotos1;
    private ImageView ivGeo1;
    private ImageView ivGeo2;
    private ImageView ivGeo3;
    private ImageView ivGeo4;
    private ImageView ivGeo5;
    private ImageView ivGeo6;
    /**
     * The "Inicio" preferences. They supply cd_idsap, and they carry ID and VIEW_ID across the
     * gallery picker, whose result does not return them.
     */
    private SharedPreferences prefs;
    private ImageButton btnTareas;
    private TableLayout tareasTable;
    /**
     * Element type chosen in the spinner or loaded from the form. Null, empty or "Seleccione"
     * counts as no choice, which blocks the tasks button and the map button.
     */
    private String tipoElemento;
    /**
     * Set only by a real touch on the spinner. Without it, the setSelection call in updateView
     * would fire onItemSelected, rewrite tx_tipo_elemento and reopen the tasks dialog on every
     * refresh.
     */
    private boolean spinnerTouched;
    private CoordinatorLayout coordinator;
    private Spinner elementoSpinner;
    private Button mapaButton;
    private TextView grupoFotos2Label;
    private LinearLayout grupoFotos2;
    /**
     * Cards of slots 4 to 6. They are made INVISIBLE rather than GONE when empty, so the row keeps
     * its layout.
     */
    private View card4;
    private View card5;
    private View card6;
    /**
     * Played on whichever widget still needs input when the user tries an action too early.
     */
    private Animation shakeAnimation;
    /**
     * Tasks ticked in the open tasks dialog, keyed by checkbox text. A null value means the task
     * has materials but none is picked yet; "" means the task has no materials. The Agregar button
     * consumes and clears the map, and Cancelar clears it.
     */
    private HashMap selectedTareas;
    private View btnDelete;
    private EditText comentarioEdit;

    /**
     * Creates a new instance of this fragment for the given form id.
     */
    public static RiesgoElectricoFormFragment newInstance(Long id_detalle) {
        RiesgoElectricoFormFragment fragment = new RiesgoElectricoFormFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID, id_detalle);
        fragment.setArguments(args);
        return fragment;
    }


    public RiesgoElectricoFormFragment() {
        // Required empty public constructor

    }



    /**
     * Attached to every task quantity field. It only logs when an EditText gains focus.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                if ((v instanceof EditText)) {
                    Log.i(logTag, "onFocusChange");
                }
            }
        }
    };

    /**
     * Shows or hides the photo group whose header was clicked. Any other view id leaves group
     * null, so nothing changes.
     */
    View.OnClickListener groupToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           View group = null;
            switch (v.getId()){
                case R.id.txtGrupoFotos1:
                    group = grupoFotos1;
                    break;

                case R.id.txtGrupoFotos2:
                    group = grupoFotos2;
                    break;
            }
            if(group != null) {
                if(group.getVisibility() == View.VISIBLE){
                    group.setVisibility(View.GONE);
                }else{
                    group.setVisibility(View.VISIBLE);
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getContext().getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        idSap = String.valueOf(prefs.getInt("cd_idsap", 0));

        selectedTareas = new HashMap();

        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.temblor);
    }

    @Override
    public void onResume() {

        if(getArguments() != null){
            id_form = getArguments().getLong(ARG_ID);
            updateView(id_form, true);
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        datasource = ((RiesgoElectricoFormActivity) getActivity()).datasource;

        View view = inflater.inflate(R.layout.fragment_reportes_form, container, false);
        comentarioEdit = (EditText) view.findViewById(R.id.etComentario);
        elementoSpinner = (Spinner) view.findViewById(R.id.spElemento);
        mapaButton = (Button) view.findViewById(R.id.ibElementoMapa);
        tareasTable = (TableLayout) view.findViewById(R.id.tlTareas);
        btnTareas = (ImageButton) view.findViewById(R.id.ibTareas);
        btnTareas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tasks depend on the element, so without a real element choice the button shakes
                // the spinner and explains instead of opening the dialog.
                boolean checkIn = true;
                if(tipoElemento == null || tipoElemento.isEmpty() || tipoElemento.contentEquals("Seleccione")){
                    checkIn = false;
                    elementoSpinner.requestFocus();
                    elementoSpinner.startAnimation(shakeAnimation);
                    Snackbar.make(coordinator, "Seleccione primero un elemento de red", Snackbar.LENGTH_SHORT).show();
                }
                if(checkIn) {
                  showTareasDialog(tipoElemento);
                }
            }
        });
        // The coordinator is read here, after the listener above is set. That listener only uses
        // it on a later click.
        coordinator = (CoordinatorLayout) ((RiesgoElectricoFormActivity)getActivity()).getCoordinator();
        btnDelete = (View) view.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        ivSync1 = (ImageView) view.findViewById(R.id.ivSync1);
        ivSync2 = (ImageView) view.findViewById(R.id.ivSync2);
        ivSync3 = (ImageView) view.findViewById(R.id.ivSync3);
        ivSync4 = (ImageView) view.findViewById(R.id.ivSync4);
        ivSync5 = (ImageView) view.findViewById(R.id.ivSync5);
        ivSync6 = (ImageView) view.findViewById(R.id.ivSync6);

        ivGeo1 = (ImageView) view.findViewById(R.id.ivGeo1);
        ivGeo2 = (ImageView) view.findViewById(R.id.ivGeo2);
        ivGeo3 = (ImageView) view.findViewById(R.id.ivGeo3);
        ivGeo4 = (ImageView) view.findViewById(R.id.ivGeo4);
        ivGeo5 = (ImageView) view.findViewById(R.id.ivGeo5);
        ivGeo6 = (ImageView) view.findViewById(R.id.ivGeo6);

        imgFoto1 = (ImageView) view.findViewById(R.id.imgFoto1);
        imgFoto2 = (ImageView) view.findViewById(R.id.imgFoto2);
        imgFoto3 = (ImageView) view.findViewById(R.id.imgFoto3);

        imgFoto4 = (ImageView) view.findViewById(R.id.imgFoto4);
        imgFoto5 = (ImageView) view.findViewById(R.id.imgFoto5);
        imgFoto6 = (ImageView) view.findViewById(R.id.imgFoto6);


        labelFoto1 = (TextView) view.findViewById(R.id.txFoto1);
        labelFoto2 = (TextView) view.findViewById(R.id.txFoto2);
        labelFoto3 = (TextView) view.findViewById(R.id.txFoto3);

        labelFoto4 = (TextView) view.findViewById(R.id.txFoto4);
        labelFoto5 = (TextView) view.findViewById(R.id.txFoto5);
        labelFoto6 = (TextView) view.findViewById(R.id.txFoto6);

        grupoFotos1Label = (TextView) view.findViewById(R.id.txtGrupoFotos1);
        grupoFotos2Label = (TextView) view.findViewById(R.id.txtGrupoFotos2);

        View card2 =  (View) view.findViewById(R.id.rlCard2);
        View card3 = (View) view.findViewById(R.id.rlCard3);

        // Cards 2 and 3 are hidden with INVISIBLE, not GONE, so the slot rows keep their spacing.
        card2.setVisibility(View.INVISIBLE);

        card3.setVisibility(View.INVISIBLE);
        progress1 = (View) view.findViewById(R.id.pb1);
        progress2 = (View) view.findViewById(R.id.pb2);
        progress3 = (View) view.findViewById(R.id.pb3);
        progress4 = (View) view.findViewById(R.id.pb4);
        progress5 = (View) view.findViewById(R.id.pb5);
        progress6 = (View) view.findViewById(R.id.pb6);


        card4 = (View) view.findViewById(R.id.rlCard4);
        card5 = (View) view.findViewById(R.id.rlCard5);
        card6 = (View) view.findViewById(R.id.rlCard6);

        fotosBajadasLayout = (View) view.findViewById(R.id.llFotosBajadas);
        grupoFotos1 = (LinearLayout) view.findViewById(R.id.llGrupoFotos1);
        grupoFotos2 = (LinearLayout) view.findViewById(R.id.llGrupoFotos2);

        imgFoto1.setOnClickListener(this);
        imgFoto2.setOnClickListener(this);
        imgFoto3.setOnClickListener(this);

        imgFoto4.setOnClickListener(this);
        imgFoto5.setOnClickListener(this);
        imgFoto6.setOnClickListener(this);

        grupoFotos1Label.setOnClickListener(groupToggleListener);
        grupoFotos2Label.setOnClickListener(groupToggleListener);

        // Must run before onResume calls updateView, because updateView looks up the stored
        // element's index in arbolRiesgoCursor.
        loadElementos();



        mapaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the map needs an element and at least one row in the task table. A
                // missing element shakes the spinner. No tasks shakes the table and shows a
                // Snackbar whose action opens the tasks dialog for the current element.
                boolean checkIn = false;
                if(tipoElemento != null && !tipoElemento.isEmpty() && !tipoElemento.contentEquals("Seleccione")){
                    if(tareasTable.getChildCount() < 1){
                        tareasTable.requestFocus();
                        tareasTable.startAnimation(shakeAnimation);

                        Snackbar.make(coordinator, "Seleccione al menos una tarea", Snackbar.LENGTH_LONG).setAction("Seleccione", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                showTareasDialog(tipoElemento);
                            }
                        }).setActionTextColor(Color.GREEN).show();
                    }else{
                        checkIn = true;
                    }
                }else{
                    elementoSpinner.requestFocus();
                    elementoSpinner.startAnimation(shakeAnimation);
                    Snackbar.make(coordinator, "Seleccione primero un elemento de red", Snackbar.LENGTH_SHORT).show();
                }

                if(checkIn) {
                    openMapa();
                }
            }
        });



        // Lets the first photo group animate children as they appear, then shows it expanded by
        // default.
        grupoFotos1.setLayoutTransition(new LayoutTransition());
        grupoFotos1.getLayoutTransition().enableTransitionType(LayoutTransition.APPEARING);
        grupoFotos1.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Asks for confirmation first. The positive button sends action 1 with id_form to the host
     * through onDeleteButtonPressed, and the host does the deleting.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("¿Esta seguro de borrar el formulario? Se borrarán también las fotos y todos los datos relacionados")
                .setTitle("Borrar formulario");
        builder.setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onDeleteButtonPressed(1, id_form);
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Binds the tx_elemento_red column of getArbolRiesgo into the spinner. When the cursor is
     * empty no adapter or listeners are set, so the element can only come from the stored form.
     */
    private void loadElementos(){

        arbolRiesgoCursor = datasource.getArbolRiesgo();

        if(arbolRiesgoCursor.getCount() > 0) {
            String[] fromFieldNames = new String[] {"tx_elemento_red"};
            int[] toViewIds = new int[]{android.R.id.text1};

            SimpleCursorAdapter adapter=
                    new SimpleCursorAdapter(getContext(),
                            R.layout.spinner_item_preventivo, arbolRiesgoCursor, fromFieldNames, toViewIds, 0);

            // Specify the layout for the drop down view
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            // Apply the adapter to the spinner
            elementoSpinner.setAdapter(adapter);

            elementoSpinner.setOnTouchListener(new AdapterView.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning false leaves the touch to the spinner's own handling; this only
                    // flags that the next selection came from the user.
                    spinnerTouched = true;
                    return false;
                }
            });

            elementoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // A user selection is saved to tx_tipo_elemento at once, "Seleccione"
                    // included. Only a real element opens the tasks dialog and resets the flag;
                    // choosing "Seleccione" leaves the flag set.
                    if(spinnerTouched) {
                        Cursor item = (Cursor) adapterView.getItemAtPosition(i);
                        tipoElemento = item.getString(item.getColumnIndexOrThrow("tx_elemento_red"));

                        ContentValues cv = new ContentValues();
                        cv.put("tx_tipo_elemento", tipoElemento);
                        datasource.updatePreventivoForm(cv, String.valueOf(id_form));

                        if(!tipoElemento.contentEquals("Seleccione")) {
                            showTareasDialog(tipoElemento);
                            spinnerTouched = false;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // Resetting here keeps a later setSelection from updateView from being taken
                    // as a user choice.
                    spinnerTouched = false;
                }
            });
        }
    }

    private String idSap = "";
    /**
     * Returns true when a new load into imageView should start. That is the case when no task is
     * attached, or when the attached task has an empty or different path, in which case that task
     * is cancelled. Example: a task loading "a.jpg" and a request for "b.jpg" gives cancel and
     * true, while a second request for "a.jpg" gives false.
     */
    public static boolean cancelPotentialWork(String path, ImageView imageView) {
        boolean cancel = true;
        final BitmapWorkerTask bitmapWorkerTask = BitmapWorkerTask.getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.path;
            if (bitmapData.isEmpty() || !bitmapData.contentEquals(path)) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                cancel = false;
            }
        }
        return cancel;
    }

    /**
     * Redraws everything from the form row, its photo rows and its task rows. If the form row is
     * missing, nothing on screen changes. Pass loadBitmap false to refresh labels, icons and tasks
     * without restarting image loads, as the tasks dialog does.
     */
    public void updateView(long id_form, boolean loadBitmap) {
        Log.i(logTag, "updateView: "+ id_form);
        Cursor cursor = datasource.getPreventivoFormById(id_form);
        if (cursor.moveToFirst()) {
            // The map button shows the element label saved by handleMapaResult once one exists.
            if (!cursor.isNull(cursor.getColumnIndex("tx_label_elemento"))) {
                mapaButton.setText(cursor.getString(cursor.getColumnIndex("tx_label_elemento")));
            }

            if(!cursor.isNull(cursor.getColumnIndex("tx_tipo_elemento"))) {


                tipoElemento = cursor.getString(cursor.getColumnIndex("tx_tipo_elemento"));

                Log.i(logTag, "Set elemento: " + tipoElemento);


                // ReportesActivity.getIndex finds the stored element's position in the spinner
                // cursor. This setSelection does not write anything back unless spinnerTouched is
                // still set from an earlier user touch.
                int index = ReportesActivity.getIndex(arbolRiesgoCursor, tipoElemento);
                elementoSpinner.setSelection(index);
            }

            // A positive fl_cambiar_elemento disables the spinner; 0 enables it.
            boolean allowCambiarElemento = (cursor.getInt(cursor.getColumnIndex("fl_cambiar_elemento"))>0);
            if(allowCambiarElemento){
                elementoSpinner.setEnabled(false);
            }else{
                elementoSpinner.setEnabled(true);
            }


            // A positive fl_primero hides the delete button; 0 shows it.
            boolean permitirBorrar = (cursor.getInt(cursor.getColumnIndex("fl_primero"))>0);
            if(permitirBorrar){
                btnDelete.setVisibility(View.GONE);
            }else{
                btnDelete.setVisibility(View.VISIBLE);
            }


            // A positive fl_agregar_tarea clears the tasks button's image, and 0 shows the edit
            // icon. The button keeps its click listener either way.
            boolean agregarTarea = (cursor.getInt(cursor.getColumnIndex("fl_agregar_tarea"))>0);
            if(agregarTarea){
                btnTareas.setImageBitmap(null);
            }else{
                btnTareas.setImageResource(android.R.drawable.ic_menu_edit);
            }

            Cursor cursorFotos = datasource.getFotosPreventivoByFkIds(new String[]{String.valueOf(id_form)});
            Log.i(logTag, "Cantidad de fotos:" + cursorFotos.getCount());

            boolean shown1 = false;
            boolean shown2 = false;
            boolean shown3 = false;
            boolean shown4 = false;
            boolean shown5 = false;
            boolean shown6 = false;


            // Each photo row picks its slot by nu_posicion. A position outside 1 to 6 leaves every
            // target null, so that row only has its estado read and logged. The shownN flags
            // record which slots have a row, for the visibility pass below.
            if (cursorFotos.moveToFirst()) {
                do {
                    TextView label = null;
                    ImageView img = null;
                    View view = null;
                    ImageView iv = null;
                    int nroFoto = cursorFotos.getInt(cursorFotos.getColumnIndex("nu_posicion"));

                    switch (nroFoto) {
                        case 1:
                            img = imgFoto1;
                            view = progress1;
                            iv = ivSync1;
                            label = labelFoto1;
                            shown1 = true;
                            break;
                        case 2:
                            img = imgFoto2;
                            iv = ivSync2;
                            view = progress2;
                            label = labelFoto2;
                            shown2 = true;
                            break;
                        case 3:
                            img = imgFoto3;
                            iv = ivSync3;
                            view = progress3;
                            label = labelFoto3;
                            shown3 = true;
                            break;

                        case 4:
                            img = imgFoto4;
                            iv = ivSync4;
                            view = progress4;
                            label = labelFoto4;
                            shown4 = true;
                            break;
                        case 5:
                            img = imgFoto5;
                            iv = ivSync5;
                            view = progress5;
                            label = labelFoto5;
                            shown5 = true;
                            break;
                        case 6:
                            img = imgFoto6;
                            iv = ivSync6;
                            view = progress6;
                            label = labelFoto6;
                            shown6 = true;
                            break;
                    }
                    if (label != null) {
                        label.setText(cursorFotos.getString(cursorFotos.getColumnIndex("tx_label")));
                    }
                    String estado = cursorFotos.getString(cursorFotos.getColumnIndex("tx_estado"));
                    Log.i(logTag, "Estado foto: "+estado);

                    // Known states set the slot icon, and ENVIANDO starts its frame animation. Any
                    // other state leaves whatever icon the slot already had.
                    if(estado!= null && iv != null) {
                        if (estado.contentEquals("PENDIENTE")) {
                            iv.setBackgroundResource(R.drawable.ic_sync_white_24dp);
                        } else if (estado.contentEquals("ERROR")) {
                            iv.setBackgroundResource(R.drawable.ic_sync_problem_white_24dp);
                        } else if (estado.contentEquals("ENVIADO")) {
                            iv.setBackgroundResource(R.drawable.ic_done_white_24dp);
                        } else if (estado.contentEquals("ENVIANDO")) {
                            iv.setBackgroundResource(R.drawable.anim_sync_up_white);
                            AnimationDrawable anim = (AnimationDrawable) iv.getBackground();
                            anim.start();
                        }
                    }


                    // Files present on the device decode on the thread pool. Paths with no local
                    // file go to SERIAL_EXECUTOR, so those tasks run one after another.
                    if(loadBitmap && img != null) {
                        String imagePath = cursorFotos.getString(cursorFotos.getColumnIndex("tx_path_completo"));

                        Log.i(logTag, "LoadPath: " + imagePath);
                        File f = new File(imagePath);
                        boolean exists = f.exists();
                        Executor taskType = AsyncTask.SERIAL_EXECUTOR;
                        if (exists) {
                            taskType = AsyncTask.THREAD_POOL_EXECUTOR;
                        }
                        loadBitmap(imagePath, img, BitmapFactory.decodeResource(getResources(), R.drawable.ic_no_image), taskType, view);
                    }
                } while (cursorFotos.moveToNext());
                cursorFotos.close();
            }else{
                cursorFotos.close();
                // With no photo rows at all the lower group is hidden at once; the checks below
                // hide it again since every shown flag is false.
                fotosBajadasLayout.setVisibility(View.GONE);
            }

            // Slots 1 to 3 only toggle their status icon. Slots 4 to 6 also toggle their card, so
            // an empty lower slot leaves a blank space.
            if(shown1){
                ivSync1.setVisibility(View.VISIBLE);
            }else{
                ivSync1.setVisibility(View.GONE);
            }

            if(shown2){
                ivSync2.setVisibility(View.VISIBLE);
            }else{
                ivSync2.setVisibility(View.GONE);
            }

            if(shown3){
                ivSync3.setVisibility(View.VISIBLE);
            }else{
                ivSync3.setVisibility(View.GONE);
            }

            if(shown4){
                card4.setVisibility(View.VISIBLE);
                ivSync4.setVisibility(View.VISIBLE);
            }else{
                card4.setVisibility(View.INVISIBLE);
                ivSync4.setVisibility(View.GONE);
            }

            if(shown5){
                card5.setVisibility(View.VISIBLE);
                ivSync5.setVisibility(View.VISIBLE);
            }else{
                card5.setVisibility(View.INVISIBLE);
                ivSync5.setVisibility(View.GONE);
            }

            if(shown6){
                card6.setVisibility(View.VISIBLE);
                ivSync6.setVisibility(View.VISIBLE);
            }else{
                card6.setVisibility(View.INVISIBLE);
                ivSync6.setVisibility(View.GONE);
            }

            // The lower group shows only when at least one of slots 4 to 6 has a photo row.
            if(!shown4 && !shown5 && !shown6) {
                fotosBajadasLayout.setVisibility(View.GONE);
            }else{
                fotosBajadasLayout.setVisibility(View.VISIBLE);
            }


            // The table is cleared only when task rows exist; with none, its current rows stay.
            // rowId follows the row just added, which works because removeAllViews has reset the
            // child indexes to start at 0.
            Cursor tareasCursor = datasource.getRiesgoFormsTareasByFkIds(new String[]{String.valueOf(id_form)});
            int rowId = 0;
            if(tareasCursor.moveToFirst()){
                tareasTable.removeAllViews();
                do{
                    String tarea = tareasCursor.getString(tareasCursor.getColumnIndex("tx_tarea"));
                    String extra = tareasCursor.getString(tareasCursor.getColumnIndex("tx_extra"));
                    int idArbol = tareasCursor.getInt(tareasCursor.getColumnIndex("cd_arbol"));
                    int max = tareasCursor.getInt(tareasCursor.getColumnIndex("nu_maximo"));
                    addTareaRow(tarea, extra, idArbol, max, rowId);
                    ((EditText) tareasTable.getChildAt(rowId).findViewById(R.id.txtCantidad)).setText(tareasCursor.getString(tareasCursor.getColumnIndex("nu_tarea")));
                    rowId++;
                }while(tareasCursor.moveToNext());
            }
            tareasCursor.close();
        }
        cursor.close();

    }

    /**
     * Builds one task row. Its view id is 4000 plus the row index, and hidden text views hold
     * cd_arbol and the maximum. With max of 1 or less the quantity cannot be edited and gets no
     * watcher. Otherwise a MaxValueWatcher checks each edit. The label is "tarea | extra" when
     * extra is non-empty, else just the task, so "A" with "B" gives "A | B".
     */
    private void addTareaRow(String tarea, String extra, int id, int max, int i) {

        LinearLayout row_tl;
        row_tl = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.row_elemento_form, null);
        row_tl.setId(4000+i);
        TextView tvID = (TextView) row_tl.findViewById(R.id.txtID);
        tvID.setText(String.valueOf(id));
        TextView tvMax = (TextView) row_tl.findViewById(R.id.txtMax);
        tvMax.setText(String.valueOf(max));
        EditText txtCantidad = (EditText) row_tl.findViewById(R.id.txtCantidad);
        if(max<=1){
            txtCantidad.setKeyListener(null);
            txtCantidad.setFocusable(false);
        }else{
            txtCantidad.addTextChangedListener(new MaxValueWatcher(txtCantidad, max, id));
            txtCantidad.setSelectAllOnFocus(true);
        }
        txtCantidad.setOnFocusChangeListener(focusListener);
        TextView txtTarea = (TextView) row_tl.findViewById(R.id.txtTarea);
        txtTarea.setText(String.format("%s%s", tarea, (extra != null) && !extra.isEmpty() ? " | " + extra : ""));
        tareasTable.addView(row_tl);

    }

    /**
     * Contract the host must meet, which onAttach enforces. This fragment only sends action 1, the
     * delete request.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int action, long id);
    }


    /**
     * Opens a stored photo with an ACTION_VIEW intent. Only plain file paths work, since
     * uri.getPath is used as a File, and a file that does not exist is silently skipped. The MIME
     * type comes from ActualizarDB.getMime on the last path segment.
     */
    private void openFile(Uri uri){
        if (uri != null) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);

            File file = new File(uri.getPath()) ;
            if (file.exists()) {

                String url = uri.getLastPathSegment();
                Log.i(logTag, uri.toString());
                intent.setDataAndType(Uri.fromFile(file), ActualizarDB.getMime(url));
                startActivity(intent);
            }
        }
    }

    private void openMapa() {
        Bundle extras = new Bundle();
        // 91 and 181 lie outside the valid latitude and longitude ranges, so they mark a
        // coordinate as not yet known.
        double lat = 91;
        double lng = 181;
        String ipid = "";
        String tc = "";
        String tipoElemento = "";

        Cursor cFotoLatLng = datasource.getPreventivoDataByFkid(id_form);

        // The element's stored position and identifiers come first. Each null column leaves its
        // default in place.
        if (cFotoLatLng.moveToFirst()) {
            int i_ipid = -1;
            int i_lat = cFotoLatLng.getColumnIndex("nu_latitud_elemento");
            if (!cFotoLatLng.isNull(i_lat)) lat = cFotoLatLng.getDouble(i_lat);
            int i_lng = cFotoLatLng.getColumnIndex("nu_longitud_elemento");
            if (!cFotoLatLng.isNull(i_lng)) lng = cFotoLatLng.getDouble(i_lng);
            i_ipid = cFotoLatLng.getColumnIndex("cd_ipid");
            if (!cFotoLatLng.isNull(i_ipid)) ipid = cFotoLatLng.getString(i_ipid);

            int i_tipoElemento = cFotoLatLng.getColumnIndex("tx_tipo_elemento");
            if (!cFotoLatLng.isNull(i_tipoElemento))tipoElemento = cFotoLatLng.getString(i_tipoElemento);


            int i_tc = cFotoLatLng.getColumnIndex("cd_tipo_trabajo");
            tc = cFotoLatLng.getString(i_tc);
        }
        cFotoLatLng.close();
        // If either coordinate is still unknown, the first photo row's position is tried. Example:
        // element latitude null and longitude 10 leaves lat at 91, so both values are taken from
        // the photo when that photo has them.
        if (lat > 90 || lng > 180) {
            Cursor cursorFotos = datasource.getFotosPreventivoByFkIds(new String[]{String.valueOf(id_form)});
            if (cursorFotos.moveToFirst()) {
                int i_lat = cursorFotos.getColumnIndex("nu_latitud");
                int i_lng = cursorFotos.getColumnIndex("nu_longitud");

                if (!cursorFotos.isNull(i_lat)) lat = cursorFotos.getDouble(i_lat);
                if (!cursorFotos.isNull(i_lng)) lng = cursorFotos.getDouble(i_lng);
            }
            cursorFotos.close();
        }
        // A starting position is passed to the map only when both coordinates ended up in range.
        if (lat < 90 && lng < 180) {
            extras.putDouble("MapaSinplex.latitud_inicial", lat);
            extras.putDouble("MapaSinplex.longitud_inicial", lng);
        }

        // The map's mode comes from the work type and whether an ipid is known; the element name
        // is sent as a numeric code. The result returns under request code 1002 to
        // handleMapaResult.
        extras.putInt("MapaSinplex.accion", mapaAccion(tc, !ipid.isEmpty()));
        extras.putString("MapaSinplex.ipid", ipid);
        extras.putInt("MapaSinplex.tipoElemento", tipoElementoCode(tipoElemento));


        Intent mapaIntent = new Intent(getContext(), MapaSinplex.class);
        mapaIntent.putExtras(extras);
        mapaIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(mapaIntent, 1002);

    }

    /**
     * Only "Cable", "Empalme" and "Caja" map to a code. Any other name, including the empty
     * default from openMapa, gives 0.
     */
    private int tipoElementoCode(String tipoElemento) {
        int code = 0;
        if(tipoElemento.contentEquals("Cable")){
            code = 342;
        }else if(tipoElemento.contentEquals("Empalme")){
            code = 345;
        }else if(tipoElemento.contentEquals("Caja")){
            code = 343;
        }
        return code;
    }

    /**
     * Looks up the work type's activity in DaoToa. Groups Sobrestancia and Preventivo give 3000.
     * The five listed groups give 1000 with an ipid and 2000 without. Any other group gives -1.
     * With no activity found the pairing is reversed: 2000 with an ipid and 1000 without. Example:
     * Provisión with an ipid gives 1000, while an unknown type with an ipid gives 2000.
     */
    private int mapaAccion(String tc, boolean ipidOK){
        int retval = -1;
        DaoToa mDaoToa = DaoToa.getInstance(getContext());
        mDaoToa.open();
        DaoToa.ToaActivity activity = mDaoToa.getActivityByType(tc);
        if(activity != null) {
            if(activity.getGroup().contentEquals("Sobrestancia") || activity.getGroup().contentEquals("Preventivo")){
                retval = 3000;
            }else if(activity.getGroup().contentEquals("Provisión") || activity.getGroup().contentEquals("Repartidor") || activity.getGroup().contentEquals("Empalmadores") ||
                    activity.getGroup().contentEquals("Mantenimiento Correctivo") || activity.getGroup().contentEquals("Planta Interna")){
                retval = (ipidOK)?1000:2000;
            }

        }else{
            retval = (ipidOK)?2000:1000;
        }
        return retval;
    }

    /**
     * Forwards to the host while attached. After onDetach the call does nothing.
     */
    public void onDeleteButtonPressed(int action, long id) {
        if (listener != null) {
            listener.onFragmentInteraction(action, id);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    @Override
    public void onClick(View view) {
        onFotoClick(view.getId());
    }


    /**
     * Number (1 to 6) of the photo view with this id; any other view id gives 0.
     */
    private int numeroDeFoto(int viewId) {
        return PreventivoFormFragment.posicionDeFoto(viewId, imgFoto1, imgFoto2, imgFoto3, imgFoto4, imgFoto5, imgFoto6);
    }

    /**
     * Maps the clicked image to slot 1 to 6; any other id gives slot 0, which has no matching row.
     * A photo row with a positive fl_lock opens straight in a viewer. Otherwise a dialog offers
     * camera or gallery, and when a path is already stored it also offers viewing it and uses the
     * change-photo title.
     */
    private void onFotoClick(int viewId) {

        int nro_foto = 0;
        switch (viewId) {
            case R.id.imgFoto1:
                nro_foto = 1;
                break;
            case R.id.imgFoto2:
                nro_foto = 2;
                break;
            case R.id.imgFoto3:
                nro_foto = 3;
                break;
            case R.id.imgFoto4:
                nro_foto = 4;
                break;
            case R.id.imgFoto5:
                nro_foto = 5;
                break;
            case R.id.imgFoto6:
                nro_foto = 6;
                break;
        }

        boolean fl_lock = false;
        String imagePath = "";
        Cursor cursor = datasource.getFotosPreventivoByFkIdsPos(String.valueOf(id_form), String.valueOf(nro_foto));
        if (cursor.moveToFirst()) {
            fl_lock = cursor.getInt(cursor.getColumnIndex("fl_lock")) > 0;
            imagePath =  cursor.getString(cursor.getColumnIndex("tx_path_completo"));
        }
        cursor.close();

        if (fl_lock) {
            openFile(Uri.parse(imagePath));
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            String title = getString(R.string.dialog_title_add_foto);
            String message = getString(R.string.dialog_message_add_foto);

            builder.setPositiveButton(getString(R.string.dialog_button_camara), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    openCamera(viewId);
                }
            });


            builder.setNegativeButton(getString(R.string.dialog_button_galeria), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    openGallery(viewId);
                }
            });

            // A final copy, so the anonymous listener can capture the path.
            final String pathFoto = imagePath;
            if(!imagePath.isEmpty()){
                title = getString(R.string.dialog_title_change_foto);
                builder.setNeutralButton(getString(R.string.action_ver_foto), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openFile(Uri.parse(pathFoto));
                    }
                });
            }
            builder.setTitle(title);
            builder.setMessage(message);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Saves the form id and the view id in prefs because the picker's result Intent does not carry
     * them; processGalleryImage reads them back. KitKat and later use ACTION_OPEN_DOCUMENT, and
     * older versions use a chooser over ACTION_GET_CONTENT. Both return under request code 1003.
     */
    private void openGallery(int viewId) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("ID", id_form);
        editor.putInt("VIEW_ID", viewId);
        editor.apply();

        Intent mapaIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mapaIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            mapaIntent.addCategory(Intent.CATEGORY_OPENABLE);
            mapaIntent.setType("image/*");
        }else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            mapaIntent = Intent.createChooser(intent, "Seleccione la foto");
        }

        startActivityForResult(mapaIntent, 1003);

    }

    /**
     * Needs both write and camera permission through BaseActivity. When one is missing it asks for
     * the first missing one and returns without starting the camera, so the user must tap again.
     * VIEW_ID and ID come back in the camera's result extras for request code 1001.
     */
    private void openCamera(int viewId) {

        if(((BaseActivity)getActivity()).weHavePermissionToWrite()){
            if(((BaseActivity)getActivity()).weHavePermissionToCamera()){
                Intent toCamara = new Intent(getContext(), Camara2Activity.class);
                Bundle b = new Bundle();
                b.putInt("VIEW_ID", viewId);
                b.putLong("ID", id_form);
                toCamara.putExtras(b);
                startActivityForResult(toCamara, 1001);
            }else{
                ((BaseActivity)getActivity()).requestCameraPermissionFirst();
            }
        }else{
            ((BaseActivity)getActivity()).requestWritePermissionFirst();
        }

    }

    /**
     * Decodes with a target box of densityDpi pixels on each side, for example 480 × 480 on a 480
     * dpi screen. The AsyncDrawable shows the placeholder and links the image view to its task,
     * which is how cancelPotentialWork finds that task on a later call. The progress view is
     * handed to the task.
     */
    public void loadBitmap(String path, ImageView imageView, Bitmap placeholder, Executor executor, View view) {

        if (cancelPotentialWork(path, imageView)) {

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            int targetWidth = displayMetrics.densityDpi;
            int targetHeight = displayMetrics.densityDpi;
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView, getContext(), targetWidth, targetHeight, view);

            task.setBajarFoto(true);
            final BitmapWorkerTask.AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable(getResources(), placeholder, task);
            imageView.setImageDrawable(asyncDrawable);
            task.executeOnExecutor(executor, path);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on request code, and only RESULT_OK results are handled. 1001 is the camera,
        // 1003 the gallery and 1002 the map.
        Log.i(logTag, "requestCode: " + requestCode + " - resultCode: " + resultCode);

        // The slot comes from the VIEW_ID echoed by the camera, and position and sensor data come
        // from the extras. The double values are truncated to int, so 12.9 is stored as 12. The
        // photo row is saved as PENDIENTE with no send time, the map data for the form is deleted,
        // and the form named in the extras is reloaded.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                Log.i(logTag, extras.getString("PATH"));
                Log.i(logTag, "view_id: " + extras.getInt("VIEW_ID"));

                int viewId = extras.getInt("VIEW_ID");
                int nro_foto = numeroDeFoto(viewId);

                ContentValues cv = new ContentValues();
                cv.put("fk_id", extras.getLong("ID"));
                cv.put("tx_path_completo", extras.getString("PATH"));
                cv.put("nu_posicion", nro_foto);
                cv.put("nu_latitud", extras.getDouble("nu_latitud"));
                cv.put("nu_longitud", extras.getDouble("nu_longitud"));
                cv.put("cd_orientacion", extras.getString("cd_orientacion"));
                cv.put("nu_azimuth", (int) extras.getDouble("nu_azimuth"));
                cv.put("nu_precision", (int) extras.getDouble("nu_precision"));
                cv.put("nu_inclinacion", (int) extras.getDouble("nu_inclinacion"));
                cv.put("nu_rotacion", (int) extras.getDouble("nu_rotacion"));
                cv.put("tx_estado", "PENDIENTE");
                cv.putNull("ts_envio");

                datasource.updatePreventivoFormFotos(cv);
                datasource.deleteMapaPreventivo(extras.getLong("ID"), true);

                updateView(extras.getLong("ID"), true);
            }
        }else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            if (data != null) {

                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();

                        Log.i(logTag, "Uri: " + uri);
                        File f = new File(getPath(uri));
                        saveFromGallery(Camara2Activity.generarFile(idSap), f.getPath());
                    }
                } else {
                    // A single picked image goes through processGalleryImage. A non-empty return
                    // is an error message shown in a Snackbar.
                    Uri uri = data.getData();
                    Log.i(logTag, "Uri: " + uri);
                    Log.i(logTag, "Path: "+getPath(uri));
                    String error = processGalleryImage(uri);
                    if(!error.isEmpty()){
                        Snackbar.make(coordinator, error, Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        }
        else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            // The map activity's extras carry the element identity and position.
            handleMapaResult(extras);
        }

    }

    /**
     * Acts only when the map returned an ipid. The element position is the user's own position
     * when con_recorrido is set, otherwise the element's. The ipid, position, label, plant record
     * and address are saved, the form's map data is deleted, and the host reloads its image. When
     * the update changed a row, the address is geocoded unless it already contains "LOC:", and the
     * view is redrawn.
     */
    private void handleMapaResult(Bundle extras) {

        Log.i(logTag, "Elemento de red: "+extras+" de id_form:"+id_form);
        String[] idsPreventivos = new String[]{String.valueOf(id_form)};
        String ipid = extras.getString("MapaSinplex.ipid");
        if (ipid != null) {
            double lat, lng;
            String domicilio = extras.getString("MapaSinplex.domicilio");
            ContentValues cv = new ContentValues();
            cv.put("cd_ipid", ipid);

            //posicion elemento
            if (extras.getBoolean("MapaSinplex.con_recorrido")) {
                lat = extras.getDouble("MapaSinplex.latitud_usuario");
                lng = extras.getDouble("MapaSinplex.longitud_usuario");
            } else {
                lat = extras.getDouble("MapaSinplex.latitud_elemento");
                lng = extras.getDouble("MapaSinplex.longitud_elemento");
            }
            cv.put("nu_latitud_elemento", lat);
            cv.put("nu_longitud_elemento", lng);

            String label = extras.getString("MapaSinplex.label");
            String rp = extras.getString("MapaSinplex.raw_rp");
            cv.put("tx_label_elemento", label);
            cv.put("tx_registro_planta", rp);
            cv.put("tx_domicilio_elemento", domicilio);

            int result = datasource.updatePreventivoForm(cv, idsPreventivos[0]);
            boolean borro = datasource.deleteMapaPreventivo(Long.parseLong(idsPreventivos[0]), true);
            Log.i(logTag, "Se borro? : "+borro);
            ((RiesgoElectricoFormActivity) getActivity()).loadBitmap();
            if (result > 0) {
                if(domicilio==null ||!domicilio.contains("LOC:")) {
                    // The geocoder does blocking I/O, so it runs on its own thread. The view is
                    // redrawn at once, before that thread writes the address.
                    Thread LoadAddressThread = geocodeAddress(idsPreventivos[0], extras.getString("MapaSinplex.domicilio"), lat, lng);
                    LoadAddressThread.start();
                }
                updateView(Long.parseLong(idsPreventivos[0]), true);
            }
        }
    }
    /**
     * Reverse-geocodes one address on a background thread, using its own writable DaoSqliteSt.
     * Without a prefilled address it stores "line - " followed by " (postal)". With one it stores
     * "prefilled - locality (postal)". Example: "X", locality "L" and postal "1234" give "X - L
     * (1234)", and a null postal code drops the bracket part. On an IOException or
     * IllegalArgumentException the error is logged and nothing is written.
     */
    private Thread geocodeAddress(final String s, final String prefachado, final double lat, final double lng) {
        return new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                DaoSqliteSt dao = new DaoSqliteSt(getActivity());
                dao.openw();
                try {
                    Log.i(logTag, "Obteniendo direccion de: "+lat+"/"+lng);
                    List<Address> addresses = geocoder
                            .getFromLocation(lat, lng, 1);
                    if (null != addresses && addresses.size() > 0) {

                        Address address = addresses.get(0);
                        String locality = "";
                        String postalCode = "";
                        String addressLine = "";
                        locality = address.getLocality();
                        addressLine = address.getAddressLine(0);
                        postalCode =address.getPostalCode();
                        String direccion = "";
                        ContentValues cv = new ContentValues();

                        if(prefachado == null || prefachado.isEmpty()) {
                            direccion = String.format("%s - %s", addressLine, (postalCode == null) ? "" : " (" + postalCode + ")");
                        }else{
                            direccion = String.format("%s - %s%s", prefachado, locality, (postalCode == null) ? "" : " (" + postalCode + ")");
                        }
                        Log.i(logTag, "Dirección final:  "+direccion);
                        cv.put("tx_domicilio_elemento", direccion);
                        dao.updatePreventivoForm(cv, s);

                        Log.i(logTag, address.toString());

                    }
                } catch (IOException e) {
                    Log.e(logTag, "Unable connect to Geocoder, " + e.getMessage(), e);
                }catch (IllegalArgumentException e){
                    Log.e(logTag, "Unable connect to Geocoder, " + e.getMessage(), e);
                }

            }
        };
    }

    /**
     * Resolves a content Uri to the file path in MediaStore's DATA column. It returns null when
     * the resolver gives no cursor, and reads the first row without checking that one exists.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            String path = cursor.getString(0);
            cursor.close();
            return path;
        }
        return null;
    }

    /**
     * Copies the picked content into a new file from generarFile(idSap) in 1 KB chunks, then reads
     * EXIF from the copy. The photo row is saved only when EXIF has a position; otherwise the
     * mensaje_no_geo text is returned. Orientation defaults to "1". The form id and slot come from
     * the prefs written by openGallery, defaulting to 0. An empty string means success.
     */
    private String processGalleryImage(Uri uri) {
        String errorReturn = "";
        String ligar = "";

        File destinationFile = Camara2Activity.generarFile(idSap);

        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            errorReturn = "No se encontró el archivo";
        }

        // When the descriptor could not be opened, no copy is made and the not-found message is
        // returned.
        if (parcelFileDescriptor != null) {

            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            InputStream in = new FileInputStream(fileDescriptor);
            OutputStream out = null;
            try {
                out = new FileOutputStream(destinationFile);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                errorReturn = "Ocurrió un error al procesar el archivo";
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            String mFoto = destinationFile.getName();
            ligar = destinationFile.getPath();

            ExifInterface exifInterface = null;
            try {

                exifInterface = new ExifInterface(destinationFile.getAbsolutePath());

            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
                e.printStackTrace();
            }
            float[] latlng = {0, 0};
            boolean hasLatLng = false;
            String orientation = "1";
            if(exifInterface != null) {
                hasLatLng = exifInterface.getLatLong(latlng);
                orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
                if(orientation == null) orientation = "1";
            }

            Log.i(logTag, "Exif Orientation: "+orientation+"\n latitud:"+latlng[0]+"\n longitud:"+latlng[1]);

            // VIEW_ID was saved by openGallery before the picker started, since the picker's
            // result has no slot information.
            int id = prefs.getInt("VIEW_ID", 0);
            int nro_foto = numeroDeFoto(id);
            Log.i(logTag, "Nombre: " + mFoto + "\n" + "pathGaleria: " + ligar + "\n");

            if(hasLatLng) {

                ContentValues cv = new ContentValues();
                cv.put("fk_id", prefs.getLong("ID", 0));
                cv.put("tx_path_completo", ligar);
                cv.put("nu_posicion", nro_foto);
                cv.put("nu_latitud", latlng[0]);
                cv.put("nu_longitud", latlng[1]);
                cv.put("cd_orientacion", orientation);
                cv.put("tx_estado", "PENDIENTE");
                cv.putNull("ts_envio");

                datasource.updatePreventivoFormFotos(cv);
                datasource.deleteMapaPreventivo(prefs.getLong("ID", 0), true);

                updateView(prefs.getLong("ID", 0), true);
            }else{
                errorReturn = getString(R.string.mensaje_no_geo);
            }

        }
        return errorReturn;
    }

    /*
 Fotos desde Galeria
  */
    private void saveFromGallery(File file, String destinyPath) {

        Log.i(logTag, "guardarDesdeGaleria: "+file.getAbsolutePath());
    }

    /**
     * Builds the task picker for one element. Tasks alternate between the left and right columns.
     * Ticking a task adds it to selectedTareas and shows its materials as radio buttons. Agregar
     * refuses while any ticked task with materials has none picked. Otherwise it replaces the
     * form's task rows with the selection and redraws without reloading images.
     */
    private void showTareasDialog(final String elemento) {

        Cursor cursor = datasource.getArbolRiesgoTareasByElemento(elemento);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.custom_dialog_tareas);

        LinearLayout llLeft = (LinearLayout) dialog.findViewById(R.id.llLeft);
        final LinearLayout llRight = (LinearLayout) dialog.findViewById(R.id.llRight);
        View btnAgregar = (View) dialog.findViewById(R.id.btnAgregar);
        btnAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An entry-set view of the map, iterated later when inserting. It reflects the map
                // as it is at that moment.
                Set set = selectedTareas.entrySet();

                int i = 1;
                Log.i(logTag, "Cantidad de "+ selectedTareas.size());


                boolean nullValues = false;

                for(Object aTareaValue : selectedTareas.entrySet()) {

                    Map.Entry me = (Map.Entry)aTareaValue;



                    // Stops at the first ticked task still waiting for a material.
                    nullValues = (me.getValue() == null);
                    if(nullValues) {
                        // Imprimimos la clave que hay en Cada indice
                        // usando el metodo getKey()
                        Log.i(logTag, "Is in foult: " + me.getKey());
                        break;
                    }
                }

                if(nullValues){
                    Snackbar.make(llRight, "Debe seleccionar al menos un material/extra en aquellas tareas que los tengan", Snackbar.LENGTH_LONG).show();
                }else {
                        // The table is emptied before the stored rows are replaced. With nothing
                        // selected the stored tasks are not deleted, so updateView draws them
                        // again.
                        tareasTable.removeAllViews();
                        Log.i(logTag, "Cantidad de views a remover:" + tareasTable.getChildCount());


                        // Obtenemos un Iterator para los items del map
                        Iterator it = set.iterator();

                        if(!set.isEmpty()) {
                            datasource.deletePreventivoTareasById(id_form);
                        }


                        // Recorremos el map por Iterator
                        while (it.hasNext()) {
                            // Obtenemos el valor el siguiente indice
                            Map.Entry e = (Map.Entry) it.next();
                            // Hacemos un cast a String, por que sabemos que
                            // almacenaremos String en el Map
                            String key = (String) e.getKey();
                            String value = (String) e.getValue();

                            ContentValues cv = new ContentValues();

                            // cd_arbol comes from the tree row for this task and material. When no
                            // row matches, the inserted task has only fk_id.
                            Cursor cTareas = datasource.getArbolRiesgo(key, value);
                            if(cTareas.moveToFirst()){
                                int cd_arbol = cTareas.getInt(cTareas.getColumnIndex("cd_arbol"));
                                int max = cTareas.getInt(cTareas.getColumnIndex("nu_maximo"));
                                cv.put("cd_arbol", cd_arbol);
                            }

                            cv.put("fk_id", id_form);
                            datasource.insertPreventivoFormTareas(cv);

                            i++;

                        }
                        // The map outlives the dialog, so it is emptied before the next dialog
                        // starts.
                        selectedTareas.clear();
                        updateView(id_form, false);
                        dialog.dismiss();
                }
            }
        });

        View btnCancelar = (View) dialog.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTareas.clear();
                dialog.dismiss();
            }
        });
        int i = 0;
        if(cursor.moveToFirst()){
            do{
                LinearLayout row_tl;

                row_tl = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog_tareas_item, null);

                String tarea = cursor.getString(cursor.getColumnIndex("tx_tarea"));
                CheckBox checkBox = (CheckBox) row_tl.findViewById(R.id.cbTarea);
                checkBox.setText(tarea);
                final RadioGroup radioGroup = (RadioGroup) row_tl.findViewById(R.id.rgExtras);

                ((CheckBox) row_tl.findViewById(R.id.cbTarea)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // The materials group is found through the checkbox's parent row, and the
                        // key is the checkbox text. Two tasks with the same text therefore share
                        // one map entry.
                        boolean checked = ((android.widget.CheckBox) v).isChecked();

                        View parent = (View) (v.getParent());
                        RadioGroup radioGroup = (RadioGroup) parent.findViewById(R.id.rgExtras);
                        String key = ((android.widget.CheckBox) v).getText().toString();
                        int total = radioGroup.getChildCount();
                        if(checked){
                            // Putting a key-value pair
                            Log.i(logTag, "total:" +key+" --> "+total);
                            radioGroup.setVisibility(View.VISIBLE);
                            // A null value marks a task that still needs a material; "" marks a
                            // task that has none to pick.
                            String value = (total > 0) ? null : "";
                            selectedTareas.put(key, value);
                            Log.i(logTag, "Agregando:" +key+"/"+value);
                        }else{

                            Log.i(logTag, "Quitando:" + key);
                            selectedTareas.remove(key);
                            // Unticking also clears the radios and hides them, so a stale material
                            // cannot be picked without its task.
                            for(int p = 0; p < total; p++) {
                                ((RadioButton) radioGroup.getChildAt(p)).setChecked(false);
                            }
                            radioGroup.setVisibility(View.GONE);
                        }

                    }
                });
                // Materials come from column 0. Null, empty and the literal "null" are skipped, so
                // ids 3000 plus j stay consecutive within each group.
                Cursor cMateriales = datasource.getArbolRiesgoMaterialesByElementoTarea(elemento, tarea);

                int j = 0;
                if(cMateriales.moveToFirst()) {
                    do {
                        RadioButton row_rb;
                        row_rb = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog_tareas_extra, null);
                        String material = cMateriales.getString(0);
                        if(material!= null && !material.isEmpty() && !material.contentEquals("null")) {
                            row_rb.setId(3000 + j);
                            row_rb.setOnClickListener(radioListener);
                            row_rb.setText(material);
                            radioGroup.addView(row_rb);
                            j++;
                        }
                    } while (cMateriales.moveToNext());
                }
                cMateriales.close();

                // Even indexes go to the left column and odd ones to the right, so 5 tasks give 3
                // on the left and 2 on the right.
                if(i%2 == 0){
                    llLeft.addView(row_tl);
                }else{
                    llRight.addView(row_tl);
                }
                i++;
            }while (cursor.moveToNext());
        }
        cursor.close();


        // Window size comes from CasosListActivity.setDialogLayoutParams.
        WindowManager.LayoutParams lparams = CasosListActivity.setDialogLayoutParams(getActivity(), dialog);
        dialog.getWindow().setAttributes(lparams);
        dialog.show();

    }

    /**
     * A radio's parent is the RadioGroup and that group's parent is the task row, which holds the
     * checkbox whose text is the key. Storing the material replaces the task's null, which lets
     * Agregar accept it.
     */
    private View.OnClickListener radioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            RadioButton radioButton = (RadioButton) v;
            boolean checked = radioButton.isChecked();
            View parentRow = (View) v.getParent().getParent();
            CheckBox checkBox = (CheckBox) parentRow.findViewById(R.id.cbTarea);
            String key = checkBox.getText().toString();
            String value = radioButton.getText().toString();
            Object old = selectedTareas.put(key, value);
            Log.i(logTag, "Valor anterior: "+old);
            Log.i(logTag, "Radio ID:" +v.getId()+" tag: "+key+"|"+value+", is checked?:"+ checked);

        }
    };

    /**
     * Checks the typed quantity against the row's nu_maximo, and stores one within it as the task's
     * nu_tarea.
     */
    class MaxValueWatcher implements TextWatcher {

        /**
         * The watched field, the row's maximum and the cd_arbol used to address the task row when
         * saving.
         */
        EditText editText;
        int maxValue;
        int cdArbol;

        MaxValueWatcher(EditText tx, int max, int id){
            this.maxValue = max;
            this.cdArbol = id;
            editText = tx;
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            if(s.length() >= 1) {

            }
        }


        /**
         * Empty text is ignored, so clearing the field keeps the stored quantity. Text that does
         * not parse as an int throws. Values above the maximum show an error and are not saved;
         * others become nu_tarea of this task row for the current id_form. Example: with a maximum
         * of 5, "7" shows "El máximo es 5" and "3" stores 3.
         */
        public void afterTextChanged(Editable s) {
            if(!s.toString().isEmpty() ){
                int total = Integer.parseInt(s.toString());
                if (total > maxValue) {
                    editText.setError("El máximo es " + maxValue);
                } else {
                    editText.setError(null);
                    ContentValues values = new ContentValues();
                    values.put("nu_tarea", total);
                    datasource.updatePreventivoFormTareas(values, id_form, cdArbol);
                }
            }
        }

    }
}
