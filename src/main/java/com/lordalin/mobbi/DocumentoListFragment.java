package com.lordalin.mobbi;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

/**
 * A list fragment representing the list of document categories. Selecting a
 * category notifies the attached activity through {@link Callbacks}.
 */
public class DocumentoListFragment extends ListFragment {

	/**
	 * These are static and shared by all instances; each onCreate replaces them.
	 */
	private static DaoSqliteSt dao;
	private static SimpleCursorAdapter adapter;
	private static ListView listView;
	private SharedPreferences preferences;

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onItemSelected(String id);
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks dummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(String id) {
		}
	};

	/**
	 * The fragment's current callback object, which is notified of list item
	 * clicks.
	 */
	private Callbacks callbacks = dummyCallbacks;

	/**
	 * The current activated item position.
	 */
	private int activatedPosition = ListView.INVALID_POSITION;
	private int categoryCount = 0;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public DocumentoListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// Obtener la instancia de las preferencias
		preferences = getActivity().getSharedPreferences("Inicio",
				Context.MODE_PRIVATE);

		dao = new DaoSqliteSt(getActivity());
		dao.openw();

		setupAdapter();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("activated_position")) {
			setActivatedPosition(savedInstanceState
					.getInt("activated_position"));
		}

		listView = getListView();
		setActivateOnItemClick(true);
		// Position 0 is not re-applied here; restoring was already handled above.
		if (activatedPosition > 0) {
			setActivatedPosition(activatedPosition);
			Log.i("DocumentoListFragment", "Posicionando en :"
					+ activatedPosition);
		}

		// This replaces the item click listener that ListFragment set on its list, so taps reach
		// the activity through this listener.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("DocumentoListFragment", "onListItemClick!");
				// The activity receives the category name, not the row id. That name becomes the
				// detail fragment's ARG_ITEM_ID, which is used both as the title and as the query
				// filter.
				callbacks.onItemSelected(getCategoryNameById(id));

			}
		});

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			// Fails at attach time instead of on the first click.
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		callbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		callbacks = dummyCallbacks;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);
		Log.d("DocumentoListFragment", "onListItemClick!");
		// Notify the active callbacks interface (the activity, if the
		// fragment is attached to one) that an item has been selected.
		callbacks.onItemSelected(getCategoryNameById(id));
	}

	private String getCategoryNameById(long id) {

		return dao.getCategoriaById(id);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (activatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(
					"activated_position",
					activatedPosition);
		}

	}

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be
	 * given the 'activated' state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically
		// give items the 'activated' state when touched.
		getListView().setChoiceMode(
				activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
						: ListView.CHOICE_MODE_NONE);
	}

	private void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(activatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		activatedPosition = position;
	}

	private void setupAdapter() {

		String[] columnas = new String[] { "tx_categoria",
				"tx_descripcion",
				"nu_cantidad",
				"nu_no_leidos" };

		// The ids map by index to the columns above, so both arrays must keep the same length and
		// order.
		int[] to = new int[] { R.id.txtCategoría, R.id.txtDetalle,
				R.id.btnTotal, R.id.btnCantidad };
		int layout = 0;
		if (preferences.getString("tx_tema", "white").contentEquals("white")) {
			layout = R.layout.fragment_categoria_list_white;
		} else {
			layout = R.layout.fragment_categoria_list;
		}

		// The cursor must provide every column listed in setupAdapter.
		Cursor cursor = dao.getCategorias();
		categoryCount = cursor.getCount();
		adapter = new SimpleCursorAdapter(getActivity(), layout, cursor,
				columnas, to, 0);

		adapter.setViewBinder(createViewBinder());
		setListAdapter(adapter);
	}

	private SimpleCursorAdapter.ViewBinder createViewBinder() {
		SimpleCursorAdapter.ViewBinder mViewBinder = new SimpleCursorAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {

				final int viewId = view.getId();

				// Oculta el contador cuando no hay documentos sin leer
				if (viewId == R.id.btnCantidad) {
					int day_column_index = cursor
							.getColumnIndex("nu_no_leidos");
					// Only zero hides the counter. Any other count returns false, and the adapter
					// writes it as text.
					int unreaded = cursor.getInt(day_column_index);
					if (unreaded == 0) {
						view.setVisibility(View.GONE);
						return true;
					}
				}

				return false; // return false si quieres que la view binder
								// maneje normalmente
			}
		};
		return mViewBinder;
	}

}
