package com.lordalin.mobbi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

/**
 * An activity representing a list of items. It implements the
 * {@link CamaraListFragment.Callbacks} interface to listen for item
 * selections.
 */
public class CamaraListActivity extends BaseActivity implements
		CamaraListFragment.Callbacks {

	public static final String ARG_ID_CASO = "id_caso_numero";
	public static final String ARG_NOMBRE_CASO = "nombre_caso";

	String idCaso = "";
	String nombreCaso = "";
	String detalleCaso = "";

	private DaoSqliteSt	datasource;
	private boolean		twoPane;
	private Tracker tracker;

	private String		tag			= "CecListActivity";

	/**
	 * Copies the dialog's current attributes and sets the width to 93% of the screen, e.g. 1080 -
	 * 75.6 = 1004.4, which truncates to 1004. Returns null on any exception, so callers must check
	 * for it.
	 */
	public static WindowManager.LayoutParams setDialogLayoutParams(
			Activity activity, Dialog dialog)
		{
		WindowManager.LayoutParams params = null;
		try
			{
			Display display = activity.getWindowManager()
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			params = new WindowManager.LayoutParams();
			params.copyFrom(dialog.getWindow().getAttributes());
			params.width = (int) (width - (width * 0.07));
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		catch (Exception e)
			{
			e.printStackTrace();
			params = null;
			}
		return params;
		}

	@Override
	protected int getLayoutResource()
		{
		return R.layout.activity_camara_list;
		}

	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);

		MainApp application = (MainApp) getApplication();
		tracker = application.getDefaultTracker();

		setActionBarIcon(0, true);

		// The detail container exists only in two-pane layouts, so its presence decides the mode.
		if (findViewById(R.id.elementos_caso_container) != null)
			{
			// The detail container view is present only in the two-pane
			// layouts.
			twoPane = true;

			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((CamaraListFragment) getFragmentManager().findFragmentById(
					R.id.caso_list)).setActivateOnItemClick(true);

			}

		// The database stays open for the life of the activity.
		datasource = new DaoSqliteSt(this);
		datasource.openw();
		}

	@Override
	public void onResume()
		{
		super.onResume();

		tracker.setScreenName(tag);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
		Intent i;

		switch (item.getItemId())
			{
			// Up always returns to MainActivity and clears the activities above it.
			case android.R.id.home :
				// This ID represents the Home or Up button.
				i = new Intent(this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				return true;

			}
		// Other items go to the base class.
		return super.onOptionsItemSelected(item);
		}

	// FRAGMENT CALLS
	/**
	 * Callback method from {@link CamaraListFragment.Callbacks} indicating
	 * that the item with the given arguments was selected.
	 */
	@Override
	public void onItemSelected(Bundle args)
		{

		selectItem(args);
		}

	/*
	 * Handles a selected item; currently does nothing.
	 */
	private void selectItem(Bundle args)
		{
		}

}
