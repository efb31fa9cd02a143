/*
 * Runs background jobs one intent at a time. startAction packs an action and a single string
 * parameter into an intent, and onHandleIntent dispatches on the action to a handler. Handlers
 * either download data into the local database or upload stored forms and photos. The "Inicio"
 * preference file holds the "refresh" flag, which is set true while a job runs and false
 * afterwards, along with the server domains and the beta-tester logging switch. Results go to
 * listeners as local broadcasts on BROADCAST, carrying response text and a status code. Upload
 * handlers mark records ENVIANDO before sending, then ENVIADO or ERROR after.
 */
package com.lordalin.conexion;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lordalin.common.Criptosharp;
import com.lordalin.common.LogToFile;
import com.lordalin.datos.ActualizarDB;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.model.sigest.SigestSend;
import com.lordalin.model.toacore.Inventory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class MobbiWSService extends IntentService {
    /**
     * Action name of every local broadcast this service sends; the constants after it are the
     * extra keys those broadcasts carry.
     */
    public static final String BROADCAST = "MobbiWSService";
    public static final String BROADCAST_MESAGGE = "MobbiWSService_message";
    public static final String BROADCAST_EXTRA = "MobbiWSService_extra";
    /**
     * Key of an int status: the HTTP response code from fetchData (-1 if none was read), or
     * 200/303 from the loaders.
     */
    public static final String BROADCAST_STATUS_LINE = "MobbiWSService_status";
    /**
     * Keys for progress values; fetchData always sends -1 for all three.
     */
    public static final String BROADCAST_MAX = "MobbiWSService_max";
    public static final String BROADCAST_PROGRESS = "MobbiWSService_progress";
    public static final String BROADCAST_PROGRESS_SECUNDARIO = "MobbiWSService_progress_secundario";
    /**
     * Actions accepted by onHandleIntent, each mapped to one private handler; an action matching
     * none does only the logging and the refresh flag.
     */
    public static final String ACTION_CARGAR_PREVENTIVO = "com.lordalin.conexion.action.CARGAR_PREVENTIVO";
    public static final String ACTION_CARGAR_RIESGO = "com.lordalin.conexion.action.ACTION_CARGAR_RIESGO";
    public static final String ACTION_GET_ELEMENTOS_RED = "com.lordalin.conexion.action.GET_ELEMENTOS_RED";
    public static final String ACTION_GET_INVENTARIO_POR_USUARIO = "com.lordalin.conexion.action.ACTION_GET_INVENTARIO_POR_USUARIO";
    public static final String ACTION_GET_ACTUACIONES_POR_USUARIO = "com.lordalin.conexion.action.ACTION_GET_ACTUACIONES_POR_USUARIO";
    public static final String ACTION_ADD_ELEMENTOS_RED = "com.lordalin.conexion.action.ADD_ELEMENTOS_RED";
    /**
     * Key of the single string parameter passed with every action.
     */
    private static final String EXTRA_PARAM = "com.lordalin.conexion.extra.PARAM";
    /**
     * Recreated by each handler that uses it, so no instance carries over between intents.
     */
    private MobbiWS mobbiWS;
    /**
     * Assigned at the start of each intent; logBetaTester reads it, so it must be set before any
     * logging call.
     */
    private SharedPreferences preferences;
    /**
     * Assigned fresh per intent, writing under the app's files directory.
     */
    private LogToFile logFile;

    public MobbiWSService() {
        // Name of the worker thread on which IntentService runs onHandleIntent.
        super("MobbiWSService");
    }

    /**
     * Starts this service to perform the given action with the given parameter. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startAction(Context context, String action, String param) {
        Intent intent = new Intent(context, MobbiWSService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_PARAM, param);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing at all, not even toggling the refresh flag.
        if (intent != null) {
            logFile = new LogToFile(this.getFilesDir().getAbsolutePath(), "MobbiWSService");
            final String action = intent.getAction();
            String param = intent.getStringExtra(EXTRA_PARAM);
            // Loaded before logBetaTester two lines below, which reads it.
            preferences = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
            // refresh stays true for the whole handler call and is reset after the dispatch, but
            // only if the handler returns without throwing.
            preferences.edit().putBoolean("refresh", true).apply();
            logFile.appendLog(action, param);
            logBetaTester(action, param);
            if (ACTION_CARGAR_PREVENTIVO.contentEquals(action)) {
                sendPreventivo(param);
            } else if (ACTION_GET_ELEMENTOS_RED.contentEquals(action)) {
                fetchNetworkElements(param);
            } else if (ACTION_ADD_ELEMENTOS_RED.contentEquals(action)) {
                addNetworkElements(param);
            } else if (ACTION_GET_INVENTARIO_POR_USUARIO.contentEquals(action)) {
                loadInventory(param);
            } else if (ACTION_GET_ACTUACIONES_POR_USUARIO.contentEquals(action)) {
                loadActivitiesToa(param);
            } else if (ACTION_CARGAR_RIESGO.contentEquals(action)) {
                sendRiesgo(param);
            }
            preferences.edit().putBoolean("refresh", false).apply();
        }
    }

    /**
     * Fetches today's route activities of a resource and stores them.
     *
     * @param resurce resource ID to fetch activities for
     */
    private void loadActivitiesToa(String resurce) {
        // Today's date in year-month-day form becomes the last path segment of the route URL.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String result = "";
        try {
            // Credentials are stored encrypted and decrypted on each call; a decryption failure
            // lands in the catch below and broadcasts 303 with an empty result.
            String user = Criptosharp.decrypt("fwlt3gszHZ9HmY/6+0hCixbO5uDBvKmWo7WTM0YIM04=");
            String password = Criptosharp.decrypt("uZrW59YcSGPjjscaDWN4EW==");

            // fetchData does not throw: a non-200 reply returns the error body and a failed
            // request returns the exception message, so errors surface here only through parsing.
            result = fetchData("https://api.etadirect.com/rest/ofscCore/v1/resources/" + resurce + "/routes/" + sdf.format(new Date()), user, password);

            logBetaTester(result);
            logFile.appendLog("getActivitiesToa", resurce, result);
            ActualizarDB actualizarDB = new ActualizarDB(getApplicationContext());
            JSONObject items = new JSONObject(result);
            // Only a reply with an items array is stored and reported with 200; a JSON reply
            // without it sends no status broadcast from here, though fetchData already broadcast
            // the raw response.
            if (items.has("items")) {
                long inserted = actualizarDB.actualizarActuacionesToa(items.getJSONArray("items"));
                if (inserted > 0) {

                }
                sendStatusBroadcast(result, 200);
            }
        } catch (JsonSyntaxException | GeneralSecurityException | IOException | JSONException e) {
            e.printStackTrace();
            logFile.appendLog(e.getMessage());
            // 303 is what listeners receive for any failure in this method, paired with whatever
            // text was fetched so far.
            sendStatusBroadcast(result, 303);
        } finally {
            // commit is called on every path, including failures.
            logFile.commit();
        }
    }

    /**
     * Fetches the inventory of a technician and stores it as stock.
     *
     * @param tecnico tecnico ID to fetch stock for
     */
    private void loadInventory(String tecnico) {

        // Credentials are passed directly rather than decrypted, and no date segment is added.
        String result = fetchData("https://api.etadirect.com/rest/ofscCore/v1/resources/" + tecnico + "/inventories", "YOUR_OFSC_USER", "YOUR_OFSC_PASSWORD");

        logBetaTester(result);

        ActualizarDB actualizarDB = new ActualizarDB(getApplicationContext());
        Gson gson = new Gson();
        try {
            // Only JsonSyntaxException is caught; other exceptions from parsing or actualizarStock
            // propagate to onHandleIntent, which then skips resetting refresh.
            Inventory inventory = gson.fromJson(result, Inventory.class);

            actualizarDB.actualizarStock(inventory);
            sendStatusBroadcast(result, 200);
        } catch (JsonSyntaxException e) {
            sendStatusBroadcast(result, 303);
            e.printStackTrace();
        }
    }

    /**
     * Sends only message and status, so listeners see no progress extras on these broadcasts.
     */
    private void sendStatusBroadcast(String result, int status) {
        Intent intent = new Intent(BROADCAST);
        intent.putExtra(BROADCAST_MESAGGE, result);
        intent.putExtra(BROADCAST_STATUS_LINE, status);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Carries the full set of extras; progressSecundario is a second progress value reported
     * beside progress.
     */
    private void sendProgressBroadcast(String result, String extra, int status, int max, int progress, int progressSecundario) {
        Intent intent = new Intent(BROADCAST);
        intent.putExtra(BROADCAST_MESAGGE, result);
        intent.putExtra(BROADCAST_STATUS_LINE, status);
        intent.putExtra(BROADCAST_EXTRA, extra);
        intent.putExtra(BROADCAST_MAX, max);
        intent.putExtra(BROADCAST_PROGRESS, progress);
        intent.putExtra(BROADCAST_PROGRESS_SECUNDARIO, progressSecundario);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Performs a GET with basic authentication and returns the body, or the
     * exception message on failure. The result is always broadcast.
     */
    private String fetchData(String uri, String user, String password) {
        HttpsURLConnection urlConnection;
        String result = "";

        logFile.appendLog("getData: ", uri);
        Log.i("MobbiWSService", uri);
        BufferedReader reader = null;
        // user:password is Base64 encoded without line breaks for the Basic scheme, using the
        // platform default charset for the bytes.
        String from = user + ":" + password;
        StringBuilder mauth = new StringBuilder("Basic ").append(Base64.encodeToString(from.getBytes(), Base64.NO_WRAP));
        // Stays -1 if the request fails before a response code is read, and that -1 is what gets
        // broadcast.
        int lr = -1;

        try {
            URL url = new URL(uri);
            // The cast requires an https URL; an http one throws ClassCastException, which is
            // caught below and returned as its message.
            urlConnection = (HttpsURLConnection) url.openConnection();
            // Wrapping the connection's own factory limits this request to TLSv1.2 while keeping
            // that factory's other settings.
            urlConnection.setSSLSocketFactory(new MySSLSocketFactory(urlConnection.getSSLSocketFactory()));
            urlConnection.addRequestProperty("Authorization", mauth.toString());
            StringBuilder sb = new StringBuilder();
            lr = urlConnection.getResponseCode();
            // Only 200 counts as success; every other code reads the error stream, so the caller
            // gets the server's error body as the result.
            if (lr == HttpURLConnection.HTTP_OK)
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            else
                reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));

            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline, so a non-empty result always ends with one.
                sb.append(line).append("\n");
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Can be null for exceptions that carry no message.
            result = e.getMessage();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Broadcast on success and failure alike, with the response code as status and -1 for all
        // progress values.
        sendProgressBroadcast(result, "", lr, -1, -1, -1);
        return result;
    }

    /**
     * Delegates entirely to MobbiWS; any exception is printed and swallowed, so this method itself
     * broadcasts nothing on failure.
     */
    private void fetchNetworkElements(String param) {
        try {
            mobbiWS = new MobbiWS(this);
            mobbiWS.getElementosRed(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as fetchNetworkElements: MobbiWS does the work and exceptions are printed and
     * swallowed.
     */
    private void addNetworkElements(String param) {
        try {
            mobbiWS = new MobbiWS(this);
            mobbiWS.addElementosRed(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads every form of the given preventive record, each form's photos first and then its
     * JSON, recording each state in the database. The record ends ENVIADO only when every photo
     * and every form succeeded, otherwise ERROR. Any exception is logged and ends the run, leaving
     * already-marked records at ENVIANDO.
     */
    private void sendPreventivo(String preventivo) {
        try {
            DaoSqliteSt dao = new DaoSqliteSt(getApplicationContext());
            dao.openw();
            ContentValues cv = new ContentValues();

            // Marks the whole record as sending before its forms are read.
            cv.put("tx_estado", "ENVIANDO");
            dao.updatePreventivo(cv, preventivo);

            List<SigestSend> sigests = dao.getPreventivoToSend(preventivo);

            Gson gson = new Gson();

            int fotosOk = 0;
            int cantidadFotos = 0;
            int cantidadSigest = 0;
            int sigestOk = 0;
            int progress = 0;

            mobbiWS = new MobbiWS(this);

            cantidadSigest = sigests.size();

            int cantidadItems = 0;

            // Total items are all photos plus one per form; e.g. two forms with 3 and 0 photos
            // give 3 + 2 = 5, and itemprogress counts up to that across the upload calls.
            for (SigestSend sigest : sigests) {
                if (sigest.getFotos() != null) {
                    cantidadItems += sigest.getFotos().size();
                }
            }
            cantidadItems += sigests.size();
            int itemprogress = 0;
            for (SigestSend sigest : sigests) {
                // cv is reused, so it is cleared before each update to keep columns from the
                // previous form out of this one.
                cv.clear();
                cv.put("tx_estado", "ENVIANDO");
                dao.updatePreventivoForm(cv, sigest.getId());

                int status = -1;
                // Serialized once per form and logged in chunks, only when beta-tester logging is
                // on.
                String json = gson.toJson(sigest);
                logChunked(json);
                List<String> fotos = sigest.getFotos();
                if (fotos != null) {
                    cantidadFotos += fotos.size();
                    for (String foto : fotos) {
                        itemprogress++;
                        cv.clear();
                        cv.put("tx_estado", "ENVIANDO");
                        dao.updatePreventivoFormFotos(cv, foto);
                        cv.clear();
                        // Photos go to the tx_dominio_sigest preference, with a fallback when it
                        // is unset; each photo's state is written separately from its form's.
                        status = mobbiWS.postFile(foto, cantidadItems, itemprogress, preferences.getString("tx_dominio_sigest", "http://sigest-dev.example:33508/DESARROLLO-sigest5WS/"));
                        if (status == HttpURLConnection.HTTP_OK) {
                            cv.put("tx_estado", "ENVIADO");
                            fotosOk++;
                        } else {
                            cv.put("tx_estado", "ERROR");
                        }
                        dao.updatePreventivoFormFotos(cv, foto);
                    }
                }
                cv.clear();
                itemprogress++;
                // The form is posted after its photos, and itemprogress is bumped first so the
                // form counts as the last item of its group.
                ContentValues cvr = mobbiWS.postSigest(json, "MobbiWS.svc/Sigest", cantidadItems, itemprogress);

                // getAsInteger returns an Integer; if the key is missing, unboxing throws and the
                // outer catch aborts the whole run.
                status = cvr.getAsInteger("MobbiWS.httpstatus");

                // A 200 alone is not enough: tx_mensaje must parse as a positive integer, which is
                // stored as cd_sigest; "0" or a non-number leaves cds at 0 or -1 and marks ERROR.
                if (status == HttpURLConnection.HTTP_OK) {
                    String val = cvr.getAsString("tx_mensaje");
                    int cds = -1;
                    try {
                        cds = Integer.parseInt(val);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                    if (cds > 0) {
                        cv.put("tx_estado", "ENVIADO");
                        cv.put("cd_sigest", val);
                        sigestOk++;
                    } else {
                        cv.put("tx_estado", "ERROR");
                    }
                } else {
                    cv.put("tx_estado", "ERROR");
                }
                dao.updatePreventivoForm(cv, sigest.getId());
                progress++;
            }
            cv.clear();
            Log.i("MobbiWSService", "Cant fotos: " + cantidadFotos + " Fotos OK: " + fotosOk + " Cant Prev: " + cantidadSigest + " Prev OK: " + sigestOk);
            // With 4 photos and 2 forms, all 4 photos and both forms must succeed; one failed
            // photo makes the record ERROR even if every form went through.
            if (cantidadFotos == fotosOk && cantidadSigest == sigestOk) {
                cv.put("tx_estado", "ENVIADO");
                dao.updatePreventivo(cv, preventivo);
            } else {
                cv.put("tx_estado", "ERROR");
                dao.updatePreventivo(cv, preventivo);
            }

            // Reached only when no exception occurred earlier.
            mobbiWS.finish();
        } catch (Exception e) {
            Log.e("MobbiWSService", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Same upload flow as sendPreventivo, for risk forms read by getRiesgoToSend and posted with
     * postRiesgo; the server-returned id is written only on the final record update, not per form.
     */
    private void sendRiesgo(String nombre) {
        try {
            DaoSqliteSt dao = new DaoSqliteSt(getApplicationContext());
            dao.openw();
            ContentValues cv = new ContentValues();

            cv.put("tx_estado", "ENVIANDO");
            dao.updatePreventivo(cv, nombre);

            List<SigestSend> priesgo = dao.getRiesgoToSend(nombre);

            Gson gson = new Gson();

            int fotosOk = 0;
            int cantidadFotos = 0;
            int cantidadSigest = 0;
            int sigestOk = 0;
            int progress = 0;

            mobbiWS = new MobbiWS(this);

            cantidadSigest = priesgo.size();

            int cantidadItems = 0;

            for (SigestSend sigest : priesgo) {
                if (sigest.getFotos() != null) {
                    cantidadItems += sigest.getFotos().size();
                }
            }
            cantidadItems += priesgo.size();
            int itemprogress = 0;
            // Holds the last tx_mensaje from a 200 reply; with several forms, only the last form's
            // id survives to the final update.
            String sigestId = "";
            for (SigestSend sigest : priesgo) {
                cv.put("tx_estado", "ENVIANDO");
                dao.updatePreventivoForm(cv, sigest.getId());

                int status = -1;
                logBetaTester("Tratando sigest: " + sigest);
                String json = gson.toJson(sigest);
                logChunked(json);
                List<String> fotos = sigest.getFotos();
                if (fotos != null) {
                    cantidadFotos += fotos.size();
                    for (String foto : fotos) {
                        itemprogress++;
                        cv.clear();
                        cv.put("tx_estado", "ENVIANDO");
                        dao.updatePreventivoFormFotos(cv, foto);
                        cv.clear();
                        // Unlike sendPreventivo, photos target the tx_dominio preference with
                        // servicios/ appended.
                        status = mobbiWS.postFile(foto, cantidadItems, itemprogress, preferences.getString("tx_dominio", "https://webapp.example:45032/mobbiws/") + "servicios/");
                        if (status == HttpURLConnection.HTTP_OK) {
                            cv.put("tx_estado", "ENVIADO");
                            fotosOk++;
                        } else {
                            cv.put("tx_estado", "ERROR");
                        }
                        dao.updatePreventivoFormFotos(cv, foto);
                    }
                }
                cv.clear();
                itemprogress++;
                // The path carries the servicios/ prefix here, matching the base domain used for
                // photos above.
                ContentValues cvr = mobbiWS.postRiesgo(json, "servicios/MobbiWS.svc/Sigest", cantidadItems, itemprogress);

                status = cvr.getAsInteger("MobbiWS.httpstatus");

                if (status == HttpURLConnection.HTTP_OK) {
                    sigestId = cvr.getAsString("tx_mensaje");
                    int cds = -1;
                    try {
                        cds = Integer.parseInt(sigestId);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                    if (cds > 0) {
                        cv.put("tx_estado", "ENVIADO");
                        sigestOk++;
                    } else {
                        cv.put("tx_estado", "ERROR");
                    }
                } else {
                    cv.put("tx_estado", "ERROR");
                }
                dao.updatePreventivoForm(cv, sigest.getId());
                progress++;
            }
            cv.clear();
            Log.i("MobbiWSService", "Cant fotos: " + cantidadFotos + " Fotos OK: " + fotosOk + " Cant Prev: " + cantidadSigest + " Prev OK: " + sigestOk);
            if (cantidadFotos == fotosOk && cantidadSigest == sigestOk) {
                cv.put("tx_estado", "ENVIADO");
                cv.put("cd_sigest", sigestId);
            } else {
                cv.put("tx_estado", "ERROR");
            }

            // One update covers both outcomes; cd_sigest is included only on full success.
            dao.updatePreventivo(cv, nombre);
            mobbiWS.finish();
        } catch (Exception e) {
            Log.e("MobbiWSService", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    // Logs long messages in pieces to stay under the logcat line limit.
    void logChunked(String msg) {
        // Pieces are 4076 characters; e.g. a 10000-character message logs 4076, 4076 and a final
        // 1848.
        int SUBSTRING = 4076;
        int start = 0;
        while (start + SUBSTRING <= msg.length()) {
            // start is advanced inside the substring call, after its old value has already been
            // used as the begin index.
            logBetaTester(msg.substring(start, start += SUBSTRING));
        }
        // An empty message logs nothing, and a length that is an exact multiple of 4076 leaves no
        // remainder piece.
        if (start < msg.length()) {
            logBetaTester(msg.substring(start));
        }
    }

    /**
     * Joins all arguments, each followed by a tab, into one log line, and logs it only when
     * fl_betatester is set.
     */
    private void logBetaTester(String... msgs) {
        if (preferences.getBoolean("fl_betatester", false)) {
            String msg = "";
            for (String str : msgs) {
                msg += str + "\t";
            }
            Log.i("MobbiWSService", msg);
        }
    }
}
