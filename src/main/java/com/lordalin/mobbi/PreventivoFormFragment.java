/*
 * Drives the editing screen for one preventive form, whose row id arrives as the ID argument and
 * sets id_form: a network element spinner, a table of tasks with quantities, a map lookup for the
 * element, and up to six photos. onResume calls updateView, which rebuilds every widget from the
 * DAO taken from the host PreventivoFormActivity. User actions write to that DAO straight away and
 * then call updateView again. Camera, gallery and map screens are launched with request codes
 * 1001, 1003 and 1002, and onActivityResult sends each result to the handler that saves it. The
 * task dialog gathers its choices in tareasSeleccionadas until the user confirms or cancels.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Formulario de preventivo: elemento de red, tareas y fotos.
 */

public class PreventivoFormFragment extends Fragment implements View.OnClickListener {

    private final String logTag="PreventivoFormFragment";


    // the fragment initialization parameters
    public static final String ARG_ID= "ID";
    public static final String ARG_ER = "ER";

    /**
     * Row id of the form on screen, read from the arguments on each resume; every DAO query and
     * update in this class is keyed by it.
     */
    public long id_form;
    /**
     * Element type chosen in the spinner or loaded from the form row; null, empty or "Seleccione"
     * all count as no element chosen, which blocks the tasks and map buttons.
     */
    private String tipoElemento;
    private SharedPreferences preferences;
    /**
     * The stored cd_idsap number as text ("0" when it was never stored), passed to
     * Camara2Activity.generarFile whenever a new photo file name is needed.
     */
    private String idSap="";
    private View btnDelete;


    private OnFragmentInteractionListener listener;
    private DaoSqliteSt daoSqlite;

    private ImageView imagenFoto1;
    private ImageView syncIcon1;
    private ImageView geoIcon1;
    private ImageView imagenFoto2;
    private ImageView syncIcon2;
    private ImageView geoIcon2;
    private ImageView imagenFoto3;
    private ImageView imagenFoto4;
    private ImageView imagenFoto5;
    private ImageView imagenFoto6;
    private ImageView syncIcon3;
    private ImageView geoIcon3;
    private ImageView syncIcon4;
    private ImageView geoIcon4;
    private ImageView syncIcon5;
    private ImageView geoIcon5;
    private ImageView syncIcon6;
    private ImageView geoIcon6;
    private TextView titleGrupoFotos1;
    private TextView titleGrupoFotos2;
    private TextView labelFoto1;
    private TextView labelFoto2;
    private TextView labelFoto3;
    private TextView labelFoto4;
    private TextView labelFoto5;
    private TextView labelFoto6;
    private View progressBar1;
    private View progressBar2;
    private View progressBar3;
    private View progressBar4;
    private View progressBar5;
    private View progressBar6;
    private View cardFoto4;
    private View cardFoto5;
    private View cardFoto6;
    private View layoutFotosBajadas;
    private LinearLayout grupoFotos1;
    private LinearLayout grupoFotos2;
    private Button btnElementoMapa;
    private ImageButton btnTareas;
    private EditText comentario;
    private Spinner spinnerElemento;
    private TableLayout tablaTareas;
    private CoordinatorLayout coordinator;

    /**
     * Kept open after setupSpinner because the spinner adapter reads from it and updateView
     * searches it for the stored element's position.
     */
    private Cursor cursorElementos;
    /**
     * Shake animation played on a widget that is blocking the user's action, together with a
     * Snackbar on the host's coordinator.
     */
    private Animation animacionTemblor;

    /**
     * Only logs when an EditText gains focus; addTareaRow attaches it to every quantity field.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && v instanceof EditText){
                Log.i(logTag,"onFocusChange");
            }
        }
    };
    /**
     * Only ARG_ID is stored; onResume reads it back and loads that form, so a fragment created
     * another way shows nothing until it has arguments.
     */
    public static PreventivoFormFragment newInstance(Long idSource) {
        PreventivoFormFragment fragment = new PreventivoFormFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID,idSource);
        fragment.setArguments(args);
        return fragment;
    }
    public PreventivoFormFragment() {
        // Required empty public constructor
    }
    /**
     * Clicking either group title flips that photo group between VISIBLE and GONE; any other view
     * id leaves aux null and does nothing.
     */
    View.OnClickListener grupoToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinearLayout grupoFotoAux = null;
            switch (v.getId()) {
                case R.id.txtGrupoFotos1: {
                    grupoFotoAux = grupoFotos1;
                    break;
                }
                case R.id.txtGrupoFotos2: {
                    grupoFotoAux = grupoFotos2;
                    break;
                }
                default:
                    break;
            }
            if (grupoFotoAux!=null){
                if (grupoFotoAux.getVisibility() == View.VISIBLE) grupoFotoAux.setVisibility(View.GONE);
                else grupoFotoAux.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Sets up preferences, idSap, the task selection map and the shake animation before
     * onCreateView runs, since the click handlers built there use all four.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences= getContext().getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        // The id is stored as an int, so it is read with getInt and turned into text; a missing
        // key gives "0".
        idSap=String.valueOf(preferences.getInt("cd_idsap",0));
        tareasSeleccionadas= new HashMap<>();
        animacionTemblor = AnimationUtils.loadAnimation(getActivity(), R.anim.temblor);
    }
    /**
     * Set by a real touch on the spinner, so selections made in code (the adapter's first item,
     * setSelection in updateView) are not saved and do not open the task dialog.
     */
    private boolean spinnerTocado=false;
    /**
     * Reloads the form with images on every resume, which also refreshes the screen after the
     * camera, gallery or map screens close.
     */
    @Override
    public void onResume() {
        if (getArguments() != null) {
            id_form = getArguments().getLong(ARG_ID);
            updateView(id_form,true);
        }
        super.onResume();
    }

    /**
     * The DAO is taken from the host, so the host must be a PreventivoFormActivity or the cast
     * fails. setupSpinner runs after the spinner is found and the DAO is set, because it needs
     * both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        daoSqlite = ((PreventivoFormActivity) getActivity()).datasource;
        View view=inflater.inflate(R.layout.fragment_reportes_form, container, false);
        comentario = (EditText)view.findViewById(R.id.etComentario);

        spinnerElemento = (Spinner)view.findViewById(R.id.spElemento);
        btnElementoMapa = (Button)view.findViewById(R.id.ibElementoMapa);
        tablaTareas = (TableLayout)view.findViewById(R.id.tlTareas);

        btnTareas=(ImageButton)view.findViewById(R.id.ibTareas);
        btnTareas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task dialog lists tasks for the chosen element type, so it only opens once a
                // real element is chosen.
                boolean goAhead=true;
                if (tipoElemento ==null || tipoElemento.isEmpty() || tipoElemento.contentEquals("Seleccione")){
                    //Como es obligatorio, hacemos foco en el spinner y toast
                    spinnerElemento.requestFocus();
                    spinnerElemento.startAnimation(animacionTemblor);
                    Snackbar.make(coordinator,"Seleccione primero un elemento de red",Snackbar.LENGTH_SHORT).show();
                    goAhead=false;
                }
                if (goAhead) showTareasDialog(tipoElemento);
            }
        });

        // Snackbars are anchored to the host's coordinator rather than to this fragment's own
        // view.
        coordinator=(CoordinatorLayout)((PreventivoFormActivity)getActivity()).getCoordinator();
        btnDelete=view.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        imagenFoto1=(ImageView)view.findViewById(R.id.imgFoto1);
        imagenFoto2=(ImageView)view.findViewById(R.id.imgFoto2);
        imagenFoto3=(ImageView)view.findViewById(R.id.imgFoto3);
        syncIcon1=(ImageView)view.findViewById(R.id.ivSync1);
        syncIcon2=(ImageView)view.findViewById(R.id.ivSync2);
        syncIcon3=(ImageView)view.findViewById(R.id.ivSync3);
        syncIcon4=(ImageView)view.findViewById(R.id.ivSync4);
        syncIcon5=(ImageView)view.findViewById(R.id.ivSync5);
        syncIcon6=(ImageView)view.findViewById(R.id.ivSync6);
        geoIcon1=(ImageView)view.findViewById(R.id.ivGeo1);
        geoIcon2=(ImageView)view.findViewById(R.id.ivGeo2);
        geoIcon3=(ImageView)view.findViewById(R.id.ivGeo3);
        geoIcon4=(ImageView)view.findViewById(R.id.ivGeo4);
        geoIcon5=(ImageView)view.findViewById(R.id.ivGeo5);
        geoIcon6=(ImageView)view.findViewById(R.id.ivGeo6);

        imagenFoto1=(ImageView)view.findViewById(R.id.imgFoto1);
        imagenFoto2=(ImageView)view.findViewById(R.id.imgFoto2);
        imagenFoto3=(ImageView)view.findViewById(R.id.imgFoto3);
        imagenFoto4=(ImageView)view.findViewById(R.id.imgFoto4);
        imagenFoto5=(ImageView)view.findViewById(R.id.imgFoto5);
        imagenFoto6=(ImageView)view.findViewById(R.id.imgFoto6);

        labelFoto1=(TextView)view.findViewById(R.id.txFoto1);
        labelFoto2=(TextView)view.findViewById(R.id.txFoto2);
        labelFoto3=(TextView)view.findViewById(R.id.txFoto3);
        labelFoto4=(TextView)view.findViewById(R.id.txFoto4);
        labelFoto5=(TextView)view.findViewById(R.id.txFoto5);
        labelFoto6=(TextView)view.findViewById(R.id.txFoto6);
        titleGrupoFotos1=(TextView)view.findViewById(R.id.txtGrupoFotos1);
        titleGrupoFotos2=(TextView)view.findViewById(R.id.txtGrupoFotos2);

        progressBar1 = view.findViewById(R.id.pb1);
        progressBar2 = view.findViewById(R.id.pb2);
        progressBar3 = view.findViewById(R.id.pb3);
        progressBar4 = view.findViewById(R.id.pb4);
        progressBar5 = view.findViewById(R.id.pb5);
        progressBar6 = view.findViewById(R.id.pb6);
        cardFoto4 = view.findViewById(R.id.rlCard4);
        cardFoto5 = view.findViewById(R.id.rlCard5);
        cardFoto6 = view.findViewById(R.id.rlCard6);
        layoutFotosBajadas = view.findViewById(R.id.llFotosBajadas);
        grupoFotos1 = (LinearLayout)view.findViewById(R.id.llGrupoFotos1);
        grupoFotos2 = (LinearLayout)view.findViewById(R.id.llGrupoFotos2);

        //escucha de click para sacar las fotos
        imagenFoto1.setOnClickListener(this);
        // Each of the six photo views sends its clicks to onClick, which passes the view id on to
        // onPhotoSelected.
        imagenFoto2.setOnClickListener(this);
        imagenFoto3.setOnClickListener(this);
        imagenFoto4.setOnClickListener(this);
        imagenFoto5.setOnClickListener(this);
        imagenFoto6.setOnClickListener(this);

        //Toggles
        titleGrupoFotos1.setOnClickListener(grupoToggleListener);
        // Both titles share one listener, which picks the group by the id of the clicked view.
        titleGrupoFotos2.setOnClickListener(grupoToggleListener);


        setupSpinner();

        //Buscar en el mapa la ubicación del elemento de red mediante sinplex
        btnElementoMapa.setOnClickListener(new View.OnClickListener() {
            // The map needs an element type first and then at least one task row in the table. For
            // the missing task case, the Snackbar action opens the task dialog straight away.
            @Override
            public void onClick(View v) {

                boolean goAhead=true;
                if (tipoElemento ==null || tipoElemento.isEmpty() || tipoElemento.contentEquals("Seleccione")){
                    //Como es obligatorio, hacemos foco en el spinner y toast
                    spinnerElemento.requestFocus();
                    spinnerElemento.startAnimation(animacionTemblor);
                    Snackbar.make(coordinator,"Seleccione primero un elemento de red",Snackbar.LENGTH_SHORT).show();
                    goAhead=false;
                } else if (tablaTareas.getChildCount() < 1){
                    goAhead=false;
                    tablaTareas.requestFocus();
                    tablaTareas.startAnimation(animacionTemblor);
                    Snackbar.make(coordinator,"Seleccione al menos una tarea",Snackbar.LENGTH_LONG)
                            .setAction("Seleccione", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showTareasDialog(tipoElemento);
                                }
                            })
                            .setActionTextColor(Color.GREEN)
                            .show();
                }
                if (goAhead){ openMapaSinplex();
                }

            }
        });
        // Animates photo views appearing in the first group; the second group has no transition.
        grupoFotos1.setLayoutTransition(new LayoutTransition());
        grupoFotos1.getLayoutTransition().enableTransitionType(LayoutTransition.APPEARING);
        return view;
    }

    /**
     * Confirming sends action 1 with id_form to the host listener, which does the deletion;
     * cancelling only closes the dialog.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        String title="Borrar formulario";
        String message="¿Esta seguro de borrar el formulario? Se borrarán también las fotos y todos los datos relacionados";
        dialog.setMessage(message).setTitle(title);
        dialog.setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDeleteButtonPressed(1,id_form);

            }
        });
        dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();


            }
        });
        dialog.create().show();
    }

    /**
     * Binds the spinner to the element list from getArbolPreventivo, showing column
     * tx_elemento_red. With no rows the spinner gets no adapter or listeners, so no element can be
     * chosen.
     */
    private void setupSpinner() {
        cursorElementos = daoSqlite.getArbolPreventivo();
        if (cursorElementos.getCount()>0){
            String[] columns=new String[]{"tx_elemento_red"};
            int to[] = new int[] { android.R.id.text1 };
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(getContext(),
                    R.layout.spinner_item_preventivo, cursorElementos, columns, to,0);
            // Specify the type of dropdown layout
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

            // Apply the adapter to the spinner

            spinnerElemento.setAdapter(adapter);

            spinnerElemento.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    spinnerTocado=true;
                    return false;
                }
            });

            spinnerElemento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Saves the chosen text into tx_tipo_elemento at once, even when it is
                    // "Seleccione". spinnerTocado is reset only for a real element, so after
                    // picking "Seleccione" the next selection is still treated as a user
                    // selection.
                    if (spinnerTocado) {
                        Cursor c = (Cursor) parent.getItemAtPosition(position);
                        tipoElemento = c.getString(c.getColumnIndexOrThrow("tx_elemento_red"));

                        ContentValues values = new ContentValues();
                        values.put("tx_tipo_elemento", tipoElemento);
                        daoSqlite.updatePreventivoForm(values, String.valueOf(id_form));
                        // Choosing a real element opens the task dialog at once, so the user picks
                        // tasks for the new type without pressing the tasks button.
                        if (!tipoElemento.contentEquals("Seleccione")) {
                            showTareasDialog(tipoElemento);
                            spinnerTocado = false;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    spinnerTocado=false;
                }
            });

        }

    }

    /**
     * Copies one form row into the widgets: map button label, spinner selection and lock, delete
     * button, tasks icon, photo slots with sync state, and the task table. With loadImages false
     * the photos keep their current bitmaps and only labels and icons change. If the form row is
     * missing, nothing is changed.
     */
    public void updateView(long id,boolean loadImages){
        Log.i(logTag,"updateView: "+id);
        Cursor cursor;
        cursor = daoSqlite.getPreventivoFormById(id);
        if (cursor.moveToFirst()) {
            if (!cursor.isNull(cursor.getColumnIndex("tx_label_elemento"))){
                btnElementoMapa.setText(cursor.getString(cursor.getColumnIndex("tx_label_elemento")));
            }
            if(!cursor.isNull(cursor.getColumnIndex("tx_tipo_elemento"))){
                tipoElemento=cursor.getString(cursor.getColumnIndex("tx_tipo_elemento"));
                Log.i(logTag,"Set elemento: "+tipoElemento);
                // setSelection here is programmatic, so the spinnerTocado guard keeps it from
                // writing back to the form or opening the dialog.
                int index=ReportesActivity.getIndex(cursorElementos,tipoElemento);
                spinnerElemento.setSelection(index);
            }

            // A positive fl_cambiar_elemento locks the element choice; zero leaves the spinner
            // usable.
            if (cursor.getInt(cursor.getColumnIndex("fl_cambiar_elemento")) > 0){
                spinnerElemento.setEnabled(false);
            } else {
                spinnerElemento.setEnabled(true);
            }
            //Controlar que el primero no se puede borrar
            if ((cursor.getInt(cursor.getColumnIndex("fl_primero")) > 0)) {btnDelete.setVisibility(View.GONE);
            } else { btnDelete.setVisibility(View.VISIBLE);
            }

            // When fl_agregar_tarea is set the tasks button has its image cleared; otherwise it
            // shows the platform edit icon.
            if ((cursor.getInt(cursor.getColumnIndex("fl_agregar_tarea")) > 0)) {
                btnTareas.setImageBitmap(null);
            } else { btnTareas.setImageResource(android.R.drawable.ic_menu_edit);
            }


            Cursor cursorFotos;
            cursorFotos = daoSqlite.getFotosPreventivoByFkIds(new String[]{String.valueOf(id)});
            // One flag per position, set when a photo row exists for it; they decide below which
            // sync icons and cards are shown.
            boolean fotoAux1,fotoAux2,fotoAux3,fotoAux4,fotoAux5,fotoAux6;
            fotoAux1=false;
            fotoAux2=false;
            fotoAux3=false;
            fotoAux4=false;
            fotoAux5=false;
            fotoAux6=false;
            Log.i(logTag,"Cantidad de fotos:"+cursorFotos.getCount());
            if (cursorFotos.moveToFirst()) {
                do {
                    View progressBar=null;
                    ImageView imageView=null;
                    ImageView syncIcon=null;
                    int index=cursorFotos.getInt(cursorFotos.getColumnIndex("nu_posicion"));
                    // Photo rows map to slots by nu_posicion 1 to 6. Any other value hits default,
                    // and continue inside a do-while jumps to the moveToNext test, so that row is
                    // skipped and the loop goes on.
                    switch (index){
                        case 1:{
                            fotoAux1=true;
                            imageView=imagenFoto1;
                            progressBar = progressBar1;
                            syncIcon = syncIcon1;
                            labelFoto1.setText(cursorFotos.getString(cursorFotos.getColumnIndex("tx_label")));
                            break;
                        }
                        case 2:{
                            fotoAux2=true;
                            imageView = imagenFoto2;
                            progressBar = progressBar2;
                            syncIcon = syncIcon2;
                            labelFoto2.setText(cursorFotos.getString(cursorFotos.getColumnIndex("tx_label")));
                            break;
                        }
                        case 3:{
                            fotoAux3=true;
                            imageView=imagenFoto3;
                            progressBar = progressBar3;
                            syncIcon = syncIcon3;
                            labelFoto3.setText(cursorFotos.getString(cursorFotos.getColumnIndex("tx_label")));
                            break;
                        }
                        case 4:{
                            fotoAux4=true;
                            imageView=imagenFoto4;
                            progressBar = progressBar4;
                            syncIcon = syncIcon4;
                            labelFoto4.setText(cursorFotos.getString(cursorFotos.getColumnIndex("tx_label")));
                            break;
                        }
                        case 5:{
                            fotoAux5=true;
                            imageView=imagenFoto5;
                            progressBar = progressBar5;
                            syncIcon = syncIcon5;
                            labelFoto5.setText(cursorFotos.getString(cursorFotos.getColumnIndex("tx_label")));
                            break;
                        }
                        case 6:{
                            fotoAux6=true;
                            imageView=imagenFoto6;
                            progressBar = progressBar6;
                            syncIcon = syncIcon6;
                            labelFoto6.setText(cursorFotos.getString(cursorFotos.getColumnIndex("tx_label")));
                            break;
                        }
                        default:{
                            continue;
                        }
                    }
                    String estado = cursorFotos.getString(cursorFotos.getColumnIndex("tx_estado"));
                    Log.i(logTag,"Estado foto: "+estado);
                    // A null estado, or one not among the four names, leaves the icon's background
                    // as it was. ENVIANDO uses a frame animation that must be started by hand
                    // after it is set as the background.
                    if (estado!=null) {
                        if (estado.contentEquals("PENDIENTE")) {
                            syncIcon.setBackgroundResource(R.drawable.ic_sync_white_24dp);
                        } else if (estado.contentEquals("ERROR")) {
                            syncIcon.setBackgroundResource(R.drawable.ic_sync_problem_white_24dp);
                        } else if (estado.contentEquals("ENVIADO")) {
                            syncIcon.setBackgroundResource(R.drawable.ic_done_white_24dp);
                        } else if (estado.contentEquals("ENVIANDO")) {
                            syncIcon.setBackgroundResource(R.drawable.anim_sync_up_white);
                            AnimationDrawable frameAnimation = (AnimationDrawable) syncIcon.getBackground();
                            frameAnimation.start();
                        }
                    }
                    if(loadImages) {
                        String loadPath=cursorFotos.getString(cursorFotos.getColumnIndex("tx_path_completo"));
                        Log.i(logTag,"LoadPath: "+loadPath);
                        Executor executor;
                        File file = new File(loadPath);
                        // Files already on disk load in parallel on the thread pool. Paths not
                        // present locally go through the serial executor, one task at a time; the
                        // task is created with setBajarFoto(true).
                        if (file.exists()) executor = AsyncTask.THREAD_POOL_EXECUTOR;
                        else executor = AsyncTask.SERIAL_EXECUTOR;
                        // The placeholder is decoded again for every photo and shows until the
                        // worker task delivers the bitmap.
                        loadBitmap(loadPath,imageView, BitmapFactory.decodeResource(getResources(), R.drawable.ic_no_image), executor,progressBar);
                    }
                } while (cursorFotos.moveToNext());
            }else{
                // No photo rows at all: the group for positions 4 to 6 is hidden here, and the
                // checks below hide it again.
                layoutFotosBajadas.setVisibility(View.GONE);
            }
            cursorFotos.close();
            // Positions 1 to 3 always keep their cards and only toggle the sync icon. Positions 4
            // to 6 also toggle the card, using INVISIBLE so an empty slot keeps its place in the
            // row.
            if (fotoAux1) syncIcon1.setVisibility(View.VISIBLE);
            else syncIcon1.setVisibility(View.GONE);
            if (fotoAux2) syncIcon2.setVisibility(View.VISIBLE);
            else syncIcon2.setVisibility(View.GONE);
            if (fotoAux3) syncIcon3.setVisibility(View.VISIBLE);
            else syncIcon3.setVisibility(View.GONE);
            if (fotoAux4) {
                cardFoto4.setVisibility(View.VISIBLE);
                syncIcon4.setVisibility(View.VISIBLE);
            }    else {
                cardFoto4.setVisibility(View.INVISIBLE);
                syncIcon4.setVisibility(View.GONE);
            }
            if (fotoAux5) {
                cardFoto5.setVisibility(View.VISIBLE);
                syncIcon5.setVisibility(View.VISIBLE);
            }    else {
                cardFoto5.setVisibility(View.INVISIBLE);
                syncIcon5.setVisibility(View.GONE);
            }
            if (fotoAux6) {
                cardFoto6.setVisibility(View.VISIBLE);
                syncIcon6.setVisibility(View.VISIBLE);
            }    else {
                cardFoto6.setVisibility(View.INVISIBLE);
                syncIcon6.setVisibility(View.GONE);
            }
            // The group for positions 4 to 6 is shown only when at least one of them has a photo.
            if (!fotoAux4 && !fotoAux5 && !fotoAux6){
                //Ocultamos todo el layout
                layoutFotosBajadas.setVisibility(View.GONE);
            } else {
                layoutFotosBajadas.setVisibility(View.VISIBLE);
            }


            Cursor cursorTareas;
            cursorTareas = daoSqlite.getPreventivoFormsTareasByFkIds(new String[]{String.valueOf(id)});

            // The table is cleared and rebuilt only when the form has task rows; with none, the
            // rows already on screen stay. Because of the clear, child index matches the loop
            // counter, so getChildAt(index) reaches the row just added.
            if (cursorTareas.moveToFirst()) {
                tablaTareas.removeAllViews();
                int index=0;
                do {
                    String tarea = cursorTareas.getString(cursorTareas.getColumnIndex("tx_tarea"));
                    String extra = cursorTareas.getString(cursorTareas.getColumnIndex("tx_extra"));
                    int idArbol = cursorTareas.getInt(cursorTareas.getColumnIndex("cd_arbol"));
                    int maximo = cursorTareas.getInt(cursorTareas.getColumnIndex("nu_maximo"));
                    // The row's watcher is attached before setText, so loading a saved quantity
                    // into a field with maximo above 1 runs afterTextChanged and writes the same
                    // nu_tarea back.
                    addTareaRow(tarea,extra,idArbol,maximo,index);
                    ((EditText) tablaTareas.getChildAt(index).findViewById(R.id.txtCantidad)).setText(cursorTareas.getString(cursorTareas.getColumnIndex("nu_tarea")));
                    index++;
                } while (cursorTareas.moveToNext());
            }
            cursorTareas.close();
        }
        cursor.close();
    }

    /**
     * Builds one task row holding cd_arbol, the maximum and the quantity field. Its text is the
     * task, plus " | material" when a material is present: "A" with "B" shows "A | B", while "A"
     * with null or "" shows "A".
     */
    private void addTareaRow(String tarea, String material,int idArbol,int maximo, int index) {
        LinearLayout row = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.row_elemento_form, null);
        // Row ids start at 4000 and follow the table order, so the first row is 4000 and the third
        // is 4002.
        row.setId(index+4000);
        ((TextView)row.findViewById(R.id.txtID)).setText(String.valueOf(idArbol));
        ((TextView)row.findViewById(R.id.txtMax)).setText(String.valueOf(maximo));
        EditText editText=((EditText)row.findViewById(R.id.txtCantidad));
        // A maximum of 1 or less makes the quantity read-only (no key listener, not focusable);
        // larger maximums get a CantidadWatcher that checks and saves each edit.
        if (maximo <=1){
            editText.setKeyListener(null);
            editText.setFocusable(false);
        }else {
            editText.addTextChangedListener(new CantidadWatcher(editText,maximo,idArbol));
            editText.setSelectAllOnFocus(true);
        }
        editText.setOnFocusChangeListener(focusListener);
        ((TextView)row.findViewById(R.id.txtTarea)).setText(
                String.format("%s%s",tarea,((material!=null) && (!material.isEmpty())? " | "+material :"")));




        tablaTareas.addView(row);

    }

    /**
     * Opens a stored photo path in an external viewer. Only the URI's path is used, so it must
     * name a local file; a null URI or a missing file does nothing. The MIME type comes from
     * ActualizarDB.getMime on the last path segment.
     */
    private void openFile(Uri path) {
        File file = null;
        if (path != null) {
            file = new File(path.getPath());
            if (file.exists()) {
                String filename = path.getLastPathSegment();
                Log.i(logTag,path.toString());
                String mime = ActualizarDB.getMime(filename);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), mime);
                startActivity(intent);
            }
        }
    }

    /**
     * Gathers the element's coordinates, ipid, work type and element type for the form and starts
     * MapaSinplex for result 1002. 91 and 181 are out of range for latitude and longitude, so they
     * mean "no position yet".
     */
    private void openMapaSinplex() {
        Bundle bundle = new Bundle();

        double latitud = 91;//valor base para indicar que está mal
        double longitud = 181;//valor base para indicar que está mal
        String ipid="";
        String tipoElemento = "";
        Cursor cursor;
        cursor = daoSqlite.getPreventivoDataByFkid(id_form);
        String cd_tipo_trabajo = "";
        if (cursor.moveToFirst()) {
            int nuLatIndex=cursor.getColumnIndex("nu_latitud_elemento");
            if (!cursor.isNull(nuLatIndex))
                latitud = cursor.getDouble(nuLatIndex);
            int nuLongIndex=cursor.getColumnIndex("nu_longitud_elemento");
            if (!cursor.isNull(nuLongIndex))
                longitud = cursor.getDouble(nuLongIndex);
            int cdIpidIndex=cursor.getColumnIndex("cd_ipid");
            if (!cursor.isNull(cdIpidIndex))
                ipid = cursor.getString(cdIpidIndex);
            int tipoElIndex=cursor.getColumnIndex("tx_tipo_elemento");
            if (!cursor.isNull(tipoElIndex))
                tipoElemento = cursor.getString(tipoElIndex);
            cd_tipo_trabajo = cursor.getString(cursor.getColumnIndex("cd_tipo_trabajo"));
        }
        cursor.close();
        // Without a stored element position, the first photo row's coordinates are used instead,
        // each one only if it is not null.
        if ((latitud>90) || (longitud>180)) {
            //verificamos si ya se sacaron fotos, y si es el caso asumimos su posicion
            cursor = daoSqlite.getFotosPreventivoByFkIds(new String[]{String.valueOf(id_form)});

            if (cursor.moveToFirst()) {
                int nuLatIndex = cursor.getColumnIndex("nu_latitud");
                int nuLongIndex = cursor.getColumnIndex("nu_longitud");
                if (!cursor.isNull(nuLatIndex))
                    latitud = cursor.getDouble(nuLatIndex);
                if (!cursor.isNull(nuLongIndex))
                    longitud = cursor.getDouble(nuLongIndex);
            }
            cursor.close();
        }
        // Only in-range values are sent. For example, a photo at -34.6, -58.4 passes both tests
        // and the map gets a starting point; if nothing replaced 91 and 181, no starting keys are
        // put in the bundle.
        if ((latitud<90) && (longitud<180)) {
            //solo si es latitud y logitud buenos los mandamos
            bundle.putDouble("MapaSinplex.latitud_inicial", latitud);
            bundle.putDouble("MapaSinplex.longitud_inicial", longitud);
        }

        // ipid defaults to "" when the column is null, so an empty ipid counts as "no ipid" in the
        // action code.
        bundle.putInt("MapaSinplex.accion", getActivityCode(cd_tipo_trabajo,!ipid.isEmpty()));
        bundle.putString("MapaSinplex.ipid", ipid);
        bundle.putInt("MapaSinplex.tipoElemento",getTipoElementoCode(tipoElemento));

        Intent intent = new Intent(getContext(),MapaSinplex.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(intent, 1002);
    }

    /**
     * Maps each of the eight known element names to the fixed number the map screen expects; any
     * other name, including "", gives 0. The match is exact and case-sensitive.
     */
    private int getTipoElementoCode(String tipoElemento) {
        int id_sinplex_arbol=0;
        if (tipoElemento.contentEquals("Caja")) id_sinplex_arbol=343;
        else if (tipoElemento.contentEquals("Armario")) id_sinplex_arbol=347;
        else if (tipoElemento.contentEquals("Poste")) id_sinplex_arbol=336;
        else if (tipoElemento.contentEquals("Empalme CU")) id_sinplex_arbol=345;
        else if (tipoElemento.contentEquals("Cable CU")) id_sinplex_arbol=342;
        else if (tipoElemento.contentEquals("CTO")) id_sinplex_arbol=374;
        else if (tipoElemento.contentEquals("Empalme FO")) id_sinplex_arbol=363;
        else if (tipoElemento.contentEquals("Cable FO")) id_sinplex_arbol=369;
        return id_sinplex_arbol;
    }

    /** Returns the map action code for the given work type
     *
     * @return action code, -1 if the activity group is not supported
     */
    private int getActivityCode(String cdTipoTrabajo, boolean isWithIPID ) {
        // The work type is looked up through DaoToa. Sobrestancia and Preventivo give 3000.
        // Provisión, Repartidor, Empalmadores, Mantenimiento Correctivo and Planta Interna give
        // 1000 with an ipid and 2000 without. Any other group gives -1.
        int actividadCode;

        DaoToa daoToa;
        daoToa = DaoToa.getInstance(getContext());
        daoToa.open();
        DaoToa.ToaActivity activity = daoToa.getActivityByType(cdTipoTrabajo);
        if (activity!=null) {
            if ((activity.getGroup().contentEquals("Sobrestancia")) ||(activity.getGroup().contentEquals("Preventivo"))) {
                actividadCode = 3000;
            } else if (!(activity.getGroup().contentEquals("Provisión") ||
                    activity.getGroup().contentEquals("Repartidor")||
                    activity.getGroup().contentEquals("Empalmadores")||
                    activity.getGroup().contentEquals("Mantenimiento Correctivo")||
                    activity.getGroup().contentEquals("Planta Interna"))
                        ) {
                actividadCode=-1;//unsupported group
            } else {
                actividadCode = isWithIPID ? 1000 : 2000;
            }

        } else {//default
            // With no activity found for the work type the pairing is reversed: 2000 with an ipid,
            // 1000 without.
            actividadCode = isWithIPID ? 2000 : 1000;
        }

        return actividadCode;
    }
    /**
     * Passes the action and id to the host; calls made before attach or after detach are dropped,
     * because listener is null then.
     */
    public void onDeleteButtonPressed(int accion,long id) {
        if (listener != null) {
            listener.onFragmentInteraction(accion, id);
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener; otherwise attaching throws a
     * RuntimeException that names the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");}
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the host after detaching.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        onPhotoSelected(v.getId());
    }

    /**
     * Position (1 to 6) of the photo view with this id; any other view id gives 0.
     */
    private int posicionDeFoto(int viewId) {
        // Compares against the ids of the six photo views in order, so the id of imagenFoto3 gives
        // 3.
        return posicionDeFoto(viewId, imagenFoto1, imagenFoto2, imagenFoto3, imagenFoto4, imagenFoto5, imagenFoto6);
    }

    /**
     * Position (from 1) of the view with this id among the photo views; any other view id gives 0.
     */
    static int posicionDeFoto(int viewId, View... fotos) {
        // The first view whose id matches wins, and its index is shifted by one: a match at index
        // 0 returns 1.
        for (int i = 0; i < fotos.length; i++) {
            if (fotos[i].getId() == viewId) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Finds the slot's saved photo by form and position. A locked photo (fl_lock above 0) opens
     * straight in the viewer. Otherwise a dialog offers camera or gallery, plus a view button when
     * a path is stored. A view id matching no case keeps position 0.
     */
    private void onPhotoSelected(int id){
        int positionPhoto = 0;
        switch (id) {
            case R.id.imgFoto1: {
                positionPhoto = 1;
                break;
            }
            case R.id.imgFoto2: {
                positionPhoto = 2;
                break;
            }
            case R.id.imgFoto3: {
                positionPhoto = 3;
                break;
            }
            case R.id.imgFoto4: {
                positionPhoto = 4;
                break;
            }
            case R.id.imgFoto5: {
                positionPhoto = 5;
                break;
            }
            case R.id.imgFoto6: {
                positionPhoto = 6;
                break;
            }
            default:break;
        }
        int locked=0;
        String currentFoto="";

        Cursor cursor=daoSqlite.getFotosPreventivoByFkIdsPos(String.valueOf(id_form),String.valueOf(positionPhoto));
        if (cursor.moveToFirst()) {
            locked=(cursor.getInt(cursor.getColumnIndex("fl_lock")) > 0)?1:0;
            currentFoto=cursor.getString(cursor.getColumnIndex("tx_path_completo"));
        }
        cursor.close();

        // The dialog title changes to the "change" text only when a photo path already exists for
        // the slot.
        if (locked<=0) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            final String finalCurrentFoto = currentFoto;
            String dialogTitle = getString(R.string.dialog_title_add_foto);
            String dialogMessage = getString(R.string.dialog_message_add_foto);
            builder.setPositiveButton(getString(R.string.dialog_button_camara), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openCamera(id);
                }
            });
            builder.setNegativeButton(getString(R.string.dialog_button_galeria), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openGallery(id);
                }
            });
            if (!currentFoto.isEmpty()) {
                dialogTitle=getString(R.string.dialog_title_change_foto);
                builder.setNeutralButton(getString(R.string.action_ver_foto), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openFile(Uri.parse(finalCurrentFoto));
                    }
                });
            }
            builder.setTitle(dialogTitle);
            builder.setMessage(dialogMessage);
            builder.create().show();
        } else {
            openFile(Uri.parse(currentFoto));
        }
    }

    /**
     * The gallery result carries no form or slot, so ID and VIEW_ID are saved in preferences here
     * and processGalleryImage reads them back. From KitKat on, ACTION_OPEN_DOCUMENT is used; older
     * versions show a chooser over ACTION_GET_CONTENT.
     */
    private void openGallery(int id) {
        Intent intent;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("ID",id_form);
        editor.putInt("VIEW_ID", id);
        editor.apply();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent = Intent.createChooser(intent, "Seleccione la foto");
        }
        startActivityForResult(intent, 1003);
    }

    /**
     * Write permission is checked before camera permission, and only the first one missing is
     * requested; the camera opens only when both are granted. The slot and form are sent as
     * extras, and onActivityResult reads them back from the result.
     */
    private void openCamera(int id) {
        if (((BaseActivity)getActivity()).weHavePermissionToWrite()){
            if (((BaseActivity)getActivity()).weHavePermissionToCamera()) {
                Intent intent = new Intent(getContext(), Camara2Activity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("VIEW_ID", id);
                bundle.putLong("ID",id_form);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1001);
            } else {
                ((BaseActivity)getActivity()).requestCameraPermissionFirst();
            }
        } else {
            ((BaseActivity)getActivity()).requestWritePermissionFirst();
        }
    }

    /**
     * The requested size is densityDpi in both directions, so a 480 dpi screen asks for 480 by
     * 480. The AsyncDrawable ties the task to the ImageView, which lets cancelPotentialWork find
     * it on a later call for the same view.
     */
    public void loadBitmap(String path,ImageView imageView, Bitmap placeHolder, Executor executor, View progressBar) {

        if (cancelPotentialWork(path,imageView)) {
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            final int width = metrics.densityDpi ;
            final int height = metrics.densityDpi ;
            BitmapWorkerTask task = new BitmapWorkerTask(imageView, getContext(), width, height,progressBar);
            task.setBajarFoto(true);
            final BitmapWorkerTask.AsyncDrawable asyncDrawable =
                    new BitmapWorkerTask.AsyncDrawable(getResources(), placeHolder, task);
            imageView.setImageDrawable(asyncDrawable);
            task.executeOnExecutor(executor, path);
        }
    }
    /**
     * Returns true when the view has no running task or its task was cancelled, so loadBitmap
     * starts a new load; returns false when the running task already has the same path, so a
     * repeated call for that path starts nothing.
     */
    public static boolean cancelPotentialWork(String path, ImageView imageView) {
        boolean goLoad=true;
        final BitmapWorkerTask bitmapWorkerTask = BitmapWorkerTask.getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.path;
            boolean isNotLoaded = !bitmapData.isEmpty() && bitmapData.contentEquals(path);
            if (isNotLoaded) {
                // The same path is already being loaded, keep that task
                goLoad=false;
            } else {
                bitmapWorkerTask.cancel(true);
            }
        }
        // No task associated with the ImageView, or an existing task was cancelled
        return goLoad;
    }
    /**
     * A result counts only with RESULT_OK: 1001 saves a camera photo, 1003 saves gallery picks and
     * 1002 saves the map choice. Any other code or a cancel is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent response) {
        Log.i(logTag,"requestCode: "+requestCode+" - resultCode: "+resultCode);
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK){
            Bundle extras = response.getExtras();
            if (extras != null) {
                Log.i(logTag, extras.getString("PATH"));
                Log.i(logTag, "view_id: "+extras.getInt("VIEW_ID"));
                //Nos viene con la foto sacada, ahora corresponde actualizar a DB
                int view_id = extras.getInt("VIEW_ID");
                int position = posicionDeFoto(view_id);

                ContentValues values = new ContentValues();
                values.put("fk_id",extras.getLong("ID"));
                values.put("tx_path_completo",extras.getString("PATH"));
                values.put("nu_posicion",position);
                values.put("nu_latitud",extras.getDouble("nu_latitud"));
                values.put("nu_longitud",extras.getDouble("nu_longitud"));
                values.put("cd_orientacion",extras.getString("cd_orientacion"));
                // Sensor readings are truncated to int when stored, so an azimuth of 271.8 becomes
                // 271.
                values.put("nu_azimuth",(int)extras.getDouble("nu_azimuth"));
                values.put("nu_precision",(int)extras.getDouble("nu_precision"));
                values.put("nu_inclinacion",(int)extras.getDouble("nu_inclinacion"));
                values.put("nu_rotacion",(int)extras.getDouble("nu_rotacion"));
                // A new photo starts as PENDIENTE with no send time, which updateView shows with
                // the pending sync icon.
                values.put("tx_estado","PENDIENTE");
                values.putNull("ts_envio");


                daoSqlite.updatePreventivoFormFotos(values);
                //borrar mapa previo
                daoSqlite.deleteMapaPreventivo(extras.getLong("ID"),true);

                updateView(extras.getLong("ID"),true);
            }
        } else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            if (response != null) {

                // A multiple pick arrives as ClipData. Each item's URI is turned into a file path
                // with getPath and passed, with a newly generated file, to guardarDesdeGaleria.
                ClipData clipdata=response.getClipData();
                if (clipdata!=null){
                    for (int i = 0; i < clipdata.getItemCount(); ++i) {
                        Uri imageUri = clipdata.getItemAt(i).getUri();
                        Log.i(logTag,"Uri: "+imageUri);
                        File file=new File(getPath(imageUri));
                        guardarDesdeGaleria(Camara2Activity.generarFile(idSap),file.getPath());
                    }
                } else {
                    Uri uri = response.getData();
                    Log.i(logTag,"Uri: "+uri);
                    Log.i(logTag,"Path: "+getPath(uri));

                    // A single pick is copied and saved by processGalleryImage; any message it
                    // returns, such as no location in the photo, is shown in a Snackbar.
                    String msg = processGalleryImage(uri);
                    if (!msg.isEmpty()){
                        Snackbar.make(coordinator,msg,Snackbar.LENGTH_LONG).show();
                    }

                }

            }
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK){
            onMapaResult(response.getExtras());
        }

    }

    /**
     * Runs only when the map returned an ipid. It stores the ipid, element coordinates and label
     * on the form, deletes the previous map, asks the host to reload its bitmap, and refreshes the
     * view when at least one form row changed.
     */
    private void onMapaResult(Bundle response) {
        Log.i(logTag,"Elemento de red: "+response+" de id_form:"+id_form);
        String[] selectArgs = new String[]{String.valueOf(id_form)};
        String actualPath;
        actualPath=response.getString("MapaSinplex.ipid");
        if ((actualPath!=null)) {
            int updates;
            ContentValues values = new ContentValues();
            values.put("cd_ipid",actualPath);
            values.put("nu_latitud_elemento",response.getDouble("MapaSinplex.latitud_elemento"));
            values.put("nu_longitud_elemento",response.getDouble("MapaSinplex.longitud_elemento"));
            values.put("tx_label_elemento",response.getString("MapaSinplex.label"));
            updates = daoSqlite.updatePreventivoForm(values, selectArgs[0]);

            //borrar mapa previo
            boolean deleted = daoSqlite.deleteMapaPreventivo(Long.parseLong(selectArgs[0]),true);
            Log.i(logTag,"Se borro? : "+deleted);
            ((PreventivoFormActivity)getActivity()).loadBitmap();
            if (updates > 0 ) {
                updateView(Long.parseLong(selectArgs[0]), true);
            }

        }
    }

    /**
     * Looks up the DATA column of the MediaStore for the URI. A null cursor gives null. The first
     * column of the first row is returned without checking that a row exists.
     */
    public String getPath(Uri uri) {
        String result = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
        if(cursor != null){
            cursor.moveToFirst();
            result = cursor.getString(0);
            cursor.close();
        }
        return result;
    }

    /**
     * Copies the picked image into a new file named from idSap, then reads EXIF from the copy. The
     * photo row is saved only when the copy has a location. Returns "" on success and an error
     * text otherwise.
     */
    private String processGalleryImage(Uri uri) {
        File file= Camara2Activity.generarFile(idSap);

        ParcelFileDescriptor parcelFileDescriptor = null;
        String errorMsg = "";
        try {
            parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            errorMsg="No se encontró el archivo";

        }

        // If the descriptor could not be opened, nothing is copied and the not-found message is
        // returned.
        if (parcelFileDescriptor!=null) {
            FileDescriptor fileDescriptorOriginal = parcelFileDescriptor.getFileDescriptor();
            FileInputStream inputStream = new FileInputStream(fileDescriptorOriginal);
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                int read;
                byte[] bytes = new byte[1024];

                // Copies in 1 KB chunks until read returns -1; a 2500-byte image takes reads of
                // 1024, 1024 and 452 bytes.
                while ((read = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, read);
                }

            } catch (IOException e) {
                errorMsg="Ocurrió un error al procesar el archivo";
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //Hasta aca guardamos a directorio externo, ahora a leer como esta para completar informacion


            String filename = file.getName();
            String pathGaleria = file.getPath();
            boolean latLongSet = false;
            float latituds[] = {0, 0};

            ExifInterface exif = null;
            try {
                exif = new ExifInterface(file.getAbsolutePath());
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
                e.printStackTrace();
            }
            // A missing EXIF block or orientation tag falls back to "1"; getLatLong fills latituds
            // and reports whether a location was found.
            String orientation = "1";
            if (exif!=null) {
                latLongSet = exif.getLatLong(latituds);
                orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                if (orientation == null) orientation = "1";//Por defecto normal
            }
            Log.i(logTag, "Exif Orientation: " + orientation + "\n latitud:" + latituds[0] + "\n longitud:"+latituds[1]) ;
            // The slot and form come from the preferences written by openGallery, since the
            // gallery result does not carry them.
            final int view_id=preferences.getInt("VIEW_ID", 0);
            int position = posicionDeFoto(view_id);

            Log.i(logTag, "Nombre: " + filename + "\npathGaleria: " + pathGaleria + "\n");
            if (latLongSet) {
                ContentValues values = new ContentValues();
                values.put("fk_id",preferences.getLong("ID", 0));
                values.put("tx_path_completo",pathGaleria);
                values.put("nu_posicion",position);
                values.put("nu_latitud",latituds[0]);
                values.put("nu_longitud",latituds[1]);
                values.put("cd_orientacion",orientation);
                values.put("tx_estado","PENDIENTE");
                values.putNull("ts_envio");

                daoSqlite.updatePreventivoFormFotos(values);
                //borrar mapa previo
                daoSqlite.deleteMapaPreventivo(preferences.getLong("ID", 0), true);
                updateView(preferences.getLong("ID", 0),true);
            } else {
                errorMsg = getString(R.string.mensaje_no_geo);
            }
            return errorMsg;
        }

        return errorMsg;
    }

    /**
     * Called for each item of a multiple gallery pick; it logs the generated file's path.
     */
    private void guardarDesdeGaleria(File file,String path) {
        Log.i(logTag,"guardarDesdeGaleria: "+file.getAbsolutePath());
    }

    /**
     * Builds a two-column dialog of the tasks for the element, each with a checkbox and its
     * materials as radio buttons. Choices collect in tareasSeleccionadas keyed by task text.
     * Confirming replaces the form's task rows with the chosen set; cancelling or going back
     * discards the choices.
     */
    private void showTareasDialog(String elemento) {
        Cursor cursorTareas;
        cursorTareas = daoSqlite.getArbolPreventivoTareasByElemento(elemento);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_tareas);

        LinearLayout llLeft = (LinearLayout) dialog.findViewById(R.id.llLeft);
        final LinearLayout llRight = (LinearLayout) dialog.findViewById(R.id.llRight);

        (dialog.findViewById(R.id.btnAgregar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAnyFail=false;
                Set set = tareasSeleccionadas.entrySet();
                Log.i(logTag,"Cantidad de "+tareasSeleccionadas.size());
                // A null value means the task was checked and has materials but none is chosen
                // yet; one such entry blocks saving.
                for(Object object : set){
                    Map.Entry map = (Map.Entry)object;

                    isAnyFail = map.getValue()==null;
                    if (isAnyFail) {
                        Log.i(logTag,"Is in foult: "+map.getKey());
                        break;
                    }
                }
                if (isAnyFail){
                    Snackbar.make(llRight,"Debe seleccionar al menos un material/extra en aquellas tareas que los tengan",Snackbar.LENGTH_LONG).show();
                } else {
                    // The table is cleared before updateView because updateView only clears it
                    // when task rows exist. With nothing selected, no rows are deleted, and
                    // updateView then rebuilds the table from the rows still stored.
                    tablaTareas.removeAllViews();
                    Log.i(logTag,"Cantidad de views a remover:"+tablaTareas.getChildCount());

                    Iterator iterator = set.iterator();
                    int index=1;
                    // Old task rows are deleted only when something was selected, so confirming an
                    // empty dialog keeps the saved tasks.
                    if(!set.isEmpty()) daoSqlite.deletePreventivoTareasById(id_form);
                    while (iterator.hasNext()){
                        Map.Entry mapEntry = (Map.Entry) iterator.next();
                        String tarea = (String)mapEntry.getKey();
                        String extra = (String) mapEntry.getValue();
                        ContentValues values = new ContentValues();
                        // cd_arbol is found by task and extra, where "" stands for a task without
                        // materials; if no row matches, the task row is inserted with only fk_id.
                        Cursor c = daoSqlite.getArbolPreventivo(tarea,extra);
                        if (c.moveToFirst()){
                            int cdArbol = c.getInt(c.getColumnIndex("cd_arbol"));
                            int maximo = c.getInt(c.getColumnIndex("nu_maximo"));
                            values.put("cd_arbol",cdArbol);

                        }
                        c.close();
                        values.put("fk_id",id_form);
                        daoSqlite.insertPreventivoFormTareas(values);

                        index++;
                    }
                    // Cleared after saving so the next dialog starts empty; updateView then
                    // reloads tasks without reloading photos.
                    tareasSeleccionadas.clear();
                    updateView(id_form,false);

                    dialog.dismiss();
                }
            }
        });
        // Back or an outside tap also clears the selections, matching the cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                tareasSeleccionadas.clear();
            }
        });
        (dialog.findViewById(R.id.btnCancelar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tareasSeleccionadas.clear();
                dialog.dismiss();
            }
        });



        if (cursorTareas.moveToFirst()) {
            int i=0;
            do {
                final LinearLayout row = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog_tareas_item, null);
                String tarea = cursorTareas.getString(cursorTareas.getColumnIndex("tx_tarea"));
                ((CheckBox)row.findViewById(R.id.cbTarea)).setText(tarea);
                final RadioGroup rgExtras=(RadioGroup)row.findViewById(R.id.rgExtras);
                ((CheckBox)row.findViewById(R.id.cbTarea)).setOnClickListener(new View.OnClickListener() {
                    // Checking shows the task's materials and stores the task with "" or null;
                    // unchecking removes it, unchecks every radio and hides the group. The group
                    // is found through the checkbox's parent row.
                    @Override
                    public void onClick(View view) {
                        boolean isChecked=((CheckBox)view).isChecked();
                        View rowParent=(View)(view.getParent());
                        RadioGroup extras=(RadioGroup)rowParent.findViewById(R.id.rgExtras);
                        String tarea=((CheckBox)view).getText().toString();
                        int childCount=extras.getChildCount();
                        if (isChecked) {
                            Log.i(logTag,"total:"+tarea+" --> "+childCount);
                            extras.setVisibility(View.VISIBLE);
                            String key=tarea;
                            String value=null;
                            if (childCount>0) value=null; // Tiene materiales: queda pendiente hasta elegir una opcion
                            else value="";//si no tiene radios, inicializamos un String vacio
                            tareasSeleccionadas.put(key,value);
                            Log.i(logTag, "Agregando:"+key+"/"+value);

                        } else {
                            Log.i(logTag, "Quitando:"+tarea);
                            tareasSeleccionadas.remove(tarea);
                            // Unchecking the radios here keeps no old material on screen if the
                            // task is checked again later.
                            for(int i=0;i<childCount;i++) ((RadioButton)extras.getChildAt(i)).setChecked(false);
                            extras.setVisibility(View.GONE);
                        }
                    }
                });

                Cursor cursorMaterial=daoSqlite.getArbolPreventivoMaterialesByElementoTarea(elemento,tarea);
                if (cursorMaterial.moveToFirst()) {
                    int index=0;
                    do {

                        final RadioButton rbmaterial = (RadioButton)LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog_tareas_extra, null);
                        String material = cursorMaterial.getString(0);
                        // Materials that are null, empty or the text "null" get no radio button;
                        // the rest get ids from 3000 up within this task's group.
                        if ((material!=null) && (!material.isEmpty()) && (!material.contentEquals("null")) ) {
                            rbmaterial.setId(index + 3000);
                            rbmaterial.setOnClickListener(radioListener);
                            rbmaterial.setText(material);

                            rgExtras.addView(rbmaterial);
                            index++;
                        }
                    } while (cursorMaterial.moveToNext());
                }
                cursorMaterial.close();


                // Tasks alternate between columns by count: the 1st, 3rd and 5th go left, the 2nd
                // and 4th right.
                if ((i%2==0)) llLeft.addView(row);
                else llRight.addView(row);

                i++;
            } while (cursorTareas.moveToNext());
        }
        cursorTareas.close();

        // Window size and position come from CasosListActivity.setDialogLayoutParams.
        dialog.getWindow().setAttributes(CasosListActivity.setDialogLayoutParams(getActivity(),dialog));
        dialog.show();


    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * accion says what the host should do with the form id; this fragment sends 1 from the
         * delete dialog.
         */
        void onFragmentInteraction(int accion,long id);
    }

    /**
     * Flags quantities above the limit without changing the text, and stores one within it as the
     * task's nu_tarea. The third constructor argument receives the task's cd_arbol.
     */
    class CantidadWatcher implements TextWatcher {

        /**
         * Upper limit of the task; the field is only given this watcher when it is above 1.
         */
        int maximo;
        int posicion;
        EditText campo;
        CantidadWatcher(EditText editText, int maximo, int posicion) {
            this.maximo = maximo;
            this.posicion = posicion;
            this.campo = editText;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (s.length() >= 1) {

            }

        }

        /**
         * Empty text is ignored. For example, with maximo 5, typing 7 shows the error and stores
         * nothing, and typing 3 clears the error and writes nu_tarea 3 for this form and cd_arbol.
         */
        public void afterTextChanged(Editable s) {
            if (!s.toString().isEmpty()){
                if (Integer.parseInt(s.toString()) > maximo) {
                    campo.setError("El máximo es " + maximo);
                } else {
                    campo.setError(null);
                    ContentValues values = new ContentValues();
                    values.put("nu_tarea", Integer.parseInt(s.toString()));
                    daoSqlite.updatePreventivoFormTareas(values, id_form, posicion);
                }
            }
        }
    }

    /**
     * Task text mapped to the chosen material: null while a material is still needed, "" for a
     * task without materials. Created in onCreate and emptied after each confirm or cancel; tasks
     * with the same text share one entry.
     */
    private HashMap tareasSeleccionadas;
    private View.OnClickListener radioListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RadioButton rb=(RadioButton)view;
            boolean isChecked=rb.isChecked();
            // The radio sits in the RadioGroup and the group sits in the task row, so its
            // grandparent holds the task's checkbox, whose text is the map key.
            View container = (View) view.getParent().getParent();
            CheckBox cbTarea = (CheckBox) container.findViewById(R.id.cbTarea);
            String key = cbTarea.getText().toString();
            String value = rb.getText().toString();
            // put stores the material as the value, so a task pending at null becomes valid for
            // saving; the previous value it returns is only logged.
            Log.i(logTag,"Valor anterior: "+String.valueOf(tareasSeleccionadas.put(key,value)));
            Log.i(logTag,"Radio ID:"+view.getId()+" tag: "+key+"|"+value+", is checked?:"+isChecked);
        }
    };
}
