package com.lordalin.conexion;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import com.lordalin.common.Criptosharp;
import com.lordalin.common.LogToFile;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.model.DatosEquipo;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

//Thread para envio de requests/peticiones al servidor
public class TasaWap extends AsyncTask<String, String, String> {
    String descripcion;
    private String fileName;
    private boolean debug = false;
    private Context context;
    private LogToFile logFile;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private String userName;
    private String loginPassword;
    private String authStatus;
    String baseUrl;
    private String deviceId;
    NotificationCompat.Builder notificationBuilder;
    DaoSqliteSt dao;

    //Arma la peticion HTTP que corresponde a una accion
    class PeticionHttp {
        HttpUriRequest request;
        String action;

        private void buildRequest(String... valores) {
            try {
                request = null;
                String stored = "";
                String url = "";
                if (!prefs.getBoolean("refresh", true)) {}
                String param;
                if (action.contentEquals("login")) {
                    //Si la acción viene con un parametro (usado como llave), cambia el URL al guardado en configuración
                    String urlLogin;
                    if (valores != null && valores.length == 1 && valores[0].contentEquals("prueba_pdla")) {
                        urlLogin = prefs.getString("tx_dominio_pdla", baseUrl);
                    } else {
                        urlLogin = baseUrl;
                    }
                    //Criptografio el password en el caso de usar LoginSafe
                    String passwordCifrada = Criptosharp.encrypt(loginPassword);

                    //Armo los datos POST para hacer el login
                    List<NameValuePair> nameValuePairs = new ArrayList<>(5);
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("user", userName));
                    //Si el servidor es https la contraseña va en texto plano, si no va cifrada
                    if (urlLogin.substring(0, 5).contentEquals("https")) {
                        url = urlLogin + "views/login.aspx";
                        nameValuePairs.add(new BasicNameValuePair("pwd", loginPassword));
                    } else {
                        nameValuePairs.add(new BasicNameValuePair("pwd", passwordCifrada));
                        url = urlLogin + "views/loginsafe.aspx";
                    }
                    nameValuePairs.add(new BasicNameValuePair("domain", authStatus));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    stored = authStatus + "/" + userName;
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    param = "";
                } else if (action.contentEquals("renovar")) {
                    SharedPreferences prefsLogin = context.getSharedPreferences("Login", Context.MODE_PRIVATE);

                    //Armo los datos POST para renovar la contraseña
                    List<NameValuePair> nameValuePairs = new ArrayList<>(5);
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("user", userName));
                    nameValuePairs.add(new BasicNameValuePair("pwd", loginPassword));
                    nameValuePairs.add(new BasicNameValuePair("newpwd", prefsLogin.getString("nuevacontrasena", "")));
                    nameValuePairs.add(new BasicNameValuePair("domain", authStatus));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    stored = authStatus + "/" + userName;
                    url = baseUrl + "views/renew.aspx";
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    param = "";
                } else if (action.contentEquals("cajas_datos")) {
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("central", "'" + valores[0] + "'");
                    jsonObject.put("manzana", "'" + valores[1] + "'");
                    jsonObject.put("caja", "'" + valores[2] + "'");
                    jsonObject.put("latitud", valores[3]);
                    jsonObject.put("longitud", valores[4]);
                    jsonObject.put("ipid", valores[5]);
                    param = jsonObject.toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "DATAWAREHOUSE.dbo.PA_MOBBI_DOMICILIO_CAJA";
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("armarios")) {
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("central", "'" + valores[0] + "'");
                    jsonObject.put("armario", "'" + valores[1] + "'");
                    jsonObject.put("latitud", valores[2]);
                    jsonObject.put("longitud", valores[3]);
                    jsonObject.put("ipid", valores[4]);
                    param = jsonObject.toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "DATAWAREHOUSE.dbo.PA_MOBBI_ARMARIOS";
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("historial")) {
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("interurbano", "'" + valores[0] + "'");
                    jsonObject.put("urbano", "'" + valores[1] + "'");
                    jsonObject.put("linea", "'" + valores[2] + "'");
                    param = jsonObject.toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "PRODUCCION.dbo.PA_MOBBI_ACTUACIONES_FINALIZADAS";
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("GET_NOTAS")) {
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ani", "'" + valores[0] + valores[1] + valores[2] + "'");
                    param = jsonObject.toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "PRODUCCION.dbo.PA_MOBBI_NOTAS_POR_ANI";
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("lineas_caja")) {
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("central", "'" + valores[0] + "'");
                    jsonObject.put("manzana", "'" + valores[1] + "'");
                    jsonObject.put("caja", "'" + valores[2] + "'");
                    param = jsonObject.toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "DATAWAREHOUSE.dbo.PA_MOBBI_LINEAS_POR_CAJA";
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("cajas_cerca")) {
                    param = "latitud: " + valores[0] + " longitud: " + valores[1] + " precision: " + valores[2];
                    List<NameValuePair> nameValuePairs = new ArrayList<>(5);
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("latitud", valores[0]));
                    nameValuePairs.add(new BasicNameValuePair("longitud", valores[1]));
                    nameValuePairs.add(new BasicNameValuePair("precision", valores[2]));
                    nameValuePairs.add(new BasicNameValuePair("cantidad", valores[3]));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    url = baseUrl + "views/simplex.aspx";
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = "";
                } else if (action.contentEquals("ont_cerca")) {
                    param = "latitud: " + valores[0] + " longitud: " + valores[1] + " precision: " + valores[2];
                    List<NameValuePair> nameValuePairs = new ArrayList<>(5);
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("api", "CTO"));
                    nameValuePairs.add(new BasicNameValuePair("latitud", valores[0]));
                    nameValuePairs.add(new BasicNameValuePair("longitud", valores[1]));
                    nameValuePairs.add(new BasicNameValuePair("precision", valores[2]));
                    nameValuePairs.add(new BasicNameValuePair("cantidad", valores[3]));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    url = baseUrl + "views/simplex.aspx";
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = "";
                } else if (action.contentEquals("CRED_INFO")) {
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("idsap", "'" + prefs.getInt("cd_idsap", 0) + "'");
                    param = jsonObject.toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "SHARED.dbo.PA_MOBBI_CRED_INFO";
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    HttpPost httppost = new HttpPost(url);
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("inicio")) {
                    //Actualizo timestamp del último inicio de Mobbi para forzar los otros refrescos
                    prefsEditor.putLong("refresh_startup_ts", Calendar.getInstance().getTimeInMillis());
                    prefsEditor.apply();
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    DatosEquipo equipo = new DatosEquipo(context);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("usuario", userName);
                    jsonObject.put("dominio", authStatus);
                    if (!equipo.tx_imei.isEmpty()) {
                        jsonObject.put("imei", equipo.tx_imei);
                    }
                    jsonObject.put("serial", equipo.tx_serial);
                    jsonObject.put("marca", equipo.tx_marca);
                    jsonObject.put("modelo", equipo.tx_modelo);
                    jsonObject.put("firmware", equipo.tx_firmware);
                    jsonObject.put("versionApp", equipo.tx_versionApp);
                    jsonObject.put("regid", equipo.tx_regid);
                    if (!equipo.tx_ani.isEmpty()) {
                        jsonObject.put("ani", "'" + equipo.tx_ani + "'");
                    }
                    param = jsonObject.toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "SHARED.dbo.PA_MOBBI_STARTUP_V2";
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("respuestas")) {
                    param = new JSONObject().put("pregunta", valores[0]).toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "SHARED.dbo.PA_UENC_RESPUESTAS";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("prueba_pdla")) {
                    //Obtengo el dato del DA
                    DatosEquipo equipo = new DatosEquipo(context);
                    String linea = valores[0];
                    String tipoPrueba = prefs.getString("tx_prueba_pdla", "IPDLA");
                    //Obtengo de configuración el URL a usar para la prueba
                    url = prefs.getString("tx_dominio_pdla", baseUrl) + "views/pruebas.aspx";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("ani", linea));
                    nameValuePairs.add(new BasicNameValuePair("tipo", tipoPrueba));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = tipoPrueba;
                    param = linea + " - " + equipo.tx_regid;
                } else if (action.contentEquals("cto_certifica")) {
                    url = baseUrl + "views/pruebas.aspx";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fibra", valores[0]);
                    jsonObject.put("serie", valores[1]);
                    jsonObject.put("pelo", valores[2]);
                    jsonObject.put("cto", valores[3]);
                    jsonObject.put("perfil", prefs.getString("PERFIL_ONT", ""));
                    jsonObject.put("latitud", valores[4]);
                    jsonObject.put("longitud", valores[5]);
                    param = jsonObject.toString();
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("extra", param));
                    nameValuePairs.add(new BasicNameValuePair("tipo", "CTO_CERT"));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = "CTO_CERT";
                } else if (action.contentEquals("STOCK")) {
                    url = baseUrl + "views/toa.aspx";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("api", "mobile"));
                    nameValuePairs.add(new BasicNameValuePair("metodo", "get_resource_inventory_list"));
                    if (deviceId.contentEquals("151231")) {
                        nameValuePairs.add(new BasicNameValuePair("usuario", "DNI-12345678"));
                    } else {
                        nameValuePairs.add(new BasicNameValuePair("usuario",
                                "DNI-" + prefs.getString("cd_nro_doc", "1111")));
                    }
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = "TOA";
                    param = "mobile/get_resource_inventory_list";
                } else if (action.contentEquals("prueba_adsl")) {
                    String linea = valores[0];
                    url = baseUrl + "views/pruebas.aspx";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("ani", linea));
                    nameValuePairs.add(new BasicNameValuePair("tipo", "SPEEDY"));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = "SPEEDY";
                    param = linea;
                } else if (action.contentEquals("ASSIA_OPTIMIZA_DO")) {
                    String linea = valores[0];
                    url = baseUrl + "views/pruebas.aspx";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("ani", linea));
                    nameValuePairs.add(new BasicNameValuePair("tipo", "ASSIA_OPTIMIZA_DO"));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = "ASSIA_OPTIMIZA_DO";
                    param = linea;
                } else if (action.contentEquals("ASSIA_OPTIMIZA_CHECK")) {
                    String linea = valores[0];
                    url = baseUrl + "views/pruebas.aspx";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("ani", linea));
                    nameValuePairs.add(new BasicNameValuePair("tipo", action));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = action;
                    param = linea;
                } else if (action.contentEquals("PRUEBA_ONT")) {
                    String linea = valores[0];
                    url = baseUrl + "views/pruebas.aspx";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("ani", linea));
                    nameValuePairs.add(new BasicNameValuePair("tipo", "ONT_PRUEBA"));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = "ONT_PRUEBA";
                    param = linea;
                } else if (action.contentEquals("ONT_ADD")) {
                    String linea = valores[0];
                    url = baseUrl + "views/pruebas.aspx";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("ani", linea));
                    nameValuePairs.add(new BasicNameValuePair("tipo", action));
                    nameValuePairs.add(new BasicNameValuePair("extra", valores[1]));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = action;
                    param = linea;
                } else if (action.contentEquals("ONT_VER")) {
                    String linea = valores[0];
                    url = baseUrl + "views/pruebas.aspx";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("ani", linea));
                    nameValuePairs.add(new BasicNameValuePair("tipo", action));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = action;
                    param = linea;
                } else if (action.contentEquals("DATOSRED")) {
                    String linea = valores[0];
                    url = baseUrl + "views/pruebas.aspx";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("ani", linea));
                    nameValuePairs.add(new BasicNameValuePair("tipo", "DATOSRED"));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = "DATOSRED";
                    param = linea;
                } else if (action.contentEquals("arbol_fotos")) {
                    //Actualizo timestamp del último refresco del árbol de fotos
                    prefsEditor.putLong("refresh_arbol_fotos_ts", Calendar.getInstance().getTimeInMillis());
                    prefsEditor.apply();
                    param = new JSONObject().put("dummy", "'dummy'").toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "SHARED.dbo.PA_MOBBI_FOTOS_CLASIFICACION_ARBOL";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("stock_historial")) {
                    //Solicito el historial de materiales para un técnico
                    param = new JSONObject().put("idsap", deviceId).toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "SHARED.dbo.PA_MOBBI_STOCK_HISTORIAL";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("CENTRALES")) {
                    prefsEditor.putLong("refresh_centrales_ts", Calendar.getInstance().getTimeInMillis());
                    prefsEditor.apply();
                    param = new JSONObject().put("dummy", "'dummy'").toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "SHARED.dbo.PA_MOBBI_CENTRALES";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("STOCK_MATERIALES")) {
                    prefsEditor.putLong("refresh_centrales_ts", Calendar.getInstance().getTimeInMillis());
                    prefsEditor.apply();
                    param = new JSONObject().put("idsap", "'" + prefs.getInt("cd_idsap", 0) + "'")
                            .toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "SHARED.dbo.PA_MOBBI_STOCK_MATERIALES";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("STOCK_MOTIVOS")) {
                    prefsEditor.putLong("refresh_centrales_ts", Calendar.getInstance().getTimeInMillis());
                    prefsEditor.apply();
                    param = new JSONObject().put("idsap", "'" + prefs.getInt("cd_idsap", 0) + "'")
                            .toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "SHARED.dbo.PA_MOBBI_STOCK_MOTIVOS";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (!action.contentEquals("mensajes") && !action.contentEquals("actuaciones")
                        && !action.contentEquals("estado_refresh") && !action.contentEquals("CONTACTOS")
                        && !action.contentEquals("documentos")) {
                    if (!action.contentEquals("IncentivoI") && !action.contentEquals("IncentivoG")) {
                        if (action.contentEquals("quiz")) {
                            //Actualizo timestamp del último refresco de encuestas
                            prefsEditor.putLong("refresh_encuestas_ts", Calendar.getInstance().getTimeInMillis());
                            prefsEditor.apply();
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            context.getSharedPreferences("Produccion", Context.MODE_PRIVATE);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("idsap", deviceId);
                            jsonObject.put("ultima", String.valueOf(dao.getMaxPregunta()));
                            param = jsonObject.toString();
                            url = baseUrl + "views/home.aspx";
                            stored = "SHARED.dbo.PA_MOBBI_UENC_PREGUNTAS";
                            nameValuePairs.add(new BasicNameValuePair("stored", stored));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        } else if (action.contentEquals("Produccion")) {
                            Calendar c = Calendar.getInstance();
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            SharedPreferences prefProduccion = context.getSharedPreferences("Produccion", Context.MODE_PRIVATE);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("idsap", deviceId);
                            jsonObject.put("year", String.valueOf(prefProduccion.getInt("cd_year", c.get(Calendar.YEAR))));
                            jsonObject.put("month", String.valueOf(prefProduccion.getInt("cd_month", c.get(Calendar.MONTH))));
                            param = jsonObject.toString();
                            url = baseUrl + "views/home.aspx";
                            stored = "PRODUCCION.dbo.PA_MOBBI_INDICADORES_PERSONALES_DINAMICO";
                            nameValuePairs.add(new BasicNameValuePair("stored", stored));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        } else if (action.contentEquals("Indicadores")) {
                            Calendar ca = Calendar.getInstance();
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            SharedPreferences prefIndicadores = context.getSharedPreferences("Produccion", Context.MODE_PRIVATE);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("idsap", deviceId);
                            jsonObject.put("year", String.valueOf(prefIndicadores.getInt("cd_year", ca.get(Calendar.YEAR))));
                            jsonObject.put("month", String.valueOf(prefIndicadores.getInt("cd_month", ca.get(Calendar.MONTH))));
                            param = jsonObject.toString();
                            url = baseUrl + "views/home.aspx";
                            stored = "PRODUCCION.dbo.PA_MOBBI_INDICADORES_PERSONALES_DINAMICO";
                            nameValuePairs.add(new BasicNameValuePair("stored", stored));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        } else if (action.contentEquals("envio_prueba_adsl")) {
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("idsap", valores[0]);
                            jsonObject.put("ani", valores[1]);
                            jsonObject.put("timestamp", "'" + valores[2] + "'");
                            jsonObject.put("conectado", "'" + valores[3] + "'");
                            jsonObject.put("info", "'" + valores[4] + "'");
                            jsonObject.put("inicio", "'" + valores[5] + "'");
                            if (!valores[6].isEmpty()) {
                                jsonObject.put("atenuacionDown", "'" + valores[6] + "'");
                            }
                            if (!valores[7].isEmpty()) {
                                jsonObject.put("atenuacionUp", "'" + valores[7] + "'");
                            }
                            if (!valores[8].isEmpty()) {
                                jsonObject.put("distancia", "'" + valores[8] + "'");
                            }
                            if (!valores[9].isEmpty()) {
                                jsonObject.put("senalRuidoDown", "'" + valores[9] + "'");
                            }
                            if (!valores[10].isEmpty()) {
                                jsonObject.put("senalRuidoUp", "'" + valores[10] + "'");
                            }
                            if (!valores[11].isEmpty()) {
                                jsonObject.put("sincronizado", "'" + valores[11] + "'");
                            }
                            if (!valores[12].isEmpty()) {
                                jsonObject.put("velocidadContratada", "'" + valores[12] + "'");
                            }
                            if (!valores[13].isEmpty()) {
                                jsonObject.put("velocidadMaximaDown", "'" + valores[13] + "'");
                            }
                            if (!valores[14].isEmpty()) {
                                jsonObject.put("velocidadMaximaUp", "'" + valores[14] + "'");
                            }
                            if (!valores[15].isEmpty()) {
                                jsonObject.put("velocidadSincronizadaDown", "'" + valores[15] + "'");
                            }
                            if (!valores[16].isEmpty()) {
                                jsonObject.put("velocidadSincronizadaUp", "'" + valores[16] + "'");
                            }
                            jsonObject.put("id_registro", "'" + valores[17] + "'");
                            jsonObject.put("origen", "sms");
                            param = jsonObject.toString();
                            url = baseUrl + "views/home.aspx";
                            stored = "SHARED.dbo.PA_MOBBI_AGREGAR_PRUEBA_ADSL";
                            nameValuePairs.add(new BasicNameValuePair("stored", stored));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        } else if (action.contentEquals("envio_prueba_pdla")) {
                            //Cambio el formato de la fecha (para guardar en SQL)
                            Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(valores[7]);
                            SimpleDateFormat sdfDestination = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("idsap", valores[0]);
                            jsonObject.put("LINEA_NUMERO", valores[1]);
                            jsonObject.put("RESULTADO", "'" + valores[2] + "'");
                            jsonObject.put("LARGO_CABLE", "'" + valores[3] + "'");
                            if (!valores[4].contentEquals("N/D")) {
                                jsonObject.put("DESBALANCE", "'" + valores[4].replace("%", "") + "'");
                            }
                            jsonObject.put("DIAGNOSTICO", "'" + valores[5] + "'");
                            jsonObject.put("TERMINACION", "'" + valores[6] + "'");
                            jsonObject.put("FECHA_RESULTADO", "'" + sdfDestination.format(date) + "'");
                            jsonObject.put("registro", "'" + valores[8] + "'");
                            jsonObject.put("origen", "'sms'");
                            param = jsonObject.toString();
                            url = baseUrl + "views/home.aspx";
                            stored = "SHARED.dbo.PA_MOBBI_AGREGAR_PRUEBA_PDLA";
                            nameValuePairs.add(new BasicNameValuePair("stored", stored));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        } else if (action.contentEquals("envio_notas")) {
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("idsap", valores[0]);
                            jsonObject.put("nota", "'" + valores[1] + "'");
                            //Si ingreso una actuacion, la inserto en el campo de actuaciones, de lo contrario va el ani
                            if (valores[2].isEmpty()) {
                                jsonObject.put("ani", "'" + valores[3] + "'");
                            } else {
                                jsonObject.put("actuacion", "'" + valores[2] + "'");
                            }
                            param = jsonObject.toString();
                            url = baseUrl + "views/home.aspx";
                            stored = "PRODUCCION.dbo.PA_MOBBI_AGREGAR_NOTA_ACTUACIONES";
                            nameValuePairs.add(new BasicNameValuePair("stored", stored));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        } else if (action.contentEquals("STOCK_AJUSTE")) {
                            //Ajusta stock de un material en particular
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("idsap", valores[0]);
                            jsonObject.put("material", "'" + valores[1] + "'");
                            jsonObject.put("motivo", "'" + valores[2] + "'");
                            jsonObject.put("cantidad", valores[3]);
                            jsonObject.put("lote", "'" + valores[4] + "'");
                            jsonObject.put("id", valores[5]);
                            param = jsonObject.toString();
                            url = baseUrl + "views/home.aspx";
                            stored = "SHARED.dbo.PA_MOBBI_STOCK_AJUSTE";
                            nameValuePairs.add(new BasicNameValuePair("stored", stored));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            HttpPost httppost = new HttpPost(url);
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        } else if (action.contentEquals("cajas_dobles")) {
                            List<NameValuePair> nameValuePairs = new ArrayList<>(3);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("central", "'" + valores[1] + "'");
                            if (valores[0].contentEquals("flexible")) {
                                jsonObject.put("armario", "'" + valores[2] + "'");
                            } else {
                                jsonObject.put("cable", "'" + valores[2] + "'");
                            }
                            jsonObject.put("par", "'" + valores[3] + "'");
                            if (valores[1].isEmpty()) {
                                jsonObject.put("ani", "'" + valores[4] + "'");
                            }
                            param = jsonObject.toString();
                            url = baseUrl + "views/home.aspx";
                            stored = "DATAWAREHOUSE.dbo.PA_MOBBI_CAJAS_EN_DOBLE";
                            nameValuePairs.add(new BasicNameValuePair("stored", stored));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        } else if (action.contentEquals("HORAS_EXTRAS")) {
                            List<NameValuePair> nameValuePairs = new ArrayList<>(3);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("idsap", "'" + deviceId + "'");
                            jsonObject.put("año", "'" + valores[0] + "'");
                            jsonObject.put("mes", "'" + valores[1] + "'");
                            param = jsonObject.toString();
                            url = baseUrl + "views/home.aspx";
                            stored = "SHARED.dbo.PA_MOBBI_HHEE_POR_TECNICO";
                            nameValuePairs.add(new BasicNameValuePair("stored", stored));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        } else if (action.contentEquals("SUPERVISIONES")) {
                            List<NameValuePair> nameValuePairs = new ArrayList<>(3);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("cd_idsap", "'" + deviceId + "'");
                            param = jsonObject.toString();
                            url = baseUrl + "views/home.aspx";
                            stored = "PLANILLA.dbo.SP_GET_TECNICOS_2";
                            nameValuePairs.add(new BasicNameValuePair("stored", stored));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        } else if (action.contentEquals("bajarLibreria")) {
                            url = baseUrl + "views/download.aspx";
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            //Encargado de convertir caracteres especiales
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            nameValuePairs.add(new BasicNameValuePair("carpeta", "\\android\\"));
                            nameValuePairs.add(new BasicNameValuePair("archivo", convertToUTF8("androidgms.zip")));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            stored = "\\android\\";
                            param = "androidgms.zip";
                        } else if (action.contentEquals("actualizar")) {
                            url = baseUrl + "views/download.aspx";
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            //Encargado de convertir caracteres especiales
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            nameValuePairs.add(new BasicNameValuePair("carpeta", "\\android\\"));
                            nameValuePairs.add(new BasicNameValuePair("archivo", convertToUTF8("ultimo.zip")));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            stored = "\\android\\";
                            param = "ultimo.zip";
                        } else if (action.contentEquals("InfoPic")) {
                            //VARIOS datos
                            ContentType contentType = ContentType.create("text/plain", "UTF-8");
                            SharedPreferences infoPicSP = context.getSharedPreferences("incidencia", Context.MODE_PRIVATE);
                            JSONObject picture = new JSONObject();
                            picture.put("nu_latitud", infoPicSP.getString("num_latitud", ""));
                            picture.put("nu_longitud", infoPicSP.getString("num_longitud", ""));
                            picture.put("nu_azimuth", infoPicSP.getString("num_azimuth", ""));
                            //Va entre comillas para que no se recorte el string al recuperarlo
                            picture.put("tx_nombre_archivo",
                                    "'" + infoPicSP.getString("tx_nombre_archivo", "") + "'");
                            picture.put("nu_inclinacion", infoPicSP.getString("num_inclinacion", ""));
                            picture.put("cd_idsap", deviceId);
                            picture.put("tx_comentario", "'" + infoPicSP.getString("tx_comentario", "") + "'");
                            if (!infoPicSP.getString("cd_id_ot", "").isEmpty()) {
                                picture.put("cd_actuacion", "'" + infoPicSP.getString("cd_id_ot", "") + "'");
                            }
                            picture.put("nu_precision", infoPicSP.getString("num_precision", ""));
                            picture.put("cd_arbol", "'" + infoPicSP.getString("cd_arbol", "") + "'");
                            picture.put("tx_elemento", "'" + infoPicSP.getString("elemento", "") + "'");
                            picture.put("cd_orientacion", "'" + infoPicSP.getString("cd_orientacion", "") + "'");
                            picture.put("cd_central", "'" + infoPicSP.getString("central", "") + "'");
                            picture.put("cd_manzana", "'" + infoPicSP.getString("manzana", "") + "'");
                            picture.put("cd_caja", "'" + infoPicSP.getString("caja", "") + "'");
                            picture.put("armario", "'" + infoPicSP.getString("armario", "") + "'");
                            picture.put("ipid", "'" + infoPicSP.getString("ipid", "") + "'");
                            param = picture.toString();

                            //IMAGEN
                            MultipartEntityBuilder myMultipartEntityBuilder = MultipartEntityBuilder.create();
                            myMultipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                            File myFile = new File(infoPicSP.getString("tx_path_completo", ""));
                            if (debug) {
                                Log.i("TasaWap", myFile.getAbsolutePath());
                            }
                            myMultipartEntityBuilder.addPart("file", new FileBody(myFile));
                            myMultipartEntityBuilder.addTextBody("param", param, contentType);
                            myMultipartEntityBuilder.addTextBody("stored", "SHARED.dbo.PA_MOBBI_FOTOS", contentType);
                            myMultipartEntityBuilder.addTextBody("token", Criptosharp.setToken(userName), contentType);
                            myMultipartEntityBuilder.addTextBody("__VIEWSTATE", "");
                            myMultipartEntityBuilder.addTextBody("Subir", "Submit");
                            HttpEntity myMultipartEntity = myMultipartEntityBuilder.build();
                            url = baseUrl + "views/upload.aspx";
                            HttpPost httppost = new HttpPost(url);
                            request = httppost;
                            httppost.setEntity(myMultipartEntity);
                            stored = "SHARED.dbo.PA_MOBBI_FOTOS";
                        } else if (action.contentEquals("ENVIO_FOTOS_REPORTE")) {
                            //VARIOS datos
                            ContentType cType = ContentType.create("text/plain", "UTF-8");
                            JSONObject jsonReporte = new JSONObject();
                            jsonReporte.put("tx_nombre_archivo", "'" + valores[0] + "'");
                            jsonReporte.put("nu_latitud", valores[1]);
                            jsonReporte.put("nu_longitud", valores[2]);
                            jsonReporte.put("nu_azimuth", valores[3]);
                            jsonReporte.put("nu_precision", valores[4]);
                            jsonReporte.put("nu_inclinacion", valores[5]);
                            jsonReporte.put("cd_orientacion", valores[6]);
                            jsonReporte.put("cd_ipid", valores[7]);
                            jsonReporte.put("cd_central", valores[8]);
                            jsonReporte.put("cd_manzana", valores[9]);
                            jsonReporte.put("cd_caja", valores[10]);
                            jsonReporte.put("cd_armario", valores[11]);
                            jsonReporte.put("cd_arboles", "'" + valores[12] + "'");
                            jsonReporte.put("cd_reporte", "'" + valores[13] + "'");
                            jsonReporte.put("tx_observaciones", "'" + valores[14] + "'");
                            jsonReporte.put("cd_ani", "'" + valores[15] + "'");
                            jsonReporte.put("cd_idsap", deviceId);
                            param = jsonReporte.toString();
                            if (valores[16] == null) {
                                //IMAGEN
                                MultipartEntityBuilder myME = MultipartEntityBuilder.create();
                                myME.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                                File file = new File(valores[17]);
                                if (debug) {
                                    Log.i("TasaWap", file.getAbsolutePath());
                                }
                                myME.addPart("file", new FileBody(file));
                                myME.addTextBody("param", param, cType);
                                myME.addTextBody("stored", "SHARED.dbo.PA_MOBBI_REPORTES", cType);
                                myME.addTextBody("token", Criptosharp.setToken(userName), cType);
                                myME.addTextBody("__VIEWSTATE", "");
                                myME.addTextBody("Subir", "Submit");
                                HttpEntity myMultipartEntity = myME.build();
                                url = baseUrl + "views/upload.aspx";
                                HttpPost httppost = new HttpPost(url);
                                request = httppost;
                                httppost.setEntity(myMultipartEntity);
                            } else {
                                url = baseUrl + "views/home.aspx";
                                HttpPost httppost = new HttpPost(url);
                                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                request = httppost;
                                List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_REPORTES"));
                                nameValuePairs.add(new BasicNameValuePair("param", param));
                                nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                if (debug) {
                                    Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                }
                                logFile.appendLog(nameValuePairs.toString());
                                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            }
                            stored = "SHARED.dbo.PA_MOBBI_REPORTES";
                        } else if (action.contentEquals("cto_foto")) {
                            //VARIOS datos
                            ContentType cont = ContentType.create("text/plain", "UTF-8");
                            if (debug) {
                                Log.i("TasaWap", "Ipid " + valores[6]);
                            }
                            JSONObject jsonCto = new JSONObject();
                            jsonCto.put("cd_cable", "'" + valores[0] + "'");
                            jsonCto.put("cd_serial", "'" + valores[1] + "'");
                            jsonCto.put("cd_pelo", "'" + valores[2] + "'");
                            jsonCto.put("cd_cto", "'" + valores[3] + "'");
                            jsonCto.put("nu_latitud_cto", valores[4]);
                            jsonCto.put("nu_longitud_cto", valores[5]);
                            jsonCto.put("cd_idsap", deviceId);
                            jsonCto.put("cd_ipid", valores[6]);
                            jsonCto.put("cd_central", valores[7]);
                            jsonCto.put("cd_manzana", valores[8]);
                            jsonCto.put("cd_caja", valores[9]);
                            jsonCto.put("nu_latitud_tecnico", valores[10]);
                            jsonCto.put("nu_longitud_tecnico", valores[11]);
                            jsonCto.put("tx_archivo_otdr", "'" + valores[12] + "'");
                            jsonCto.put("tx_path_foto", "'" + valores[13] + "'");
                            jsonCto.put("nu_atenuacion_simplex", valores[14]);
                            jsonCto.put("nu_atenuacion_medida", valores[15]);
                            jsonCto.put("cd_mensaje", "'" + valores[16] + "'");
                            jsonCto.put("cd_operacion", "'" + valores[17] + "'");
                            jsonCto.put("tx_mensaje", "'" + valores[18] + "'");
                            param = jsonCto.toString();

                            //IMAGEN
                            MultipartEntityBuilder myMEB = MultipartEntityBuilder.create();
                            myMEB.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                            File myF = new File(valores[19]);
                            if (debug) {
                                Log.i("TasaWap", myF.getAbsolutePath());
                            }
                            if (myF.exists()) {
                                myMEB.addPart("file", new FileBody(myF));
                                myMEB.addTextBody("param", param, cont);
                                myMEB.addTextBody("stored", "SHARED.dbo.PA_MOBBI_CTOS", cont);
                                myMEB.addTextBody("token", Criptosharp.setToken(userName), cont);
                                myMEB.addTextBody("__VIEWSTATE", "");
                                myMEB.addTextBody("Subir", "Submit");
                                HttpEntity myME = myMEB.build();
                                url = baseUrl + "views/upload.aspx";
                                HttpPost httppost = new HttpPost(url);
                                request = httppost;
                                httppost.setEntity(myME);
                            } else {
                                url = baseUrl + "views/home.aspx";
                                HttpPost httppost = new HttpPost(url);
                                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                request = httppost;
                                List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_CTOS"));
                                nameValuePairs.add(new BasicNameValuePair("param", param));
                                nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                if (debug) {
                                    Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                }
                                logFile.appendLog(nameValuePairs.toString());
                                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            }
                            stored = "SHARED.dbo.PA_MOBBI_CTOS";
                        } else if (action.contentEquals("CRED_UPLOAD")) {
                            //SUBIR ARCHIVO DE BACKUP PARA CREDENCIALES
                            ContentType contUpload = ContentType.create("text/plain", "UTF-8");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("idsap", prefs.getInt("cd_idsap", 0));
                            jsonObject.put("archivo", "'" + prefs.getString("credenciales_archivo", "") + "'");
                            jsonObject.put("md5", "'" + prefs.getString("credenciales_md5", "") + "'");
                            param = jsonObject.toString();

                            //Archivo a subir
                            MultipartEntityBuilder myMultipartEntityBuilder = MultipartEntityBuilder.create();
                            myMultipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                            File myFile = new File(prefs.getString("credenciales_path", "")
                                    + prefs.getString("credenciales_archivo", ""));
                            if (debug) {
                                Log.i("TasaWap", myFile.getAbsolutePath());
                            }
                            if (myFile.exists()) {
                                myMultipartEntityBuilder.addPart("file", new FileBody(myFile));
                                myMultipartEntityBuilder.addTextBody("param", param, contUpload);
                                myMultipartEntityBuilder.addTextBody("stored", "SHARED.dbo.PA_MOBBI_CRED_AGREGA_BACKUP", contUpload);
                                myMultipartEntityBuilder.addTextBody("token", Criptosharp.setToken(userName), contUpload);
                                myMultipartEntityBuilder.addTextBody("__VIEWSTATE", "");
                                myMultipartEntityBuilder.addTextBody("Subir", "Submit");
                                HttpEntity myMultipartEntity = myMultipartEntityBuilder.build();
                                url = baseUrl + "views/upload.aspx";
                                HttpPost httppost = new HttpPost(url);
                                request = httppost;
                                httppost.setEntity(myMultipartEntity);
                            }
                            stored = "SHARED.dbo.PA_MOBBI_CRED_AGREGA_BACKUP";
                        } else if (action.contentEquals("new_selfie")) {
                            //SELFIES
                            ContentType cu = ContentType.create("text/plain", "UTF-8");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("cd_idsap", prefs.getInt("cd_idsap", 0));
                            param = jsonObject.toString();

                            //Archivo a subir
                            MultipartEntityBuilder myMultipartEntityBuilder = MultipartEntityBuilder.create();
                            myMultipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                            File myFile = new File(context.getFilesDir().getAbsolutePath() + "/"
                                    + prefs.getString("cd_nro_doc", "") + ".jpg");
                            if (debug) {
                                Log.i("TasaWap", myFile.getAbsolutePath());
                            }
                            if (myFile.exists()) {
                                myMultipartEntityBuilder.addPart("file", new FileBody(myFile));
                                myMultipartEntityBuilder.addTextBody("param", param, cu);
                                myMultipartEntityBuilder.addTextBody("stored", "SHARED.dbo.PA_MOBBI_SELFIE", cu);
                                myMultipartEntityBuilder.addTextBody("token", Criptosharp.setToken(userName), cu);
                                myMultipartEntityBuilder.addTextBody("__VIEWSTATE", "");
                                myMultipartEntityBuilder.addTextBody("Subir", "Submit");
                                HttpEntity myMultipartEntity = myMultipartEntityBuilder.build();
                                url = baseUrl + "views/upload.aspx";
                                HttpPost httppost = new HttpPost(url);
                                request = httppost;
                                httppost.setEntity(myMultipartEntity);
                            }
                            stored = "SHARED.dbo.PA_MOBBI_SELFIE";
                        } else if (action.contentEquals("CASOS")) {
                            //Cuando se agrega una foto a un caso
                            ContentType cf = ContentType.create("text/plain", "UTF-8");
                            JSONObject jsonCaso = new JSONObject();
                            jsonCaso.put("id_caso", valores[0]);
                            jsonCaso.put("id_elemento", valores[1]);
                            jsonCaso.put("tx_domicilio", "'" + valores[2].trim() + "'");
                            //Evita pasar NULO o VACIO
                            if (valores[3] != null && !valores[3].isEmpty()) {
                                jsonCaso.put("cd_central", valores[3]);
                            }
                            if (valores[4] != null && !valores[4].isEmpty()) {
                                jsonCaso.put("cd_manzana", valores[4]);
                            }
                            if (valores[5] != null && !valores[5].isEmpty()) {
                                jsonCaso.put("cd_caja", valores[5]);
                            }
                            if (valores[6] != null && !valores[6].isEmpty()) {
                                jsonCaso.put("cd_armario", valores[6]);
                            }
                            if (valores[7] != null && !valores[7].isEmpty()) {
                                jsonCaso.put("cd_ipid", valores[7]);
                            }
                            jsonCaso.put("cd_arbol", valores[8]);
                            if (valores[9] != null && !valores[9].isEmpty()) {
                                jsonCaso.put("tx_nombre_archivo", "'" + valores[9].trim() + "'");
                                jsonCaso.put("nu_latitud", valores[10]);
                                jsonCaso.put("nu_longitud", valores[11]);
                                jsonCaso.put("nu_azimuth", valores[12]);
                                jsonCaso.put("nu_precision", valores[13]);
                                jsonCaso.put("nu_inclinacion", valores[14]);
                                jsonCaso.put("cd_orientacion", valores[15]);
                            }
                            jsonCaso.put("cd_idsap", deviceId);
                            param = jsonCaso.toString();
                            //IMAGEN
                            if (valores[16] != null) {
                                url = baseUrl + "views/upload.aspx";
                                MultipartEntityBuilder myMEBCase = MultipartEntityBuilder.create();
                                myMEBCase.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                                File myFCase = new File(valores[16]);
                                if (debug) {
                                    Log.i("TasaWap", myFCase.getAbsolutePath());
                                }
                                myMEBCase.addPart("file", new FileBody(myFCase));
                                myMEBCase.addTextBody("param", param, cf);
                                myMEBCase.addTextBody("stored", "SHARED.dbo.PA_MOBBI_FOTOS_CASOS", cf);
                                myMEBCase.addTextBody("token", Criptosharp.setToken(userName), cf);
                                myMEBCase.addTextBody("__VIEWSTATE", "");
                                myMEBCase.addTextBody("Subir", "Submit");
                                HttpEntity myMECase = myMEBCase.build();
                                HttpPost httppost = new HttpPost(url);
                                request = httppost;
                                httppost.setEntity(myMECase);
                            } else {
                                url = baseUrl + "views/home.aspx";
                                HttpPost httppost = new HttpPost(url);
                                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                request = httppost;
                                List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_FOTOS_CASOS"));
                                nameValuePairs.add(new BasicNameValuePair("param", param));
                                nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                if (debug) {
                                    Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                }
                                logFile.appendLog(nameValuePairs.toString());
                                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            }
                            stored = "SHARED.dbo.PA_MOBBI_FOTOS_CASOS";
                        } else if (action.contentEquals("CECS")) {
                            //Cuando se solicita agregar un nuevo CEC
                            ContentType cCECS = ContentType.create("text/plain", "UTF-8");
                            JSONObject jsonCECS = new JSONObject();
                            jsonCECS.put("id_caso", valores[0]);
                            jsonCECS.put("id_elemento", valores[1]);
                            jsonCECS.put("tx_comentario", "'" + valores[2].trim() + "'");
                            jsonCECS.put("tx_nombre_cec", "'" + valores[3] + "'");
                            jsonCECS.put("tx_zona_cec", "'" + valores[4] + "'");
                            jsonCECS.put("tx_sector_cec", "'" + valores[5] + "'");
                            jsonCECS.put("tx_elemento_cec", "'" + valores[6] + "'");
                            //Evita pasar NULO o VACIO
                            if (valores[7] != null && !valores[7].isEmpty()) {
                                jsonCECS.put("tx_nombre_archivo", "'" + valores[7].trim() + "'");
                            }
                            jsonCECS.put("usuario", userName);
                            param = jsonCECS.toString();
                            //IMAGEN
                            if (valores[8] != null) {
                                url = baseUrl + "views/upload.aspx";
                                MultipartEntityBuilder myMEBCECS = MultipartEntityBuilder.create();
                                myMEBCECS.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                                File myFCECS = new File(valores[8]);
                                if (debug) {
                                    Log.i("TasaWap", myFCECS.getAbsolutePath());
                                }
                                myMEBCECS.addPart("file", new FileBody(myFCECS));
                                myMEBCECS.addTextBody("param", param, cCECS);
                                myMEBCECS.addTextBody("stored", "SHARED.dbo.PA_MOBBI_CECS_UPLOAD", cCECS);
                                myMEBCECS.addTextBody("token", Criptosharp.setToken(userName), cCECS);
                                myMEBCECS.addTextBody("__VIEWSTATE", "");
                                myMEBCECS.addTextBody("Subir", "Submit");
                                HttpEntity myMECECS = myMEBCECS.build();
                                HttpPost httppost = new HttpPost(url);
                                request = httppost;
                                httppost.setEntity(myMECECS);
                            } else {
                                url = baseUrl + "views/home.aspx";
                                HttpPost httppost = new HttpPost(url);
                                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                request = httppost;
                                List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_CECS_UPLOAD"));
                                nameValuePairs.add(new BasicNameValuePair("param", param));
                                nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                if (debug) {
                                    Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                }
                                logFile.appendLog(nameValuePairs.toString());
                                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            }
                            stored = "SHARED.dbo.PA_MOBBI_CECS_UPLOAD";
                        } else if (action.contentEquals("VALIDA_CASOS")) {
                            JSONObject jsonCasoValidado = new JSONObject();
                            jsonCasoValidado.put("id_caso", "'" + valores[0].trim() + "'");
                            url = baseUrl + "views/home.aspx";
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            param = jsonCasoValidado.toString();
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_FOTOS_CASOS_VALIDAR"));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            stored = "SHARED.dbo.PA_MOBBI_FOTOS_CASOS_VALIDAR";
                        } else if (action.contentEquals("Relevamiento")) {
                            JSONObject relevamientoObject = new JSONObject();
                            relevamientoObject.put("cd_actuacion", "'" + valores[0].trim() + "'");
                            relevamientoObject.put("tx_elemento", "'" + valores[1].trim() + "'");
                            relevamientoObject.put("tx_estado", "'" + valores[2].trim() + "'");
                            relevamientoObject.put("cd_foto", valores[3]);
                            relevamientoObject.put("cd_id", valores[4]);
                            relevamientoObject.put("cd_idsap", deviceId);
                            url = baseUrl + "views/home.aspx";
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            param = relevamientoObject.toString();
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_RELEVAMIENTO"));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            stored = "SHARED.dbo.PA_MOBBI_RELEVAMIENTO";
                        } else if (!action.contentEquals("tarjeta_abonado") && !action.contentEquals("tarjeta_abonado_multiple")) {
                            if (!action.contentEquals("geocodificar") && !action.contentEquals("geocodificar_dinamico")) {
                                if (action.contentEquals("geo_error")) {
                                    JSONObject jsonGeo = new JSONObject();
                                    jsonGeo.put("tx_provincia", "'" + valores[0].replace("_", " ").trim() + "'");
                                    jsonGeo.put("tx_localidad", "'" + valores[1].replace("_", " ").trim() + "'");
                                    jsonGeo.put("tx_calle", "'" + valores[2].trim() + "'");
                                    jsonGeo.put("nu_altura", valores[3]);
                                    url = baseUrl + "views/home.aspx";
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    param = jsonGeo.toString();
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("stored",
                                            "SHARED.dbo.PA_MOBBI_REPORTE_GEOCODIFICACION"));
                                    nameValuePairs.add(new BasicNameValuePair("param", param));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    stored = "SHARED.dbo.PA_MOBBI_REPORTE_GEOCODIFICACION";
                                } else if (action.contentEquals("barrios")) {
                                    JSONObject jsonBarrios = new JSONObject();
                                    jsonBarrios.put("tx_nombre_barrio", "'" + valores[0].replace("-", " ").trim() + "'");
                                    jsonBarrios.put("cd_idsap", valores[1]);
                                    jsonBarrios.put("tx_tipo", "'" + valores[2].trim() + "'");
                                    jsonBarrios.put("nu_numeracion", valores[3].trim());
                                    jsonBarrios.put("tx_localidad", "'" + valores[4] + "'");
                                    jsonBarrios.put("nu_latitud", valores[5]);
                                    jsonBarrios.put("nu_longitud", valores[6]);
                                    jsonBarrios.put("id", valores[7]);
                                    url = baseUrl + "views/home.aspx";
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_BARRIO"));
                                    nameValuePairs.add(new BasicNameValuePair("param", ""));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    param = "";
                                } else if (action.contentEquals("crash_report")) {
                                    JSONObject jsonReporte = new JSONObject();
                                    //REPORTE: UNDER CONSTRUCTION, REPORTE, REPORTE GRAVE
                                    jsonReporte.put("reporte", "'" + valores[0] + "'");
                                    jsonReporte.put("idsap", valores[1]);
                                    jsonReporte.put("version_mobbi", "'" + valores[2].trim() + "'");
                                    jsonReporte.put("version_android", "'" + valores[3] + "'");
                                    jsonReporte.put("build", "'" + valores[4] + "'");
                                    jsonReporte.put("stack_trace", "'" + valores[5] + "'");
                                    url = baseUrl + "views/home.aspx";
                                    param = jsonReporte.toString();
                                    if (debug) {
                                        Log.i("TasaWap",
                                                "URL:" + url
                                                + " - Stored:REPORTES.dbo.PA_MOBBI_AGREGA_REPORTE - Parametros: " + param);
                                    }
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("stored", "REPORTES.dbo.PA_MOBBI_AGREGA_REPORTE"));
                                    nameValuePairs.add(new BasicNameValuePair("param", param));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    stored = "REPORTES.dbo.PA_MOBBI_AGREGA_REPORTE";
                                } else if (action.contentEquals("geo")) {
                                    JSONObject jsonGeo = new JSONObject();
                                    jsonGeo.put("tx_domicilio", "'" + valores[0].replace("'", "''").trim() + "'");
                                    jsonGeo.put("tx_localidad", valores[1]);
                                    jsonGeo.put("tx_provincia", "'" + valores[2].trim() + "'");
                                    jsonGeo.put("num_latitud", valores[3]);
                                    jsonGeo.put("num_longitud", valores[4]);
                                    jsonGeo.put("cd_fuente", valores[5]);
                                    jsonGeo.put("nu_id", valores[6]);
                                    jsonGeo.put("tx_calle", "'" + valores[7].replace("'", "''").trim() + "'");
                                    jsonGeo.put("nu_numeracion", valores[8]);
                                    url = baseUrl + "views/home.aspx";
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    param = jsonGeo.toString();
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_GEOLOCALIZACION"));
                                    nameValuePairs.add(new BasicNameValuePair("param", param));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    stored = "SHARED.dbo.PA_MOBBI_GEOLOCALIZACION";
                                } else if (action.contentEquals("SubirFoto")) {
                                    //Obtenemos las preferencias
                                    SharedPreferences infoPicturesSP = context.getSharedPreferences("incidencia",
                                            Context.MODE_PRIVATE);
                                    JSONObject picturesFT = new JSONObject();
                                    picturesFT.put("num_latitud", infoPicturesSP.getString("num_latitud", ""));
                                    picturesFT.put("num_longitud", infoPicturesSP.getString("num_longitud", ""));
                                    picturesFT.put("num_azimuth", infoPicturesSP.getString("num_azimuth", ""));
                                    picturesFT.put("tx_nombre_archivo",
                                            "'" + infoPicturesSP.getString("tx_nombre_archivo", "") + "'");
                                    picturesFT.put("num_inclinacion", infoPicturesSP.getString("num_inclinacion", ""));
                                    picturesFT.put("cd_idsap", deviceId);
                                    picturesFT.put("tx_comentario",
                                            "'" + infoPicturesSP.getString("tx_comentario", "") + "'");
                                    picturesFT.put("cd_id_ot", "'" + infoPicturesSP.getString("cd_id_ot", "") + "'");
                                    picturesFT.put("num_precision", infoPicturesSP.getString("num_precision", ""));
                                    picturesFT.put("tx_uri_carpeta", "'\\\\files.example\\android\\uploads'");
                                    picturesFT.put("tx_elemento", infoPicturesSP.getString("tx_elemento", ""));
                                    picturesFT.put("tx_accion", infoPicturesSP.getString("tx_accion", ""));
                                    param = picturesFT.toString();
                                    MultipartEntityBuilder myMBuilder = MultipartEntityBuilder.create();
                                    myMBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                                    File fileToUpload = new File(infoPicturesSP.getString("tx_path_completo", ""));
                                    myMBuilder.addPart("file", new FileBody(fileToUpload));
                                    myMBuilder.addTextBody("param", param);
                                    myMBuilder.addTextBody("stored", "SHARED.dbo.PA_MOBBI_FOTOS");
                                    myMBuilder.addTextBody("token", Criptosharp.setToken(userName));
                                    myMBuilder.addTextBody("__VIEWSTATE", "");
                                    myMBuilder.addTextBody("Subir", "Submit");
                                    HttpEntity httpMEntity = myMBuilder.build();
                                    url = baseUrl + "views/upload.aspx";
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    httppost.setEntity(httpMEntity);
                                    stored = "SHARED.dbo.PA_MOBBI_FOTOS";
                                } else if (action.contentEquals("bajarDocumento")) {
                                    SharedPreferences prefe = context.getSharedPreferences("Documentos",
                                            Context.MODE_PRIVATE);
                                    String path = prefe.getString("tx_path_documentos", "\\android\\docs\\")
                                            .replace("\\\\files.example", "");
                                    String doctoName = prefe.getString("nombre_documento", "");
                                    fileName = doctoName;
                                    url = baseUrl + "views/download.aspx";
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("carpeta", path));
                                    nameValuePairs.add(new BasicNameValuePair("archivo", doctoName));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    stored = path;
                                    param = doctoName;
                                } else if (action.contentEquals("CRED_DOWNLOAD")) {
                                    String credencialesBackup = prefs.getInt("cd_idsap", 0) + ".zip";
                                    fileName = credencialesBackup;
                                    url = baseUrl + "views/download.aspx";
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("carpeta", "\\uploads\\credenciales\\"));
                                    nameValuePairs.add(new BasicNameValuePair("archivo", credencialesBackup));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    stored = "\\uploads\\credenciales\\";
                                    param = credencialesBackup;
                                } else if (action.contentEquals("bajarFoto")) {
                                    String lowPictureSelfie = valores[0];
                                    fileName = lowPictureSelfie;
                                    url = baseUrl + "views/download.aspx";
                                    HttpPost httppost = new HttpPost(url);
                                    request = httppost;
                                    //Encargado de convertir caracteres especiales
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("carpeta", "\\android\\selfie_low\\"));
                                    nameValuePairs.add(new BasicNameValuePair("archivo", convertToUTF8(lowPictureSelfie)));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    stored = "\\android\\selfie_low\\";
                                    param = lowPictureSelfie;
                                } else if (action.contentEquals("envioquiz")) {
                                    JSONObject quizJSONObject = new JSONObject();
                                    quizJSONObject.put("cd_idsap", valores[0]);
                                    quizJSONObject.put("cd_pregunta", valores[1]);
                                    quizJSONObject.put("cd_respuesta", valores[2]);
                                    quizJSONObject.put("fc_respuesta", "'" + valores[3] + "'");
                                    quizJSONObject.put("id_envio", valores[4]);
                                    url = baseUrl + "views/home.aspx";
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    param = quizJSONObject.toString();
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_UENC_POR_EMPLEADO"));
                                    nameValuePairs.add(new BasicNameValuePair("param", param));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    stored = "SHARED.dbo.PA_MOBBI_UENC_POR_EMPLEADO";
                                } else if (action.contentEquals("envio_registro_docs")) {
                                    JSONObject docsJSONObject = new JSONObject();
                                    docsJSONObject.put("cd_idsap", deviceId);
                                    docsJSONObject.put("tx_archivo", "'" + valores[0] + "'");
                                    docsJSONObject.put("ts_fecha", "'" + valores[1].replace("-", "") + "'");
                                    url = baseUrl + "views/home.aspx";
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    param = docsJSONObject.toString();
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_DOCS_REGISTRO"));
                                    nameValuePairs.add(new BasicNameValuePair("param", param));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    stored = "SHARED.dbo.PA_MOBBI_DOCS_REGISTRO";
                                } else if (action.contentEquals("ENVIO_NFC")) {
                                    JSONObject nfcJSONObject = new JSONObject();
                                    nfcJSONObject.put("idsap", valores[0]);
                                    nfcJSONObject.put("cd_cto", "'" + valores[1] + "'");
                                    nfcJSONObject.put("tx_cto_calle", "'" + (valores[2].isEmpty() ? "SIN DATOS" : valores[2]) + "'");
                                    nfcJSONObject.put("nu_cto_numeracion", valores[3].isEmpty() ? "-1" : valores[3]);
                                    nfcJSONObject.put("tx_ani", valores[4]);
                                    nfcJSONObject.put("tx_drop_calle", "'" + valores[5] + "'");
                                    nfcJSONObject.put("nu_drop_numeracion", valores[6] != null && !valores[6].isEmpty() ? valores[6] : "-1");
                                    nfcJSONObject.put("nu_drop", valores[7]);
                                    nfcJSONObject.put("nu_drop_distancia", valores[8] != null && !valores[8].isEmpty() ? valores[8] : "-1");
                                    url = baseUrl + "views/home.aspx";
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    param = nfcJSONObject.toString();
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_NFC_CTO"));
                                    nameValuePairs.add(new BasicNameValuePair("param", param));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    stored = "SHARED.dbo.PA_MOBBI_NFC_CTO";
                                } else if (action.contentEquals("respuestas")) {
                                    param = new JSONObject().put("pregunta", valores[0]).toString();
                                    url = baseUrl + "views/home.aspx";
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_UENC_RESPUESTAS"));
                                    nameValuePairs.add(new BasicNameValuePair("param", param));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    stored = "SHARED.dbo.PA_UENC_RESPUESTAS";
                                } else {
                                    param = "";
                                }
                            } else {
                                JSONObject jsonGeo = new JSONObject();
                                jsonGeo.put("tx_provincia", "'" + valores[0].trim() + "'");
                                jsonGeo.put("tx_localidad", "'" + valores[1].trim() + "'");
                                jsonGeo.put("tx_calle_elemento", valores[2].trim());
                                jsonGeo.put("nu_altura_elemento", valores[3]);
                                jsonGeo.put("tx_calle_caja", valores[4].trim());
                                jsonGeo.put("nu_altura_caja", valores[5]);
                                jsonGeo.put("tx_calle_armario", valores[6].trim());
                                jsonGeo.put("nu_altura_armario", valores[7]);
                                jsonGeo.put("cd_actuacion", valores[8]);
                                url = baseUrl + "views/home.aspx";
                                HttpPost httppost = new HttpPost(url);
                                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                request = httppost;
                                param = jsonGeo.toString();
                                List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_GEOCODIFICACION"));
                                nameValuePairs.add(new BasicNameValuePair("param", param));
                                nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                if (debug) {
                                    Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                }
                                logFile.appendLog(nameValuePairs.toString());
                                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                stored = "SHARED.dbo.PA_MOBBI_GEOCODIFICACION";
                            }
                        } else {
                            JSONObject jsonTarjetaAbonado = new JSONObject();
                            jsonTarjetaAbonado.put("interurbano", "'" + valores[0].trim() + "'");
                            jsonTarjetaAbonado.put("urbano", "'" + valores[1].trim() + "'");
                            jsonTarjetaAbonado.put("linea", "'" + valores[2].trim() + "'");
                            url = baseUrl + "views/home.aspx";
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            param = jsonTarjetaAbonado.toString();
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_TARJETA_DE_ABONADO"));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            stored = "SHARED.dbo.PA_MOBBI_TARJETA_DE_ABONADO";
                        }
                    } else {
                        Calendar ccc = Calendar.getInstance();
                        List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                        SharedPreferences prefIncentivos = context.getSharedPreferences("Incentivo", Context.MODE_PRIVATE);
                        JSONObject contJSonObject = new JSONObject();
                        contJSonObject.put("idsap", deviceId);
                        contJSonObject.put("year", String.valueOf(prefIncentivos.getInt("cd_year", ccc.get(Calendar.YEAR))));
                        contJSonObject.put("month", String.valueOf(prefIncentivos.getInt("cd_month", ccc.get(Calendar.MONTH))));
                        param = contJSonObject.toString();
                        url = baseUrl + "views/home.aspx";
                        if (action.contentEquals("IncentivoI")) {
                            nameValuePairs.add(new BasicNameValuePair("stored",
                                    "INCENTIVO.dbo.PA_MOBBI_INCENTIVO_PERSONAL_INDIVIDUAL"));
                            stored = "INCENTIVO.dbo.PA_MOBBI_INCENTIVO_PERSONAL_INDIVIDUAL";
                        } else {
                            nameValuePairs.add(new BasicNameValuePair("stored",
                                    "INCENTIVO.dbo.PA_MOBBI_INCENTIVO_PERSONAL_GRUPAL"));
                            stored = "INCENTIVO.dbo.PA_MOBBI_INCENTIVO_PERSONAL_GRUPAL";
                        }
                        nameValuePairs.add(new BasicNameValuePair("param", param));
                        nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                        nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                        nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                        if (debug) {
                            Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                        }
                        logFile.appendLog(nameValuePairs.toString());
                        HttpPost httppost = new HttpPost(url);
                        httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                        request = httppost;
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    }
                } else {
                    //funcionalidades standard, una sola manera de armar la peticion
                    param = new JSONObject().put("idsap", deviceId).toString();
                    if (action.contentEquals("mensajes")) {
                        //Actualizo timestamp del último refresco de mensajes
                        prefsEditor.putLong("refresh_mensajes_ts", Calendar.getInstance().getTimeInMillis());
                        prefsEditor.apply();
                        stored = "SHARED.dbo.PA_MOBBI_TWEETS";
                    } else if (action.contentEquals("quiz")) {
                        prefsEditor.putLong("refresh_encuestas_ts", Calendar.getInstance().getTimeInMillis());
                        prefsEditor.apply();
                        stored = "SHARED.dbo.PA_MOBBI_UENC_PREGUNTAS";
                    } else if (action.contentEquals("actuaciones")) {
                        //Actualizo timestamp del último refresco de actuaciones
                        prefsEditor.putLong("refresh_actuaciones_ts", Calendar.getInstance().getTimeInMillis());
                        prefsEditor.apply();
                        stored = "PRODUCCION.dbo.PA_MOBBI_ACTUACIONES_POR_TECNICO_V2";
                    } else if (action.contentEquals("estado_refresh")) {
                        stored = "SHARED.dbo.PA_MOBBI_REFRESCO_ESTADO_ACTIVIDADES";
                    } else if (action.contentEquals("CONTACTOS")) {
                        stored = "SHARED.dbo.PA_MOBBI_CONTACTOS";
                    } else if (action.contentEquals("documentos")) {
                        //Actualizo timestamp del último refresco de documentos
                        prefsEditor.putLong("refresh_documentos_ts", Calendar.getInstance().getTimeInMillis());
                        prefsEditor.apply();
                        stored = "SHARED.dbo.PA_MOBBI_DOCS_DOCUMENTOS";
                    }
                    url = baseUrl + "views/home.aspx";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                }
                if (debug) {
                    Log.i("TasaWap", "URL:" + url + " - Stored:" + stored + " - Parametros: " + param);
                }
                logFile.appendLog("URL:" + url + " - Stored:" + stored + " - Parametros: " + param);
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }
    }
}
