/*
 * Shows one work-order record from a Bundle in a fragment and lets the technician act on it: dial
 * numbers, edit a note, read the observations, open the history screen, or start a line test.
 * onCreate keeps the arguments and sets up a log file. onCreateView picks a layout from the theme
 * preference and restores saved state. onStart binds every view, fills them through cargarDatos,
 * and attaches the click listeners. cargarDatos sets elementoCode, actuacionCode, vecesPrioridad
 * and observacionesCota, and the listeners read them later, so it has to run before those buttons
 * are used. Starting a test stores a row through DaoSqliteSt and opens PruebasActivity; both
 * history buttons open HistorialActivity.
 */
package com.lordalin.mobbi;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalin.common.LogToFile;
import com.lordalin.common.WordUtils;
import com.lordalin.common.XMLParser;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public class ActuacionesFragment extends Fragment{
	
	private EditText notaEditText;
	private TextView observacionesView;
	private TextView tipoView;	
	private ImageButton alarmaButton;
	private Button prioridadButton;
	private TextView aniView;
	private TextView nombreView;
	private TextView domicilioView;
	private TextView equiposView;
	private TextView cableView;
	private TextView parpView;
	private TextView parsView;
	private TextView armarioView;
	private TextView domicilioTerminalView;
	private TextView domicilioArmarioView;
	private TextView extraInfoView;
	private TextView coordenadaBasicaView;
	private TextView coordenadaAdslView;
	private TextView centralView;
	private TextView manzanaCajaView;
	private ImageButton pruebaButton;

	private Button historialButton;
	private Button cantHistorialButton;

	private SharedPreferences pruebaPrefs;
	private SharedPreferences.Editor pruebaPrefsEditor;

	/**
	 * Full observations text, set by cargarDatos and shown later by showObservacionesDialog.
	 */
	private String observacionesCota;
	private LogToFile logFile;
	/**
	 * Taken from "cd_actuacion" in cargarDatos and passed as "ACTUACION" to the history screen.
	 */
	private String actuacionCode;
	/**
	 * Dash-separated element code from "cd_element"; it is shown in aniView, sent to the test with
	 * its dashes removed, and split on dashes for the history screen.
	 */
	private String elementoCode;
	/**
	 * Read from "nu_veces_prioridad"; only the priority button's toast uses it.
	 */
	private int vecesPrioridad;
	private final String codigoApp = "16540";
	/**
	 * Four strings kept across recreation: written in onSaveInstanceState and read back in
	 * onCreateView.
	 */
	private String[] datos = { "", "", "", "" };
	/**
	 * Stays -1 until cargarDatos stores the record's "_id" or a saved state restores it.
	 */
	private int savedPosition = -1;
	/**
	 * Index from the "position" argument, or 0 when the fragment has no arguments.
	 */
	int position;

SharedPreferences inicioPrefs;
	/**
	 * Arguments captured in onCreate; the listeners read "cd_actuacion", "tx_servicio_adsl",
	 * "tx_alarma" and "cd_id_ot" from it.
	 */
	private Bundle arguments;
	
	public ActuacionesFragment() {
	}
	
	/**
	 * Writes "position" and "fecha" into the caller's own Bundle object and then attaches that
	 * same Bundle, so the caller sees these two keys added.
	 */
	static ActuacionesFragment newInstance(Bundle args, int index, String fecha) {
		ActuacionesFragment f = new ActuacionesFragment();

		// Supply index input as an argument.
		args.putInt("position", index);
		args.putString("fecha", fecha);

		f.setArguments(args);

		return f;
	}
	
	/**
	 * Strips every dash, then collects, in order, up to five runs of 7 to 15 digits. Only slot 0
	 * starts as "", and unused slots stay null, so callers should test ret[0] only. Example:
	 * "011-4567-8901 int 1234" becomes "01145678901 int 1234", which yields {"01145678901", null,
	 * null, null, null}; "1234" is too short to match.
	 */
	public static String[] telNumber(String cadena) {
		String[] ret = new String[5];
		ret[0]="";
		// Limpiamos de guiones
		cadena = cadena.replaceAll("-", "");
		Pattern regex = Pattern.compile("\\d{7,15}");
		Matcher m = regex.matcher(cadena);
		int i = 0;
		while (m.find() && i < 5) {
			ret[i] = cadena.substring(m.start(), m.end());
			i++;
		}
		return ret;
	}
	
	/**
	 * Makes two passes over the text: the first counts matches of three dash-joined groups of 2 to
	 * 4 digits, the second fills an array of exactly that size. Example: "11-4567-8901 y
	 * 351-422-1234" returns two entries.
	 */
	public static String[] prevAnis(String _cadena) {
		Log.i("ActuacionesFragment", "Analizando: " + _cadena);
		Pattern regex = Pattern.compile("\\d{2,4}-\\d{2,4}-\\d{2,4}");
		Matcher m = regex.matcher(_cadena);

		int cont = 0;

		while (m.find()) {
			cont++;
		}
		String[] ret = new String[cont];
		// The reset is required; without it the second loop starts at the end of the input, finds
		// nothing, and leaves every slot null.
		m.reset();
		int i = 0;
		while (m.find()) {
			ret[i] = m.group();
			Log.i("ActuacionesFragment", "Encontrado: " + m.group());
			i++;
		}
		return ret;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arguments = getArguments();
		position = getArguments() != null ? getArguments().getInt("position")
				: 0;
				// The log file sits under the app's private files directory, so the fragment must
				// already be attached to an activity here.
				logFile = new LogToFile(getActivity().getFilesDir()
				.getAbsolutePath(), "ActuacionesFragment");

		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// On recreation this restores savedPosition and datos; on first creation the defaults
		// remain.
		if (savedInstanceState != null) {
			savedPosition = savedInstanceState.getInt("position");
			datos = savedInstanceState.getStringArray("datos");
		}
		inicioPrefs = getActivity().getSharedPreferences("Inicio", Context.MODE_PRIVATE);
		
		// "tx_tema" comes from the "Inicio" preferences and defaults to "white"; any other value
		// selects fragment_actuacion.
		String skin = inicioPrefs.getString("tx_tema", "white");
		int res = skin.contentEquals("white") ? R.layout.fragment_actuacion_white : R.layout.fragment_actuacion;

		View v = inflater.inflate(res, container, false);
		return v;
	}
	@Override
	public void onStart()
	{
	    super.onStart();
		// This local copy shadows the field, so each start re-reads the current arguments.
		final Bundle arguments = getArguments();
		daoSqlite = new DaoSqliteSt(getActivity());
		// Views are looked up again on every start, because getView() is only available once
		// onCreateView has returned.
		tipoView = (TextView)getView().findViewById(R.id.txtTipo);
		observacionesView = (TextView)getView().findViewById(R.id.txtObservaciones);
		alarmaButton = (ImageButton)getView().findViewById(R.id.btnAlarma);
		prioridadButton = (Button)getView().findViewById(R.id.btnPrioridad);
		notaEditText = (EditText)getView().findViewById(R.id.editNota);
		aniView = (TextView)getView().findViewById(R.id.txtAni);
		nombreView = (TextView)getView().findViewById(R.id.txtNombre);
		domicilioView = (TextView)getView().findViewById(R.id.txtDomicilio);
		equiposView = (TextView)getView().findViewById(R.id.txtEquipos);
		
		cableView = (TextView)getView().findViewById(R.id.txtCable);
		parpView = (TextView)getView().findViewById(R.id.txtParp);
		parsView = (TextView)getView().findViewById(R.id.txtPars);		
		armarioView = (TextView)getView().findViewById(R.id.txtArm);
		domicilioTerminalView= (TextView)getView().findViewById(R.id.txtDomicilioTerminal);
		domicilioArmarioView = (TextView)getView().findViewById(R.id.txtDomicilioArmario);
		extraInfoView = (TextView)getView().findViewById(R.id.txtExtraInfo);
		coordenadaBasicaView = (TextView)getView().findViewById(R.id.txtCoordenadaBasica);
		coordenadaAdslView = (TextView)getView().findViewById(R.id.txtCoordenadaAdsl);
		centralView = (TextView)getView().findViewById(R.id.txtCentral);
		manzanaCajaView = (TextView)getView().findViewById(R.id.txtManzanaCaja);
		pruebaButton = (ImageButton)getView().findViewById(R.id.btnPrueba);
		historialButton = (Button)getView().findViewById(R.id.btnHistorial);
		cantHistorialButton = (Button)getView().findViewById(R.id.btn_cant_historial);

			// Fills the views from the current arguments; the field copy is used only when it
			// holds more than three entries.
			if (arguments != null) {
				cargarDatos(arguments);
			} else {
				if (this.arguments.size() > 3) {
					cargarDatos(this.arguments);
				}
			}

			pruebaPrefs = getActivity().getSharedPreferences("pruebaPdla",
					Context.MODE_PRIVATE);
			pruebaPrefsEditor = pruebaPrefs.edit();

			notaEditText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showNotaDialog(notaEditText.getText().toString());
				}
			});

			observacionesView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showObservacionesDialog();
				}
			});

			((ImageButton) getView().findViewById(R.id.btnCallReferencia))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the first number found in the observations is dialed. It is
							// prefixed with "#31#" and URL-encoded, so the '#' characters reach
							// the tel: URI as "%23". ACTION_CALL places the call directly rather
							// than opening the dialer. When no number is found, a toast asks the
							// user to copy it by hand.
							String tel[] = telNumber(((TextView) getView()
									.findViewById(R.id.txtObservaciones))
									.getText().toString());
							if (!tel[0].isEmpty()) {
								try {
									String encodedHash = URLEncoder.encode("#31#"
											+ tel[0], "UTF-8");
									Intent intent = new Intent(
											Intent.ACTION_CALL);
									intent.setData(Uri.parse("tel:"
											+ encodedHash));
									startActivity(intent);
								} catch (android.content.ActivityNotFoundException ex) {
									Log.e("dialing-example", "Call failed", ex);

								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(getActivity(),
										"Intente copiando el numero",
										Toast.LENGTH_SHORT).show();
							}
						}

					});
			((Button) getView().findViewById(R.id.btnPrioridad))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only reports the stored priority count; it changes nothing.
							Toast.makeText(
									getActivity(),
									"Priorizada " + vecesPrioridad + " veces",
									Toast.LENGTH_SHORT).show();
						}

					});
			((ImageButton) getView().findViewById(R.id.btnPrueba))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Records which order started the test and where it came from in
							// "pruebaPdla" before launching; apply() writes in the background.
							SharedPreferences prefs = getActivity()
									.getSharedPreferences("pruebaPdla",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor ed = prefs.edit();
							ed.putString("cd_actuacion",
									ActuacionesFragment.this.arguments.getString("cd_actuacion"));
							ed.putString("mi_origen", "ActuacionesActivity");
							ed.apply();
							// The code is 1030 only when tx_servicio_adsl is exactly "FO", and
							// 1020 otherwise. Examples: "FO" gives 1030, while "FO 100" and "ADSL
							// 3M" give 1020. The key must be present, because calling contains on
							// a null result throws.
							int tipoProducto = (!ActuacionesFragment.this.arguments.getString(
									"tx_servicio_adsl").contains("ADSL") && ActuacionesFragment.this.arguments
									.getString("tx_servicio_adsl").contentEquals("FO")) ? 1030
									: 1020;
							// The element code without dashes is passed as the PDLA, and
							// "tx_alarma" as the ANI.
							startPrueba(elementoCode.replace("-", ""),
									ActuacionesFragment.this.arguments.getString("tx_alarma"),
									tipoProducto);
						}
					});

			((ImageButton) getView().findViewById(R.id.btnCallAbonado))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Dials whatever aniView shows, which is elementoCode, after numTel
							// strips spaces and dashes. The same "#31#" prefix and URL encoding
							// are applied as in the reference call.
							TextView txtAni = (TextView) getView()
									.findViewById(R.id.txtAni);
							String tel = numTel(txtAni.getText().toString()
									.trim());
							try {
								String encodedHash = URLEncoder.encode("#31#" + tel, "UTF-8");
								Intent intent = new Intent(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:" + encodedHash));
								startActivity(intent);

							} catch (android.content.ActivityNotFoundException ex) {
								Log.e("ActuacionesFragment",
										"dialing-example Call failed", ex);

							} catch (UnsupportedEncodingException e) {
								Log.e("ActuacionesFragment", e.toString());
								e.printStackTrace();
							}
						}

					});

			cantHistorialButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Needs elementoCode to have at least three dash-separated parts, otherwise
					// reading cables[2] throws. Example: "11-4567-8901" gives INTERURBANO "11",
					// URBANO "4567" and LINEA "8901".
					String[] cables = elementoCode.split("-");
					Bundle bundle = new Bundle();
					bundle.putString("INTERURBANO", cables[0]);
					bundle.putString("URBANO", cables[1]);
					bundle.putString("LINEA", cables[2]);
					bundle.putString("ORIGEN", "ActuacionesActivity");
					bundle.putString("ACTUACION", actuacionCode);
					Intent intent = new Intent(getActivity(),
							HistorialActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			
			// Builds the same extras as cantHistorialButton and opens the same screen.
			historialButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] cables = elementoCode.split("-");
					Bundle bundle = new Bundle();
					bundle.putString("INTERURBANO", cables[0]);
					bundle.putString("URBANO", cables[1]);
					bundle.putString("LINEA", cables[2]);
					bundle.putString("ORIGEN", "ActuacionesActivity");
					bundle.putString("ACTUACION", actuacionCode);
					Intent intent = new Intent(getActivity(),
							HistorialActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saves the two values that onCreateView restores.
		savedInstanceState.putInt("position", savedPosition);
		savedInstanceState.putStringArray("datos", datos);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	/**
	 * Inserts a test row holding cd_pdla, cd_pdr and the product type, then opens PruebasActivity
	 * with matching extras. cd_pdr and mi_ani both fall back to the PDLA when the ANI is empty, so
	 * the stored row and the launched screen agree. con_adsl is always 1. Any failure to start the
	 * activity is printed rather than thrown.
	 */
	private void startPrueba(String _pdla, String _ani, int _tipo) {

			
			ContentValues contentValues = new ContentValues();
			String _auxPdla = _pdla;
			String _auxAni =  _ani;
			
			contentValues.put("cd_pdla", _auxPdla);
			contentValues.put("cd_pdr", _auxAni.isEmpty() ? _pdla : _ani);
			contentValues.put("tx_tipo_producto", _tipo);
			if(daoSqlite != null){
				daoSqlite = new DaoSqliteSt(getActivity());
			}
			
			// Opens the database for writing only when it is not already open, so insertPrueba
			// always has a writable connection.
			if (!daoSqlite.isDbOpen()) {
				daoSqlite.openw();
			}
			daoSqlite.insertPrueba(contentValues);

			Bundle bundle = new Bundle();
			bundle.putString("mi_ani", _ani.isEmpty() ? _pdla : _ani);
			bundle.putString("MI_PDLA", _pdla);
			bundle.putString("mi_origen", "ActuacionesActivity");
			Log.i("ActuacionesFragment", "tipoProducto: " + _tipo);
			bundle.putInt("tipo", _tipo);
			bundle.putInt("con_adsl", 1);
			
			try{
			Intent intent = new Intent(getActivity(), PruebasActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
			startActivity(intent);
			
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	/**
	 * Does nothing for bundles with three or fewer entries. Otherwise it must run after onStart
	 * has bound the view fields. Every string key it reads must be present, because a missing key
	 * returns null and the following method call throws.
	 */
	public void cargarDatos(Bundle _buscar) {
		if (_buscar.size() > 3) {
			observacionesCota = _buscar.getString("tx_observaciones_cota");
			prevAnis(_buscar.getString("tx_observaciones_cota"));
			tipoView.setText(_buscar.getString("tx_codigo_actuacion"));
			observacionesView.setText(observacionesCota);
			notaEditText.setText(_buscar.getString("tx_notas"));
			savedPosition = _buscar.getInt("_id");
			actuacionCode = _buscar.getString("cd_actuacion");
			vecesPrioridad = _buscar.getInt("nu_veces_prioridad");
			elementoCode = _buscar.getString("cd_elemento");
			aniView.setText(elementoCode);
			// Hides the extra-info, basic-coordinate and equipment views unless the dashless
			// element code is exactly ten digits; "11-4567-8901" keeps them and "123-45" hides
			// them. This method never sets them back to visible.
			if (!Pattern.matches("\\d{10}", elementoCode.replace("-", ""))) {
				extraInfoView.setVisibility(View.GONE);
				coordenadaBasicaView.setVisibility(View.GONE);
				equiposView.setVisibility(View.GONE);
			}

			nombreView.setText(_buscar.getString("tx_referencia_elemento"));
			domicilioView.setText(_buscar.getString("tx_domicilio_elemento")
					.replace("CLLE: ", ""));
			cableView.setText(String.format("₵ :%s",
					_buscar.getString("cd_cable")));
			parpView.setText(String.format("P: %s",
					_buscar.getString("cd_par_primario")));
			parsView.setText(String.format("S: %s",
					_buscar.getString("cd_par_secundario")));
			// An armario code longer than four characters has every occurrence of the cable code
			// removed. Example: cable "12" and armario "12045" display as "A°:045"; shorter codes
			// are shown unchanged.
			armarioView
					.setText(String.format(
							"A°:%s",
							_buscar.getString("cd_armario").length() > 4 ? _buscar
									.getString("cd_armario").replace(
											_buscar.getString("cd_cable"), "")
									: _buscar.getString("cd_armario")));
			domicilioTerminalView.setText(String.format("Terminal: %s",
					_buscar.getString("tx_domicilio_caja").replace("CLLE: ", "")));
			domicilioArmarioView.setText(String.format("Armario: %s",
					_buscar.getString("tx_domicilio_armario").replace("CLLE: ", "")));

			// A non-empty cd_productos replaces the composed text. Otherwise the text is built
			// from service, speed and maintenance; for example "ADSL", "3M" and
			// fl_mant_domiciliario 1 give "Servicio: ADSL 3M\nMant. Dom.: Con mantenimiento". An
			// empty service omits the whole first line.
			String listProductos = _buscar.getString("cd_productos", "");
			if (listProductos.isEmpty()) {
				equiposView
						.setText((_buscar.getString("tx_servicio_adsl")
								.isEmpty() ? ""
								: ("Servicio: "
										+ _buscar.getString("tx_servicio_adsl") + (_buscar
										.getString("cd_velocidad").isEmpty() ? ""
										: (" " + _buscar
												.getString("cd_velocidad"))) + "\n"))
								+ "Mant. Dom.: "
								+ (_buscar.getInt("fl_mant_domiciliario") == 1 ? "Con mantenimiento"
										: "Sin mantenimiento"));
			} else {
				equiposView.setText(listProductos);
			}

			extraInfoView.setText(_buscar.getString("tx_tipo_producto") + " - "
					+ _buscar.getString("tx_categoria"));
			centralView.setText("Central: " + _buscar.getString("cd_central")
					+ " - " + _buscar.getString("tx_central"));
			manzanaCajaView.setText("Mna: " + _buscar.getString("cd_manzana")
					+ " Caja: " + _buscar.getString("cd_caja") + " Cuenta: "
					+ _buscar.getString("nu_caja_desde") + " a "
					+ _buscar.getString("nu_caja_hasta"));

			// cd_equipo_abonado may hold XML. When it contains that root tag, the coordinate is
			// pulled out with the XPath /XA_MDF_DATA/XA_MDF_COORDINATE, and any parse failure
			// leaves it blank.
			String coordenadaBasica = _buscar.getString("cd_equipo_abonado");
			if (coordenadaBasica.contains("XA_MDF_DATA")) {
				try {
					coordenadaBasica = XMLParser.getStringOfPropertie(
							coordenadaBasica, "/XA_MDF_DATA/XA_MDF_COORDINATE");
				} catch (XPathExpressionException | SAXException | IOException
						| ParserConfigurationException e) {
					e.printStackTrace();
					coordenadaBasica = "";
				}
			}
			coordenadaBasicaView.setText(String.format("Coordenada Básica: %s",
					coordenadaBasica));
			// The ADSL coordinate is hidden when the block is empty or "N/D", and shown with its
			// block and pin otherwise.
			if (_buscar.getString("cd_block_adsl").isEmpty()
					|| _buscar.getString("cd_block_adsl").contentEquals("N/D")) {
				coordenadaAdslView.setVisibility(View.GONE);
			} else {
				coordenadaAdslView.setVisibility(View.VISIBLE);
				coordenadaAdslView.setText("Coordenada ADSL: Block "
						+ _buscar.getString("cd_block_adsl") + " | Pin "
						+ _buscar.getString("nu_pos_adsl"));
			}

			// Armario, secondary pair, primary pair and cable are each hidden when empty or "0".
			// The cable is also hidden for the literal text "null".
			if (_buscar.getString("cd_armario").isEmpty()
					|| _buscar.getString("cd_armario").contentEquals("0")) {
				armarioView.setVisibility(View.GONE);
			} else {
				armarioView.setVisibility(View.VISIBLE);
			}

			if (_buscar.getString("cd_par_secundario").isEmpty()
					|| _buscar.getString("cd_par_secundario").contentEquals("0")) {
				parsView.setVisibility(View.GONE);
			} else {
				parsView.setVisibility(View.VISIBLE);
			}

			if (_buscar.getString("cd_par_primario").isEmpty()
					|| _buscar.getString("cd_par_primario").contentEquals("0")) {
				parpView.setVisibility(View.GONE);
			} else {
				parpView.setVisibility(View.VISIBLE);
			}

			if (_buscar.getString("cd_cable").isEmpty()
					|| _buscar.getString("cd_cable").contentEquals("0")
					|| _buscar.getString("cd_cable").contentEquals("null")) {
				cableView.setVisibility(View.GONE);
			} else {
				cableView.setVisibility(View.VISIBLE);
			}

			// The button shows the repeat count only when it is positive, and is removed from the
			// layout otherwise.
			if (_buscar.getInt("nu_reiterados") <= 0) {
				prioridadButton.setVisibility(View.GONE);
			} else {
				prioridadButton.setVisibility(View.VISIBLE);
				prioridadButton.setText(String.valueOf(_buscar
						.getInt("nu_reiterados")));				
			}

			// INVISIBLE keeps the alarm icon's space in the layout, unlike the GONE used for the
			// other views.
			if (_buscar.getInt("fl_prioridad") == 1) {
				alarmaButton.setBackgroundResource(R.drawable.ic_cronico);
				alarmaButton.setVisibility(View.VISIBLE);	
			} else {
				alarmaButton.setVisibility(View.INVISIBLE);
				alarmaButton.setBackgroundResource(R.color.transparent);
			}
			// A completed order dims most views to half opacity. The else branch resets full
			// opacity so a later, pending record shown in the same views is not left dimmed.
			if(_buscar.getString("tx_estado").contentEquals("completed")){
				tipoView.setAlpha(0.5f);
				observacionesView.setAlpha(0.5f);
				notaEditText.setAlpha(0.5f);
				alarmaButton.setAlpha(0.5f);
				aniView.setAlpha(0.5f);
				nombreView.setAlpha(0.5f);
				domicilioView.setAlpha(0.5f);
				equiposView.setAlpha(0.5f);
				cableView.setAlpha(0.5f);
				parpView.setAlpha(0.5f);
				parsView.setAlpha(0.5f);
				armarioView.setAlpha(0.5f);
				domicilioTerminalView.setAlpha(0.5f);
			}else{
				tipoView.setAlpha(1f);
				observacionesView.setAlpha(1f);
				notaEditText.setAlpha(1f);
				alarmaButton.setAlpha(1f);
				aniView.setAlpha(1f);
				nombreView.setAlpha(1f);
				domicilioView.setAlpha(1f);
				equiposView.setAlpha(1f);
				cableView.setAlpha(1f);
				parpView.setAlpha(1f);
				parsView.setAlpha(1f);
				armarioView.setAlpha(1f);
				domicilioTerminalView.setAlpha(1f);
			}
		}
	}

	/**
	 * Dialog showing previous and current ADSL and PDLA test texts, with underscores turned into
	 * spaces. A title label is hidden for each empty text, and Cancel only dismisses the dialog.
	 */
	public void mostrarComparacion(String _textoAdslAnt,
			String _textoAdslAct, String _textoPdlaAnt, String _textoPdlaAct) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.custom_comparar);
		dialog.setTitle("COMPARAR");
		TextView adslAnt = (TextView) dialog
				.findViewById(R.id.txtAdslPruebaAnt);
		TextView adslAct = (TextView) dialog
				.findViewById(R.id.txtAdslPruebaAct);
		TextView pdlaAnt = (TextView) dialog
				.findViewById(R.id.txtPdlaPruebaAnt);
		TextView pdlaAct = (TextView) dialog
				.findViewById(R.id.txtPdlaPruebaAct);

		if (_textoAdslAnt.contentEquals("")) {
			((TextView) dialog.findViewById(R.id.txtAdslTituloAct))
					.setVisibility(View.GONE);
		}
		if (_textoAdslAct.contentEquals("")) {
			((TextView) dialog.findViewById(R.id.txtAdslTituloAnt))
					.setVisibility(View.GONE);
		}
		if (_textoPdlaAnt.contentEquals("")) {
			((TextView) dialog.findViewById(R.id.txtPdlaTituloAnt))
					.setVisibility(View.GONE);
		}
		if (_textoPdlaAct.contentEquals("")) {
			((TextView) dialog.findViewById(R.id.txtPdlaTituloAct))
					.setVisibility(View.GONE);
		}

		adslAnt.setText(_textoAdslAnt.replace("_", " "));
		adslAct.setText(_textoAdslAct.replace("_", " "));
		pdlaAnt.setText(_textoPdlaAnt.replace("_", " "));
		pdlaAct.setText(_textoPdlaAct.replace("_", " "));

		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelar);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Removes only spaces and dashes; for example "011 4567-8901" becomes "01145678901".
	 */
	public String numTel(String num) {
		String ret = num;
		ret = ret.replaceAll(" ", "");
		ret = ret.replaceAll("-", "");
		return ret;
	}
	/**
	 * Opens an editor pre-filled with the current note. Save sends the raw text with the
	 * arguments' "cd_id_ot" to ActuacionesActivity.reload, while the on-screen field shows the
	 * text cleaned by WordUtils.limpiarTexto.
	 */
	private void showNotaDialog(String textoNota) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.add_note);
		dialog.setTitle("Agregue sus notas");

		final EditText editTextNota = (EditText) dialog
				.findViewById(R.id.editNota);

		editTextNota.setText(textoNota);

		Button dialogNoButton = (Button) dialog.findViewById(R.id.btnCancel);
		dialogNoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button dialogYesButton = (Button) dialog.findViewById(R.id.btnSave);
		dialogYesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActuacionesActivity.reload(editTextNota.getText().toString(),
						arguments.getString("cd_id_ot"));
				notaEditText.setText(WordUtils.limpiarTexto(editTextNota.getText()
						.toString()));
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Read-only viewer for observacionesCota in a dialog without a title bar; OK only dismisses
	 * it.
	 */
	private void showObservacionesDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.show_obs);
		EditText txtMsg = (EditText) dialog.findViewById(R.id.editNota);

		txtMsg.setText(observacionesCota);

		Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Created in onStart and used by startPrueba to store test rows.
	 */
	DaoSqliteSt daoSqlite;
}
