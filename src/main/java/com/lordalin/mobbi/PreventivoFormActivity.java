/*
 * Edits one "preventivo" record kept in a local SQLite database through DaoSqliteSt. On creation
 * it resolves the record id from intent extras, from a deep link whose base64 "extra1" parameter
 * holds Sigest JSON, or from a Sigest JSON message extra, then imports or creates the record. It
 * then shows the map image, the comment, the message and one tab per child form row. Uploads are
 * delegated to MobbiWSService, whose local "MobbiWS" broadcasts drive a progress dialog, the
 * refresh menu item and snackbars. The fields itemId and path are shared by the import, bitmap and
 * form-loading steps.
 */
package com.lordalin.mobbi;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lordalin.common.bitmap.BitmapWorkerTask;
import com.lordalin.conexion.MobbiWSService;
import com.lordalin.conexion.utils.HttpUtils;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.model.reporte.Fotos;
import com.lordalin.model.reporte.Sigest;
import com.lordalin.model.reporte.Tareas;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PreventivoFormActivity extends BaseActivity implements PreventivoFormFragment.OnFragmentInteractionListener
{
	/**
	 * Intent extra keys: the record id as a long, the map image path, and a Sigest JSON message
	 * that is parsed during onCreate.
	 */
	public static final String ARG_ITEM_ID = "ARG_ITEM_ID";
	public static final String ARG_ITEM_PATH = "ARG_ITEM_PATH";
	public static final String ARG_ITEM_MENSAJE = "ARG_ITEM_MENSAJE";

	private FragmentTabHost tabHost;
	public FloatingActionButton fab;
	private CollapsingToolbarLayout collapsingToolbar;
	private ImageView mapImage;
	private TextView messageView;
	private EditText commentField;

	/**
	 * Holds weak references to every attached fragment so they can still be collected;
	 * getActiveFragments skips cleared and invisible ones.
	 */
	List<WeakReference<Fragment>> fragmentRefs = new ArrayList();

	/**
	 * One-based number of the next tab, used both in the tag and label "ER<n>" and as index n-1 of
	 * the tab just added; it is reset to 1 whenever all tabs are cleared.
	 */
	private int tabCount = 1;
	private Long itemId = null;
	private String path;
	private SharedPreferences preferences6;
	public DaoSqliteSt datasource;
	private ProgressDialog progressDialog;
	private MenuItem refreshItem;

	/**
	 * Registered in onStart for the "MobbiWS" action; it forwards only intents that carry extras.
	 */
	private BroadcastReceiver syncReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle extras = intent.getExtras();
			if(extras != null)
				handleSyncBroadcast(extras);
		}
	};

	/**
	 * A name counts as valid when its canonical path resolves without an IOException; the file
	 * does not have to exist.
	 */
	public static boolean isFilenameValid(String file)
	{
		File f = new File(file);
		boolean flag = false;
		try
		{
			f.getCanonicalPath();
			flag = true;
		}
		catch (IOException ignored)
		{

		}
		return flag;
	}

	/**
	 * Cancela la posible tarea asincrona que muestra una imagen sobre un objeto visual dado.
	 *
	 * @param path La ruta al archivo con el bitmap o el archivo asociado a la nueva tarea
	 *        que aplica la imagen.
	 * @param imageView El objeto visual al cual se le aplica la imagen.
	 * @return Falso si la misma tarea ya esta siendo ejecutada para el mismo archivo, Verdadero en otro caso.
	 */
	public static boolean cancelPotentialWork(String path, ImageView imageView)
	{
		// The view's current task, if any, is found through its drawable. A task already loading
		// the same non-empty path is kept and no new one starts; any other task is cancelled so
		// the newer request wins.
		boolean canInit = true;
		BitmapWorkerTask bitmapWorkerTask = BitmapWorkerTask.getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			String bitmapWorkerTaskPath = bitmapWorkerTask.path;
			if (!bitmapWorkerTaskPath.isEmpty() && bitmapWorkerTaskPath.contentEquals(path)) {
				canInit = false;
			} else {
				bitmapWorkerTask.cancel(true);
			}
		}
		return canInit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Supplies the "refresh" flag and its timestamp, which are read when the options menu is
		// built.
		preferences6 = getSharedPreferences("Inicio", Context.MODE_PRIVATE);

		Bundle arguments = getIntent().getExtras();
		String mensaje = null;
		if(arguments != null)
		{
			// If the bundle exists but lacks the id key, getLong yields 0.
			itemId = arguments.getLong(ARG_ITEM_ID);
			path = arguments.getString(ARG_ITEM_PATH);
			mensaje = arguments.getString(ARG_ITEM_MENSAJE);
		}

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		if(getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		datasource = new DaoSqliteSt(this);
		datasource.openw();

		mapImage = (ImageView) findViewById(com.lordalin.mobbiar.R.id.ivPlano);
		collapsingToolbar = (CollapsingToolbarLayout) findViewById(com.lordalin.mobbiar.R.id.collapsing);

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), com.lordalin.mobbiar.R.id.realtabcontent);

		// Clears focus from the comment field whenever the user switches tabs.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId)
			{
				commentField.clearFocus();
			}
		});

		fab = (FloatingActionButton) findViewById(com.lordalin.mobbiar.R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addPreventivoForm(false);
			}
		});

		messageView = (TextView) findViewById(com.lordalin.mobbiar.R.id.txMensaje);
		commentField = (EditText) findViewById(com.lordalin.mobbiar.R.id.etComentario);
		commentField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			// Each edit writes the full comment text to tx_observaciones of the current record, so
			// there is no separate save step.
			@Override
			public void afterTextChanged(Editable s) {
				ContentValues values = new ContentValues();
				values.put("tx_observaciones", s.toString());
				datasource.updatePreventivo(values, String.valueOf(itemId));
			}
		});

		// The deep link and the Sigest message can replace itemId and path through importSigest,
		// so they must run before the path lookup, loadBitmap and loadFormData.
		Uri data = getIntent().getData();
		if(data != null)
			handleDeepLink(data);

		if(mensaje != null)
			parseSigest(mensaje);

		if(path == null)
			path = datasource.getPathPreventivoById(String.valueOf(itemId));

		if(path != null)
			loadBitmap();

		// Created here because onStop and the broadcast handler both use the dialog.
		progressDialog = new ProgressDialog(this);

		loadFormData();
	}

	@Override
	public void onDestroy()
	{
		Log.i("PreventivoFormActivity", "onDestroy");
		try
		{
			// Covers the case where onStop left the receiver registered because the upload dialog
			// was showing.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, new IntentFilter("MobbiWS"));

		super.onStart();
	}

	@Override
	public void onStop()
	{
		Log.i("PreventivoFormActivity", "onStop");
		try
		{
			// While the upload dialog is showing, the receiver stays registered so progress keeps
			// arriving while the activity is stopped.
			if(!progressDialog.isShowing())
				LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(com.lordalin.mobbiar.R.menu.preventivo_form, menu);

		long ts_cur = Calendar.getInstance().getTimeInMillis();
		refreshItem = menu.findItem(com.lordalin.mobbiar.R.id.action_subir);
		// Shows the spinner only when "refresh" is set and "refresh_general_ts" is less than
		// 300000 ms (five minutes) old. A missing timestamp defaults to now, which gives a
		// difference of 0, so the flag alone decides.
		if(preferences6.getBoolean("refresh", false) && (ts_cur - preferences6.getLong("refresh_general_ts", ts_cur)) < (5 * 60 * 1000L))
			setRefresh(true);
		else
			setRefresh(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case com.lordalin.mobbiar.R.id.action_subir:
				// An empty message is what makes showMessage start the upload.
				showMessage("");
				break;
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				break;
			default:
				break;
		}
		return true;
	}


	@Override
	public void onAttachFragment(Fragment fragment)
	{
		fragmentRefs.add(new WeakReference<>(fragment));
	}

	public List<Fragment> getActiveFragments()
	{
		ArrayList<Fragment> ret = new ArrayList<>();
		for(WeakReference<Fragment> ref : fragmentRefs)
		{
			Fragment f = ref.get();
			if(f != null && f.isVisible())
				ret.add(f);
		}
		return ret;
	}


	/**
	 * Always shows the dialog, but starts the service action and the spinner only for an empty
	 * message; both callers in this class pass "".
	 */
	private void showMessage(String mensaje)
	{
		showProgressDialog();
		if(mensaje.isEmpty())
		{
			MobbiWSService.startAction(this, "com.lordalin.conexion.action.CARGAR_PREVENTIVO", String.valueOf(itemId));
			setRefresh(true);
		}
	}

	public void setRefresh(boolean refreshing)
	{
		// refreshItem stays null until onCreateOptionsMenu runs, so calls made before that are
		// ignored.
		if(refreshItem != null)
		{
			if (refreshing)
			{
				refreshItem.setActionView(com.lordalin.mobbiar.R.layout.actionbar_indeterminate_progress);
				refreshItem.getActionView().setLongClickable(true);
			}
			else
			{
				refreshItem.setActionView(null);
			}
		}
	}

	private void handleSyncBroadcast(Bundle extras) {

		String mensaje = extras.getString("MobbiWS_message");
		String extra = extras.getString("MobbiWS_extra");
		// Any missing numeric extra defaults to -1.
		int status = extras.getInt("MobbiWS_status", -1);
		int max = extras.getInt("MobbiWS_max", -1);
		int progress = extras.getInt("MobbiWS_progress", -1);
		int progress_sec = extras.getInt("MobbiWS_progress_secundario", -1);

		String cd_elemento = "";
		// The extra is either JSON carrying cd_elemento or, when it fails to parse, a file path
		// whose file name becomes the element label shown to the user.
		if(extra != null && !extra.isEmpty())
		{
			try
			{
				Log.i("PreventivoFormActivity", "Extra: " + extra);
				JSONObject jsonExtra = new JSONObject(extra);
				cd_elemento = jsonExtra.optString("cd_elemento", "");
			}
			catch (JSONException e)
			{
				// no es un json se asume que es path de un archivo
				if(isFilenameValid(extra))
				{
					File file = new File(extra);
					cd_elemento = file.getName();
				}
			}
		}

		Log.i("PreventivoFormActivity", "Mensaje: " + mensaje + " - status: " + status);

		setRefresh(true);
		// Item progress as a percentage, plus the secondary step count where four steps make up
		// one item's share. Example: progress 1, max 4, progress_sec 2 gives 25 + 200/16 = 25 + 12
		// = 37.
		int progressTotal = (int) ((float) progress / max * 100.0F) + progress_sec * 100 / (max * 4);
		// The message names the phase: pre-send, mid-send, post-send or photo done. Any other
		// message is a final result, and its status chooses success or error.
		if(mensaje.contentEquals("MobbiWS_pre_envio"))
		{
			if(progressDialog != null)
			{
				if(!progressDialog.isShowing())
					showProgressDialog();

				progressDialog.setMessage("Preparando elemento " + cd_elemento);
				progressDialog.setProgress(progressTotal);
				progressDialog.setSecondaryProgress(0);
			}
			else
				Log.i("PreventivoFormActivity", "progressDialog NULL --> " + mensaje);
		}
		else if(mensaje.contentEquals("MobbiWS_medio_envio"))
		{
			if(progressDialog != null)
			{
				if(!progressDialog.isShowing())
					showProgressDialog();

				progressDialog.setProgress(progressTotal);

				// The secondary bar shows the step out of four as a percentage; for example,
				// progress_sec 3 gives 0.75, which is 75.
				float p2 = (float) progress_sec / 4;
				int p = (int) (p2 * 100);
				progressDialog.setSecondaryProgress(p);

				progressDialog.setMessage(String.format(Locale.getDefault(),"Enviando elemento %s %d%%", cd_elemento, p));
				refreshFragmentViews();
			}
			else
				Log.i("PreventivoFormActivity", "progressDialog NULL --> " + mensaje);
		}
		else if(mensaje.contentEquals("MobbiWS_post_envio"))
		{
			if(progressDialog != null)
				progressDialog.dismiss();
			else
				Log.i("PreventivoFormActivity", "progressDialog NULL --> " + mensaje);

			refreshFragmentViews();
			setRefresh(false);
		}
		else if(mensaje.contentEquals("MobbiWS_foto_ok"))
		{
			setRefresh(false);
			Log.i("PreventivoFormActivity", "FOTO_OK " + status);
		}
		else
		{
			setRefresh(false);
			if(progressDialog != null)
				progressDialog.dismiss();

			// Success needs both a non-empty message and HTTP 200. Everything else, including the
			// default status -1, goes to handleHttpError.
			if(!mensaje.isEmpty() && status == 200)
			{   // OK!! El envio del preventivo fue exitoso
				showSuccessMessage(mensaje, cd_elemento);
				Log.i("PreventivoFormActivity", mensaje);
			}
			else
			{
				handleHttpError(status);
			}
		}
	}

	private void refreshFragmentViews()
	{
		for(Fragment f : getActiveFragments())
		{
			// Every visible attached fragment is cast to PreventivoFormFragment, so this holds
			// only while the tab host shows that type alone.
			PreventivoFormFragment tf = (PreventivoFormFragment)f;
			tf.updateView(tf.id_form, false);
		}
	}

	private void showProgressDialog()
	{
		// Rebuilds the dialog each time it is shown; "Ocultar" only dismisses it, and the service
		// keeps uploading.
		progressDialog.setTitle("Subiendo preventivo");
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Ocultar", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.setSecondaryProgress(0);
		progressDialog.setMessage("Preparando datos...");
		progressDialog.show();
	}

	private void showSuccessMessage(String mensaje, String cd_elemento)
	{
		showSnackbar("Se subió con éxito el elemento " + cd_elemento, false, Color.GREEN);
	}

	private void handleHttpError(int status)
	{
		// 401 and 403 lead to the login action; any other status shows its description with a
		// retry action.
		if(status != 401 && status != 403)
		{
			showSnackbar("Ocurrió un error: " + HttpUtils.getHttpStatusDescription(status), true, Color.RED);
		}
		else  // status 401 or 403
		{
			showCredentialsError(status);
		}
	}

	private void showCredentialsError(final int status)
	{
		Snackbar snackbar = Snackbar.make(collapsingToolbar, String.format(Locale.getDefault(), "Ocurrió un error con sus credenciales: cod_%d", status), Snackbar.LENGTH_LONG);
		snackbar.setAction("Ir a Login", new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// Starting from the application context requires FLAG_ACTIVITY_NEW_TASK; the
				// "error401" extra is sent for both 401 and 403.
				Intent myIntent = new Intent(getApplicationContext(), LoginActivity.class);
				myIntent.putExtra("error401", true);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getApplicationContext().startActivity(myIntent);
			}
		}).setActionTextColor(Color.RED);
		snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
		snackbar.show();
	}

	/**
	 * Interpreta un mensaje JSON que simula un Sigest
	 * y lo guarda en la base de datos.
	 *
	 * @param json_sigest Objeto json que representa el Sigest
	 */
	private Sigest parseSigest(String json_sigest)
	{
		// On a JSON syntax error the error is logged, the import is skipped, and null is returned.
		Gson gson = new Gson();
		Sigest sigest = null;
		try
		{
			Log.i("PreventivoFormActivity", "Objeto sigest: " + json_sigest);
			sigest = gson.fromJson(json_sigest, Sigest.class);
			importSigest(sigest);
		}
		catch (JsonSyntaxException jse)
		{
			Log.e("PreventivoFormActivity", jse.getMessage());
			jse.printStackTrace();
		}
		return sigest;
	}

	/**
	 * Interpreta el deep-link recibido
	 * y carga sus datos en la base de datos.
	 *
	 * @param uri Objeto con el deep-link
	 */
	private Sigest handleDeepLink(Uri uri)
	{
		Sigest sigest = null;

		Log.i("PreventivoFormActivity", uri.getScheme() + " - " + uri.getHost() + " : " + uri.getQuery());
		// Each list is empty when its parameter is absent, and only the first value of each is
		// used.
		List<String> tipo_trabajo = uri.getQueryParameters("xa_work_type");
		List<String> appt_number = uri.getQueryParameters("appt_number");
		List<String> resource_id = uri.getQueryParameters("resource_id");
		List<String> sigest_json64 = uri.getQueryParameters("extra1");

		String app_number = null;
		String usuario = null;
		String tipo = null;
		if(!tipo_trabajo.isEmpty())
			tipo = tipo_trabajo.get(0);
		if(!appt_number.isEmpty())
			app_number = appt_number.get(0);
		if(!resource_id.isEmpty())
			usuario = resource_id.get(0);

		if(!sigest_json64.isEmpty())
		{
			byte[] data = Base64.decode(sigest_json64.get(0), Base64.DEFAULT);
			String jsonObject = new String(data, StandardCharsets.UTF_8);

			Log.i("PreventivoFormActivity", jsonObject);
			Gson gson = new Gson();
			try
			{
				sigest = gson.fromJson(jsonObject, Sigest.class);
				Log.i("PreventivoFormActivity", "Objeto sigest: " + sigest);
			}
			catch (JsonSyntaxException jse)
			{
				Log.e("PreventivoFormActivity", jse.getMessage());
				jse.printStackTrace();
			}
		}
		// The import runs only when all three parameters are present; the Sigest may be null, and
		// then only the parameters are used.
		if((app_number != null) && (usuario != null) && (tipo != null))
			importSigest(sigest, app_number, tipo);

		Log.i("PreventivoFormActivity", "preventivo_id: " + app_number + "\nusuario: " + usuario + "\ntipo_trabajo: " + tipo + "\nSigest:  " + sigest);

		return sigest;
	}

	private void importSigest(Sigest sigest, String... values)
	{
		// Explicit values (appointment number, work type) take priority over the Sigest's own
		// fields.
		String cd_preventivo = "";
		String tipo_trabajo = "";
		if(values.length > 0)
		{
			cd_preventivo = values[0];
			tipo_trabajo = values[1];
		}
		else if(sigest != null)
		{
			cd_preventivo = sigest.getAppt_number();
			tipo_trabajo = sigest.getTipo_trabajo();
		}
		// Without both a code and a work type there is nothing to show, so the activity finishes.
		if(!cd_preventivo.isEmpty() && !tipo_trabajo.isEmpty())
		{
			Cursor preventivo = datasource.getPreventivoByCdPreventivo(cd_preventivo);
			// For an existing record this reuses its id and image path and, given a Sigest,
			// refreshes only the stored message.
			if(preventivo.moveToFirst())
			{
				itemId = preventivo.getLong(preventivo.getColumnIndex("_id"));
				path = preventivo.getString(preventivo.getColumnIndex("tx_path_completo"));

				if(sigest != null)
				{
					ContentValues update = new ContentValues();
					update.put("tx_mensaje", sigest.getMensaje());
					datasource.updatePreventivo(update, String.valueOf(itemId));
				}
				Log.i("PreventivoFormActivity", "Existe appt_number: " + itemId);
			}
			else
			{
				// Otherwise a new record is created, passing the mapped work type together with
				// the original one.
				String evento_msj = resolveMessage(sigest, tipo_trabajo);
				boolean unlockAgrega = sigest != null && sigest.isAgrega_elementos_lock();

				Log.i("PreventivoFormActivity", "lock_agrega: " + unlockAgrega);
				PreventivoActivity.ReporteForm formData = PreventivoActivity.crearPreventivo(mapTipoTrabajo(tipo_trabajo), tipo_trabajo, datasource, cd_preventivo, evento_msj, unlockAgrega);

				itemId = formData.getIdForm();
				path = formData.getPath();

				if(sigest != null)
				{
					ContentValues values2 = new ContentValues();

					values2.put("fk_id", formData.getIdForm());

					values2.put("tx_tipo_elemento", sigest.getElemento_red().getRb_fsc());
					values2.put("tx_label_elemento", sigest.getElemento_red().getLabel());
					values2.put("cd_ipid", sigest.getElemento_red().getIpid());
					values2.put("fl_agregar_tarea", sigest.isTareas_lock());
					values2.put("nu_latitud_elemento", sigest.getElemento_red().getLatitud());
					values2.put("nu_longitud_elemento", sigest.getElemento_red().getLongitud());
					values2.put("fl_cambiar_elemento", sigest.getElemento_red().isLock());
					values2.put("fl_primero", true);

					// The first child form row is filled from the Sigest network element and
					// flagged fl_primero.
					long idform = datasource.insertPreventivoForm(values2);

					for(Tareas tarea : sigest.getTareas())
					{
						Log.i("PreventivoFormActivity", tarea.toString());
						values2.clear();
						values2.put("cd_arbol", tarea.getCod_tarea());
						values2.put("nu_tarea", tarea.getCant_tarea());
						values2.put("fk_id", idform);
						datasource.insertPreventivoFormTareas(values2);
					}

					String basePathImagenes = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Mobbi/Imagenes/";
					Fotos[] fotos = sigest.getFotos();
					// Photo positions start at 4 and advance only for accepted photos; for three
					// photos with the second rejected, the first gets 4 and the third gets 5.
					int nu_posicion = 4;
					for(Fotos foto : fotos)
					{
						Log.i("PreventivoFormActivity", foto.toString());
						values2.clear();
						// A photo is stored only when its relative path resolves inside the base
						// images folder.
						if(foto.getPath() != null && isInsideFolder(basePathImagenes, foto.getPath()))
						{
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());

							values2.put("fk_id", idform);
							values2.put("tx_path_completo", basePathImagenes + foto.getPath());
							values2.put("tx_label", foto.getLabel());
							values2.put("fl_lock", true);
							values2.put("nu_posicion", nu_posicion);
							values2.put("ts_envio", sdf.format(new Date()));
							values2.put("tx_estado", "ENVIADO");
							datasource.insertPreventivoFormFotos(values2);
							nu_posicion++;
						}
					}
				}
			}
			// Closes the cursor whether or not the record already existed.
			preventivo.close();
		}
		else
			finish();
	}

	/**
	 * Canonical paths resolve ".." and links. Checking the prefix with the trailing separator
	 * rejects the base itself and any sibling that shares its name prefix, for example
	 * "../Imagenes2/a" against base ".../Imagenes".
	 */
	private static boolean isInsideFolder(String basePath, String relativePath)
	{
		try
		{
			File base = new File(basePath).getCanonicalFile();
			File target = new File(base, relativePath).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Resuelve el mensaje a mostrar a partir del
	 * sigest y/o el tipo de trabajo
	 *
	 * @param sigest Objeto Sigest importado
	 * @param tipo_trabajo Tipo de trabajo del preventivo (Sigest)
	 * @return Mensaje de bienvenida del preventivo
	 */
	private String resolveMessage(Sigest sigest, String tipo_trabajo)
	{
		// A Sigest message always wins. The fixed PROV_SUS text applies only when there is no
		// Sigest.
		String evento_msj = sigest != null ? sigest.getMensaje() : null;

		// Casos de PROV_SUS --> poste mal
		if(sigest == null && tipo_trabajo.contains("PROV_SUS"))
		{
			// se infiere por el tipo de trabajo PROV_SUS
			evento_msj = "Agregue los elementos que le impiden finalizar la actuación";
		}
		return evento_msj;
	}

	/**
	 * Mapea las tareas del tipo de trabajo correspondiente.
	 * Por ahora, solo para los casos especiales PROV_SUS
	 *
	 * @param tipo_trabajo Tipo de trabajo del preventivo
	 * @return Tipo de trabajo alternativo
	 */
	private String mapTipoTrabajo(String tipo_trabajo)
	{
		// en los casos de PROV_SUS se muestran las mismas tareas que "Poste mal"
		if(tipo_trabajo.contains("PROV_SUS"))
			return "Poste mal";
		return tipo_trabajo;
	}

	/**
	 * Agrega un Fragment al TabHost complementario.
	 */
	private void addPreventivoForm(boolean primero)
	{
		// Inserts the child form row first so that its generated id can be handed to the new tab.
		ContentValues values = new ContentValues();
		values.put("fk_id", itemId);
		values.put("fl_primero", primero);
		long id = datasource.insertPreventivoForm(values);
		Log.i("PreventivoFormActivity", "insertPreventivoForm: " + id);
		addFormTab(id);
		updateFabVisibility();
	}

	public void loadBitmap()
	{
		// Shows the bundled map resource until the background task loads the image at path.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), com.lordalin.mobbiar.R.drawable.mapa_reporte2);
		loadMapImage(path, mapImage, bitmap);
	}

	private void loadMapImage(String fileName, ImageView iv, Bitmap fallbackImage)
	{
		// The AsyncDrawable ties the task to the view, which lets a later cancelPotentialWork find
		// the task; the task receives the path and itemId as string parameters.
		if(cancelPotentialWork(fileName, iv))
		{
			int densityDpi = getResources().getDisplayMetrics().densityDpi;
			BitmapWorkerTask task = new BitmapWorkerTask(iv, this, densityDpi, densityDpi, 300, datasource, "560x200");
			BitmapWorkerTask.AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable(getResources(), fallbackImage, task);
			iv.setImageDrawable(asyncDrawable);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileName, "0", "0", String.valueOf(itemId));
		}
	}

	private void addFormTab(long id)
	{
		Bundle data = new Bundle();
		data.putLong("ID", id);
		// The tag and label come from tabCount, so the tab's index in the host is tabCount - 1,
		// and that index is selected next.
		FragmentTabHost.TabSpec tab = tabHost.newTabSpec("ER" + String.valueOf(tabCount)).setIndicator("ER" + String.valueOf(tabCount));
		tabHost.addTab(tab, PreventivoFormFragment.class, data);
		tabHost.setCurrentTab(tabCount - 1);
		tabHost.getTabWidget().getChildAt(tabCount - 1).setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				Log.i("PreventivoFormActivity", "OnLongClick");
				return true;
			}
		});
		tabCount++;
	}

	private void updateFabVisibility()
	{
		Cursor cursor = datasource.getPreventivosFormByFkId(String.valueOf(itemId));
		// More than two child forms hides the button. This runs after each add and in onResume, so
		// it can override the fl_agregar-based visibility set in loadFormData.
		if(cursor.getCount() > 2)
			fab.setVisibility(View.GONE);
		else
			fab.setVisibility(View.VISIBLE);
		cursor.close();
	}

	/**
	 * Carga los datos en las tabs.
	 */
	private void loadFormData()
	{
		Cursor preventivo = datasource.getPreventivoById(String.valueOf(itemId));
		if(preventivo.moveToFirst())
		{
			int columnIndexObs = preventivo.getColumnIndex("tx_observaciones");
			int columnIndexMsj = preventivo.getColumnIndex("tx_mensaje");
			String mensaje = null;
			// Null columns leave the comment field and the message unchanged.
			if(!preventivo.isNull(columnIndexObs))
				commentField.setText(preventivo.getString(columnIndexObs));
			if(!preventivo.isNull(columnIndexMsj))
				mensaje = preventivo.getString(columnIndexMsj);
			// The message container is hidden when the message is empty or null.
			if(mensaje != null && !mensaje.isEmpty())
			{
				((View) messageView.getParent()).setVisibility(View.VISIBLE);
				messageView.setText(mensaje);
			}
			else
			{
				((View) messageView.getParent()).setVisibility(View.GONE);
			}

			collapsingToolbar.setTitle(preventivo.getString(preventivo.getColumnIndex("tx_tipo_trabajo")));
			// A positive fl_agregar hides the add button.
			int agrega_edificio = preventivo.getInt(preventivo.getColumnIndex("fl_agregar"));
			if(agrega_edificio > 0)
				fab.setVisibility(View.GONE);
			else
				fab.setVisibility(View.VISIBLE);
		}
		preventivo.close();

		Cursor forms = datasource.getPreventivosFormByFkId(String.valueOf(itemId));
		// Adds one tab per existing child form; when there are none, a first form is inserted and
		// flagged as primero.
		if(forms.moveToFirst())
		{
			do
			{
				addFormTab(forms.getLong(forms.getColumnIndex("_id")));
			}
			while(forms.moveToNext());
		}
		else
			addPreventivoForm(true);

		forms.close();
	}

	public View getCoordinator()
	{
		return findViewById(com.lordalin.mobbiar.R.id.coordinator);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		commentField.clearFocus();
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(commentField.getApplicationWindowToken(), 0);
		// The refresh spinner reflects whether MobbiWSService is currently running.
		if(isServiceRunning(MobbiWSService.class))
			setRefresh(true);
		else
			setRefresh(false);
		updateFabVisibility();
	}

	@Override
	protected int getLayoutResource()
	{
		return com.lordalin.mobbiar.R.layout.activity_reportes_form_tab;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i("PreventivoFormActivity", "requestCode: " + requestCode + " - resultCode: " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFragmentInteraction(int interaction, long id)
	{
		switch(interaction)
		{
			// Interaction 1 deletes the child form and the record's map. It then rebuilds every
			// tab from the database, restarting labels at ER1, and reloads the image.
			case 1:
				datasource.deletePreventivoFormById(id);
				datasource.deleteMapaPreventivo(itemId, true);
				tabHost.clearAllTabs();
				tabCount = 1;
				loadFormData();
				loadBitmap();
				break;
			default:
				break;
		}
	}

	void showSnackbar(String mensaje, boolean retry, final int color)
	{
		Snackbar snackbar = Snackbar.make(collapsingToolbar, mensaje, Snackbar.LENGTH_LONG);
		// A retry snackbar stays up until it is dismissed, and its action starts the upload again.
		if(retry)
		{
			snackbar.setAction("Reintentar", new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					showMessage("");
				}
			}).setActionTextColor(color);
			snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
		}
		snackbar.show();
	}

	/**
	 * Indica si el servicio dado se está ejecutando.
	 *
	 * @param serviceClass Clase del servicio en cuestión
	 * @return Verdadero si está en ejecución, falso si no.
	 */
	private boolean isServiceRunning(Class<?> serviceClass)
	{
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE lists every running service; a match is made by fully qualified class
		// name.
		for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if(serviceClass.getName().equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

}
