package com.lordalin.mobbi;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.mobbiar.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Navegacion de Tabs para Incentivo, cambio por Action Bar de manera dinamica
 * 
 */
public class IncentivoActivity extends FragmentActivity implements ActionBar.TabListener
{

	EstadoConexion conn_state;
	/**
	 * Static, so it keeps the item from the most recently inflated menu across instances. Until a
	 * menu has been inflated it is null and setRefresh does nothing.
	 */
	private static MenuItem refreshItem;
	// Item that this instance stored in refreshItem, so only that one is cleared at destroy.
	private MenuItem ownRefreshItem;
	/**
	 * Swaps the date action for an indeterminate progress view while refreshing, and restores it
	 * otherwise.
	 */
	public static void setRefresh(boolean refreshing)
	{
		if (refreshItem != null)
		{
			if (refreshing)
			{
				refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			}
			else
			{
				refreshItem.setActionView(null);
			}
		}
	}

	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a
	 * {@link android.support.v4.app.FragmentPagerAdapter} derivative, which
	 * will keep every loaded fragment in memory. If this becomes too memory
	 * intensive, it may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	SectionsPagerAdapter	mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	ViewPager				mViewPager;

	/**
	 * Number of tabs beyond the two fixed ones. It is read from fl_muestra_curva with a default of
	 * 1, so the chart tab is shown unless the flag is 0.
	 */
	int												showCurve	= 0;
	private Tracker									mTracker; 							// Tracker para Google analytics
	boolean 										loaded;
	SharedPreferences 								incentivosg;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mTracker = ((MainApp)getApplication()).getDefaultTracker();

		SharedPreferences inicios = getSharedPreferences("Inicio",MODE_PRIVATE);
		String tema= inicios.getString("tx_tema", "white");
		if(tema.contentEquals("white")){
			setContentView(R.layout.activity_incentivo_tab_white);}
		else{
			setContentView(R.layout.activity_incentivo_tab);}


		conn_state = new EstadoConexion(this);
		setRefresh(false);
		loaded=true;
		incentivosg = getSharedPreferences("Incentivo",MODE_PRIVATE);
		SharedPreferences incentivoi = getSharedPreferences("IncentivoI",MODE_PRIVATE);
		showCurve = incentivoi.getInt("fl_muestra_curva", 1);

		Calendar calendar = Calendar.getInstance();
		// A saved year means a month was chosen before, so the calendar moves to day 1 of that
		// month and the title shows it. Without a saved year the picker opens and the title stays
		// on the current month.
		if (incentivosg.contains("cd_year"))
		{
			int year = incentivosg.getInt("cd_year", calendar.get(Calendar.YEAR));
			// cd_month is stored as 1-12, while Calendar months are 0-11.
			int month = monthToIndex(incentivosg.getInt("cd_month", 0));
			calendar.set(year, month, 1);
		} 
		else {this.showMonthDialog();}
		setTitle(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));


		final ActionBar actionBar = getActionBar();
		// Specify that tabs should be displayed in the action bar.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setHomeButtonEnabled(true);

		// Create the adapter that will return a fragment for each of the
		// sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		// This listener and onTabSelected keep the pager page and the selected tab in step in both
		// directions.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// When swiping between different sections, select the
				// corresponding tab.
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// For each of the sections in the app, add a tab to the action bar.

		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++)
		{
			// Create a tab with text corresponding to the page title defined by
			// the adapter.
			// Also specify this Activity object, which implements the
			// TabListener interface, as the
			// listener for when this tab is selected.
			actionBar.addTab(actionBar.
					newTab().
					setText(mSectionsPagerAdapter.getPageTitle(i)).
					setTabListener(this));
		}
	}
	// Convierte el mes guardado (1-12) al indice de Calendar (0-11)
	private int monthToIndex(int i) {
		int indice=i;

		switch (i)
		{
		case 1: indice= 0;break;
		case 2: indice= 1;break;
		case 3: indice= 2;break;
		case 4: indice= 3;break;
		case 5: indice= 4;break;
		case 6: indice= 5;break;
		case 7: indice= 6;break;
		case 8: indice= 7;break;
		case 9: indice= 8;break;
		case 10: indice= 9;break;
		case 11: indice= 10;break;
		case 12: indice= 11;break;
		}
		// Values outside 1-12 pass through unchanged, so the default 0 lands on January.
		return indice;
	}

	@Override
	public void onResume(){
		super.onResume();
		mTracker.setScreenName("IncentivoActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.incentivo_tab, menu);
		// Kept for setRefresh, which swaps this item's action view.
		refreshItem = menu.findItem(R.id.action_date);
		ownRefreshItem = refreshItem;
		return true;
	}

	@Override
	protected void onDestroy()
	{
		if (refreshItem == ownRefreshItem)
		{
			refreshItem = null;
		}
		ownRefreshItem = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
		case R.id.action_date:
			this.showMonthDialog();
			break;
		case R.id.action_home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		}
		// Every item is reported as handled, including unknown ids.
		return true;
	}
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
	}

	/**
	 * A dummy fragment representing a section of the app, but that simply
	 * displays its section number.
	 */
	public static class PlaceholderFragment extends android.app.Fragment
	{
		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber)
		{
			PlaceholderFragment	fragment	= new PlaceholderFragment();
			Bundle				args		= new Bundle();
			args.putInt("section_number", sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment()
		{
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{

			View rootView = inflater.inflate(R.layout.fragment_incentivo_tab, container, false);
			TextView dummyTextView = (TextView) rootView.findViewById(R.id.section_label);

			dummyTextView.setText(Integer.toString(getArguments().getInt("section_number")));

			return rootView;
		}

	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter
	{

		public SectionsPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			// FragmentPagerAdapter calls getItem only when the page's fragment is not yet in the
			// FragmentManager. These analytics events therefore mark fragment creation, not every
			// tab click.
			if(position==0)

			{ 
				//Analytics
				mTracker.send(new HitBuilders.EventBuilder().
						setCategory("TAB").
						setAction("CLICK").
						setLabel("IncentivoFragmentGrupal").
						build());

				fragment = new IncentivoFragmentGrupal();
				fragment.setArguments(getIntent().getExtras());

			}
			else if (position==1)
			{
				mTracker.send(new HitBuilders.EventBuilder().
						setCategory("TAB").
						setAction("CLICK").
						setLabel("IncentivoFragmentIndividual").
						build());
				fragment = new IncentivoFragmentIndividual();
				fragment.setArguments(getIntent().getExtras());
			}
			else if (position==2)
			{
				mTracker.send(new HitBuilders.EventBuilder().
						setCategory("TAB").
						setAction("CLICK").
						setLabel("IncentivoFragmentGrafico").
						build());
				// The chart fragment gets no intent extras; it reads everything from the
				// IncentivoI preferences.
				fragment = new IncentivoFragmentGrafico();
			}

			return fragment;

		}

		@Override
		public int getCount(){
			// getItem and getPageTitle handle positions 0-2 only, so the count must stay at most 3
			// and fl_muestra_curva must be 0 or 1. Any other position yields a null fragment and a
			// null title.
			return 2+showCurve;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			switch (position)
			{
			case 0:
				return "Grupal";
			case 1:
				return "Individual";
			case 2:
				return "Gráfico";
			}
			return null;
		}
	}
	private void showMonthDialog()
	{
		Calendar mesactual = Calendar.getInstance();
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_action_date_black);
		builder.setTitle("Seleccione el Mes: ");
		// Six entries, current month first and going backwards, each written as the month's
		// display name, a hyphen and the year.
		final String[] items = new String[6];
		int seleccion = 0;
		for (int i = 0; i < 6; i++)
		{
			items[i] = mesactual.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + "-" + mesactual.get(Calendar.YEAR);
			mesactual.add(Calendar.MONTH, -1);
			// Preselects the entry whose text contains the activity title, which holds the month
			// name. If none matches, entry 0 is preselected.
			if (items[i].contains(getTitle()))
			{
				seleccion = i;
			}
			Log.i("Incentivo:", items[i] + " - " + getTitle());
		}
		Log.i("Incentivo:", " seleccion:" + seleccion);

		builder.setNegativeButton("cancelar", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		builder.setSingleChoiceItems(items, seleccion, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String mes = items[which];
				// The year is everything after the first hyphen, so month names must not contain
				// one.
				String year = mes.substring(mes.indexOf("-") + 1, mes.length());

				Log.i("IncentivoActivity", "Seleccion: " + which + " corresponde a:" + items[which]);

				SharedPreferences.Editor editar = incentivosg.edit();
				// The month comes from the entry's position, counted back from the current month.
				Calendar elegido = Calendar.getInstance();
				elegido.add(Calendar.MONTH, -which);
				editar.putInt("cd_month", elegido.get(Calendar.MONTH) + 1);
				// The lowercase Spanish names below map to the same value as the position.
				if (mes.contains("enero"))
				{
					editar.putInt("cd_month", 1);
				}
				else if (mes.contains("febrero"))
				{
					editar.putInt("cd_month", 2);
				}
				else if (mes.contains("marzo"))
				{
					editar.putInt("cd_month", 3);
				}
				else if (mes.contains("abril"))
				{
					editar.putInt("cd_month", 4);
				}
				else if (mes.contains("mayo"))
				{
					editar.putInt("cd_month", 5);
				}
				else if (mes.contains("junio"))
				{
					editar.putInt("cd_month", 6);
				}
				else if (mes.contains("julio"))
				{
					editar.putInt("cd_month", 7);
				}

				else if (mes.contains("agosto"))
				{
					editar.putInt("cd_month", 8);
				}
				else if (mes.contains("septiembre"))
				{
					editar.putInt("cd_month", 9);
				}

				else if (mes.contains("octubre"))
				{
					editar.putInt("cd_month", 10);
				}

				else if (mes.contains("noviembre"))
				{
					editar.putInt("cd_month", 11);
				}

				else if (mes.contains("diciembre"))
				{
					editar.putInt("cd_month", 12);
				}
				editar.putInt("cd_year", Integer.parseInt(year));

				// commit writes synchronously, so the stored month and year are in place before
				// refreshData runs.
				editar.commit();
				refreshData();
				dialog.dismiss();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				Log.i("IncentivoActivity", "Dialogo cancelado: " + incentivosg.getInt("cd_month", -1));
				// With no month ever saved, cancelling leaves nothing to show, so the activity
				// closes. -1 stands for a missing key.
				if (incentivosg.getInt("cd_month", -1) < 0)
				{
					finish();
				}
			}
		});
		builder.show();
	}
	private void refreshData() {
		// The download runs only with a connection. Otherwise only a toast is shown and the stored
		// data stays as it was.
		if (conn_state.isInternet())
		{
			new TasaWap(IncentivoActivity.this, "IncentivoG", "IncentivoI").execute(new String[] { "Incentivo" });
		}else {
			Toast.makeText(IncentivoActivity.this, "Sin conexión a internet",Toast.LENGTH_SHORT).show();

		}
	}


}
