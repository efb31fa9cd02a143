/*
 * Shows a fixed privacy notice, built from an inline HTML string, in a full-screen view and waits
 * for the user to accept or leave. Accepting stores PRIVACY=true in the "Inicio" preferences and
 * opens LoginActivity. Cancelling or pressing Back sends the user to the home screen without
 * writing anything. onCreate sets up the analytics tracker, layout and buttons, and onResume,
 * which the platform calls after it, sends a screen-view hit with that tracker. When package
 * com.lordalin.stmat is found installed, MainActivity.showDesinstalar is called with this
 * activity.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.mobbiar.R;

import java.util.List;

/**
 * Muestra la política de privacidad a pantalla completa y solicita al usuario
 * que la acepte antes de continuar.
 */
public class PrivacyActivity extends Activity {
	/**
	 * Rendered through Html.fromHtml in onCreate; the anchor only reacts to taps because of the
	 * LinkMovementMethod set on the TextView.
	 */
	String privacyHtml = 
			" <p>Mobbi AR es para uso exclusivo del personal de Empresa Ejemplo.<p>"
			+" <p>Se le solicitará un usuario y contraseña para poder autenticarse con nuestro servicio."
			+" La contraseña se aloja de forma segura en el dispositivo previa encriptación.<p>" +
					"<p>La aplicación puede leer y enviar SMS, lo que es utilizado exclusivamente"
			+" para el servicio de pruebas por SMS.<p>" 
			+"  <p>La información recolectada"
			+" <b>NO</b> es guardada en nuestros servidores ni compartida con terceros.</p>" 
			+" <p>Esta aplicación accede a diferentes datos del equipo como la posición geográfica"
			+" y el estado del actividad_ani para mejorar la precisión de la foto a enviar.<p>" 
			+"   <p>Al continuar acepta los <a"
			+" href=\"http://www.terminos.example/privacy.html\">" 
			+"Términos</a> </p>";


	/**
	 * Assigned in onCreate and read in onResume, so it is already set when the screen view is
	 * sent.
	 */
	private Tracker tracker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Obtener un Googletracker.
		MainApp application = (MainApp) getApplication();
		tracker = application.getDefaultTracker();

		setContentView(R.layout.activity_privacy);

		TextView text = (TextView) findViewById(R.id.fullscreen_content);
		// Without this movement method the link in the HTML would be drawn but would not open on
		// tap.
		text.setMovementMethod(LinkMovementMethod.getInstance());
		text.setText(Html.fromHtml(privacyHtml));
		// Configurar la actividad para mostrar a pantalla completa
		getActionBar().hide();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		findViewById(R.id.btnAceptar).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The "Inicio" file is also read by ProduccionActivity for tx_tema and refresh;
				// apply updates memory at once and writes to disk in the background.
				SharedPreferences.Editor prefEditor = getSharedPreferences("Inicio", MODE_PRIVATE).edit();
				prefEditor.putBoolean("PRIVACY", true);
			    prefEditor.apply();
			    
				Intent newIntent = new Intent(getApplicationContext(),LoginActivity.class);
	            // If a LoginActivity is already in the task, the activities above it are cleared
	            // instead of stacking another copy.
	            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
			}
		});
		
		findViewById(R.id.btnCancelar).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Launching the home intent only moves the app to the background, so this screen
				// stays on the stack and no acceptance is stored.
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);				
				startActivity(startMain);
			}
		});
		
		final List<ApplicationInfo> apps = getPackageManager().getInstalledApplications(
				PackageManager.GET_META_DATA);
		Boolean stmat = false;
		// The loop stops at the first match; with an empty list stmat stays false.
		for (ApplicationInfo info : apps) {
			if (info.packageName.contentEquals("com.lordalin.stmat")) {
				stmat = true;
				break;
			}
			stmat = false;
		}

		if (stmat) {
			MainActivity.showDesinstalar(this);
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		
		tracker.setScreenName("PrivacyActivity");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());		
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Posts mHideRunnable 100 ms after creation.
		scheduleHide(100);
	}

	@Override
	public void onBackPressed() {
		// Same as the cancel button: Back leaves for the home screen instead of returning, so the
		// notice cannot be skipped.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);				
		startActivity(startMain);		
	}

	
	/**
	 * Reprograma la tarea de ocultamiento tras el retardo indicado.
	 */
	private void scheduleHide(int mHideDelayMillis ) {
		// Removing the pending post first makes repeated calls restart the delay; a call with 100
		// followed by one with 3000 runs once, 3000 ms after the second call.
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, mHideDelayMillis);
	}

	/**
	 * Created during field initialisation, so it posts to the looper of the thread that builds the
	 * activity.
	 */
	Handler mHideHandler = new Handler();
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
		}
	};


	/**
	 * Each touch restarts the delay at 3000 ms; returning false lets the touch continue to the
	 * view's normal handling.
	 */
	View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
				scheduleHide( 3000);
			return false;
		}
	};
}
