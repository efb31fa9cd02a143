/*
 * Hosts the quiz screens, swapping a list fragment and a detail fragment in the one container
 * R.id.fragment. onCreate picks a layout from the "tx_tema" preference, opens the database helper
 * and shows the list. Choosing a question calls onItemSelected, which puts the detail on the back
 * stack; onDone or the back menu item brings the list back. The helper is closed in onPause and
 * reopened in onResume, which also reports a screen view to the analytics tracker.
 */
package com.lordalin.mobbi;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

public class QuizActivity extends FragmentActivity implements
		QuizListaFragment.Callbacks, QuizDetalleFragment.Callbacks {

	private Tracker tracker;

	/**
	 * Opened in onCreate, closed in onPause and replaced with a new open instance in onResume
	 * whenever it is found closed.
	 */
	DaoSqliteSt dao;
	MenuItem backItem;
	QuizListaFragment listaFragment;
	FragmentManager fragmentManager;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApp app = (MainApp) getApplication();
		tracker = app.getDefaultTracker();
		// Mode 0 is MODE_PRIVATE; this is the same "Inicio" file the fragments read the theme
		// from.
		prefs = getSharedPreferences("Inicio", 0);
		String valor= prefs.getString("tx_tema", "white");

		// Any theme value other than "white" selects the dark layout.
		if(valor.contentEquals("white"))
			setContentView(R.layout.activity_quiz_white);
		else
			setContentView(R.layout.activity_quiz);

		dao = new DaoSqliteSt(this);
		dao.openw();
		fragmentManager = getFragmentManager();
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setHomeButtonEnabled(true);

		// Runs after fragmentManager is set, because iniciarLista uses it to begin its
		// transaction.
		iniciarLista();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.quiz, menu);
		// backItem is assigned only here, so onItemSelected, onDone and the back action all need
		// the options menu to have been created first.
		backItem = menu.findItem(R.id.action_back);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_back:
			// A fresh list instance is shown here, while the listaFragment field still points to
			// the one made in iniciarLista, which onDone later reuses.
			QuizListaFragment listaFragment2 = new QuizListaFragment();
			FragmentTransaction ft2 = fragmentManager.beginTransaction();
			ft2.setCustomAnimations(R.animator.slide_right_enter,
					R.animator.slide_right_exit, R.animator.slide_left_enter,
					R.animator.slide_left_exit);
			// No addToBackStack, so after this the system back key does not return to the detail
			// screen.
			ft2.replace(R.id.fragment, listaFragment2);
			ft2.commit();
			backItem.setVisible(false);
			break;
		case R.id.action_home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		dao.close();
	}

	@Override
	public void onResume() {
		super.onResume();
		tracker.setScreenName("QuizActivity");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		// On the first resume the helper opened in onCreate is still open, so it is only rebuilt
		// after an onPause has closed it.
		if (!dao.isDbOpen()) {
			dao = new DaoSqliteSt(this);
			dao.openw();
		}
	}

	/** Programatic */
	public void iniciarLista() {
		// Create and add the fragment to the activity. Using a fragment
		// transaction.
		listaFragment = new QuizListaFragment();
		// Plain replace with no animation or back stack entry, so the list is the bottom screen of
		// the activity.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.fragment, listaFragment);
		ft.commit();
	}

	/**
	 * Callback method from {@link QuizListaFragment.Callbacks} indicating that
	 * the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(long position, String texto, int leido) {
		// The chosen question's text becomes the activity title, and the back item appears so the
		// user can return to the list.
		setTitle(texto);
		backItem.setVisible(true);
		QuizDetalleFragment detailFragment = QuizDetalleFragment
				.newInstance();
		FragmentTransaction ft2 = fragmentManager.beginTransaction();
		Bundle args = new Bundle();

		// QuizDetalleFragment.onCreate reads both keys; without them it cannot tell which question
		// to load.
		args.putLong(QuizDetalleFragment.POSICION, position);
		args.putInt("leido", leido);
		detailFragment.setArguments(null);
		detailFragment.setArguments(args);

		ft2.setCustomAnimations(R.animator.slide_left_enter,
				R.animator.slide_left_exit, R.animator.slide_right_enter,
				R.animator.slide_right_exit);
		ft2.replace(R.id.fragment, detailFragment);
		// Added to the back stack so the system back key returns to the list; onDone pops this
		// entry.
		ft2.addToBackStack(null);
		ft2.commit();
	}

	@Override
	public void onDone(boolean done) {
		// Hides the back item, reloads the stored list fragment with this context, pops the detail
		// entry and puts the same list instance back using the reverse slide animations.
		backItem.setVisible(false);
		listaFragment.actualizarLista(this);
		fragmentManager.popBackStack();
		FragmentTransaction ft2 = fragmentManager.beginTransaction();
		ft2.setCustomAnimations(R.animator.slide_right_enter,
				R.animator.slide_right_exit, R.animator.slide_left_enter,
				R.animator.slide_left_exit);
		ft2.replace(R.id.fragment, listaFragment);
		ft2.commit();
	}

}
