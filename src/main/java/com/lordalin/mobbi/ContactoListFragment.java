/*
 * Shows the contacts kept in a local SQLite-backed store as a list, with an avatar and
 * contact-action icons on each row, and reports the chosen contact to the host activity. onCreate
 * opens the store and builds a SimpleCursorAdapter over all contacts. Later, the static
 * actualizarLista methods and the search view's text listener swap the adapter's cursor, which is
 * why the store, adapter, list view and search view sit in static fields reachable without an
 * instance. Tapping a row saves its position in preferences, loads the full record by id and
 * passes it to the activity through Callbacks. Row photos are decoded off the main thread by
 * BitmapWorkerTask2, and each ImageView holds an AsyncDrawable placeholder that points back to its
 * task, so a reused row can cancel stale work.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.ListFragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.lordalin.common.Contacto;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * The host activity must implement Callbacks, which onAttach checks. Each onCreate replaces the
 * static store and adapter, and later callbacks replace the list and search views, so the static
 * methods act on whichever instance set them last.
 */
public class ContactoListFragment extends ListFragment {

    /**
     * Interface para notificar optar por un contacto
     */
    public interface Callbacks {
        /**
         * Receives the contact built from the tapped row's id, or null when the store has no row
         * with that id.
         */
        void onItemSelected(Contacto contacto);
    }

    /**
     * Callbacks por defecto que no desencadenan nada
     */
    private static Callbacks DUMMY_CALLBACKS = new Callbacks() {
        @Override
        public void onItemSelected(Contacto contacto) {
        }
    };

    /**
     * Starts as the no-op implementation, so a click that arrives before onAttach or after
     * onDetach calls nothing harmful.
     */
    private Callbacks callbacks = DUMMY_CALLBACKS;
    /**
     * Position of the checked row, where INVALID_POSITION means none. onCreate seeds it from
     * preferences, and onViewCreated may replace it with the saved instance state.
     */
    private int activatedPosition = ListView.INVALID_POSITION;

    /**
     * These stay null until onCreate, onViewCreated and onCreateOptionsMenu have run, so calling
     * the static methods before then throws NullPointerException.
     */
    private static SimpleCursorAdapter adapter = null;
    private static MenuItem refreshItem;
    private static DaoSqliteSt database;
    private static ListView listView;

    /**
     * Row count of the cursor built in initAdapter. A count of zero makes onCreateOptionsMenu
     * start a download right away.
     */
    private int contactCount = 0;
    private static SearchView searchView;
    /**
     * Screen density in dpi. Half of it becomes the target edge length, in pixels, for avatar
     * bitmaps.
     */
    int density;
    /**
     * Inicio holds the theme plus the refresh flag and timestamp. SET_CONTACTOS holds the last
     * tapped row.
     */
    private SharedPreferences mainPreferences, contactosPreferences;
    /**
     * Muestra u oculta el indicador de refresco en la barra de acciones
     * @param refrescar true para mostrar el indicador de progreso
     */
    public static void setRefresh(boolean refrescar) {

        // Does nothing until onCreateOptionsMenu has stored the refresh item.
        if (refreshItem != null) {
            if (refrescar) {
                // Swapping the item's action view for a progress layout is what shows the spinner.
                // Setting it back to null restores the normal icon.
                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                refreshItem.getActionView().setLongClickable(true);
            } else {
                refreshItem.setActionView(null);
            }
        }
    }

    /**
     * Actualiza el listado
     * @param context Contex del adaptador
     */
    public static void actualizarLista(Context context) {

    	// Reopens the store if onStop closed it, and the new instance replaces the shared static
    	// one.
    	if(!database.isDbOpen()){
    		database = new DaoSqliteSt(context);
    		database.openw();
    	}
        Cursor cursor = database.getContactos();
        // With zero rows, the adapter keeps its previous cursor and the new empty one is closed,
        // so the list goes on showing the earlier contacts.
        if(cursor.moveToFirst()){
            Log.i("ContactosListFragment", "ListaActualizada");
            // changeCursor closes the cursor it replaces, so the adapter owns every cursor handed
            // to it here.
            adapter.changeCursor(cursor);
            adapter.notifyDataSetChanged();
            // Setting the adapter on the list again makes it rebind all visible rows.
            listView.setAdapter(adapter);
            listView.refreshDrawableState();
        } else {
            cursor.close();
        }
    }

    /**
     * Actualizar el listado en función de la query
     * @param context Contexto del Adaptador
     * @param query Cadena de búsqueda
     */
    public static void actualizarLista(Context context, String query) {
    	if(!database.isDbOpen()){
    		
    		database = new DaoSqliteSt(context);
    		database.openw();
    	}
        // The matching rules live in getContactosByQuery. The resulting cursor goes to the adapter
        // whether or not it has rows.
        Cursor cursor = database.getContactosByQuery(query);
        // A search with no matches shows an empty list.
        if(cursor.moveToFirst()){
            Log.i("ContactosListFragment", "ListaActualizada");
            adapter.changeCursor(cursor);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
            listView.refreshDrawableState();
        } else {
            adapter.changeCursor(cursor);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Define el query para la busqueda
     * @param newQuery Query que se quiere establecer en el searchView
     */
    public static void setMyQuery(String newQuery) {
        // Passing true submits the query. Because onQueryTextSubmit returns false, the search
        // view's default submit handling runs against the searchable configuration. An empty
        // string also reaches onQueryTextChange, which reloads every contact.
        searchView.setQuery(newQuery, true);
    }

    /**
     * Empty public constructor that the framework needs to recreate the fragment.
     */
    public ContactoListFragment() {
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        /**
         * Obtenemos la denisdad de la pantalla para el tamaño de la imagen del avatar
         */
        density = getResources().getDisplayMetrics().densityDpi;
        Log.i("ContactoListFragment", "Densidad: " + density);

        mainPreferences = getActivity().getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        contactosPreferences = getActivity().getSharedPreferences("SET_CONTACTOS", Context.MODE_PRIVATE);

        // The key "ultima_posicion" holds the tapped row saved in onListItemClick. -1 means
        // nothing has been saved.
        activatedPosition = contactosPreferences.getInt("ultima_posicion", -1);

        // Without this call the framework never calls onCreateOptionsMenu, which is where the
        // refresh and search items are wired up.
        setHasOptionsMenu(true);

        // Abrimos la base de datos.
        database = new DaoSqliteSt(getActivity());
        database.openw();

        // initAdapter reads the theme from mainPreferences and the contacts from the store, so
        // both must be ready before it runs.
        initAdapter();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A position from the saved instance state overwrites the one read from preferences in
        // onCreate, and the check below re-applies whichever value is current.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
        listView = getListView();

        // Single choice mode is what lets setItemChecked mark a row as activated.
        setActivateOnItemClick(true);
        // Position 0 is skipped, so the first row is never pre-checked. The stored -1, meaning
        // nothing saved, is skipped too.
        if (activatedPosition > 0) {
            setActivatedPosition(activatedPosition);
            Log.i("ContactoListFragment", "Posicionando en :" + activatedPosition);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contactos,menu);
        // Kept static so that setRefresh can toggle the spinner from outside the fragment.
        refreshItem = menu.findItem(R.id.action_refresh);
        // An empty store, as counted in initAdapter, starts a download at once and shows the
        // spinner.
        if (contactCount <= 0) {
            setRefresh(true);
            refreshContactos();
        }

        SearchManager searchManager = (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // Links the view to the host activity's searchable configuration, so submitted queries are
        // routed to it.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the box reloads every contact. Non-empty text changes do nothing in
                // this listener.
                if (newText.isEmpty()) {
                    actualizarLista(getActivity());
                }
                return false;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the store that onStop closed when the fragment becomes visible again.
        if (database != null && !database.isDbOpen()) {
            database = new DaoSqliteSt(getActivity());
            database.openw();
        }

        long currentTS = Calendar.getInstance().getTimeInMillis();
        // The refresh flag and its start time are read from Inicio. A missing timestamp defaults
        // to now, which counts as a refresh that has just started.
        boolean flRefreshing = mainPreferences.getBoolean("refresh", false);
        if (flRefreshing) {
            long refreshInitTS = mainPreferences.getLong("refresh_general_ts", currentTS);
            // A refresh flagged less than five minutes ago (300,000 ms) shows the spinner. For
            // example, one started 200,000 ms ago shows it, and one started 400,000 ms ago hides
            // it.
            if (currentTS - refreshInitTS < 5 * 60 * 1000) {
                setRefresh(true);
            } else {
                setRefresh(false);
            }
        } else {
            setRefresh(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the shared store. Later uses reopen it through their isDbOpen checks.
        database.close();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        callbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        callbacks = DUMMY_CALLBACKS;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        SharedPreferences.Editor editor = contactosPreferences.edit();
        // Saves the tapped row so the list can return to it on the next onCreate.
        editor.putInt("ultima_posicion", position);
        // apply writes the preference asynchronously, so the click is not held up by disk I/O.
        editor.apply();

        // The id is the row's _id as supplied by the cursor adapter. getContacto returns null if
        // no row has that id any more.
        callbacks.onItemSelected(getContacto(id));
    }

    /**
     * Copies each column into a Contacto by column name and returns null when no row matches. The
     * cursor is closed on both paths.
     */
    private Contacto getContacto(long id) {
        Log.i("ContactoListFragment", "GETCONTACTO: " + id);
        Contacto contacto = new Contacto();

        if (database == null||!database.isDbOpen()) {

            database = new DaoSqliteSt(getActivity());
            database.openw();
        }

        Cursor cursor = database.getContactoById(id);
        if (cursor.moveToFirst()) {
            contacto.setTx_funcion(cursor.getString(cursor.getColumnIndex("tx_funcion")));
            contacto.setCd_idsap(cursor.getString(cursor.getColumnIndex("cd_idsap")));
            contacto.setTx_apellido(cursor.getString(cursor.getColumnIndex("tx_apellido")));
            contacto.setTx_nombre(cursor.getString(cursor.getColumnIndex("tx_nombre")));
            contacto.setTx_denominacion(cursor.getString(cursor.getColumnIndex("tx_denominacion")));
            contacto.setTx_celular(cursor.getString(cursor.getColumnIndex("tx_celular")));
            contacto.setTx_telefono(cursor.getString(cursor.getColumnIndex("tx_telefono")));
            contacto.setTx_calle_edi(cursor.getString(cursor.getColumnIndex("tx_calle_edi")));
            contacto.setTx_numero_edi(cursor.getString(cursor.getColumnIndex("tx_numero_edi")));
            contacto.setTx_piso_edi(cursor.getString(cursor.getColumnIndex("tx_piso_edi")));
            contacto.setTx_localidad_edi(cursor.getString(cursor.getColumnIndex("tx_localidad_edi")));
            contacto.setTx_provincia_edi(cursor.getString(cursor.getColumnIndex("tx_provincia_edi")));
            contacto.setTx_correo_electronico(cursor.getString(cursor.getColumnIndex("tx_correo_electronico")));
            contacto.setFc_fecha_nacimiento(cursor.getString(cursor.getColumnIndex("fc_fecha_nacimiento")));
            contacto.setTx_sexo(cursor.getString(cursor.getColumnIndex("tx_sexo")));
            // fl_gcm, _id and fl_foto_update are read as ints, and the remaining columns as
            // strings.
            contacto.setFl_gcm(cursor.getInt(cursor.getColumnIndex("fl_gcm")));
            contacto.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            contacto.setFl_foto_update(cursor.getInt(cursor.getColumnIndex("fl_foto_update")));
            contacto.setCd_nro_doc(cursor.getString(cursor.getColumnIndex("cd_nro_doc")));
        } else {
            contacto = null;
        }
        cursor.close();
        return contacto;
    }

    /**
     * Bundle key for the checked row across configuration changes. It is separate from the
     * ultima_posicion preference, which survives restarts.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (activatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
        }
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        getListView().setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION unchecks the previously stored row. Any other value checks that row and
     * scrolls it into view. In both cases the field takes the new value.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
            getListView().setSelection(position);
        }
        activatedPosition = position;
    }

    private void initAdapter() {
        // from and to are paired by index, so each column feeds the view at the same position. The
        // ViewBinder decides how the four image views use their columns.
        String[] from = {"tx_denominacion", "tx_funcion", "cd_nro_doc", "tx_celular", "tx_telefono", "tx_correo_electronico"};
        int[] to = {R.id.txtDenominacion, R.id.txtFuncion, R.id.ivContacto, R.id.ivMensajes, R.id.ivTelefono, R.id.ivCorreo};
        int FLAG = 0;

        // A missing preference defaults to white and selects the white layout. Any other stored
        // theme falls back to fragment_contactos_list.
        String tema = mainPreferences.getString("tx_tema", "white");
        int idLayout = R.layout.fragment_contactos_list;

        if (tema.contentEquals("white")) {
            idLayout = R.layout.fragment_contactos_list_white;
        }
        // From here on this cursor belongs to the adapter, and actualizarLista later swaps it out.
        Cursor cursor = database.getContactos();
        contactCount = cursor.getCount();
        // Flag 0 turns off auto-requery and content observing, so the list changes only when
        // actualizarLista swaps cursors.
        adapter = new SimpleCursorAdapter(getActivity(), idLayout, cursor, from, to, FLAG);
        adapter.setViewBinder(createViewBinder());
        setListAdapter(adapter);

    }

    private SimpleCursorAdapter.ViewBinder createViewBinder() {
        return new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Returning true tells the adapter this view is handled. Returning false, for the
                // two text views, lets the adapter bind them as plain text.
                boolean flag = true;

                int resId = view.getId();
                if (resId == R.id.ivContacto) {
                    int columnNroDoc = cursor.getColumnIndex("cd_nro_doc");
                    int columnSexo = cursor.getColumnIndex("tx_sexo");

                    String dirPhotos = getActivity().getFilesDir().getAbsolutePath();
                    // Photos are looked up in the app's files directory under the document number,
                    // for example 123.jpg for cd_nro_doc 123.
                    String pathPhoto = dirPhotos + "/" + cursor.getString(columnNroDoc) + ".jpg";
                    File imgFile = new File(pathPhoto);
                    if (imgFile.exists()) {
                        // The male avatar serves as the placeholder while the photo decodes in the
                        // background.
                        Bitmap defaultBitmap =
                                BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_avatar_male);
                        loadBitmap(pathPhoto, (ImageView) view, defaultBitmap);
                    } else {
                        String sexo = cursor.getString(columnSexo);
                        // Only F selects the female avatar, and every other value selects the male
                        // one.
                        if(sexo.contentEquals("F"))
                            ((ImageView) view).setImageResource(R.drawable.ic_avatar_female);
                        else
                            ((ImageView) view).setImageResource(R.drawable.ic_avatar_male);

                        Log.i("ContactoListFragment", "No existe:" + pathPhoto);
                    }
                } else if (resId == R.id.ivMensajes) {
                    int columnCelular = cursor.getColumnIndex("tx_celular");
                    // The message icon is shown only when there is a mobile number.
                    if(cursor.getString(columnCelular).isEmpty())
                        view.setVisibility(View.INVISIBLE);
                    else
                        view.setVisibility(View.VISIBLE);
                } else if (resId == R.id.ivTelefono) {
                    int columnCelular = cursor.getColumnIndex("tx_celular");
                    int columnTelefono = cursor.getColumnIndex("tx_telefono");
                    // The phone icon is hidden only when both the mobile and landline fields are
                    // empty.
                    if (cursor.getString(columnCelular).isEmpty() && cursor.getString(columnTelefono).isEmpty()) {
                        view.setVisibility(View.INVISIBLE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                } else if (resId == R.id.ivCorreo) {
                    int columnCorreo = cursor.getColumnIndex("tx_correo_electronico");

                    String mail = cursor.getString(columnCorreo);
                    // A non-empty address without @ also counts as missing.
                    if (mail.isEmpty() || !mail.contains("@"))
                        view.setVisibility(View.INVISIBLE);
                    else
                        view.setVisibility(View.VISIBLE);
                }
                else {
                    flag = false;
                }
                return flag;
            }

        };
    }

    /**
     * Actualizar contactos
     */
    private void refreshContactos() {
        EstadoConexion estadoConexion = new EstadoConexion(getActivity());
        if (estadoConexion.isInternet()) {
            // On this path the spinner that the caller turned on is left on here. Only the offline
            // branch below turns it off.
            new TasaWap(getActivity(), "CONTACTOS", "bajarFoto").execute();
        } else {
            Toast.makeText(getActivity(), "Sin conexi\u00f3n a internet", Toast.LENGTH_SHORT).show();
            setRefresh(false);
        }
    }

    /**
     * Decodifica el bitmap y lo escala a la mitad de la densidad de la pantalla,
     * manteniendo la proporción de la imagen.
     * @param path Ruta del archivo de imagen
     * @return Bitmap cargado en memoria
     */
    private Bitmap decodeSampledBitmap(String path) {
        // The target box is density/2 pixels square, for example 240 by 240 at 480 dpi.
        int desiredWidth = density / 2;
        int desiredHeight = density / 2;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills in outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int realWidth = options.outWidth;
        int realHeight = options.outHeight;
        // A zero or negative size, which happens when the file cannot be decoded, keeps the square
        // target.
        if (realHeight > 0 && realWidth > 0) {
            float resizeRatio;
            // Shrinks the shorter side to keep the aspect ratio. At 480 dpi, a 600x800 photo gives
            // a ratio of 0.75 and a 180x240 target, while a square photo keeps 240x240.
            if (realHeight > realWidth) {
                resizeRatio = (float) realWidth / (float) realHeight;
                desiredWidth = (int) (desiredWidth * resizeRatio);
            } else if (realHeight < realWidth) {
                resizeRatio = (float) realHeight / (float) realWidth;
                desiredHeight = (int) (desiredHeight * resizeRatio);
            }
        }
        options.inJustDecodeBounds = false;
        // The full image is decoded and then scaled to the target size. A null result from
        // decodeFile is returned as null.
        Bitmap decoded = BitmapFactory.decodeFile(path);
        return decoded != null ? Bitmap.createScaledBitmap(decoded, desiredWidth, desiredHeight, true) : null;
    }

    /**
     * Does nothing when the view already has a live task for this path. Otherwise the placeholder
     * records the new task before it starts, so later calls and the task itself can find it
     * through the view.
     */
    public void loadBitmap(String path, ImageView imageView, Bitmap placeHolder) {
        if (cancelPotentialWork(path, imageView)) {
            BitmapWorkerTask2 task = new BitmapWorkerTask2(imageView);
            AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), placeHolder, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(path);
        }
    }

    /**
     * Returns false only when the view's current task is already loading the same path.
     */
    public static boolean cancelPotentialWork(String path, ImageView imageView) {
        final BitmapWorkerTask2 bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapPath = bitmapWorkerTask.path;
            // If the path is not yet set or it differs from the new one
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
     * Finds the task through the view's current drawable. It returns null when that drawable is
     * not an AsyncDrawable, such as a finished photo or an avatar resource, or when the task has
     * been collected.
     */
    private static BitmapWorkerTask2 getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    /**
     * Uses raw AsyncTask types: the path arrives as params[0] and the decoded Bitmap comes back as
     * an Object.
     */
    class BitmapWorkerTask2 extends AsyncTask {
        /**
         * Stays empty until doInBackground runs, and cancelPotentialWork treats that as a
         * different path.
         */
        private String path = "";
        private final WeakReference<ImageView> imageViewRef;
        @Override
        protected Object doInBackground(Object[] params) {
            return decodeBitmap((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object bitmap) {
            showBitmap((Bitmap) bitmap);
        }

        public BitmapWorkerTask2(ImageView imageView) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewRef = new WeakReference<ImageView>(imageView);
        }



        protected Bitmap decodeBitmap(String... params) {
            // Recording the path lets cancelPotentialWork tell whether a later request asks for
            // the same image.
            path = params[0];
            return path != null ? decodeSampledBitmap(path) : null;
        }

        protected void showBitmap(Bitmap bitmap) {
            // A cancelled task throws away its result.
            if (isCancelled()) {
                bitmap = null;
            }
            if (imageViewRef != null && bitmap != null) {
                final ImageView imageView = imageViewRef.get();
                final BitmapWorkerTask2 bitmapWorkerTask =
                        getBitmapWorkerTask(imageView);
                // Sets the bitmap only if the view still holds this task's placeholder. A reused
                // row that now shows another contact has a different task and is left alone.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Placeholder drawable that links an ImageView back to its loading task. The weak reference
     * lets a finished task be collected.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask2> taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask2 bitmapWorkerTask) {
            super(res, bitmap);
            taskRef =
                    new WeakReference<BitmapWorkerTask2>(bitmapWorkerTask);
        }

        /**
         * Returns null once the task has been collected.
         */
        public BitmapWorkerTask2 getTask() {
            return taskRef.get();
        }
    }
}
