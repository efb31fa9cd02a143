/*
 * Looks up coordinates for address strings stored in a local SQLite database and writes them back
 * to the same rows. The constructor opens both DAOs and queries the address cursor. Then one of
 * cargarFromApi or cargar walks that cursor once and closes the DAOs and the cursor, so each
 * instance serves a single pass. Each pass first geocodes the first row's locality and province
 * into the "Mapas" preferences. It then fills the element, caja and armario coordinates of each
 * row whose coordinates are unset, using the web geocoder, the Android Geocoder, MapQuest or the
 * local neighbourhood table. Lookups block the calling thread, and map markers are posted back
 * through runOnUiThread.
 */
package com.lordalin.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.lordalin.datos.DaoSqliteBarrio;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbi.MapasActivity;
import com.lordalin.mobbiar.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoCodificador {

    /**
     * Both DAOs are opened for writing in the constructor and closed at the end of either pass.
     */
    private DaoSqliteSt daoSt;
    private DaoSqliteBarrio daoBarrio;
    /**
     * Holds the address rows for the chosen date; the query runs once at construction and the
     * cursor is closed at the end of a pass.
     */
    private Cursor cursor;
    private Context context;
    /**
     * The "Mapas" preferences; the editor is created anew at the start of each pass and receives
     * the city coordinates.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * These column indices are resolved at the start of each pass, before the loop reads through
     * them.
     */
    private int latColumn;
    private int latCajaColumn;
    private int latArmarioColumn;
	private int elementoColumn;
    private int cajaColumn;
    private int armarioColumn;
    private int localidadColumn;
    private int provinciaColumn;
    /**
     * The locality stored under "City", or "NOTKNOWN"; cargarFromApi skips geocoding the city when
     * the first row's locality equals it.
     */
    private String city;
    /**
     * Receives raw web responses, JSON errors and neighbourhood lookups, in addition to logcat.
     */
    private LogToFile logFile;

	public static final String YAHKEY = "YOUR_YAHOO_KEY";
	public static final String FARMKEY = "YOUR_FARM_KEY";
    public static final String TAMKEY = "YOUR_TAM_KEY";

	/**
	 * Sent as the key parameter to MapQuest and replaced with "***" before any query is logged.
	 */
	public static final String MQKEY ="YOUR_MAPQUEST_KEY";

	/**
	 * When "Actuaciones" has no "mostrar_fecha", the cursor uses today's date formatted
	 * yyyy-MM-dd.
	 */
	public GeoCodificador(Context mContext){
		this.daoSt = new DaoSqliteSt(mContext);
		daoSt.openw();
		this.daoBarrio = new DaoSqliteBarrio(mContext);
		daoBarrio.openw();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		Date myDate = new Date();
		SharedPreferences prefs = mContext.getSharedPreferences("Actuaciones", Context.MODE_PRIVATE);
		this.cursor = daoSt.getDirecciones(prefs.getString("mostrar_fecha",sdf.format(myDate)));
		this.context = mContext;
		this.preferences = context.getSharedPreferences("Mapas", Context.MODE_PRIVATE);
		this.city = preferences.getString("City","NOTKNOWN");
        logFile = new LogToFile(mContext.getFilesDir().getAbsolutePath(),"GeoCodificador");
	}


	/**
	 * Returns {street, number} and defaults to {"","1"} for "BARR:" input or when "NRO:" is
	 * missing or at index 0. For "CALLE:SAN-MARTIN NRO: S/N LOC:X", "NRO:" is at 17 and the next
	 * space is at 25. The result is {"SAN MARTIN", "1"}: hyphens become spaces, "S/N" becomes "1",
	 * and the street starts after the first six characters.
	 */
	public static String[] separaDireccion(String elemento) {
		Log.i("GeoCodificador","Separando direccion: " + elemento);
		String[] calle = {"","1"};
		if(!elemento.contains("BARR:")){
			int nro = elemento.indexOf("NRO:");
			int nx = elemento.indexOf(" ",nro + 5);
			// With no space after the number, the number runs to the end of the string.
			if (nx < 0) nx = elemento.length();
			if (nro > 0) {
				calle[0] = elemento.substring(6, nro).replace("-"," ").trim();
				calle[1] = elemento.substring(nro + 5, nx).replace("-"," ").trim().replace("S/N","1");
			}
		}
	    return calle;
	}

	/**
	 * Geocodes through the web JSON geocoder. Element coordinates are stored and shown as a marker
	 * only for precise results. The count of DAO updates that report success is logged at the end.
	 */
	public void cargarFromApi(){

		int elegidos = 0;
		latColumn = cursor.getColumnIndex("nu_lat");
		latCajaColumn = cursor.getColumnIndex("nu_lat_caja");
		latArmarioColumn = cursor.getColumnIndex("nu_lat_armario");
		elementoColumn = cursor.getColumnIndex("tx_domicilio_elemento");
		cajaColumn = cursor.getColumnIndex("tx_domicilio_caja");
		armarioColumn = cursor.getColumnIndex("tx_domicilio_armario");
		localidadColumn = cursor.getColumnIndex("tx_localidad");
		provinciaColumn = cursor.getColumnIndex("tx_provincia");

		if (cursor.moveToFirst()) {
			// For example, the locality "Rosario" and the province "Santa Fe" give "Rosario,Santa
			// Fe ,Argentina".
			String cityAddr = cursor.getString(localidadColumn) + "," + cursor.getString(provinciaColumn) + " ,Argentina";
			{ // the city's latlng ends here; each element below declares its own
			LatLng latlng = null;
			editor = preferences.edit();
			// Geocode the city only when it differs from the stored one
			if (!city.contentEquals(cursor.getString(localidadColumn))) {
				try{
					JSONObject json = getLocationInfo(cityAddr);
					latlng = getLatLng(json);
				}catch(NullPointerException e){
					Log.e("GeoCodificador",e.toString());
					e.printStackTrace();
				}
				// getLatLng returns (0,0) when the status is not "OK", so a zero pair counts as a
				// failure here and falls through to MapQuest.
				if (latlng != null && (latlng.latitude != 0 || latlng.longitude != 0)) {
					Log.d("GeoCodificador", String.valueOf(latlng.latitude) + " - " + String.valueOf(latlng.longitude));
					editor.putString("LatitudCity", String.valueOf(latlng.latitude));
					editor.putString("LongitudCity", String.valueOf(latlng.longitude));
					editor.putString("City", cursor.getString(localidadColumn));
					editor.commit();
				}else{
					try{
						// The MapQuest fallback uses the first row's element address as the
						// street, together with its locality and province.
						LatLng latlngCity = geocodeWithMapQuest(cursor.getString(elementoColumn),cursor.getString(localidadColumn),cursor.getString(provinciaColumn));
						if(latlngCity != null) {
							Log.d("GeoCodificador", String.valueOf(latlngCity.latitude) + " - " + String.valueOf(latlngCity.longitude));
							editor.putString("LatitudCity", String.valueOf(latlngCity.latitude));
							editor.putString("LongitudCity", String.valueOf(latlngCity.longitude));
							editor.putString("City", cursor.getString(localidadColumn));
							editor.commit();
						}
					}catch(JSONException e){
						Log.e("GeoCodificador",e.toString());
						e.printStackTrace();
					}
				}
			}
			}
			do {

				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				// A SQL NULL or 0 latitude counts as not yet geocoded; an empty element address
				// skips this column.
				if ((cursor.isNull(latColumn) ? 0 : cursor.getDouble(latColumn)) == 0 && !cursor.getString(elementoColumn).isEmpty()) {
					try{
						if(! cursor.getString(elementoColumn).contains("BARR:")) {
							// These values are final so the Runnable below can capture them.
							final String elemento = cursor.getString(cursor.getColumnIndex("cd_elemento"));
							JSONObject json = getLocationInfo(getDireccion(cursor.getString(elementoColumn), cursor.getString(localidadColumn), cursor.getString(provinciaColumn)));
							final LatLng latlng = getLatLng(json);
							final int prioridad = cursor.getInt(cursor.getColumnIndex("fl_prioridad"));
							String accuracy = getAccuracy(json);

							// Less precise location types leave the row's latitude unset, so a
							// later pass retries that row.
							if (accuracy.contentEquals("ROOFTOP") || accuracy.contentEquals("RANGE_INTERPOLATED")) {
								((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
										// A priority of 0 draws a yellow house marker; any other
										// value draws an orange one.
										if (prioridad == 0) {
											MapasActivity.agregarMarca(context, latlng, elemento, BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_house_yellow), "");
										} else {
											MapasActivity.agregarMarca(context, latlng, elemento, BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_house_orange), "");
										}
									}
								});

								// elegidos counts only the updates the DAO reports as successful.
								if (daoSt.uGeoCodeData(new double[]{latlng.latitude, latlng.longitude}, new String[]{"nu_lat", "nu_lng"}, id))
									elegidos++;
							}
						}else{
							// "BARR:" addresses are resolved from the neighbourhood table. A null
							// result throws NullPointerException, which is caught below, and the
							// column is left as it was.
							LatLng latlng = findLatLngInBarrio(cursor.getString(elementoColumn));
							if(daoSt.uGeoCodeData(new double[] {latlng.latitude,latlng.longitude}, new String[] {"nu_lat","nu_lng"}, id))
								elegidos++;
						}
					}catch(NullPointerException e){
						Log.e("GeoCodificador",e.toString());
					}

				}

				// For caja, whatever getLatLng returns is written, with no accuracy check and no
				// marker. A (0,0) result reads as unset, so that row is tried again on the next
				// pass.
				if ((cursor.isNull(latCajaColumn) ? 0 : cursor.getDouble(latCajaColumn)) == 0 && !cursor.getString(cajaColumn).isEmpty()) {
					try{
						if(! cursor.getString(cajaColumn).contains("BARR:")) {
							JSONObject json = getLocationInfo(getDireccion(cursor.getString(cajaColumn), cursor.getString(localidadColumn), cursor.getString(provinciaColumn)));
							LatLng latlng = getLatLng(json);
							if (daoSt.uGeoCodeData(new double[]{latlng.latitude, latlng.longitude}, new String[]{"nu_lat_caja", "nu_lng_caja"}, id))
								elegidos++;
						}else{
                            LatLng latlng = findLatLngInBarrio(cursor.getString(cajaColumn));
                            if(daoSt.uGeoCodeData(new double[] {latlng.latitude,latlng.longitude}, new String[] {"nu_lat_caja","nu_lng_caja"}, id))
                                elegidos++;
                        }
					}catch(NullPointerException e){
						e.toString();
					}
				}

                // The armario address follows the same rule as the caja address.
                if ((cursor.isNull(latArmarioColumn) ? 0 : cursor.getDouble(latArmarioColumn)) == 0 && (!cursor.getString(armarioColumn).isEmpty() && cursor.getDouble(latArmarioColumn) == 0)) {
					try{
						if(! cursor.getString(armarioColumn).contains("BARR:")) {
							JSONObject json = getLocationInfo(getDireccion(cursor.getString(armarioColumn), cursor.getString(localidadColumn), cursor.getString(provinciaColumn)));
							LatLng latlng = getLatLng(json);
							if (daoSt.uGeoCodeData(new double[]{latlng.latitude, latlng.longitude}, new String[]{"nu_lat_armario", "nu_lng_armario"}, id))
								elegidos++;
						}else{
                            LatLng latlng = findLatLngInBarrio(cursor.getString(armarioColumn));
                            if(daoSt.uGeoCodeData(new double[] {latlng.latitude,latlng.longitude}, new String[] {"nu_lat_armario","nu_lng_armario"}, id))
                                elegidos++;
                        }
					}catch(NullPointerException e){
						Log.e("GeoCodificador",e.toString());
					}
				}
			} while (cursor.moveToNext());
		}
		Log.i("GeoCodificador", "Cantidad de geoCoding: " + String.valueOf(elegidos));
		// After these closes the instance cannot run another pass.
		daoSt.close();
		daoBarrio.close();
		cursor.close();
    }

	 /**
	  * Sleeps 500 ms before each lookup, which spaces out consecutive calls, and returns the first
	  * match. It returns null when there is no match or on IOException. An interrupted sleep is
	  * logged and the lookup still runs.
	  */
	 private LatLng geocodeWithGeocoder(String locationName) {
		 LatLng markerLatlng;
		 try {
			 Thread.sleep(500);
		 } catch (InterruptedException e) {
			 e.printStackTrace();
		 }
		 try{
			 Geocoder coder = new Geocoder(context);
			 List<Address> list = coder.getFromLocationName(locationName, 1);
			 if (list == null || list.isEmpty()) {
				 markerLatlng = null;
			 }else {
				 markerLatlng = new LatLng(list.get(0).getLatitude(), list.get(0).getLongitude());
			 }
		 }catch (IOException e){
			 Log.e("GeoCodificador",e.getMessage());
			 e.printStackTrace();
			 markerLatlng = null;
		 }
		 return markerLatlng;
	 }

	/**
	 * Returns (0,0) for an empty address, the Geocoder result (possibly null) for other addresses,
	 * or the neighbourhood match for "BARR:" input. A NullPointerException in the neighbourhood
	 * lookup leaves (0,0).
	 */
	private LatLng geocodeAddress(String address){
		LatLng mLatLng = new LatLng(0.0,0.0);
		if(!address.contains("BARR:")){
			if(!address.isEmpty()){
				mLatLng = geocodeWithGeocoder(address);
			}
		}else{
			try{
				mLatLng = findLatLngInBarrio(address);
			}catch(NullPointerException e){
				Log.e("GeoCodificador",e.getMessage());
			}
		}
		return mLatLng;
	}
	
	/**
	 * Builds a geocoder query from the street text after the first six characters, the first run
	 * of 4 to 6 digits ("0" if none), the city and the province. For "CALLE:MITRE NRO: 1500 LOC:X"
	 * with "Rosario" and "Santa Fe" the result is "MITRE  1500, Rosario,Santa Fe,Argentina". It
	 * returns "" for empty input, for "BARR:" input, or when "NRO" is absent or at index 0.
	 */
	public String getDireccion(String addressName, String ciudad, String provincia){
		String address = "";
		if(!addressName.isEmpty()) {
			if (!addressName.contains("BARR:")) {
				Pattern regex = Pattern.compile("\\d{4,6}");
				Matcher pattern = regex.matcher(addressName);
				String zip;
				if (pattern.find()) {
					zip = addressName.substring(pattern.start(), pattern.end());
				} else {
					zip = "0";
				}
				int nro = addressName.indexOf("NRO");
				if (nro > 0) {
					address = addressName.substring(6, nro) + " " + zip + ", " + ciudad + "," + provincia + ",Argentina";
				} else {
					address = "";
				}
			}
		}
		return address;
	}

	/**
	 * Same extraction as getDireccion without the city, province and country, so "CALLE:MITRE NRO:
	 * 1500 LOC:X" gives "MITRE  1500" for MapQuest's street field.
	 */
	public String getDireccionMQ(String direccion){
		String mAddress = "";
		if(!direccion.isEmpty()) {
			if (!direccion.contains("BARR:")) {
				Pattern regex = Pattern.compile("\\d{4,6}");
				Matcher pattern = regex.matcher(direccion);
				String zip;
				if (pattern.find()) {
					zip = direccion.substring(pattern.start(), pattern.end());
				} else {
					zip = "0";
				}
				int nro = direccion.indexOf("NRO");
				if (nro > 0) {
					mAddress = direccion.substring(6, nro) + " " + zip;
				} else {
					mAddress = "";
				}
			}
		}
		return mAddress;
	}
	
	/**
	 * Requires "NRO" to appear before "LOC" and returns "" otherwise; "BARR:" input is returned
	 * unchanged. For "CALLE:MITRE NRO: 1500 LOC: ROSARIO" the number is cut between index 17 and
	 * the space at 21, and the locality starts five characters after "LOC". The result is "MITRE
	 * 1500, ROSARIO,Argentina".
	 */
	public String parseDireccion(String direccion) {
		String resultado = direccion;
		if(!direccion.contains("BARR:")){
			int nro = direccion.indexOf("NRO");
			int nx = direccion.indexOf(" ", nro + 5);
			int loc = direccion.indexOf("LOC");
			if (nro > 0 && nro < loc) {
				resultado = direccion.substring(6, nro) + direccion.substring(nro + 5, nx) + ", " + direccion.substring(loc + 5, direccion.length()) + ",Argentina";
			} else {
				resultado = "";
			}
		}
		return resultado;
	}

    /**
     * Scans every row for the neighbourhood and keeps the last row whose "numero" string sorts at
     * or above numTipo(), falling back to the first row. The comparison is by string, not by
     * number. With numTipo "5" and rows "3", "7", "12", only "7" qualifies, because "5" sorts
     * after "12".
     */
    LatLng findLatLngInBarrio(String direccion){
        String latStr = "";
        String lngStr = "";
        String param = "";
        DetallesSendB detalles = new DetallesSendB(direccion);
        Cursor mCursor = daoBarrio.getBarrio(detalles.barrio());
        int latIndex = mCursor.getColumnIndex("latitud");
        int lonIndex = mCursor.getColumnIndex("longitud");
		int tipoIndex = mCursor.getColumnIndex("tipo");
		int numeroIndex = mCursor.getColumnIndex("numero");
		int barrioIndex = mCursor.getColumnIndex("barrio");
        int numero = 0;
        if (mCursor.moveToFirst()) {
            // The scan runs only when the first row has a latitude or a longitude. Otherwise both
            // strings stay empty and null is returned.
            if(!mCursor.isNull(latIndex) || !mCursor.isNull(lonIndex)) {
                latStr = mCursor.getString(latIndex);
                lngStr = mCursor.getString(lonIndex);
                param = mCursor.getString(barrioIndex) + " " + mCursor.getString(tipoIndex) + " " + mCursor.getString(numeroIndex);
                do {
                    if (detalles.numTipo().compareTo(mCursor.getString(numeroIndex)) <= 0) {
                        latStr = mCursor.getString(latIndex);
                        lngStr = mCursor.getString(lonIndex);
                        param = mCursor.getString(barrioIndex) + " " + mCursor.getString(tipoIndex) + " " + mCursor.getString(numeroIndex);
                        // Only an exact string match clears the "aprox." prefix added to the
                        // logged description.
                        if(detalles.numTipo().compareTo(mCursor.getString(numeroIndex)) == 0)
                            numero = 1;
                    }
                } while (mCursor.moveToNext());
            }
        }
		// No exact match: the position is approximate
		if(numero == 0){
			param = "aprox. " + param;
		}
		Log.i("GeoCodificador",param + " - lat:" + latStr + ", lng:" + lngStr);
        logFile.appendLog(param + " - lat:" + latStr + ", lng:" + lngStr);
        mCursor.close();
		// The coordinates are parsed from their stored text.
		return (!latStr.isEmpty() && ! lngStr.isEmpty())? new LatLng(Double.parseDouble(latStr),Double.parseDouble(lngStr)) : null;
	}

	/**
	 * Geocodes through the Android Geocoder and falls back to MapQuest for element addresses only.
	 * Unlike cargarFromApi, this pass always geocodes the city, never writes the "City" key and
	 * adds no markers.
	 */
	public void cargar(){
		int elegidos = 0;
		latColumn = cursor.getColumnIndex("nu_lat");
		latCajaColumn = cursor.getColumnIndex("nu_lat_caja");
		latArmarioColumn = cursor.getColumnIndex("nu_lat_armario");
		elementoColumn = cursor.getColumnIndex("tx_domicilio_elemento");
		cajaColumn = cursor.getColumnIndex("tx_domicilio_caja");
		armarioColumn = cursor.getColumnIndex("tx_domicilio_armario");
		localidadColumn = cursor.getColumnIndex("tx_localidad");
		provinciaColumn = cursor.getColumnIndex("tx_provincia");

		if (cursor.moveToFirst()) {
			String cityAddr = cursor.getString(localidadColumn) + "," + cursor.getString(provinciaColumn) + " ,Argentina";
			{ // the city's latlng ends here; each element below declares its own
			LatLng latlng = null;
			editor = preferences.edit();
			try{
				latlng = geocodeWithGeocoder(cityAddr);
			}catch(NullPointerException e){
				Log.e("GeoCodificador",e.toString());
				e.printStackTrace();
			}
			if(latlng != null) {
				LatLng latlngCity = latlng;
				Log.d("GeoCodificador.latlngCity", String.valueOf(latlngCity.latitude) + " - " + String.valueOf(latlngCity.longitude));
				editor.putString("LatitudCity", String.valueOf(latlngCity.latitude));
				editor.putString("LongitudCity", String.valueOf(latlngCity.longitude));
				editor.commit();
			}else {
				try{
					latlng = geocodeWithGeocoder(cityAddr);
				}catch(NullPointerException e){
					Log.e("GeoCodificador",e.toString());
					e.printStackTrace();
				}
				if(latlng != null) {
					Log.d("GeoCodificador.latlngCity", String.valueOf(latlng.latitude) + " - " + String.valueOf(latlng.longitude));
					editor.putString("LatitudCity", String.valueOf(latlng.latitude));
					editor.putString("LongitudCity", String.valueOf(latlng.longitude));
					editor.commit();
				}
			}
			}
			do {

				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				// Only element rows whose nu_lat is SQL NULL and whose address is non-empty are
				// geocoded, so a stored 0 is not retried in this pass.
				if (cursor.isNull(latColumn) && cursor.getDouble(latColumn) > -1 && !cursor.getString(elementoColumn).isEmpty()) {

					try{
						LatLng latlng = geocodeAddress(getDireccion(cursor.getString(elementoColumn), cursor.getString(localidadColumn), cursor.getString(provinciaColumn)));
						// A null result or a zero latitude triggers MapQuest.
						// parseMapQuestResponse yields (0,0) when the fields are missing, and that
						// pair is stored too.
						if(latlng != null && latlng.latitude != 0) {
							if (daoSt.uGeoCodeData(new double[]{latlng.latitude, latlng.longitude}, new String[]{"nu_lat", "nu_lng"}, id))
								elegidos++;
						}else{
							try{
								latlng = geocodeWithMapQuest(cursor.getString(elementoColumn),cursor.getString(localidadColumn),cursor.getString(provinciaColumn));
								if(daoSt.uGeoCodeData(new double[]{latlng.latitude, latlng.longitude}, new String[]{"nu_lat", "nu_lng"}, id))
									elegidos++;
							} catch (JSONException e) {
								Log.e("GeoCodificador",e.toString());
								e.printStackTrace();
							}
						}
					}catch(NullPointerException e){
						e.toString();
					}

				}

				// The caja and armario columns have no fallback; a null coordinate throws, the
				// exception is caught, and the column stays NULL.
				if (cursor.isNull(latCajaColumn) && !cursor.getString(cajaColumn).isEmpty()) {
					try{
						LatLng latlng = geocodeAddress(getDireccion(cursor.getString(cajaColumn), cursor.getString(localidadColumn), cursor.getString(provinciaColumn)));
						if (daoSt.uGeoCodeData(new double[]{latlng.latitude, latlng.longitude}, new String[]{"nu_lat_caja", "nu_lng_caja"}, id))
							elegidos++;
					}catch(NullPointerException e){
						e.toString();
					}
				}

				if (cursor.isNull(latArmarioColumn) && !cursor.getString(armarioColumn).isEmpty()) {
					try{
						LatLng latlng = geocodeAddress(getDireccion(cursor.getString(armarioColumn), cursor.getString(localidadColumn), cursor.getString(provinciaColumn)));
						if (daoSt.uGeoCodeData(new double[]{latlng.latitude, latlng.longitude}, new String[]{"nu_lat_armario", "nu_lng_armario"}, id))
							elegidos++;
					}catch(NullPointerException e){
						Log.e("GeoCodificador",e.toString());
					}
				}
			} while (cursor.moveToNext());
		}
		Log.i("GeoCodificador", "Cantidad de geoCoding: " + String.valueOf(elegidos));
		daoSt.close();
		daoBarrio.close();
		cursor.close();
	}

	/**
	 * Builds {"location":{street,city,state,country}}, drops its closing brace and appends the
	 * options text. The decoded json parameter is therefore
	 * {"location":{...},options:{thumbMaps:false,maxResults:1}}. Hyphens are removed from the
	 * street.
	 */
	private LatLng geocodeWithMapQuest(String direccion, String localidad, String provincia) throws JSONException {
		JSONObject mData = new JSONObject();
		mData.put("street",getDireccionMQ(direccion).replace("-",""));
		mData.put("city",localidad);
		mData.put("state",provincia);
		mData.put("country","argentina");
		JSONObject cdata = new JSONObject();
		cdata.put("location",mData);
		String mParam = "",mOpt = "";
		try {
			String cjson = cdata.toString();
			// The two halves are encoded separately; concatenating the encoded pieces equals
			// encoding the whole string, since each character is encoded independently.
			mParam = URLEncoder.encode(cjson.substring(0, cjson.length() - 1),"UTF-8");
			mOpt = URLEncoder.encode(",options:{thumbMaps:false,maxResults:1}}","UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String params = "?key=" + MQKEY + "&outFormat=json&inFormat=json&json=" + mParam + mOpt;
		Log.i("GeoCodificador",params.replace(MQKEY,"***"));
		return parseMapQuestResponse(fetchMapQuest(params));
	}

	/**
	 * Reads the first location of the first result and returns (0,0) when any level is missing, so
	 * callers cannot tell a failure from a real coordinate at the origin.
	 */
	private LatLng parseMapQuestResponse(JSONObject mJson){
		Double lon = 0.0;
		Double lat = 0.0;
		try{
			JSONArray ja = mJson.getJSONArray("results").getJSONObject(0).getJSONArray("locations");
			lat = ja.getJSONObject(0).getJSONObject("latLng").getDouble("lat");
			lon = ja.getJSONObject(0).getJSONObject("latLng").getDouble("lng");
		}catch (JSONException e){
			Log.e("GeoCodificador"," parseJsonMQ " + e.toString());
			e.printStackTrace();
		}
		return new LatLng(lat,lon);
	}

	/**
	 * Returns an empty JSONObject, never null, when the request, the read or the parse fails. Each
	 * byte read is appended as one char.
	 */
	private JSONObject fetchMapQuest(String query){
		Log.i("GeoCodificadorrequest",query.replace(MQKEY,"***"));
		HttpGet httpGet = new HttpGet("http://www.mapquestapi.com/geocoding/v1/address" + query);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();
		try {
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			try {
				int b;
				while ((b = stream.read()) != -1) {
					stringBuilder.append((char) b);
				}
			} finally {
				stream.close();
			}
		} catch (ClientProtocolException e) {
			Log.e("GeoCodificador", e.toString());
		} catch (IOException e) {
			Log.e("GeoCodificador", e.toString());
		}
		JSONObject mReturn = new JSONObject();
		try{
			Log.i("GeoCodificador",stringBuilder.toString());
			logFile.appendLog(stringBuilder.toString());
			mReturn = new JSONObject(stringBuilder.toString());
		}catch (JSONException e){
			logFile.appendLog(e.toString());
			e.printStackTrace();
		}
		Log.i("GeoCodificador","getLocationMQ " + mReturn.toString());
		return mReturn;
	}

	/**
	 * Takes geometry.location of the first result only when status is "OK" and returns (0,0)
	 * otherwise. An empty object throws JSONException on "status" and also yields (0,0).
	 */
	public static LatLng getLatLng(JSONObject jsonObject) {

		Double lon = new Double(0);
		Double lat = new Double(0);

		try {

			if(jsonObject.getString("status").contentEquals("OK")){
				lon = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
						.getJSONObject("geometry").getJSONObject("location")
						.getDouble("lng");
	
				lat = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
						.getJSONObject("geometry").getJSONObject("location")
						.getDouble("lat");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return new LatLng(lat, lon);
	}

	/**
	 * Returns the first result's location_type, such as "ROOFTOP", or "" when the status is not
	 * "OK" or the JSON is malformed.
	 */
	public static String getAccuracy(JSONObject jsonObject) {

		String mReturn = "";

		try {
			if(jsonObject.getString("status").contentEquals("OK")){

				mReturn = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
						.getJSONObject("geometry").getString("location_type");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mReturn;
	}

	/**
	 * Underscores become spaces before URL encoding, which turns each space into '+'. The whole
	 * response is read into memory and parsed. The result is an empty object on any failure, which
	 * makes getLatLng return (0,0) and getAccuracy return "".
	 */
	public JSONObject getLocationInfo(String address) {
		Log.i("GeoCodificador"," - address:" + address);
		HttpGet httpGet;
		String params = address.replace("_"," ");
		String urladdress="";
		try {
			urladdress = URLEncoder.encode(params,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.i("GeoCodificador - urlAddress:","http://maps.google.com/maps/api/geocode/json?address=" + urladdress + "&ka&sensor=false");
		httpGet =  new HttpGet("http://maps.google.com/maps/api/geocode/json?address=" + urladdress + "&ka&sensor=false");

		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		try {
			response = client.execute(httpGet);

			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			int b;
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}
		} catch (ClientProtocolException e) {
			Log.e("GeoCodificador", e.toString());
		} catch (IOException e) {
			Log.e("GeoCodificador",e.toString());
		}

		// The empty default keeps the return value non-null when the body is not valid JSON.
		JSONObject jsonObject = new JSONObject();
		Log.i("GeoCodificador"," - stringBuilder:" + stringBuilder.toString());
        logFile.appendLog(stringBuilder.toString());
		try {
			jsonObject = new JSONObject(stringBuilder.toString());
		} catch (JSONException e) {
            logFile.appendLog(e.toString());
			Log.i("GeoCodificador",e.toString());
			e.printStackTrace();
		}

		return jsonObject;
	}

	
	
}
