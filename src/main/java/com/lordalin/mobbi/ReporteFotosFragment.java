/*
 * Shows the photos attached to one report as a selectable grid, and lets the user add photos from
 * the camera or gallery, hide selected photos and delete their files, set their position, attach
 * element data to them and upload them. onCreate reads the report id and code from the arguments
 * and opens the DAO. onCreateView binds a MultiChoiceRecyclerView to a cursor adapter over
 * dao.getFotosByReporte(itemId). Toolbar actions go through onMenuItemClick into dialogs or
 * launched activities, whose results return to onActivityResult under request codes 1001 (camera),
 * 2001 (gallery), 3001 (position) and 4001 (elements). Writes are followed by refreshCursor. A
 * camera capture is saved by whichever of a background wait thread, a cancel tap or a swipe first
 * claims the shared saveThread field.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.zenrano.MultiChoiceRecyclerView;
import com.zenrano.listeners.MultiChoiceSelectionListener;
import com.lordalin.common.CursorRecyclerViewAdapter;
import com.lordalin.common.ImageHelper;
import com.lordalin.common.RegexUtils;
import com.lordalin.common.bitmap.BitmapWorkerTask;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.ActualizarDB;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Location updates arrive through the inherited updateLocation hook. The sensor accessors used by
 * the save thread are inherited too. The fragment is also the menu listener for both the normal
 * and the multi-choice toolbar menus.
 */
public class ReporteFotosFragment extends GeoFragment implements Toolbar.OnMenuItemClickListener {

    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Bundle key for the report code. The code is split on "_" to build the title, appears in
     * generated file names and is the single parameter of the upload task.
     */
    public static final String ARG_ITEM_CD = "item_cd";
    /**
     * Bundle key for the array of photo row ids. The array is sent to the position and element
     * activities, and the position activity sends it back.
     */
    public static final String IDS_ARRAY = "ids_array";
    /**
     * File of the pending camera capture. It is also stored in preferences, and onActivityResult
     * reads the preference copies rather than these fields.
     */
    private String currentPhotoPath;
    private String currentPhotoName;
    /**
     * Report id from the arguments. When the id key is absent it stays 0. A negative value skips
     * the list setup, and the save methods refuse to insert.
     */
    private long itemId;
    private String itemCd;
    private String title;
    private SharedPreferences preferences;
    private String nroDoc;
    /**
     * Shown in each thumbnail while its BitmapWorkerTask loads.
     */
    private Bitmap placeholderBitmap;
    private DaoSqliteSt dao;
    /**
     * Latest fix passed to updateLocation. The save thread reads it off the UI thread, and
     * savePhotoRecord copies it into the record.
     */
    private Location lastLocation;
    /**
     * Device orientation for the next camera record. The save thread sets these on the UI thread
     * and savePhotoRecord stores them, then resets them to null. Null means no reading, and the
     * value is sent to the image helper as -1.
     */
    private Double azimuth;
    private Double pitch;
    private Double roll;
    private int thumbWidth;
    private int thumbHeight;
    private MyListCursorAdapter cursorAdapter;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private MultiChoiceRecyclerView multiChoiceRecycler;
    /**
     * The indefinite "saving photo" snackbar of the current capture. The save thread dismisses it
     * after writing the record.
     */
    Snackbar snackbar;
    /**
     * Marks the one capture save that may still run. The thread, the snackbar's cancel action and
     * a swipe each check saveThread == thread; the first to match clears it and saves, so each
     * capture is recorded at most once. If the thread gives up after its retries, the field stays
     * set and the record is written only when the user cancels or swipes.
     */
    private Thread saveThread;
    /**
     * Static. It is created in the upload task's start callback and dismissed in its finish
     * callback.
     */
    private static ProgressDialog progressDialog;
    /**
     * Empty listener. The code reads the selection on demand through getSelectedItemList instead
     * of tracking it here.
     */
    MultiChoiceSelectionListener emptySelectionListener = new MultiChoiceSelectionListener() {
        @Override
        public void OnItemSelected(int selectedItemPosition, int selectedCount, int totalItemCount) {
        }

        @Override
        public void OnItemDeselected(int deselectedItemPosition, int selectedCount, int totalItemCount) {
        }

        @Override
        public void OnSelectAll(int selectedCount, int totalItemCount) {
        }

        @Override
        public void OnDeselectAll(int selectedCount, int totalItemCount) {
        }
    };
    /**
     * Set by getSelectedIds to the fk_id of the last row it visits, then passed to
     * dao.updateMostrarFotosReporteByIds.
     */
    long lastFkId = 0;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     * Arguments go through newInstance.
     */
    public ReporteFotosFragment() {
    }

    /**
     * The bundle is expected to carry ARG_ITEM_ID and ARG_ITEM_CD, which onCreate reads.
     */
    public static Fragment newInstance(Bundle arguments) {
        Fragment fragment = new ReporteFotosFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * InputLat y InputLon: Coordenadas tanto del punto 1 & punto 2
     */
    public static LatLng midPoint(double InputLat1, double InputLon1, double InputLat2, double InputLon2) {
        // Computes the great-circle midpoint on a sphere and returns it in degrees. Bx and By
        // project point 2 onto point 1's meridian plane. Example: (0,0) and (0,90) give dLon =
        // pi/2, Bx = 0 and By = 1. Then lat3 = atan2(0, sqrt(1+1)) = 0 and lon3 = atan2(1,1) = 45
        // degrees, so the result is (0,45).
        double dLon = Math.toRadians(InputLon2 - InputLon1);

        InputLat1 = Math.toRadians(InputLat1);
        InputLat2 = Math.toRadians(InputLat2);
        // Longitude 1 is converted only after dLon has been taken from the raw degree values.
        InputLon1 = Math.toRadians(InputLon1);

        double Bx = Math.cos(InputLat2) * Math.cos(dLon);
        double By = Math.cos(InputLat2) * Math.sin(dLon);
        double lat3 = Math.atan2(Math.sin(InputLat1) + Math.sin(InputLat2), Math.sqrt((Math.cos(InputLat1) + Bx) * (Math.cos(InputLat1) + Bx) + By * By));
        double lon3 = InputLon1 + Math.atan2(By, Math.cos(InputLat1) + Bx);

        LatLng midPoint = new LatLng(Math.toDegrees(lat3), Math.toDegrees(lon3));

        return midPoint;
    }

    /* Cancela la tarea previa del ImageView si esta cargando otra ruta. */
    public static boolean cancelPotentialWork(String file, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getTaskFromView(imageView);

        // Returns false only when the view's running task is already loading the same path, so
        // loadBitmap does not start a duplicate. A task for any other path is cancelled and true
        // is returned.
        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.path;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData.isEmpty() || !bitmapData.contentEquals(file)) {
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
     * @param imageView Any imageView
     * @return Retrieve the currently active work task (if any) associated with this imageView.
     * null if there is no such task.
     */
    private static BitmapWorkerTask getTaskFromView(ImageView imageView) {
        // Only an AsyncDrawable set by loadBitmap carries a task. Any other drawable, or a null
        // view, yields null.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapWorkerTask.AsyncDrawable) {
                final BitmapWorkerTask.AsyncDrawable asyncDrawable = (BitmapWorkerTask.AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the content specified by the fragment arguments.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            itemId = getArguments().getLong(ARG_ITEM_ID, -1);
            itemCd = getArguments().getString(ARG_ITEM_CD, "");
            // Example: itemCd "R_1234" splits into ["R","1234"], giving the title "...1234". A
            // code with no underscore gives the title "Fotos".
            String[] nroCaso = itemCd.split(Pattern.quote("_"));
            title = nroCaso.length > 1 ? "..." + nroCaso[1] : "Fotos";
        }

        thumbWidth = (int) (getResources().getDimension(R.dimen.foto_reporte_with) / getResources().getDisplayMetrics().density);
        thumbHeight = (int) (getResources().getDimension(R.dimen.foto_reporte_with) / getResources().getDisplayMetrics().density);
        // The same preferences file also holds the pending camera path and name written by
        // takePhoto.
        preferences = getActivity().getSharedPreferences("Inicio", getActivity().MODE_PRIVATE);
        nroDoc = preferences.getString("cd_nro_doc", "");
        placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_no_image);

        // The DAO is opened for writing once and kept for the fragment's life. The save methods
        // reopen it if it was closed.
        dao = new DaoSqliteSt(getContext());
        dao.openw();
    }

    @Override
    protected void updateLocation(Location location) {
        lastLocation = location;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reporte_fotos, container, false);

        // The host must be ReporteFotosActivity, otherwise this cast throws. The toolbar is owned
        // by the activity.
        toolbar = ((ReporteFotosActivity) getActivity()).getToolbar();

        // List, toolbar selection mode and the add button are wired only for a non-negative report
        // id.
        if (itemId >= 0) {
            multiChoiceRecycler = (MultiChoiceRecyclerView) rootView.findViewById(R.id.recycleviewDetail);
            coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coordinator);

            assert multiChoiceRecycler != null;
            // set the toolbar
            multiChoiceRecycler.setMultiChoiceToolbar((AppCompatActivity) getContext(), toolbar, title, "", R.color.primary_selected, R.color.primary_dark, true, R.menu.reporte_foto, R.menu.reporte_foto_mc);
            // Add multiChoiceSelectionListener
            multiChoiceRecycler.setMultiChoiceSelectionListener(emptySelectionListener);
            // Navigation finishes the activity. Menu clicks from both menus reach onMenuItemClick.
            multiChoiceRecycler.setMultiChoiceNavigationListener(navigationListener);
            multiChoiceRecycler.setMultiChoiceMenuListener(this);
            // Needs the DAO opened in onCreate, because it runs the first photo query.
            bindAdapter(multiChoiceRecycler);

            /* Boton flotante */
            FloatingActionButton myFab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
            // The button belongs to the activity layout and may be absent.
            if (myFab != null) {
                myFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAddPhotoDialog();
                    }
                });
            }
        }

        return rootView;
    }

    /**
     * Clears and re-inflates the normal menu and re-registers the listeners each time. It runs
     * from onViewCreated and again from every onCreateOptionsMenu. Nothing happens if the activity
     * has no support action bar.
     */
    private void setupToolbar(AppCompatActivity myActivity) {
        if(myActivity.getSupportActionBar() != null) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.reporte_foto);

            toolbar.setNavigationOnClickListener(navigationListener);
            toolbar.setOnMenuItemClickListener(this);

            myActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            myActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

            // The system-bar background flag exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                myActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            myActivity.getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Enables the onCreateOptionsMenu callback, which reapplies setupToolbar.
        setHasOptionsMenu(true);

        setupToolbar((AppCompatActivity) getContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        setupToolbar((AppCompatActivity) getContext());
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The adapter holds the cursor. Later queries replace it through refreshCursor, which closes
     * the old cursor.
     */
    private void bindAdapter(@NonNull MultiChoiceRecyclerView multiChoice) {
        cursorAdapter = new ReporteFotosFragment.MyListCursorAdapter(getContext(), dao.getFotosByReporte(itemId));
        multiChoice.setAdapter(cursorAdapter);

    }

    /* Maneja los clicks en los elementos del menu de la toolbar */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true for the four handled ids. Sync and delete run at once or after
        // confirmation. Geo and element actions pass their menu id to showOptionsDialog, which
        // uses it to pick the action.
        int id = item.getItemId();

        boolean response = false;
        String positiveButton = "";
        String negativeButton = getString(android.R.string.cancel);

        Log.i("ReporteFotosFragment", "onMenuItemClick: " + item.getTitle());

        switch (id) {
            case R.id.action_sync:
                syncFotos();
                response = true;
                break;
            case R.id.action_geo:
                positiveButton = "Posicionar";
                showOptionsDialog(positiveButton, negativeButton, R.string.dialog_title_posicionar_fotos, R.string.dialog_message_posicionar_fotos, id);
                response = true;
                break;
            case R.id.action_ipid:
                positiveButton = "Obtener";
                showOptionsDialog(positiveButton, negativeButton, R.string.dialog_title_elementos_fotos, R.string.dialog_message_elementos_fotos, id);
                response = true;
                break;
            case R.id.action_delete:
                confirmDelete();
                response = true;
                break;
            default:
                response = false;
        }

        return response;
    }

    /**
     * Positive button starts the camera, negative opens the gallery. Dismissing the dialog another
     * way does nothing.
     */
    private void showAddPhotoDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        adb.setTitle(getString(R.string.dialog_title_add_foto));
        adb.setMessage(getString(R.string.dialog_message_add_foto));
        adb.setPositiveButton(getString(R.string.dialog_button_camara), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                takePhoto();
            }
        });
        adb.setNegativeButton(getString(R.string.dialog_button_galeria), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openGallery();
            }
        });
        adb.create().show();
    }

    private void openGallery() {
        Intent intent;
        // Either path returns under request code 2001. onActivityResult handles both a ClipData
        // list and a single data Uri.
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

        startActivityForResult(intent, 2001);
    }

    /**
     * On OK, updateShowFlags deletes the selected files and updates their rows. The snackbar count
     * is the selection size, not the DAO's update count. The selection is cleared before the
     * cursor swap, so no positions refer to the old cursor's rows.
     */
    private void confirmDelete() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        adb.setTitle(getString(R.string.dialog_title_borrar_fotos));
        adb.setMessage(getString(R.string.dialog_message_borrar_fotos));
        adb.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Collection<Integer> selected = multiChoiceRecycler.getSelectedItemList();
                updateShowFlags(selected);

                Snackbar.make(coordinatorLayout, String.valueOf(selected.size()) + " elementos borrados", Snackbar.LENGTH_SHORT).show();
                multiChoiceRecycler.deselectAll();
                refreshCursor();
            }
        });
        adb.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Snackbar.make(coordinatorLayout, "Cancelado", Snackbar.LENGTH_SHORT).show();
            }
        });
        adb.create().show();
    }

    /**
     * `what` is the menu id, final so the click handler can read it. action_ipid opens the element
     * map, action_geo opens positioning, and any other id does nothing.
     */
    private void showOptionsDialog(String positiveButton, String negativeButton, int tittle, int message, final int what) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        adb.setTitle(getString(tittle));
        adb.setMessage(getString(message));
        adb.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                multiChoiceRecycler.getSelectedItemList();

                switch (what) {
                    case R.id.action_ipid:
                        openElementosMap();
                        break;
                    case R.id.action_geo:
                        openPositionActivity();
                        break;
                }
            }
        });
        adb.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Snackbar.make(coordinatorLayout, "Cancelado", Snackbar.LENGTH_SHORT).show();
            }
        });
        adb.create().show();

    }

    /**
     * Abre la Activity que permite posicionar las fotos seleccionadas
     */
    private void openPositionActivity() {
        // Exactly one selected photo that has coordinates sends its position as the starting
        // location. Otherwise only the ids go. PosicionActivity answers under 3001, and
        // repositionFotos handles the result.
        Intent intent = new Intent(getContext(), PosicionActivity.class);

        Bundle bundle = new Bundle();

        if (multiChoiceRecycler.getSelectedItemList().size() == 1) {
            LatLng coordenadas = getFirstLocation(multiChoiceRecycler.getSelectedItemList());

            if (coordenadas != null) {
                bundle.putDouble("extra_location_latitud", coordenadas.latitude);
                bundle.putDouble("extra_location_longitud", coordenadas.longitude);
            }
        }

        // delete=false, so no files are removed while collecting the ids.
        String[] ids = getSelectedIds(multiChoiceRecycler.getSelectedItemList(), false);
        bundle.putStringArray(IDS_ARRAY, ids);

        intent.putExtras(bundle);

        startActivityForResult(intent, 3001);
    }

    /**
     * Abre la Activity que muestra el mapa de elementos para las fotos seleccionadas
     */
    private void openElementosMap() {
        // Folds midPoint pairwise over the selected rows that have both coordinates. This weights
        // later rows more than an equal average. Example on the equator: longitudes 0, 0, 90 give
        // mid(0,0) = 0, then mid(0,90) = 45, not 30.
        Bundle bundle = new Bundle();
        LatLng coordenadas = null;

        String[] ids = getSelectedIds(multiChoiceRecycler.getSelectedItemList(), false);
        Cursor cursor = dao.getFotosReporteByIds(ids);

        if (cursor.moveToFirst()) {
            int indexLat = cursor.getColumnIndex("nu_latitud");
            int indexLon = cursor.getColumnIndex("nu_longitud");

            do {
                if (coordenadas == null) {
                    if (!cursor.isNull(indexLat) && !cursor.isNull(indexLon)) {
                        double dLat = cursor.getDouble(indexLat);
                        double dLng = cursor.getDouble(indexLon);
                        coordenadas = new LatLng(dLat, dLng);
                    }
                } else {
                    if (!cursor.isNull(indexLat) && !cursor.isNull(indexLon)) {
                        double dLat = cursor.getDouble(indexLat);
                        double dLng = cursor.getDouble(indexLon);
                        coordenadas = midPoint(coordenadas.latitude, coordenadas.longitude, dLat, dLng);
                    }
                }
            } while (cursor.moveToNext());
        }

        // The cursor is closed here because it is local and not handed to the adapter.
        cursor.close();

        bundle.putStringArray(IDS_ARRAY, ids);
        bundle.putString("origen", "ReporteFotosFragment");

        // posicion_manual is true only if at least one selected photo had coordinates to center
        // the map on.
        if (coordenadas != null) {
            bundle.putDouble("LATITUD", coordenadas.latitude);
            bundle.putDouble("LONGITUD", coordenadas.longitude);
            bundle.putBoolean("posicion_manual", true);
        } else {
            bundle.putBoolean("posicion_manual", false);
        }

        Intent i = new Intent(getContext(), MapasElementosActivity.class);
        i.putExtras(bundle);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Answered under 4001. associateElements runs only when the result carries "ipic".
        startActivityForResult(i, 4001);
    }

    /**
     * getSelectedIds with delete=true removes each photo file before the DAO update, and sets
     * lastFkId on the way. Returns the DAO's count, which callers ignore.
     */
    private int updateShowFlags(Collection<Integer> selected) {
        String[] ids = getSelectedIds(selected, true);

        return dao.updateMostrarFotosReporteByIds(ids, lastFkId);
    }

    /**
     * Maps adapter positions to _id strings through the current cursor, in the collection's order.
     * A position the cursor cannot reach does not advance i, so it leaves a null slot at the end.
     * Example: 3 selected, one out of range, gives ids[2] == null.
     */
    private String[] getSelectedIds(Collection<Integer> selected, boolean delete) {
        int i = 0;
        String id;
        String[] ids = new String[selected.size()];
        Cursor cursor = cursorAdapter.getCursor();

        for (int position : selected) {
            if (cursor.moveToPosition(position)) {
                id = String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
                lastFkId = cursor.getLong(cursor.getColumnIndex("fk_id"));

                if (delete) {
                    // Borro el archivo de la foto
                    String miFoto = cursor.getString(cursor.getColumnIndex("tx_path_completo"));
                    deleteFotoFile(miFoto);
                }

                Log.i("ReporteFotosFragment", "Id a borrar: " + id);

                ids[i] = id;
                i++;
            }
        }


        return ids;
    }

    /**
     * Returns the coordinates of the first selected row, in collection order, whose latitude and
     * longitude are both non-null. Returns null if no such row exists.
     */
    private LatLng getFirstLocation(Collection<Integer> selected) {
        int i = 0;
        LatLng coordenadas;
        String id;
        String[] ids = new String[selected.size()];
        Cursor cursor = cursorAdapter.getCursor();

        for (int position : selected) {
            if (cursor.moveToPosition(position)) {
                int indexLat = cursor.getColumnIndex("nu_latitud");
                int indexLon = cursor.getColumnIndex("nu_longitud");

                id = String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));

                if (!cursor.isNull(indexLat) && !cursor.isNull(indexLon)) {
                    coordenadas = new LatLng(cursor.getDouble(indexLat), cursor.getDouble(indexLon));
                    return coordenadas;
                }

                Log.i("ReporteFotosFragment", "Id a borrar: " + id);

                ids[i] = id;
                i++;
            }
        }

        return null;
    }


    /**
     * Returns File.delete's result, which the caller ignores.
     */
    private boolean deleteFotoFile(String path) {
        Log.i("ReporteFotosFragment", "deleteFotoFromPath: " + path);

        File foto = new File(path);

        return foto.delete();
    }

    /**
     * Runs two checks before uploading. Rows missing latitude or longitude are selected, and if
     * the selection count is then non-zero a snackbar offers positioning and nothing is uploaded.
     * Otherwise rows without cd_ipid are selected and showNoElementsDialog asks what to do. If
     * still nothing is selected, uploadFotos starts. An empty cursor does nothing.
     */
    private void syncFotos() {
        int i = 0;
        List<Integer> sinIpid = new ArrayList<>();

        Cursor cursor = cursorAdapter.getCursor();

        if (cursor.moveToFirst()) {
            int indexLat = cursor.getColumnIndex("nu_latitud");
            int indexLon = cursor.getColumnIndex("nu_longitud");
            int ipidIndex = cursor.getColumnIndex("cd_ipid");

            do {
                if (cursor.isNull(indexLat) || cursor.isNull(indexLon)) {
                    // i counts from the first row, so it equals the adapter position of the
                    // current row.
                    multiChoiceRecycler.select(i);
                }

                if (cursor.isNull(ipidIndex)) {
                    sinIpid.add(i);
                }

                i++;
            } while (cursor.moveToNext());

            if (multiChoiceRecycler.getSelectedItemCount() > 0) {
                Snackbar.make(coordinatorLayout, getString(R.string.mensaje_fotos_geo), Snackbar.LENGTH_LONG).setAction("Posicionar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPositionActivity();
                    }
                }).setActionTextColor(Color.GREEN).show();
            } else {
                for (int position : sinIpid) {
                    multiChoiceRecycler.select(position);
                }

                if (multiChoiceRecycler.getSelectedItemCount() > 0) {
                    showNoElementsDialog();
                } else {
                    uploadFotos();
                }
            }
        }
    }

    /**
     * Creates the upload task for the report code and reports progress through its three
     * callbacks: start, update and finish.
     */
    private void uploadFotos() {
        final TasaWap tasaWap = new TasaWap(getContext(), "ENVIO_FOTOS_REPORTE");

        tasaWap.setOnEventListener(new TasaWap.OnUpdateTransaction() {
            @Override
            public void start(String... params) {
                // Non-cancelable horizontal dialog. Only its Cancelar button dismisses it and
                // cancels the task.
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setTitle("Subiendo fotos");
                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                tasaWap.cancel(true);
                            }
                        });
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.setProgress(0);

                progressDialog.setMessage("Preparando datos...");
                progressDialog.show();
            }

            @Override
            public void update(String... params) {
                // Acts only on "ENVIANDO" updates laid out as [tag, max, step, name]. The step is
                // added to the current progress, not set. Example: ("ENVIANDO","5","1","foto.jpg")
                // moves the bar one of five steps and shows "Enviando foto.jpg". The cursor is
                // refreshed so the status icons follow.
                if (params != null && params.length > 0 && params[0].contentEquals("ENVIANDO")) {
                    int max = Integer.parseInt(params[1]);
                    int progress = Integer.parseInt(params[2]);
                    String message = "Enviando " + params[3];

                    progressDialog.setMax(max);
                    progressDialog.incrementProgressBy(progress);
                    progressDialog.setMessage(message);

                    refreshCursor();
                }
            }

            @Override
            public void finish(String... params) {
                // Matches the result string in order, and the first match sets a red message.
                // contentEquals needs an exact value while contains matches a substring. Any other
                // string counts as success, shown in green.
                String resultado = params[0];
                String message = "";
                int color = Color.GREEN;

                if (resultado.contentEquals("Unauthorized")) {
                    message = "Hay problemas con sus credenciales, veriquelas y vuelva a intentarlo";
                    color = Color.RED;
                } else if (resultado.contains("No se puede llegar al destino, verifique la conexión y vuelva a intentarlo")) {
                    message = "Problemas de conexión, vuelva a intentarlo desde otra red";
                    color = Color.RED;
                } else if (resultado.contains("BLOQUEADO")) {
                    message = "Su usuario se encuentra bloqueado, solucione el problema y vuelva a intentarlo ";
                    color = Color.RED;
                } else if (resultado.contentEquals("errorinterno")) {
                    message = "Ocurrió un error al procesar los datos, si el mismo persiste envíenos un informe";
                    color = Color.RED;
                } else if (resultado.contains("miError")) {
                    message = "Ocurrió un error, si el mismo persiste envíenos un informe";
                    color = Color.RED;
                } else if (resultado.contains("CANCELADO")) {
                    message = "El usuario cancelo la subida de datos";
                    color = Color.RED;
                } else {
                    message = "Se subió la información con éxito!";
                }

                progressDialog.dismiss();
                refreshCursor();

                // Indefinite length with an empty OK action keeps the message until the user taps
                // it.
                Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setActionTextColor(color).show();

            }
        });

        tasaWap.execute(new String[]{itemCd});
    }

    /**
     * "Subir fotos" clears the selection and uploads anyway. "Ir a Elementos" opens the map for
     * the photos still selected, which are those that syncFotos found without cd_ipid.
     */
    private void showNoElementsDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        adb.setTitle(getString(R.string.titulo_fotos_sin_elementos));
        adb.setMessage(getString(R.string.mensaje_fotos_sin_elementos));
        adb.setPositiveButton("Subir fotos", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                multiChoiceRecycler.deselectAll();
                uploadFotos();
            }
        });
        adb.setNegativeButton("Ir a Elementos", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openElementosMap();
            }
        });
        adb.create().show();

    }

    /**
     * Expects the ids and the new position from PosicionActivity. A missing coordinate reads as
     * 0.0. The message counts the ids sent, not the rows updated. Example: 3 ids give "Se
     * reposicionaron 3 fotos", and 1 gives "Se reposicionó 1 foto".
     */
    private void repositionFotos(Bundle extras) {
        String[] ids = extras.getStringArray(IDS_ARRAY);
        int cantidad = ids.length;

        // The selection is cleared before the refresh so it does not point at rows of the replaced
        // cursor.
        multiChoiceRecycler.deselectAll();

        double lat = extras.getDouble("extra_location_latitud");
        double lng = extras.getDouble("extra_location_longitud");

        String msg = "";

        int updated = dao.updateFotosReporteLatLngByIds(ids, lat, lng, itemId, true);

        if (updated > 0) {
            msg = "Se reposicio" + (cantidad > 1 ? "naron " : "nó ") + String.valueOf(cantidad) + " foto" + (cantidad > 1 ? "s" : "");

            refreshCursor();
        } else {
            msg = "Ocurrió un error, intente nuevamnete";
        }

        Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Opens a viewer only when the Uri's path names an existing file. The MIME type comes from
     * ActualizarDB.getMime, given the last path segment.
     */
    private void openFoto(Uri miUri) {
        if (miUri != null) {
            File file = new File(miUri.getPath());

            if (file.exists()) {
                String fileNameWithoutExtension = miUri.getLastPathSegment();
                Log.i("ReporteFotosFragment", miUri.toString());

                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), ActualizarDB.getMime(fileNameWithoutExtension));
                startActivity(intent);
            }
        }
    }

    @SuppressWarnings("ResourceType")
    public void loadBitmap(String path, ImageView imageView, Bitmap loadingBitmap, boolean isBitmapResource, String ipid, String ipic, String fotoId) {
        if (cancelPotentialWork(path, imageView)) {
            final int desiredWidth = getResources().getDisplayMetrics().densityDpi;
            final BitmapWorkerTask task = isBitmapResource ? new BitmapWorkerTask(imageView, getContext(), desiredWidth, desiredWidth, null) : new BitmapWorkerTask(imageView, getContext(), desiredWidth, desiredWidth, 200, dao);
            final BitmapWorkerTask.AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable(getResources(), loadingBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            // Thumbnail mode passes only the path. Map mode, used by showFotoInfoDialog, also
            // passes the two element codes and the photo id.
            if (isBitmapResource) {
                task.execute(path);
            } else {
                task.execute(path, ipid, ipic, fotoId);
            }
        }
    }

    /**
     * Checks write permission first, then camera permission, and asks the activity for whichever
     * is missing first. The target file is created by buildPhotoPath before the camera check. The
     * capture starts only if some app resolves the intent, but the path is stored either way.
     */
    private void takePhoto() {
        if (((ReporteFotosActivity) getActivity()).weHavePermissionToWrite()) {
            String myPath = buildPhotoPath();
            File imageFile = new File(myPath);

            if (((ReporteFotosActivity) getActivity()).weHavePermissionToCamera()) {
                currentPhotoPath = imageFile.getPath();
                currentPhotoName = imageFile.getName();

                Uri imgUri = Uri.fromFile(imageFile);
                Log.d("ReporteFotosFragment", "Uri sacarFoto: " + imgUri);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                    startActivityForResult(intent, 1001);
                }

                // Guardo en el Preference la ruta del archivo actual.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("set_reporte_foto_path", currentPhotoPath);
                editor.putString("set_reporte_foto_name", currentPhotoName);
                // apply writes asynchronously. onActivityResult reads these same keys back.
                editor.apply();
            } else {
                ((ReporteFotosActivity) getActivity()).requestCameraPermissionFirst();
            }
        } else {
            ((ReporteFotosActivity) getActivity()).requestWritePermissionFirst();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i("ReporteFotosFragment", "requestCode: " + requestCode + " - resultCode: " + resultCode);

        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // The path comes from preferences, not from the fields set by takePhoto.
            currentPhotoPath = preferences.getString("set_reporte_foto_path", null);
            currentPhotoName = preferences.getString("set_reporte_foto_name", null);

            // The thread is started only after the snackbar is shown, because the thread dismisses
            // the snackbar field once it saves.
            final Thread thread = createSaveThread(currentPhotoPath, currentPhotoName, getActivity());
            saveThread = thread;

            // Cancel stops the wait, not the save. If this capture still owns saveThread, it
            // clears it, interrupts the thread and saves at once, with the current location if
            // known.
            snackbar = Snackbar.make(coordinatorLayout, getString(R.string.mensaje_async_foto), Snackbar.LENGTH_INDEFINITE).setAction("Cancelar", new View.OnClickListener() {
                public void onClick(View view) {
                    if (saveThread == thread) {
                        saveThread = null;
                        thread.interrupt();
                        savePhotoRecord(currentPhotoPath, currentPhotoName, true);
                    }
                }
            }).setActionTextColor(Color.RED);

            snackbar.setCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    // A swipe behaves like cancel. Other dismiss events, including the thread's
                    // own dismiss after saving, find saveThread already cleared or a different
                    // event, and do nothing.
                    if (event == Snackbar.Callback.DISMISS_EVENT_SWIPE && saveThread == thread) {
                        saveThread = null;
                        thread.interrupt();
                        savePhotoRecord(currentPhotoPath, currentPhotoName, true);
                    }
                }

                @Override
                public void onShown(Snackbar snackbar) {
                }
            });

            snackbar.show();
            thread.start();
        } else if (requestCode == 3001 && resultCode == Activity.RESULT_OK) {
            // The result intent must carry the extras, which repositionFotos reads directly.
            Bundle extras = intent.getExtras();
            repositionFotos(extras);
        } else if ((requestCode == 2001) && (resultCode == Activity.RESULT_OK)) {
            if (intent != null) {
                // Several picked images arrive as ClipData. Each one is resolved to a file path
                // through the MediaStore DATA column and copied, scaled, to a new path from
                // buildPhotoPath.
                ClipData clipData = intent.getClipData();

                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        Uri imageUri = clipData.getItemAt(i).getUri();
                        Log.i("ReporteFotosFragment", "Uri: " + imageUri);

                        File file = new File(getPath(imageUri));
                        String myPath = buildPhotoPath();
                        savePhotoFromGallery(myPath, new File(myPath).getName(), file.getPath());
                    }
                } else {
                    // A single image is copied by streaming its content Uri instead. An empty
                    // returned message means success.
                    Uri uri = intent.getData();
                    Log.i("ReporteFotosFragment", "Uri: " + uri);
                    Log.i("ReporteFotosFragment", "Path: " + getPath(uri));
                    String msj = copyUriToFile(uri);
                    if (!msj.isEmpty()) {
                        Snackbar.make(coordinatorLayout, msj, Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        } else if (requestCode == 4001 && resultCode == Activity.RESULT_OK) {
            // Element data is applied only when the result includes "ipic".
            if (intent.getExtras().containsKey("ipic")) {
                associateElements(intent.getExtras());
            }
        }
    }

    /**
     * The armario value is reduced to the first number RegexUtils.extractNumbers finds in it. It
     * is kept as given if none is found.
     */
    private void associateElements(Bundle extras) {
        String[] ids = extras.getStringArray(IDS_ARRAY);
        String armario = extras.getString("armario");
        if (armario != null) {
            List<String> disponibles = RegexUtils.extractNumbers(armario);

            if (disponibles.size() > 0) {
                armario = disponibles.get(0);
            }
        }

        ContentValues values = new ContentValues();
        values.put("cd_ipid", extras.getString("ipic"));
        values.put("cd_central", extras.getString("central"));
        values.put("cd_manzana", extras.getString("manazana"));
        values.put("cd_caja", extras.getString("caja"));
        values.put("cd_armario", armario);
        // The status goes back to PENDIENTE, which bindHolder shows with the sync icon.
        values.put("tx_estado", "PENDIENTE");
        values.put("nu_latitud_elemento", extras.getString("LATITUD"));
        values.put("nu_longitud_elemento", extras.getString("LONGITUD"));

        String codigo = "";
        // Maps 0 to 3 onto T, A, P and E. A missing TIPO reads as 0 and so gives "T". Any other
        // value stores an empty code.
        switch (extras.getInt("TIPO")) {
            case 0:
                codigo = "T";
                break;
            case 1:
                codigo = "A";
                break;
            case 2:
                codigo = "P";
                break;
            case 3:
                codigo = "E";
                break;
        }
        values.put("cd_elemento", codigo);

        int cantidad = ids.length;
        String msg = "";

        multiChoiceRecycler.deselectAll();

        int updated = dao.updateFotosElementoByIds(ids, extras.getString("LATITUD"), extras.getString("LONGITUD"), values, itemId);

        if (updated > 0) {
            // Example: 2 ids give "Se asociaron 2 fotos", and 1 gives "Se asoció 1 foto".
            msg = "Se asoci" + (cantidad > 1 ? "aron " : "ó ") + String.valueOf(cantidad) + " foto" + (cantidad > 1 ? "s" : "");

            refreshCursor();
        } else {
            msg = "Ocurrió un error, intente nuevamnete";
        }

        Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Opens the Uri read-only through the content resolver, copies its bytes into a new file from
     * buildPhotoPath, closes the streams and descriptor, then records the copy without a position.
     * Returns an empty string on success or a message. If the descriptor cannot be opened, no
     * record is made, but the empty target file has already been created.
     */
    private String copyUriToFile(Uri miUri) {
        String msj = "";
        FileOutputStream os = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        String myPath = buildPhotoPath();
        File file;

        file = new File(myPath);
        try {
            parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(miUri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            msj = "No se encontró el archivo";
        }
        if (parcelFileDescriptor != null) {
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            FileInputStream is = new FileInputStream(fileDescriptor);

            try {
                os = new FileOutputStream(file);
                // Copies 1024 bytes per read until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];

                int read;
                while ((read = is.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                }
            } catch (IOException e) {
                msj = "Ocurrió un error al procesar el archivo";
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // pathGaleria is the local copy's path, not the source. That file is passed to
            // savePhotoRecord.
            String nombreId = file.getName();
            String pathGaleria = file.getPath();
            Log.i("ReporteFotosFragment", "Nombre: " + nombreId + "\npathGaleria: " + pathGaleria + "\npathLocal: " + myPath);

            if (msj.isEmpty()) {
                // agregarPosicion=false keeps latitude, longitude and precision out of the row.
                savePhotoRecord(pathGaleria, nombreId, false);
            }
        }

        return msj;
    }

    /**
     * Reads the EXIF orientation from the source image, then has ImageHelper.guardarFotoEscalada
     * write a scaled copy to the target path with zeroed location values. The row is inserted only
     * if the helper returns above 0 and itemId is non-negative, otherwise a toast is shown. No
     * position or sensor columns are stored.
     */
    private void savePhotoFromGallery(String currentPhotoPath, String currentPhotoName, String pathGaleria) {
        // Stays "0" if the EXIF read fails. ExifInterface.getAttribute returns null when the tag
        // is absent, so the stored orientation can be null.
        String exifOrientation = "0";

        // Reopens the DAO if it was closed after onCreate, so the insert has a writable database.
        if (!dao.isDbOpen()) {
            dao = new DaoSqliteSt(getActivity());
            dao.openw();
        }

        Log.i("ReporteFotosFragment", "Reporte id saved: " + itemId + " miFoto saved: " + currentPhotoPath);
        // Obtengo la orientación de la foto desde el EXIF
        try {
            ExifInterface exif = new ExifInterface(pathGaleria);
            exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (IOException e) {
            Log.e("ReporteFotosFragment", e.getMessage());
            e.printStackTrace();
        }
        Log.i("ReporteFotosFragment", "Exif Orientation: " + exifOrientation);

        if (itemId >= 0 && ImageHelper.guardarFotoEscalada(pathGaleria, currentPhotoPath, 0d, 0d, 0d, -1d, 0d, 0d, 0d, "", exifOrientation) > 0) {
            ContentValues values = new ContentValues();
            values.put("tx_nombre_archivo", currentPhotoName);
            values.put("tx_estado", "PENDIENTE");
            // Timestamp in local time, formatted as "yyyy-MM-dd HH:mm:ss".
            values.put("ts_fecha", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
            values.put("tx_path_completo", currentPhotoPath);
            values.put("fk_id", itemId);
            values.put("cd_orientacion", exifOrientation);

            long resultado = dao.insertFotoReporte(values);
            Log.i("ReporteFotosFragment", "Foto insertada: " + resultado);

            refreshCursor();
        } else {
            Toast.makeText(getActivity(), R.string.toast_error_foto, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves a photo already at photoPath, from a camera capture or a stream copy. The one-path
     * helper overload processes the file with the current location and orientation. The inserted
     * row carries the sensor values when present. It also carries latitude, longitude and
     * precision only when agregarPosicion is true and a fix exists.
     */
    private void savePhotoRecord(String photoPath, String photoName, boolean agregarPosicion) {
        // Default used when the EXIF read fails. A missing tag still yields null.
        String exifOrientation = "1";

        if (!dao.isDbOpen()) {
            dao = new DaoSqliteSt(getActivity());
            dao.openw();
        }

        Log.i("ReporteFotosFragment", "Reporte id saved: " + itemId + " miFoto saved: " + photoPath);

        double lat = 0;
        double lon = 0;
        double al = 0;
        double acc = 0;

        if (lastLocation != null) {
            lat = lastLocation.getLatitude();
            lon = lastLocation.getLongitude();
            al = lastLocation.getAltitude();
            acc = lastLocation.getAccuracy();
        }

        // Obtengo la orientación de la foto desde el EXIF
        try {
            ExifInterface exif = new ExifInterface(photoPath);
            exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (IOException e) {
            Log.e("ReporteFotosFragment", e.getMessage());
            e.printStackTrace();
        }
        Log.i("ReporteFotosFragment", "Exif Orientation: " + exifOrientation);

        // A null sensor reading reaches the image helper as -1.
        if (itemId >= 0 && ImageHelper.guardarFotoEscalada(photoPath, lat, lon, al, acc, azimuth == null ? -1 : azimuth, pitch == null ? -1 : pitch, roll == null ? -1 : roll, "", exifOrientation) > 0) {
            ContentValues values = new ContentValues();
            values.put("tx_nombre_archivo", photoName);
            values.put("tx_estado", "PENDIENTE");
            values.put("ts_fecha", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
            values.put("tx_path_completo", photoPath);
            values.put("fk_id", itemId);
            values.put("cd_orientacion", exifOrientation);

            if (azimuth != null) {
                // intValue truncates, so an azimuth of 123.9 is stored as 123.
                values.put("nu_azimuth", azimuth.intValue());
            }

            if (roll != null) {
                values.put("nu_rotacion", roll.intValue());
            }

            if (pitch != null) {
                values.put("nu_inclinacion", pitch.intValue());
            }

            Float precision;

            if (lastLocation != null && agregarPosicion) {
                Log.i("ReporteFotosFragment", "Location: " + lastLocation.toString());
                // Accuracy is in meters and truncated, so 12.7 is stored as 12.
                precision = lastLocation.getAccuracy();

                values.put("nu_latitud", lastLocation.getLatitude());
                values.put("nu_longitud", lastLocation.getLongitude());
                values.put("nu_precision", precision.intValue());
            }

            long resultado = dao.insertFotoReporte(values);
            Log.i("ReporteFotosFragment", "Foto insertada: " + resultado);

            // Cleared so the next capture stores only readings its own save thread provides.
            azimuth = null;
            roll = null;
            pitch = null;

            refreshCursor();
        } else {
            Toast.makeText(getActivity(), R.string.toast_error_foto, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds "<external storage>/Mobbi/Reportes/<itemCd>_<photo count>.jpg" and creates the
     * folders and an empty file. Example: code "R_12" with 3 photos gives
     * ".../Mobbi/Reportes/R_12_3.jpg". If that file already exists it is left as it is and its
     * path is still returned, so the next write goes to it.
     */
    private String buildPhotoPath() {
        int size = dao.getCantFoto(itemId);
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Mobbi/Reportes/";

        // El nombre del archivo lleva el código del reporte y la cantidad de fotos, con extensión ".jpg".
        String foto = String.format(Locale.getDefault(), "%1s%2s_%3$d.jpg", folder, itemCd, size);
        Log.i("ReporteFotosFragment", "Archivo generado: " + foto);

        File imageFile = new File(foto);

        try {
            // Si el archivo no existe, crear uno.
            if (!imageFile.exists()) {
                imageFile.getParentFile().mkdirs();
                imageFile.createNewFile();
            }
        } catch (IOException e) {
            Log.e("ReporteFotosFragment", "No se pudo crear el archivo.", e);
        }

        return foto;
    }

    private void refreshCursor() {
        // swapCursor returns the cursor the adapter was using, which is closed here. This needs
        // cursorAdapter, which exists only if the report id was non-negative when the view was
        // created.
        Cursor anterior = cursorAdapter.swapCursor(dao.getFotosByReporte(itemId));
        if (anterior != null) {
            anterior.close();
        }
    }

    /**
     * Resolves the adapter position when clicked, so it stays right after cursor swaps. It maps
     * the position to the row id and opens the info dialog with that photo's Uri from the DAO.
     */
    class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int pos = multiChoiceRecycler.getChildAdapterPosition(v);
            long fotoId = cursorAdapter.getItemId(pos);

            showFotoInfoDialog(fotoId, dao.getPathFotoReporteById(fotoId));
        }
    }

    /*Class MyListCursorAdapter*/
    class MyListCursorAdapter extends CursorRecyclerViewAdapter {

        /**
         * Inner, non-static class, so it can reach the fragment's DAO, placeholder and loadBitmap.
         * Its cursor is replaced only through refreshCursor.
         */
        public MyListCursorAdapter(final Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /* Infla la vista de cada fila */
        public ViewHolder createHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fotos_list_content, parent, false);  /*inflar el layout personalizado*/
            return new ViewHolder(rootView);
        }

        @Override
        protected View.OnClickListener defaultItemViewClickListener(RecyclerView.ViewHolder viewHolder, int position) {
            // Every bound item gets a fresh ItemClickListener, which ignores the position given
            // here.
            return createItemClickListener((ViewHolder) viewHolder, position);
        }

        protected View.OnClickListener createItemClickListener(ViewHolder viewHolder, int position) {
            return new ItemClickListener();
        }

        @Override
        public void setActive(View v, boolean active) {
            if (active) {
                v.findViewById(R.id.rlCard).setBackground(getActivity().getDrawable(R.drawable.grid_state_pressed));
            } else {
                v.findViewById(R.id.rlCard).setBackground(getActivity().getDrawable(R.drawable.grid_states_dark));
            }
        }

        /* Enlaza los datos de la foto con el ViewHolder */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
            ViewHolder holderCasos = (ViewHolder) viewHolder;
            bindHolder(holderCasos, cursor);
        }

        public void bindHolder(ViewHolder view, Cursor cursor) {
            // Uses cd_foto as the label when set. Otherwise it shows the last five characters of
            // the file name after "...". Example: "R_12_3.jpg" (10 chars) gives substring(5) =
            // "3.jpg", shown as "...3.jpg". Names of five characters or fewer are shown whole.
            FotoRecord fotoRecord = FotoRecord.fromCursor(cursor);

            if (fotoRecord.getCdFoto() != null) {
                view.txFoto.setText(fotoRecord.getCdFoto());
            } else {
                String txNombre = fotoRecord.getNombreArchivo();
                int len = txNombre.length();

                if (len > 4) {
                    txNombre = txNombre.substring(len - 5);
                }

                view.txFoto.setText(String.format("...%s", txNombre));
            }

            String pathCompleto = fotoRecord.getPathCompleto();

            if (pathCompleto != null) {
                // Thumbnail mode, with empty element codes and id.
                loadBitmap(pathCompleto, view.ivFoto, placeholderBitmap, true, "", "", "");
            }

            // The geo icon needs both coordinates. The element icon needs a non-null cd_ipid.
            if (fotoRecord.getLatitud() != null && fotoRecord.getLongitud() != null) {
                view.ivGeo.setVisibility(View.VISIBLE);
            } else {
                view.ivGeo.setVisibility(View.INVISIBLE);
            }

            if (fotoRecord.getIpid() == null) {
                view.ivIpid.setVisibility(View.INVISIBLE);
            } else {
                view.ivIpid.setVisibility(View.VISIBLE);
            }

            // Null or PENDIENTE shows the sync icon, ERROR the problem icon and ENVIADO the done
            // icon. Any other status leaves the icon as it was.
            if (fotoRecord.getEstado() == null || fotoRecord.getEstado().contentEquals("PENDIENTE")) {
                view.ivSync.setImageResource(R.drawable.ic_sync_white_24dp);
            } else if (fotoRecord.getEstado().contentEquals("ERROR")) {
                view.ivSync.setImageResource(R.drawable.ic_sync_problem_white_24dp);
            } else if (fotoRecord.getEstado().contentEquals("ENVIADO")) {
                view.ivSync.setImageResource(R.drawable.ic_done_white_24dp);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView txFoto;
            public final ImageView ivFoto;
            public final ImageView ivGeo;
            public final ImageView ivIpid;
            public final ImageView ivSync;

            public ViewHolder(View itemView) {
                super(itemView);

                mView = itemView;
                txFoto = (TextView) itemView.findViewById(R.id.txFoto);
                ivFoto = (ImageView) itemView.findViewById(R.id.ivFoto);
                ivGeo = (ImageView) itemView.findViewById(R.id.ivGeo);
                ivIpid = (ImageView) itemView.findViewById(R.id.ivIpid);
                ivSync = (ImageView) itemView.findViewById(R.id.ivSync);

                // Returning false leaves long clicks unconsumed, so other handlers of the event
                // can still receive them.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            }

            @Override
            public String toString() {
                return super.toString() + " '" + txFoto.getText() + "'";
            }
        }
    }

    /**
     * Finishes the host and replaces its closing animation with a slide.
     */
    private View.OnClickListener navigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.right_out, R.anim.left_in);
        }
    };

    /**
     * The map image sits beside the photo: String.replace swaps every ".jpg" for "_mapa.jpg", so
     * ".../R_12_3.jpg" becomes ".../R_12_3_mapa.jpg". It loads in map mode with element codes "0"
     * and the photo id. The photo button opens the full image and closes the dialog.
     */
    void showFotoInfoDialog(Long idx, final Uri miUri) {

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_info_foto);

        ImageView ivMapa = (ImageView) dialog.findViewById(R.id.ivMapa);
        String foto = miUri.getPath().replace(".jpg", "_mapa.jpg");

        loadBitmap(foto, ivMapa, BitmapFactory.decodeResource(getResources(), R.drawable.mapa_reporte2), false, "0", "0", String.valueOf(idx));

        Button btnFoto = (Button) dialog.findViewById(R.id.btnFoto);
        btnFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFoto(miUri);
                dialog.dismiss();
            }
        });

        // if button is clicked, close the custom dialog
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Size and placement come from CasosListActivity.setDialogLayoutParams.
        WindowManager.LayoutParams lp = CasosListActivity.setDialogLayoutParams(getActivity(), dialog);

        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Reads the first row's MediaStore DATA column for the Uri. Returns null when the query
     * returns no cursor.
     */
    public String getPath(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            res = cursor.getString(0);
            cursor.close();
        }

        return res;
    }

    /**
     * Checks every 500 ms, at most 10 times (about 5 s), for a sensor reading and a fix more
     * precise than 70 m. The sensor is read once it is available, and its values are posted to the
     * UI thread. When both are ready, it posts the save and the snackbar dismiss. If the checks
     * run out, it returns without saving. An interrupt during sleep also ends it.
     */
    private Thread createSaveThread(final String photoPath, final String photoName, final Activity activity) {
        return new Thread() {
            public void run() {
                // Kept because inside the posted Runnables `this` is the Runnable, not the thread.
                final Thread self = this;
                boolean latOk = false;
                boolean sensorOk = false;
                int intentos = 10;

                while (true) {
                    // Pido el state del sensor
                    if (!sensorOk && isSensorDisponible()) {
                        final Double nuevoAzimuth = getAzimuth();
                        final Double nuevoPitch = getPitch();
                        final Double nuevoRoll = getRoll();

                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Applied only if this capture still owns the save, so
                                    // readings from a cancelled thread are dropped.
                                    if (saveThread == self) {
                                        azimuth = nuevoAzimuth;
                                        pitch = nuevoPitch;
                                        roll = nuevoRoll;
                                    }
                                }
                            });
                        }

                        sensorOk = true;
                    }

                    // Accepted only if the fix reports an accuracy below 70 m. lastLocation is
                    // read from this background thread.
                    if (!latOk && (lastLocation != null && lastLocation.hasAccuracy() && lastLocation.getAccuracy() < 70.0F)) {
                        latOk = true;
                    }

                    // Solo se guarda cuando hay sensor y una posición precisa
                    if (latOk && sensorOk) {
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Checked again on the UI thread, since a cancel or swipe may
                                    // have saved in the meantime.
                                    if (saveThread == self) {
                                        saveThread = null;
                                        savePhotoRecord(photoPath, photoName, true);
                                        snackbar.dismiss();
                                    }
                                }
                            });
                        }
                        return;
                    }

                    // Counts down from 10. The check after sleeping ends the thread on the tenth
                    // failed pass.
                    intentos--;
                    try {
                        Thread.sleep(500);

                        if (intentos <= 0) {
                            return;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        };
    }

    /**
     * Holds one cursor row's display fields, all read as strings. For the coordinates and cd_ipid
     * only null versus non-null matters to bindHolder.
     */
    static class FotoRecord {
        private String nombreArchivo;
        private String pathCompleto;
        private String latitud;
        private String longitud;
        private String ipid;
        private String estado;
        private String cdFoto;

        private FotoRecord() {
        }

        /**
         * Reads the cursor's current row without moving it. The query must include all seven
         * columns.
         */
        public static FotoRecord fromCursor(Cursor cursor) {
            FotoRecord fotoInfo = new FotoRecord();

            fotoInfo.setNombreArchivo(cursor.getString(cursor.getColumnIndex("tx_nombre_archivo")));
            fotoInfo.setPathCompleto(cursor.getString(cursor.getColumnIndex("tx_path_completo")));
            fotoInfo.setLatitud(cursor.getString(cursor.getColumnIndex("nu_latitud")));
            fotoInfo.setLongitud(cursor.getString(cursor.getColumnIndex("nu_longitud")));
            fotoInfo.setIpid(cursor.getString(cursor.getColumnIndex("cd_ipid")));
            fotoInfo.setEstado(cursor.getString(cursor.getColumnIndex("tx_estado")));
            fotoInfo.setCdFoto(cursor.getString(cursor.getColumnIndex("cd_foto")));

            return fotoInfo;
        }

        public String getNombreArchivo() {
            return nombreArchivo;
        }

        public void setNombreArchivo(String nombreArchivo) {
            this.nombreArchivo = nombreArchivo;
        }

        public String getPathCompleto() {
            return pathCompleto;
        }

        public void setPathCompleto(String pathCompleto) {
            this.pathCompleto = pathCompleto;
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

        public String getIpid() {
            return ipid;
        }

        public void setIpid(String ipid) {
            this.ipid = ipid;
        }

        public String getEstado() {
            return estado;
        }

        public void setEstado(String estado) {
            this.estado = estado;
        }

        public String getCdFoto() {
            return cdFoto;
        }

        public void setCdFoto(String cdFoto) {
            this.cdFoto = cdFoto;
        }
    }
}
