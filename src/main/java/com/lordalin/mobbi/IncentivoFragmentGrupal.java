/*
 * Lists incentive objectives from the local SQLite data source, binding each row of the cursor
 * from getIncentivo to a row layout chosen by the "Inicio" theme. Rows whose fl_habilitado is not
 * "true" are dimmed, and a warning button appears when fl_supera_tope is 1. The data source and
 * cursor are closed on pause and stop and reopened on resume, where the new cursor replaces the
 * old one in the adapter.
 */
package com.lordalin.mobbi;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

public class IncentivoFragmentGrupal extends ListFragment
{
	private SimpleCursorAdapter adapter;
	public  Cursor              cursor;
	public  DaoSqliteSt			datasource;

	public static IncentivoFragmentGrupal newInstance()
	{
		return new IncentivoFragmentGrupal();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Opened before displayListView, because that method queries through datasource.
		datasource = new DaoSqliteSt(getActivity());
		datasource.openw();
		displayListView();
	}

	public void displayListView()
	{

		cursor = datasource.getIncentivo();

		// If the query has no rows, no adapter is created, and adapter stays null on later
		// resumes.
		if (cursor.moveToFirst())
		{
			// The desired columns to be bound
			String[] columns = new String[]
			{ "tx_objetivo", "tx_descripcion1", "nu_valor1", "tx_descripcion2", "nu_valor2", "tx_descripcion3", "nu_resultado", "tx_premio", "nu_importe", "tx_celula","fl_supera_tope" };

			// the XML defined views which the data will be bound to
			int[] to = new int[]
			{ R.id.txtListObjetivo, R.id.txtListDescripcion1, R.id.txtListValor1, R.id.txtListDescripcion2, R.id.txtListValor2, R.id.txtListDescripcion3,
					R.id.txtListResultado, R.id.txtListPremio, R.id.txtListImporte, R.id.txtCelula, R.id.btnAtencion };

			int resourceLayout=0;
			SharedPreferences inicio = getActivity().getSharedPreferences("Inicio",Context.MODE_PRIVATE);
			String tema= inicio.getString("tx_tema", "white");
			if(tema.contentEquals("white")){
				resourceLayout=R.layout.activity_incentivo_grupal_white;
			}
			else{
				resourceLayout=R.layout.activity_incentivo_grupal;}


			// Flags 0 turn off automatic requery and content observer registration.
			adapter = new SimpleCursorAdapter(getActivity(), resourceLayout, cursor, columns, to, 0);
			SimpleCursorAdapter.ViewBinder binder = new SimpleCursorAdapter.ViewBinder()
			{
				@Override
				public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex)
				{
					// Runs for each bound view. The cursor must carry fl_habilitado and
					// fl_supera_tope, even though fl_habilitado is not one of the bound columns.
					// The alpha is set on the view's parent, so every view in the row sets it
					// again.
					int dayColumnIndex = aCursor.getColumnIndex("fl_habilitado");
					int dayColumnIndexSupera= aCursor.getColumnIndex("fl_supera_tope");

					// Atenua la fila si el objetivo no esta habilitado
					if (aCursor.getString(dayColumnIndex).contentEquals("true")) {
						((View) aView.getParent()).setAlpha(1);
					}
					else{((View) aView.getParent()).setAlpha((float) 0.3);}

					// Only the button is handled here and returns true; returning false leaves
					// every other view to the adapter's default text binding.
					switch (aView.getId())
					{
					case R.id.btnAtencion:
						if(aCursor.getInt(dayColumnIndexSupera)==1){
							aView.setVisibility(View.VISIBLE);
							aView.setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View aView)
								{
									Toast toast = Toast.makeText(getActivity(),"La célula supera el monto máximo de otros trabajos." , Toast.LENGTH_SHORT);
									toast.show();
								}
							});}
						else{
							// INVISIBLE rather than GONE keeps the button's space, so the row
							// layout stays the same.
							aView.setVisibility(View.INVISIBLE);
						}
						
						return true;

					}
					
					return false;
				}
			};

			adapter.setViewBinder(binder);

			setListAdapter(adapter);

		}

	}

	@Override
	public void onStop()
	{
		super.onStop();
		// onStop runs after onPause, so these calls close the cursor and data source a second
		// time.
		cursor.close();
		datasource.close();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		cursor.close();
		datasource.close();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Closes the earlier cursor and instance before opening a new one and binding a new cursor.
		cursor.close();
		datasource.close();
		// A new DaoSqliteSt is built rather than reopening the one that was closed.
		datasource = new DaoSqliteSt(getActivity());
		datasource.openw();
		cursor = datasource.getIncentivo();
		// changeCursor also closes the cursor it replaces. On the first resume this drops the
		// cursor that onActivityCreated opened just before.
		if (adapter != null) adapter.changeCursor(cursor);
	}

}
