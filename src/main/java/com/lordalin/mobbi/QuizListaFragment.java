/*
 * Shows quiz rows from a DaoSqliteSt query as a list, colours and dims each row by theme, type and
 * read flag, and passes taps to the host activity. onAttach requires the host to implement
 * Callbacks. onActivityCreated opens the data source and builds the adapter in displayListView.
 * onPause and onStop close the data source, and onResume reopens it when needed and swaps a fresh
 * cursor into the adapter through actualizarLista. If the first query has no rows, the host
 * activity is finished and no adapter is ever set.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A list fragment representing a list of QuizLista.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class QuizListaFragment extends ListFragment {

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {

        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(long item_id, String preg, int leido);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks noOpCallbacks = new Callbacks() {

        @Override
        public void onItemSelected(long item_id, String preg, int leido) {

        }
    };
    /**
     * Stays null until displayListView finds at least one row. Its cursor is shared by the binder,
     * onListItemClick and actualizarLista.
     */
    private SimpleCursorAdapter cursorAdapter;
    /**
     * Starts as the no-op so that clicks arriving before onAttach or after onDetach do nothing
     * instead of failing.
     */
    private Callbacks callbacks = noOpCallbacks;
    /**
     * Replaced in onActivityCreated, and again in onResume and actualizarLista whenever it is no
     * longer open.
     */
    public DaoSqliteSt datasource;

    public static QuizListaFragment newInstance() {
        QuizListaFragment myFragment = new QuizListaFragment();
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Opened before displayListView, because that method queries it immediately.
        datasource = new DaoSqliteSt(getActivity());
        datasource.openw();

        displayListView();
    }

    public void displayListView() {
        getActivity().setTitle("Encuestas");
        Cursor cursor = datasource.getQuiz();
        // With no quiz rows the host activity is closed, and no adapter is set, so cursorAdapter
        // stays null and actualizarLista() only queries and closes the result.
        if (cursor.moveToFirst()) {//con datos

            // Pairs with the view ids in the same order. fl_leido goes to the row layout rather
            // than a text view, so only the binder can apply it. cd_encuesta is not mapped here;
            // the binder reads it by name.
            String[] columns = new String[] {
                    "tx_tipo", "tx_pregunta", "fc_desde", "fl_leido"
            };
            int[] to = new int[] {
                    R.id.txtTipo, R.id.txtPregunta, R.id.txtDiagnostico, R.id.rlListaQuiz
            };

            // Any tx_tema value other than "white" picks the alternate layout and the light colour
            // variants.
            SharedPreferences preferences = getActivity().getSharedPreferences("Inicio", Activity.MODE_PRIVATE);
            String tema = preferences.getString("tx_tema", "white");

            // Each of these lines repeats the same theme test to pick the layout or a colour
            // resource.
            int layout = (tema.contentEquals("white")?R.layout.fragment_pregunta_white:R.layout.fragment_pregunta);
            int greenDark = (tema.contentEquals("white")?R.color.holo_green_dark:R.color.holo_green_light);
            int blueDark = (tema.contentEquals("white")?R.color.holo_blue_dark:R.color.holo_blue_light);
            int blue = (tema.contentEquals("white")?R.color.corp_background_alternativo:R.color.corp_foreground);
            int red = (tema.contentEquals("white")?R.color.holo_red_dark:R.color.holo_red_light);

            // The flags are 0, so the adapter registers no content observer. Refreshes happen only
            // through actualizarLista.
            cursorAdapter = new SimpleCursorAdapter(getActivity(),
                    layout, cursor,
                    columns,
                    to,
                    0);
            // These final copies are what the anonymous binder below captures.
            final int greenD = greenDark;
            final int blueD = blueDark;
            final int blac = blue;
            final int redd = red;
            SimpleCursorAdapter.ViewBinder binder = new SimpleCursorAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                    int indexCodigo = cursor.getColumnIndex("cd_encuesta");
                    switch (view.getId())
                    {
                        case R.id.rlListaQuiz:
                            // A flag of 1 dims the whole row to 40% opacity. Any other value
                            // restores full opacity, which matters because row views are recycled.
                            if (cursor.getInt(columnIndex) == 1)
                            {
                                (( RelativeLayout ) view).setAlpha( 0.4f );
                            }
                            else {
                                (( RelativeLayout ) view).setAlpha( 1 );
                            }
                            return true;

                        case R.id.txtTipo:
                            // Builds the type followed by the code, for example "TRIVIA N° 7", and
                            // then picks a colour by type.
                            String tipo = cursor.getString(columnIndex);
                            (( TextView ) view).setText(tipo+" N° "+ cursor.getString(indexCodigo));

                            // The comparison is exact and case-sensitive. Any type not listed
                            // falls to the corporate colour.
                            if (tipo.contentEquals("ENCUESTA"))
                            {
                                (( TextView ) view).setTextColor( getResources().getColor(blueD) );
                            }
                            else if (tipo.contentEquals("TRIVIA"))
                            {
                                (( TextView ) view).setTextColor( getResources().getColor(greenD) );
                            }
                            else if (tipo.contentEquals("VALIDACION"))
                            {
                                (( TextView ) view).setTextColor( getResources().getColor(redd) );
                            }
                            else
                            {
                                (( TextView ) view).setTextColor( getResources().getColor(blac) );
                            }

                            return true;

                        case R.id.txtDiagnostico:
                            // Reformats month-day-year text as day, abbreviated month name and
                            // year in the device locale. If parsing fails, fecha stays empty and
                            // the view is cleared.
                            final String FORMAT_IN = "MM-dd-yyyy";
                            final String FORMAT_OUT="dd MMM yyyy";
                            String fecha = "",fechaDesde = "";
                            // Reads fc_desde by name instead of using columnIndex, although both
                            // refer to the same mapped column.
                            int indexDesde = cursor.getColumnIndex("fc_desde");
                            fechaDesde = cursor.getString(indexDesde); //MM-DD-YYYY

                            SimpleDateFormat in = new SimpleDateFormat(FORMAT_IN, Locale.getDefault());
                            SimpleDateFormat out = new SimpleDateFormat(FORMAT_OUT, Locale.getDefault());
                            try {
                                fecha = out.format(in.parse(fechaDesde));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            (( TextView ) view).setText(fecha);

                            return true;
                    }

                    // Returning false makes the adapter do its default text binding, which here
                    // covers only txtPregunta.
                    return false;
                }
            };

            // Must be set before the list binds rows, or the row layout id would get default text
            // binding.
            cursorAdapter.setViewBinder(binder);

            // Assign adapter to ListView
            setListAdapter(cursorAdapter);
        }
        else
        {
            // With no adapter attached, nothing else owns this cursor.
            cursor.close();
            getActivity().finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Fails at attach time so that a host without the interface is caught before any tap.
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        callbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        callbacks = noOpCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position,
                                long id) {
        super.onListItemClick(listView, view, position, id);

        String preg = "";
        int read = 0;
        // List positions match cursor row positions, because the adapter is built directly on this
        // cursor.
        Cursor c = cursorAdapter.getCursor();
        if (c.moveToPosition(position))
        {
            int indexRead = c.getColumnIndex("fl_leido"); // 1=leido
            int index = c.getColumnIndex("tx_pregunta");
            preg = c.getString(index);
            // A null read flag keeps the default of 0.
            if (!c.isNull(indexRead)) {
                read = c.getInt(indexRead);
            }
        }

        // id is the row id that CursorAdapter takes from the cursor's _id column, which the query
        // must therefore include.
        callbacks.onItemSelected(id, preg, read);
    }

    /**
     * Assumes the menu contains action_back and hides it. Returning false asks that the menu not
     * be shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_back);
        menuItem.setVisible(false);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning false lets the host activity or other handlers process every item.
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closing here as well as in onPause is why onResume checks isDbOpen before reusing the
        // data source.
        datasource.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        datasource.close();
    }

    @Override
    public void onResume() {
        super.onResume();

        // After onPause closed the data source, a new one is built and opened before the list is
        // refreshed.
        if ( datasource == null || !datasource.isDbOpen() )
        {
            datasource = new DaoSqliteSt(getActivity());
            datasource.openw();
        }
        actualizarLista(getActivity());
    }

    public void actualizarLista(Context context) {

        // Guards calls that do not come through onResume, using the caller's context for the new
        // data source.
        if (!datasource.isDbOpen()) {
            datasource = new DaoSqliteSt(context);
            datasource.openw();
        }
        Cursor cursor = datasource.getQuiz();
        if (cursorAdapter != null) {
            // changeCursor closes the adapter's previous cursor, so repeated refreshes do not
            // leave old cursors open.
            cursorAdapter.changeCursor(cursor);
            cursorAdapter.notifyDataSetChanged();
        } else {
            // No adapter exists when the first query was empty, so the new cursor is closed right
            // away.
            cursor.close();
        }
    }
}
