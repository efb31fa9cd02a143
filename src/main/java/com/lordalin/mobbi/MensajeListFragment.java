package com.lordalin.mobbi;

import android.app.Activity;
import android.app.ListFragment;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

/**
 * A list fragment representing a list of Items. This fragment
 * also supports tablet devices by allowing list items to be given an
 * 'activated' state upon selection. This helps indicate which item is
 * currently being viewed in a {@link DocumentoDetailFragment}.
 *
 */
public class MensajeListFragment extends ListFragment {

	/**
	 * The serialization (saved instance state) Bundle key representing the
	 * activated item position.
	 */
	private final static String ARG_ACTIVATED_POSITION = "activated_position";
	private SharedPreferences preferences;

	/**
	 * Static fields are shared by every instance of this fragment; each onCreate overwrites them
	 * with a new connection and adapter.
	 */
	private static DaoSqliteSt datasource;
	private static SimpleCursorAdapter dataAdapter;
	private static ListView lv;
	/**
	 * The fragment's current callback object, which is notified of list item
	 * clicks.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * The current activated item position.
	 */
	private int mActivatedPosition = GridView.INVALID_POSITION;
	private int itemCount = 0;

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onItemSelected(String categoria);
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(String categoria) {
		}
	};

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public MensajeListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// setupAdapter reads the theme from these preferences, so they must be loaded first.
		preferences = getActivity().getSharedPreferences("Inicio", 0);
		datasource = new DaoSqliteSt(this.getActivity());
		datasource.openw();
		// Needs the preferences and an open datasource, so it must come after both. ListFragment
		// keeps the adapter until the list view exists.
		setupAdapter();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null && savedInstanceState.containsKey(ARG_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState.getInt(ARG_ACTIVATED_POSITION));
		}

		lv = (ListView) getListView();
		// Single-choice mode is set in both layouts, so the touched row stays marked.
		setActivateOnItemClick(true);

		if (mActivatedPosition > 0) {
			setActivatedPosition(mActivatedPosition); // Marcar alguno seleccionado
			Log.i("DocumentoListFragment", "Posicionando en :" + mActivatedPosition);
		}

		// This replaces the click listener ListFragment installs, so clicks reach the callback
		// through here. onListItemClick does the same lookup.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> lvd, View v, int position, long i) {
				Log.d("DocumentoListFragment", "onListItemClick!");
				// i is the row id from the cursor's _id column, not the position; the category is
				// looked up by that id.
				mCallbacks.onItemSelected(getCategoryById(i));
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			// Fails at attach time, so a host that cannot receive selections is caught before any
			// click.
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		// onDetach puts the no-op callbacks back, so a click after detach never reaches the old
		// activity.
		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		Log.d("DocumentoListFragment", "onListItemClick!");

		// Notify the active callbacks interface (the activity, if the
		// fragment is attached to one) that an item has been selected.
		mCallbacks.onItemSelected(getCategoryById(id));
	}

	/**
	 * Obtiene la categoría correspondiente al id.
	 * 
	 * @param id id de la fila seleccionada
	 * @return categoría
	 */
	private String getCategoryById(long id) {
		return datasource.getCategoriaById(id);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a real selection is saved. With none, the key is absent and onViewCreated leaves
		// the list unmarked.
		if (mActivatedPosition != GridView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(ARG_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be
	 * given the 'activated' state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		getListView().setChoiceMode(activateOnItemClick ? GridView.CHOICE_MODE_SINGLE : GridView.CHOICE_MODE_NONE);
	}

	private void setActivatedPosition(int position) {
		if (position == GridView.INVALID_POSITION) {
			// INVALID_POSITION cannot be unchecked itself, so the previously stored position is
			// cleared instead.
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}

	private void setupAdapter() {

		// These columns must exist in the getRemitentes cursor. The binder also reads nu_leidos
		// and nu_total from the same rows.
		String[] from = new String[] { "tx_empleado", "tx_descripcion" };
		int[] to = new int[] { R.id.txtRemitente, R.id.txtDetalle };

		String tema = preferences.getString("tx_tema", "white");
		if (tema.contentEquals("white")) {
		}

		Cursor cursor = datasource.getRemitentes();
		itemCount = cursor.getCount();
		// Flags 0 registers no content observer, so the list does not refresh by itself when the
		// table changes.
		dataAdapter = new SimpleCursorAdapter(getActivity(), R.layout.fragment_mensaje_list, cursor, from, to, 0);
		dataAdapter.setViewBinder(createViewBinder());

		this.setListAdapter(dataAdapter);
	}

	private SimpleCursorAdapter.ViewBinder createViewBinder() {
		SimpleCursorAdapter.ViewBinder vb = new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				boolean cargarDatos = false;
				switch (view.getId()) {
				case R.id.txtRemitente:
					((TextView) view).setText(cursor.getString(columnIndex));

					int leidos = cursor.getInt(cursor.getColumnIndex("nu_leidos"));
					int total = cursor.getInt(cursor.getColumnIndex("nu_total"));

					// A sender shows bold while some messages are unread. For example, nu_leidos 3
					// of nu_total 5 is bold and 5 of 5 is normal. txtDetalle applies the same
					// rule, so the row reads as one.
					if (leidos < total) {
						((TextView) view).setTypeface(null, Typeface.BOLD);
					} else {
						((TextView) view).setTypeface(null, Typeface.NORMAL);
					}

					cargarDatos = true;
					break;
				case R.id.txtDetalle:
					((TextView) view).setText(cursor.getString(columnIndex).replace("_", " "));

					leidos = cursor.getInt(cursor.getColumnIndex("nu_leidos"));
					total = cursor.getInt(cursor.getColumnIndex("nu_total"));

					if (leidos < total) {
						((TextView) view).setTypeface(null, Typeface.BOLD);
					} else {
						((TextView) view).setTypeface(null, Typeface.NORMAL);
					}

					cargarDatos = true;
					break;
				}
				// True means the view is bound here. Other ids return false and get
				// SimpleCursorAdapter's default text binding.
				return cargarDatos;
			}
		};
		return vb;
	}
}
