/*
 * Shows one stored credential, or a blank form for a new one, and writes the form to the SQLite
 * store through DaoSqliteCredenciales when the save action is chosen. onCreate takes an optional
 * serialized Credencial from the arguments. onCreateView picks a light or dark layout from the
 * "Inicio" preferences, wires the password toggle, the date pickers and the type spinner, and then
 * fills the fields from that credential. The action bar title also serves as the credential's
 * title: the spinner and the free-text type field both set it, and saving reads it back as the
 * stored title and as the lookup key. After a row is written, the hosting activity is told through
 * Callbacks.onItemSelected(null).
 */
package com.lordalin.mobbi;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalin.common.Credencial;
import com.lordalin.datos.DaoSqliteCredenciales;
import com.lordalin.mobbiar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A fragment representing a single Credencial detail screen.
 */
public class CredencialesDetailFragment extends Fragment {
	
	ClipboardManager clipboardManager;
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_CREDENCIAL = "my_credencial";
	private EditText tipo;
	private TextView desde;
	private TextView hasta;
	private EditText enlace;
	private EditText usuario;
	private EditText contrasena;
	private CheckBox mostrar;
	private EditText comentario;

	/**
	 * The title of this action bar is saved as tx_titulo and used to find an existing row, so
	 * every place that sets the title changes what gets saved.
	 */
	ActionBar actionBar;
	
	/**
	 * Shows dates in desde and hasta and also parses them back on save, so the displayed text must
	 * go through this same pattern once its prefix is removed.
	 */
	SimpleDateFormat dateFormat;
	
	/**
	 * The credential this fragment is presenting.
	 */
	private Credencial credencial;

	private LinearLayout tipoLayout;

	private Spinner tipoSpinner;

	/**
	 * Holds the spinner position, or the stored cd_tipo of a loaded credential, and is saved as
	 * cd_tipo. Validation and layout check three values: 0 means no type, 7 shows the free-text
	 * type field, and 10 makes the credential read-only.
	 */
	int tipoSeleccionado = 0;
    /**
     * Set in onCreateView to match the theme, because the spinner adapter built later in that
     * method needs it.
     */
    int spinnerItemLayout;

    /**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public CredencialesDetailFragment() {
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Saves report to the host through Callbacks, so a host without that interface is rejected
		// here instead of failing at the cast.
		if (!(activity instanceof Callbacks)) {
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// If this fragment was instantiated with a Credencial
		// extras object, load the content
		Bundle arguments = getArguments();
		if (arguments != null) {
			// The argument is read under the literal key "CREDENCIAL", the same string as
			// CredencialesListActivity.CREDENCIAL. Without it, credencial stays null and the
			// screen acts as a form for a new entry.
			if (arguments.containsKey("CREDENCIAL")) {
				credencial = (Credencial) arguments
						.getSerializable("CREDENCIAL");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		actionBar = getActivity().getActionBar();
    	SharedPreferences prefs = (SharedPreferences) getActivity().getSharedPreferences("Inicio", Context.MODE_PRIVATE);;
        int layout = R.layout.fragment_credenciales_detail;;
        // When tx_tema is missing it defaults to "white", so the light layout and light spinner
        // rows are used unless the preference holds some other value.
        if (prefs.getString("tx_tema", "white").contentEquals("white")){
        	layout = R.layout.fragment_credenciales_detail_white;
        	spinnerItemLayout = R.layout.spinner_item_white;
        }
        else{
        	spinnerItemLayout = R.layout.spinner_item;;
        }
		dateFormat = new SimpleDateFormat("d 'de' MMMM 'del 'yyyy",Locale.getDefault());
		final View rootView = inflater.inflate(layout,
				container, false);

		tipo = (EditText) rootView.findViewById(R.id.etTipo);
		desde = (TextView) rootView.findViewById(R.id.etDesde);
		hasta = (TextView) rootView.findViewById(R.id.etHasta);
		enlace = (EditText) rootView.findViewById(R.id.etEnlace);
		comentario = (EditText) rootView.findViewById(R.id.etComentario);
		usuario = (EditText) rootView.findViewById(R.id.etUsuario);
		contrasena = (EditText) rootView.findViewById(R.id.etContrasena);
		tipoLayout = (LinearLayout) rootView.findViewById(R.id.llTipo);
		mostrar = (CheckBox) rootView.findViewById(R.id.cbMostrar);
		mostrar.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Is the view now checked?
						boolean checked = ((CheckBox) v).isChecked();
		            	
						// Show the password as plain text or masked
		                if(checked){
	                		// Dropping the password variation and keeping only the text class
	                		// makes the characters visible.
	                		contrasena.setInputType(InputType.TYPE_CLASS_TEXT);
		            		if (contrasena.getText().toString().length() > 0)
		            			contrasena.setSelection(contrasena.getText().toString().length());
	                	}
		                else {
	                		contrasena.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	                	}
            			// Whichever way the box was toggled, the cursor is placed after the last
            			// character; the length check skips this when the field is empty.
            			if (contrasena.getText().toString().length() > 0)
            				contrasena.setSelection(contrasena.getText().toString().length());
		            }
		        }
			);

		// The watcher is only attached when an action bar exists. Typing in the type field then
		// renames the credential, because the title is what gets saved.
		if (actionBar != null) {
			tipo.addTextChangedListener(new TextWatcher(){
				public void afterTextChanged(Editable s) {
				}
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					Log.v("TAG", "beforeTextChanged");
				}
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					Log.v("TAG", "onTextChanged: " + s);
					actionBar.setTitle(s);
				}
			});
		}
		// Captured once each time the view is created; both pickers open on this date when there
		// is no stored date.
		final Date now = new Date();
		desde.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					// Opens at the stored start date if there is one, otherwise at now. The picked
					// date is written back with the "Desde: " prefix, which save removes before
					// parsing.
					showDatePicker(desde,(credencial == null) ? now : (credencial.getFc_desde() == null) ? now : credencial.getFc_desde() , prefijoDesde);
			}
		});
		// Today is shown by default, so save has a start date it can parse; it is replaced below
		// when a loaded credential has its own start date.
		desde.setText(prefijoDesde +dateFormat.format(now));
		hasta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					// Works like the start date, but nothing here writes a default into hasta, so
					// save parses it only when its text is not empty.
					showDatePicker(hasta,(credencial == null) ? now : (credencial.getFc_hasta() == null) ? now:  credencial.getFc_hasta() , prefijoVence);
			}
		});
		tipoSpinner = (Spinner)rootView.findViewById(R.id.spTipo);
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), 
		        R.array.credenciales, spinnerItemLayout);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		tipoSpinner.setAdapter(adapter);
		tipoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override 
		    public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
				String myTag = "CredDetailFragment";
				Log.i(myTag, "Seleccionado: " + position + " con id: " + id);
				// The position becomes the saved cd_tipo. Positions 1 to 6 each fill in a user
				// from the preferences, a fixed link, the title and an icon, and focus the
				// password field.
				tipoSeleccionado = position;
				int icono;
				switch (position) {
					case 1:
						usuario.setText(prefs.getString("cd_usuario_amas",  ""));
						enlace.setText("https://portal.corp.example/irj/portal");
						contrasena.requestFocus();
						actionBar.setTitle(getString(R.string.cred_area_personal));
						icono = R.drawable.ic_cred_area;
						break;
					case 2:
						usuario.setText(prefs.getString("tx_correo_electronico",  ""));
						enlace.setText("https://performancemanager5.successfactors.eu/login?company=Corp");
						contrasena.requestFocus();
						actionBar.setTitle(getString(R.string.cred_success_factors));
						icono = R.drawable.ic_cred_sf;
						break;
					case 3:
						usuario.setText(prefs.getString("cd_usuario_amas",  ""));
						enlace.setText("https://e-travelmanagement22.amadeus.com/LOGIN/CORP_AR");
						contrasena.requestFocus();
						actionBar.setTitle(getString(R.string.cred_etravel));
						icono = R.drawable.ic_cred_etravel;
						break;
					case 4:
						usuario.setText(prefs.getString("cd_usuario_sgi",  ""));
						enlace.setText("http://sgi.corp.example/xlWebApp/");
						actionBar.setTitle(getString(R.string.cred_sgi));
						contrasena.requestFocus();
						icono = R.drawable.ic_cred_sgi;
						break;
					case 5:
						usuario.setText(prefs.getString("cd_usuario_red",  ""));
						enlace.setText("https://toa.corp.example/m");
						contrasena.requestFocus();
						actionBar.setTitle(getString(R.string.cred_toa));
						icono = R.drawable.ic_cred_toa;
						break;
	
					case 6:
						usuario.setText(prefs.getString("cd_usuario_amas",  ""));
						enlace.setText("https://formacion.corp.example/");
						contrasena.requestFocus();
						actionBar.setTitle(getString(R.string.cred_amas));
						icono = R.drawable.ic_cred_amas;
						break;
					// Handles 0, 7 and any other position: the user, link and free-text type are
					// cleared and the generic title is set. Because the title starts generic here,
					// a type-7 entry needs text typed into the type field, which the watcher
					// copies into the title.
					default:
						usuario.setText("");
						enlace.setText("");
						actionBar.setTitle(getString(R.string.activity_credenciales_detalle));
						tipo.setText("");
						tipo.requestFocus();
						icono = R.drawable.ic_cred_otro;
						break;
				}
				getActivity().getActionBar().setIcon(icono);
				// Only position 7 shows the free-text type field; every other position hides it.
				if (tipoSeleccionado == 7) {
					tipo.setVisibility(View.VISIBLE);
					tipo.requestFocus();
				}
				else {
					tipo.setVisibility(View.GONE);
				}
			}
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
		clipboardManager =(ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		// For a loaded credential the type picker is hidden and each field is taken from the
		// stored object. A null field keeps the default text set above.
		if (credencial != null) {
			int icono;
			tipoLayout.setVisibility(View.GONE);
			if (actionBar != null)
				actionBar.setTitle(credencial.getTx_titulo());
			if (credencial.getTx_contrasena() != null)
				contrasena.setText(credencial.getTx_contrasena());
			if (credencial.getTx_usuario() != null)
				usuario.setText(credencial.getTx_usuario());
	        if(credencial.getFc_desde() != null)
	        	desde.setText("Desde: " +dateFormat.format(credencial.getFc_desde()));
	        if(credencial.getFc_hasta() != null)
	        	hasta.setText("Vence: " +dateFormat.format(credencial.getFc_hasta()));
			if (credencial.getTx_enlace() != null)
				enlace.setText(credencial.getTx_enlace());
			if (credencial.getTx_comentario() != null)
				comentario.setText(credencial.getTx_comentario());
			// The stored type is kept so that saving writes the same cd_tipo back.
			tipoSeleccionado = credencial.getCd_tipo();
			Log.i("CredDetailFragment", "Mi tipo: " +tipoSeleccionado);
			// Type 10 is shown read-only: the user and password are locked, the password is
			// masked, the link is hidden, and the date listeners are replaced with empty ones so
			// the pickers no longer open.
			if (tipoSeleccionado == 10)
			{
				disableEditing(usuario);
				disableEditing(contrasena);
				contrasena.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				enlace.setVisibility(View.GONE);
				desde.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
				hasta.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			}
			// Uses the same icons as the spinner for 1 to 6 and has its own icon for 10; any other
			// value gets the generic icon.
			switch (tipoSeleccionado) {
			case 1:
				icono = R.drawable.ic_cred_area;
				break;
			case 2:
				icono = R.drawable.ic_cred_sf;
				break;
			case 3:
				icono = R.drawable.ic_cred_etravel;
				break;
			case 4:
				icono = R.drawable.ic_cred_sgi;
				break;
			case 5:
				icono = R.drawable.ic_cred_toa;
				break;
			case 6:
				icono = R.drawable.ic_cred_amas;
				break;
			case 10:
				icono = R.drawable.ic_cred_red;
				break;
			default:
				icono = R.drawable.ic_cred_otro;
				break;
		}
		getActivity().getActionBar().setIcon(icono);
		}
		return rootView;
	}
	    @Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        inflater.inflate(R.menu.credenciales_detalle_fragment, menu);
	    }
	    @Override
	    public void onPause() {
	    	// Unchecking the toggle and masking the field on pause means the password is hidden
	    	// again whenever the screen comes back.
	    	mostrar.setChecked(false);
    		contrasena.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    	super.onPause();
	    }
	    @Override
	    public void onResume() {
	    	super.onResume();
	    }
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_guardar:
				boolean guardarOk = true;
				// The checks stop at the first failure, in this order: no type with an empty
				// title, then type 7 with an empty title, then an empty user, then an empty
				// password. For example, type 3 with a filled user and a blank password fails only
				// at the password check.
				if (tipoSeleccionado == 0 && actionBar.getTitle().toString().isEmpty()) {
					Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.temblor);
					Toast.makeText(getActivity(), "Debe seleccionar un tipo de credencial", Toast.LENGTH_SHORT).show();
					tipoSpinner.requestFocus();
					tipoSpinner.startAnimation(shake);
					guardarOk = false;
				}
				else if (tipoSeleccionado == 7 && actionBar.getTitle().toString().isEmpty()) {
					tipo.setError(getString(R.string.error_campo_requerido));
					tipo.requestFocus();
					guardarOk = false;
				}
				else if (usuario.getText().toString().isEmpty()) {
					usuario.setError(getString(R.string.error_campo_requerido));
					usuario.requestFocus();
					guardarOk = false;
				}
					
				else if (contrasena.getText().toString().isEmpty()) {
					contrasena.setError(getString(R.string.error_campo_requerido));
					contrasena.requestFocus();
					guardarOk = false;
				}
				String myTag = "CredDetailFragment";
				Log.i(myTag, "Guardar ok:" + guardarOk);
				if (guardarOk) {
					DaoSqliteCredenciales dao =  new DaoSqliteCredenciales(getActivity());
					dao.openw();
					ContentValues values = new ContentValues();
					values.put("tx_titulo", actionBar.getTitle().toString());
					values.put("tx_usuario", usuario.getText().toString());
					values.put("tx_contrasena", contrasena.getText().toString());
					values.put("cd_tipo", tipoSeleccionado);
					values.put("tx_enlace", enlace.getText().toString());
					values.put("tx_comentario", comentario.getText().toString());
					
					// Timestamps are stored as text in the yyyyMMdd HH:mm:ss pattern. If a
					// displayed date does not parse, the exception is printed and that column is
					// simply left out of values.
					SimpleDateFormat myFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss",Locale.getDefault());
					try
					{
						Date cero = dateFormat.parse(desde.getText().toString().replace(prefijoDesde, ""));
						values.put("ts_desde", myFormat.format(cero));
					}
					catch (ParseException e){ e.printStackTrace();}
					// An empty hasta means no end date, so ts_hasta is not put into values at all.
					if (!hasta.getText().toString().isEmpty()){
						try
						{
							Log.i(myTag, "Hasta: " +hasta.getText().toString());
							Date cero = dateFormat.parse(hasta.getText().toString().replace(prefijoVence, ""));
			
							values.put("ts_hasta", myFormat.format(cero));
						}
						catch (ParseException e){ e.printStackTrace();}
					}
							
					// Uses the title as the key: a positive id means a row with this title already
					// exists.
					long myId = dao.getTituloId(actionBar.getTitle().toString());
					Log.i(myTag, "Guardar myId:" + myId);
					if (myId > 0){
						Log.i(myTag, "Guardar credencial is null:" + (credencial == null));
						// When a new entry reuses an existing title, the user must confirm before
						// the stored row is replaced. A credential that was opened here updates
						// its row directly.
						if (credencial==null) {// trato de guardar uno nuevo
							confirmOverwrite(actionBar.getTitle().toString(),dao,values,myId);
						}
						else
						{
							dao.updateTitulo(values,myId);
							callbacks.onItemSelected(null);
							Toast.makeText(getActivity(), "Se guardó la credencial", Toast.LENGTH_SHORT).show();
						}
					}
					else {
						// No row has this title, so a new one is inserted and the host is notified
						// with a null bundle.
						dao.insert(values);
						callbacks.onItemSelected(null);
					}
				}
					// Falls through to return true, so the save item counts as handled even when
					// validation stopped it.
					break;
				default:
				return super.onOptionsItemSelected(item);
			}
			return true;
		}
	/**
	 * This no-op host is in place before attach and after detach, so callbacks is never null when
	 * a save notifies it.
	 */
	private static Callbacks noOpCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(Bundle id) {
		}
	};
	private Callbacks callbacks = noOpCallbacks;

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onItemSelected(Bundle args);
	}

	/**
	 * These prefixes are added to the displayed dates and removed before parsing on save, so both
	 * uses must keep the same string or parsing fails.
	 */
	private String prefijoDesde = "Desde: ";
	private String prefijoVence = "Vence: ";

	/**
	 * Opens a date dialog on the given day. When a date is set, it is formatted with dateFormat
	 * and written into tv after the prefix, in the form that save later parses.
	 */
	private void showDatePicker(final TextView tv,Date date, final String prefijo) {
		  final Calendar calendar = Calendar.getInstance();
		  calendar.setTime(date);
		  int year = calendar.get(Calendar.YEAR);
		  int month = calendar.get(Calendar.MONTH);
		  int day = calendar.get(Calendar.DAY_OF_MONTH);
		  DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
		      new DatePickerDialog.OnDateSetListener() {
		        @Override
		        public void onDateSet(DatePicker view, int year, int monthOfYear,
		            int dayOfMonth) {
		          calendar.set(year, monthOfYear, dayOfMonth);
		          tv.setText(prefijo + dateFormat.format(calendar.getTime()));
		        }
		      }, year, month, day);
		  datePickerDialog.show();
	}
	/**
	 * Locks the field in several ways at once: no focus, disabled, no cursor, no key listener, and
	 * no background, so it looks like plain text and cannot be changed.
	 */
	private void disableEditing(EditText et) {
		// make not focusable, so the user can't click into the EditText.
		et.setFocusable(false);
		et.setEnabled(false);
		// make the EditText looks like non-editable, basically it will
		// look the same as other set of views you used to show your data
		et.setCursorVisible(false);
		// prevent the keyboard from showing up
		et.setKeyListener(null);
		et.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Asks before replacing the row with id myId. Only "Si" writes values and notifies the host;
	 * "No" or cancelling leaves the store unchanged and the form open.
	 */
	private void confirmOverwrite(final String msgPersonalizado, final DaoSqliteCredenciales dao, final ContentValues values,final long myId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Ya tiene una credencial del tipo " + msgPersonalizado + ", desea sobrescribirla (perderá la información previamente guardada)").setTitle("Confirmar cambio")
		.setCancelable(true)
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		})
		.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {						
				dao.updateTitulo(values,myId);
				callbacks.onItemSelected(null);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
