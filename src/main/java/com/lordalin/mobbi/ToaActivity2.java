/*
 * Shows a remote mobile web application in a WebView, signs the user in with stored credentials,
 * and reads each loaded page so that native shortcuts can use its data. When a page finishes
 * loading, webClient uses the URI fragment to decide whether to show the floating button and with
 * which tag. It then asks the page to send its HTML back through the HTMLOUT bridge, and
 * LoadListener parses that HTML with Jsoup into fieldValues and linksByText. The popup menu opened
 * from the button reads those two maps to place calls, open boxes, maps or tests. Sign-in is a
 * handshake: onLoadResource sets loginRequested and onProgressChanged consumes it. A right-hand
 * drawer can reload, clear data, or build subscriber cards from toaElements, which getMd fills.
 */
package com.lordalin.mobbi;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lordalin.common.WordUtils;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;
import com.google.gson.Gson;
import com.lordalin.model.ToaElement;
import com.lordalin.model.toa.UriComponents;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The activity is its own popup listener, so onMenuItemClick receives clicks from every popup that
 * showPopup builds, whichever menu resource it inflated.
 */
public class ToaActivity2 extends Activity implements PopupMenu.OnMenuItemClickListener {

    public static final String TAG = "ToaActivity";
    public static final String URI_TOA_MOVIL_DIRECTO = "https://login.toadirect.com/login/?start_url=https%3A%2F%2Flogin.toadirect.com%2Ftelefonica-ar%2F%3Finterface%3Dmobility";
    public static final String URI_TOA_MOVIL = "https://telefonica-ar.toadirect.com/m";
    WebView webView;
    SharedPreferences loginPrefs;
    SharedPreferences.Editor loginPrefsEditor;
    SharedPreferences inicioPrefs;
    /**
     * The field is static so that the static setRefresh can reach it. It is null until onCreate
     * calls createProgressDialog, and it is replaced on cancel and on drawer reload, so setRefresh
     * always acts on the latest instance.
     */
    private static ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private ImageButton floatingButton;
    /**
     * These tab identifiers are compared as strings with the tabId read from the page URI
     * fragment. tabIdMaps and tabIdPreventivo are also stored as the floating button tag, and
     * showPopup uses that tag to pick a menu.
     */
    private final String tabIdAgenda = "45224";
    private final String tabIdDetalle = "45225";
    private final String tabIdMaps = "45226";
    private final String tabIdCajas = "45227";
    private final String tabIdPruebas = "45229";
    private final String tabIdReparacion = "45230";
    private final String tabIdSoporte = "45231";
    private final String tabIdPreventivo = "45232";
    Context context;
    /**
     * Stays null until the page calls getMd through the bridge. Drawer position 4 reads it, and
     * when it is null or empty that position only shows a toast.
     */
    private List<ToaElement> toaElements;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private String[] drawerMenuItems;

    String pendingUrl="";
    String userAgent="Mozilla/5.0 (X11; Linux i686) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.63 Safari/537.31";
    /**
     * Maps each field label of the last parsed page to its value text. processHTML clears and
     * refills it on every finished page. While it is empty, onMenuItemClick refuses every action.
     */
    HashMap<String, String> fieldValues = new HashMap<>();
    /**
     * Maps the inner HTML of each element with an href on the last parsed page to that href. When
     * two links have the same text, the later one wins.
     */
    HashMap<String, String> linksByText = new HashMap<>();
    private boolean offlineMode=false;
    /**
     * When true, the next resource with a path segment stops loading, blanks the page and asks for
     * credentials again, then resets the flag to false.
     */
    private boolean authError=false;
    private int loadAttempts=0;
    private boolean firstLoad=true;

    /**
     * Builds a fresh cancelable spinner with no message and no buttons; callers add those. The
     * cancel handlers call this after dismissing, so the dismissed instance is never shown again
     * through setRefresh.
     */
    private void createProgressDialog() {

        progressDialog=new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
    }

    /**
     * A true value sets the message and shows the spinner unless it is already showing. A false
     * value dismisses it. Before onCreate has built the dialog, both cases do nothing. For
     * example, setRefresh(true, "Cargando tarjetas ...") from fetchAbonadoCards reuses whatever
     * dialog is current.
     */
    public static void setRefresh(boolean options, String msg){

        if(progressDialog!=null) {
            if (options) {
                progressDialog.setMessage(msg);
                if(!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Logs the text in slices of at most 4000 characters by recursing on the remainder. A
     * 9000-character string gives entries of 4000, 4000 and 1000 characters. A null content throws
     * on length().
     */
    public static void largeLog(String tag, String content) {
        if (content.length() > 4000) {
            Log.i(tag, content.substring(0, 4000));
            largeLog(tag, content.substring(4000));
        } else {
            Log.i(tag, content);
        }
    }

    /**
     * The client is created with the activity, before onCreate runs. It only touches webView
     * inside callbacks, and those start after onCreate has assigned webView and installed this
     * client.
     */
    private WebViewClient webClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {

            Log.i(TAG,"Page finish:"+url);
            // about:blank is skipped because the auth-error path in onLoadResource loads it.
            // Without this check, the blank page would hide the button and send an empty DOM to
            // processHTML.
            if(!url.contentEquals("about:blank")) {
                Uri uri= Uri.parse(url);
                // The button decision rests on the '#' fragment of the URL, not on its path or
                // query. A URL with no fragment passes null to getUriComponents.
                UriComponents uriComponents = UriComponents.getUriComponents(uri.getFragment());
                Log.i(TAG,"Page finish: lastPath-->"+uri.getLastPathSegment());
                Log.i(TAG,"Page finish: query -->"+uri.getQuery());
                Log.i(TAG,"Page finish: fragment -->"+uri.getFragment());
                Log.i(TAG,"Page finish: segments -->"+uri.getPathSegments());
                Log.i(TAG,"Page finish: m -->"+uriComponents.getM());
                Log.i(TAG,"Page finish: a -->"+uriComponents.getA());
                Log.i(TAG,"Page finish: aid -->"+uriComponents.getAid());
                Log.i(TAG,"Page finish: tabId -->"+uriComponents.getTabId());
                Log.i(TAG,"Page finish: unique -->"+uriComponents.getUnique());

                // A tabId takes priority. The maps and preventive tabs show their own icon and
                // tag, and any other tab hides the button. Without a tabId, an m component equal
                // to "activity" shows the button with tag "general", which makes showPopup fall
                // back to R.menu.toa. Every other case hides it.
                if(uriComponents.getTabId()!=null) {
                    if (uriComponents.getTabId().contentEquals(tabIdMaps)) {
                        updateFloatingButton(true, R.drawable.ic_maps, tabIdMaps);
                    } else if (uriComponents.getTabId().contentEquals(tabIdPreventivo)) {
                        updateFloatingButton(true, R.drawable.ic_preventivo, tabIdPreventivo);
                    } else {
                        updateFloatingButton(false, -1, "");
                    }
                } else if(uriComponents.getM()!=null){
                    if(uriComponents.getM().contentEquals("activity")){
                        updateFloatingButton(true, R.drawable.ic_mobbi_round, "general");
                    } else {
                        updateFloatingButton(false, -1, "");
                    }
                }else {
                    updateFloatingButton(false, -1, "");
                }

                String lastPathSegment=uri.getLastPathSegment();

                // Runs script in the page that sends the whole html element, rewrapped in html
                // tags, to LoadListener.processHTML. Because this runs after every non-blank page,
                // fieldValues always describes the page most recently finished.
                view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            Log.i(TAG, "Ocurrió un error: " + description + " | en:" + failingUrl);

        }

        // A tel: link is dialed through callPrivateNumber with the part after "tel:". For other
        // links, a host containing the first substring returns false so the WebView loads it
        // itself. A host containing the second substring is loaded explicitly and returns true.
        // Anything else is handed to another app.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.i(TAG, "shouldOverrideUrlLoading: " + url);
            Uri uri=Uri.parse(url);
            String scheme=uri.getScheme();
            Log.i(TAG, "getScheme: " + scheme);
            if(scheme!=null && scheme.contentEquals("tel")){
                String schemeSpecificPart = uri.getSchemeSpecificPart();
                Log.i(TAG, "getSchemeSpecificPart: " + schemeSpecificPart);
                callPrivateNumber(schemeSpecificPart);
            } else {
                // URLs with no host, such as mailto:x, skip both host checks and go to the
                // external ACTION_VIEW intent.
                String host = uri.getHost();

                if (host!=null) {
                    Log.i(TAG, "HOST: " + host);
                    if (host.contains("mobbi")) {
                        return false;
                    } else {
                        if (host.contains("toadirect")) {
                            // Loading the URL here and then returning true keeps navigation inside
                            // this WebView, and the framework does not load the URL a second time.
                            webView.loadUrl(url);
                            return true;
                        }
                    }
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            // Reached after the tel: branch and the external-intent branch, so in both cases the
            // WebView itself does not navigate.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            Log.i(TAG,"onPageStarted: "+url);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {

            Log.i(TAG,"onReceivedLoginRequest: "+realm+" - "+account+" - "+args);

        }

        // Watches each requested resource. A last path segment of login.php arms the sign-in
        // handshake that onProgressChanged completes. A pending authError is acted on at the first
        // resource that has a last path segment.
        @Override
        public void onLoadResource(WebView view, String url) {

            if(url!=null && url.length()>0){
               if(!URLUtil.isHttpsUrl(url)&&!URLUtil.isDataUrl(url)&&!URLUtil.isAboutUrl(url)) {

                }
                Uri uri = Uri.parse(url);
                String last = uri.getLastPathSegment();
                if(last != null) {
                    Log.i(TAG, "OnLoadResource.getLastPathSegment: " + last);
                    // Only sets the flag. Credentials are filled in later, once onProgressChanged
                    // reports 100, so the form is injected after the page has loaded.
                    if(last.contentEquals("login.php"))
                    {
                        loginRequested=true;
                    }
                    // Stops loading and shows about:blank so the page does not go on. It clears
                    // authError before opening the login dialog, so later resources do not open it
                    // again.
                    if(authError){

                        webView.stopLoading();
                        webView.loadUrl("about:blank");
                        progressDialog.dismiss();
                        authError=false;
                        showLoginDialog();
                        Toast.makeText(ToaActivity2.this,"Error de autenticación, vuelva a ingresar las credenciales",Toast.LENGTH_SHORT).show();
                    }
                }
            }
            Log.i(TAG,"OnLoadResource: "+url);
        }
    };

    /**
     * loginRequested is set by onLoadResource and cleared once a fill-in is scheduled.
     * credentialsSubmitted blocks a second script from being scheduled while the 300 ms delay is
     * pending; the script resets it when it runs, and so does drawer reload.
     */
    private boolean loginRequested=false;
    private boolean credentialsSubmitted=false;
    /**
     * The handler is created with the activity on the main thread, so restoreBarsRunnable posted
     * through it runs on the UI thread.
     */
    private Handler handler = new Handler();
    private View decorView;
    private Runnable restoreBarsRunnable = new Runnable() {
        @Override
        public void run () {
            applyImmersiveMode();
        }
    };

    /**
     * Order matters here. decorView must be set before applyImmersiveMode runs, and the bridge and
     * both clients must be installed before the first loadUrl, or the first page would finish
     * without the HTML dump or the login handshake.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_toa);

        loginPrefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
        loginPrefsEditor = loginPrefs.edit();

        context=this;
        inicioPrefs = getSharedPreferences("Inicio", Context.MODE_PRIVATE);

        createProgressDialog();
        progressDialog.setMessage("Cargando...");
        // Cancel stops the current load and swaps in a fresh dialog without this button, so the
        // next setRefresh does not reuse the cancelled instance.
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                webView.stopLoading();
                createProgressDialog();
                Toast.makeText(ToaActivity2.this,"Se canceló la carga",Toast.LENGTH_SHORT).show();
            }
        });

        decorView = getWindow().getDecorView();
        // Re-applies the hidden bars whenever the system reports a visibility change or the decor
        // view changes focus. This keeps the WebView full screen after the system has shown the
        // bars.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                applyImmersiveMode();
            }
        });

        decorView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                applyImmersiveMode();
            }
        });

        // The check passes from API 14 up; applyImmersiveMode itself chooses sticky immersive
        // flags on API 19 and plain fullscreen below.
        if(areTranslucentBarsAvailable()){
            applyImmersiveMode();
        }

        webView = (WebView) findViewById(R.id.toa_webview);
        progressBar = (ProgressBar) findViewById(R.id.pbPagina);
        floatingButton = (ImageButton) findViewById(R.id.ibMobbi);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is switched on only when the app is built debuggable, and
            // only on API 19 and up, where this static method exists.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        initDrawer();
        //Dir where the cache and the databases resides
        String path = webView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath();
        String cache = webView.getContext().getDir("cache", Context.MODE_PRIVATE).getPath();

        // JavaScript must stay enabled: the HTML dump, the credential fill-in and the getMd call
        // are all injected as javascript: URLs.
        WebSettings settings = webView.getSettings();
        //setting the cache dir
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setJavaScriptEnabled(true);
        //enabling app cache
        settings.setAppCacheEnabled(true);

        //Enable database
        settings.setDatabaseEnabled(true);

        //Enable de Html5's DOM storage
        settings.setDomStorageEnabled(true);
        //Enable Geoposition
        settings.setGeolocationEnabled(true);

        // LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even a stale one, and
        // only goes to the network when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The name "HTMLOUT" must match window.HTMLOUT in the scripts injected by onPageFinished
        // and by the relevar action, or those calls find no object.
        webView.addJavascriptInterface(new LoadListener(), "HTMLOUT");
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new ToaWebChromeClient());

        //Ingresa usuario y contraseña
        if (loginPrefs.getString("toa_user", "").isEmpty() || loginPrefs.getString("toa_password", "").isEmpty()) {
            // Reached when either the stored user or the stored password is empty. Otherwise the
            // URL loads directly, and the credentials are typed in only when a login.php resource
            // shows up.
            showLoginDialog();
        } else {
            webView.loadUrl(URI_TOA_MOVIL);
        }
    }

    /**
     * Builds the credentials dialog. Accepting it saves both fields exactly as typed, even if
     * empty, starts loading URI_TOA_MOVIL and shows the spinner. If an empty value is saved, the
     * next onCreate asks again.
     */
    private void showLoginDialog() {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_login_toa);

        final EditText userField=(EditText) dialog.findViewById(R.id.txtUsuario);
        final EditText passwordField=(EditText) dialog.findViewById(R.id.txtContrasena);
        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.chkPassword);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked box shows the password as plain text; unchecked restores the password
                // variation. After either change the cursor is moved back to the end of any
                // existing text.
                boolean checked = ((CheckBox) v).isChecked();
                if(checked){
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
                    if(passwordField.getText().toString().length() > 0){
                        passwordField.setSelection(passwordField.getText().toString().length());
                    }
                } else {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                if(passwordField.getText().toString().length() > 0){
                    passwordField.setSelection(passwordField.getText().toString().length());
                }
            }
        });

        Button aceptarBtn = (Button) dialog.findViewById(R.id.btnAceptar);
        // Preferences are written with apply() before the load starts. The login fill-in reads
        // them again in onProgressChanged, so the values it types are the ones entered here.
        aceptarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPrefsEditor.putString("toa_user", userField.getText().toString());
                loginPrefsEditor.putString("toa_password", passwordField.getText().toString());
                loginPrefsEditor.apply();
                webView.loadUrl(URI_TOA_MOVIL);
                dialog.dismiss();
                Toast.makeText(ToaActivity2.this, "Ingresando a TOA, espere...", Toast.LENGTH_SHORT).show();
                applyImmersiveMode();
                loadAttempts=0;
                setRefresh(true,"Cargando...");
            }
        });
        // The dialog window size comes from a shared helper in CasosListActivity and is applied
        // before the dialog is shown.
        android.view.WindowManager.LayoutParams lp = CasosListActivity.setDialogLayoutParams(this, dialog);
        dialog.getWindow().setAttributes(lp);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                applyImmersiveMode();
            }
        });

        // Showing a dialog for a finishing activity fails because its window is going away, so the
        // dialog is only shown while this activity is still live.
        if (getIntent() != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_toa, menu);
        return true;

    }

    /**
     * The tag comes from updateFloatingButton. The maps tag picks R.menu.toa_maps, the preventive
     * tag picks R.menu.toa_cierre, and any other tag, including "general" and "", picks
     * R.menu.toa.
     */
    public void showPopup(View v) {
        String tag=(String) v.getTag();
        int menuSource=R.menu.toa;
        if(tag.contentEquals(tabIdMaps)){
            menuSource=R.menu.toa_maps;
        } else if(tag.contentEquals(tabIdPreventivo)) {
            menuSource=R.menu.toa_cierre;
        }
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(menuSource, popup.getMenu());
        popup.show();
    }

    /**
     * Returns true for the item ids handled below and false for any other id, or when no page has
     * been parsed yet. Each action reads the maps filled by processHTML.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        boolean keep=false;
        if(fieldValues.isEmpty()){
            Toast.makeText(this, "Ocurrió un error, intente recargando TOA.", Toast.LENGTH_SHORT).show();
            return keep;
        }
        // The subscriber number is the "Teléfono" value when present. Otherwise it is the last
        // path segment of the "Ver Tarjeta" link, so an href ending in /tarjeta/1145551234 gives
        // "1145551234". If neither is found it stays null.
        String abonadoPrincipal=null;

        if(fieldValues.containsKey("Teléfono")) {
            abonadoPrincipal = fieldValues.get("Teléfono");
        } else if(linksByText.containsKey("Ver Tarjeta")){
            Uri uri = Uri.parse(linksByText.get("Ver Tarjeta"));
            abonadoPrincipal=uri.getLastPathSegment();
        }

        LocationManager locationManager = (LocationManager) this.getApplicationContext().getSystemService(LOCATION_SERVICE);
        switch (item.getItemId()) {
            case R.id.action_cajas:
                String armario=null;
                String parSecundario=null;
                String cablePrimario=null;
                String parPrimario=null;
                // Only the keys decide the branch. If both "Armario" and "Par Secundario" keys
                // exist but either value is empty, the primary pair is never read and the "no
                // data" toast shows. For example, Armario "A12" with Par Secundario "305" sends
                // elemento A12, par 305 and tipo flexible.
                if(fieldValues.containsKey("Armario") && fieldValues.containsKey("Par Secundario")){
                    armario=fieldValues.get("Armario");
                    parSecundario=fieldValues.get("Par Secundario");
                } else if(fieldValues.containsKey("Cable Primario") && fieldValues.containsKey("Par Primario")){
                    cablePrimario=fieldValues.get("Cable Primario");
                    parPrimario=fieldValues.get("Par Primario");
                }
                Intent cajasIntent = new Intent(this, CajasDoblesActivity.class);
                cajasIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cajasIntent.putExtra("ani", abonadoPrincipal);
                cajasIntent.putExtra("externo", true);
                if(armario!=null && parSecundario!=null && !armario.isEmpty() && !parSecundario.isEmpty()){
                    cajasIntent.putExtra("elemento", armario);
                    cajasIntent.putExtra("par", parSecundario);
                    cajasIntent.putExtra("tipo", "flexible");
                    startActivity(cajasIntent);
                } else if(cablePrimario!=null && parPrimario!=null && !cablePrimario.isEmpty() && !parPrimario.isEmpty()){
                    cajasIntent.putExtra("elemento", cablePrimario);
                    cajasIntent.putExtra("par", parPrimario);
                    cajasIntent.putExtra("tipo", "rigido");
                    startActivity(cajasIntent);
                } else {
                    Toast.makeText(this, "No se encontraron datos para mostrar", Toast.LENGTH_SHORT).show();
                }
                keep=true;
                break;
            case R.id.action_llamar_abonado:
                // A null or empty number does nothing here, with no message shown.
                if(abonadoPrincipal!=null && !abonadoPrincipal.isEmpty()) {
                    callPrivateNumber(abonadoPrincipal);
                }
                keep=true;
                break;
            case R.id.action_llamar_observaciones:
                // Sends the text of the "Observ." field to ActuacionesFragment.telNumber and dials
                // the first entry of the array it returns. Both an empty result and a missing
                // field show the same toast.
                String observaciones=fieldValues.get("Observ.");
                Log.i(TAG, "Llamar obs: " + observaciones);
                if(observaciones!=null && !observaciones.isEmpty()){
                    String arrTels[]=ActuacionesFragment.telNumber(observaciones);
                    if(arrTels.length>0 && !arrTels[0].isEmpty()){
                        callPrivateNumber(arrTels[0]);
                    } else {
                        Toast.makeText(ToaActivity2.this, "No se encontró ningún número válido en las actividad_observaciones", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ToaActivity2.this, "No se encontró ningún número válido en las actividad_observaciones", Toast.LENGTH_SHORT).show();
                }
                keep=true;
                break;
            case R.id.action_elementos_red:
                // The X coordinate goes in as LATITUD and the Y coordinate as LONGITUD. A missing
                // field does nothing. If parsing fails partway, coX may be set while coY is null,
                // and the toast shows.
                String coordX=fieldValues.get("Coordenada X");
                String coordY=fieldValues.get("Coordenada Y");
                if(coordX!=null && coordY!=null){
                    Double coX=null, coY=null;
                    try {
                        coX = Double.parseDouble(coordX);
                        coY = Double.parseDouble(coordY);
                    } catch(NumberFormatException e){
                        e.printStackTrace();
                    }
                    if(coX!=null && coY!=null){
                        Bundle bundle=new Bundle();
                        bundle.putString("origen",TAG);
                        bundle.putDouble("LATITUD", coX);
                        bundle.putDouble("LONGITUD",coY);
                        bundle.putBoolean("posicion_manual", true);

                        Intent intent = new Intent(ToaActivity2.this, MapasElementosActivity.class);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    } else {
                        Toast.makeText(ToaActivity2.this, "No se encontraron coordenadas válidas", Toast.LENGTH_SHORT).show();
                    }
                }
                keep=true;
                break;
            case R.id.action_poste:
                String url="";
                if(linksByText.containsKey("Link SIGEST")) {
                    url=linksByText.get("Link SIGEST");
                } else {
                    String cod_causa=fieldValues.get("Causa de la reparación");
                    String appt_number=fieldValues.get("Numero de Petición");
                    url="mobbi://preventivo/params?xa_work_type="
                    +cod_causa+"&appt_number="+appt_number+"&resource_id=&extra1=";
                }
                Uri uri=Uri.parse(url);
                Intent sigestIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(sigestIntent);
                keep=true;
                break;
            case R.id.action_relevar:
                // The first script raises an alert holding the page's $md value; onJsAlert logs it
                // and confirms it at once, so no dialog appears. The second script passes the same
                // value to getMd, which refreshes toaElements.
                webView.loadUrl("javascript:alert($md)");
                webView.loadUrl("javascript:window.HTMLOUT.getMd($md)");
                keep=true;
                break;
            case R.id.action_probar_abonado:
                // The product code depends only on the broadband field. FTTH gives 1030, then ADSL
                // gives 1020, and anything else keeps 0; a value containing both matches FTTH
                // first. pdr falls back to the subscriber number and the other way round. A test
                // row is written before PruebasActivity starts.
                DaoSqliteSt daoSt = new DaoSqliteSt(this);
                daoSt.openw();
                int tipo_prod=0;
                String pdr=null;

                if(fieldValues.containsKey("Access ID garantías")){
                    pdr=fieldValues.get("Access ID garantías");
                } else {
                    pdr=abonadoPrincipal;
                }
                if(abonadoPrincipal==null){
                    abonadoPrincipal=pdr;
                }

                if(fieldValues.containsKey("Tec. Banda ancha")){
                    if(fieldValues.get("Tec. Banda ancha").contains("FTTH")){
                        tipo_prod=1030;
                    } else if(fieldValues.get("Tec. Banda ancha").contains("ADSL")){
                        tipo_prod=1020;
                    }
                }

                if(abonadoPrincipal!=null && pdr!=null) {
                    ContentValues prueba = new ContentValues();
                    prueba.put("cd_pdla", abonadoPrincipal);
                    prueba.put("cd_pdr", pdr);
                    prueba.put("tx_tipo_producto", tipo_prod);

                    Log.i(TAG,"Ingresando prueba: "+prueba);
                    daoSt.insertPrueba(prueba);
                    launchPruebas(abonadoPrincipal,pdr,tipo_prod);
                }else {
                    Toast.makeText(ToaActivity2.this, "Ocurrió un error al intentar recuperar los datos para la prueba", Toast.LENGTH_SHORT).show();
                }
                keep=true;
                break;
        }
        return keep;
    }

    /**
     * The settings item is consumed without doing anything, and every other item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Undoes onStop: the WebView and its JavaScript timers resume. pauseTimers and resumeTimers
     * act on every WebView in the process, not just this one.
     */
    @Override
    public void onResume() {

        restoreTranslucentBarsDelayed();
        webView.onResume();
        webView.resumeTimers();
        super.onResume();
    }

    @Override
    public void onStop() {

        webView.onPause();
        webView.pauseTimers();
        Log.i(TAG,"onStop");
        super.onStop();
    }

    /**
     * Back walks the WebView history and finishes the activity only when no history remains. The
     * volume keys still reach super, so the volume changes, but the hidden bars are re-applied
     * afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            restoreTranslucentBarsDelayed();
        }
        // If it wasn't the Back key, bubble up to the default system behavior
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }



    /**
     * The prefix and the number are URL-encoded together so the '#' characters survive in the tel:
     * URI. For example, "1145551234" becomes tel:%2331%231145551234. Without the CALL_PHONE
     * permission nothing is dialed and nothing is shown; a null number shows a toast.
     */
    private void callPrivateNumber(String strPhone) {
        if(strPhone != null) {
            try {
                // The #31# prefix hides the caller's number
                String phUTF8 = URLEncoder.encode("#31#" + strPhone, "UTF-8");
                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                phoneIntent.setData(Uri.parse("tel:" + phUTF8));
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(ToaActivity2.this, "mobbi ocultará su número", Toast.LENGTH_SHORT).show();
                    startActivity(phoneIntent);
                }
            } catch (android.content.ActivityNotFoundException ex) 	{
                Log.e("dialing-example", "Call failed", ex);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "No se encontró un número para llamar", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-applies full screen each time the window gets focus back, for example after a dialog or
     * popup closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applyImmersiveMode();
        }
    }

    /**
     * True from API 14 (Ice Cream Sandwich) up. onCreate checks it before its first call to
     * applyImmersiveMode.
     */
    public boolean areTranslucentBarsAvailable () {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    /**
     * Applies the bars now and again after 1000 ms. Each call posts the same runnable, so quick
     * repeated calls queue several later runs, all of which apply the same flags.
     */
    public void restoreTranslucentBarsDelayed(){
        restoreTransparentBars();
        handler.postDelayed(restoreBarsRunnable, 1000);
    }

    /**
     * Handles page-side events: geolocation, alerts, console output, and progress. The progress
     * handler is where the credential fill-in actually runs.
     */
    public class ToaWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            Log.d(TAG, "Pidiendo permiso de geolocalizar: " + origin);
            // Denies geolocation without keeping the answer, so the origin asks again next time.
            // It also dismisses the spinner and resets loadAttempts.
            callback.invoke(origin, false, false);
            progressDialog.dismiss();
            loadAttempts=0;
        }

        /**
         * Confirms every alert at once and returns true, so no dialog is shown and the message
         * only reaches the log.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d("LogTag", message);
            result.confirm();
            return true;
        }

        /**
         * Writes page console output to the log with its line number and source. Returning true
         * marks the message as handled.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage cmsg) {
            Log.d(TAG, String.format("%s @ %d: %s",
                    cmsg.message(), cmsg.lineNumber(), cmsg.sourceId()));
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            Log.i("WebView", "Progreso: " + progress);

            // Below 100 the bar shows the progress. At 100 the bar is hidden and, if pending,
            // either the offline restore or the credential fill-in runs.
            if (progress >= 100) {
                progressBar.setProgress(progress);
                progressBar.setVisibility(View.GONE);
                if (offlineMode) {
                    // JSONObject.quote turns the stored value into a quoted, escaped JavaScript
                    // string, so a password such as ab"c is injected as "ab\"c" and cannot end the
                    // literal early.
                    view.loadUrl("javascript:var y = document.getElementById('restore-p').value=" + JSONObject.quote(loginPrefs.getString("toa_password", "")) + ";");
                    // The submit click runs 500 ms after the password is written, and offlineMode
                    // is cleared right away so later page loads do not repeat it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:var btn = document.getElementById('submit');" +
                                    "btn.click();");
                            Toast.makeText(ToaActivity2.this, "Ingresando credenciales, espere...", Toast.LENGTH_SHORT).show();
                        }
                    }, 500);
                    Toast.makeText(ToaActivity2.this.getApplicationContext(), "Ingresando en modo OFFLINE, espere...", Toast.LENGTH_SHORT).show();
                    offlineMode = false;
                } else {
                    // Fills in the user and password and clicks submit 300 ms after the page
                    // completes. loginRequested is cleared at once; credentialsSubmitted stays
                    // true until the script has run, so another completion within the delay does
                    // not schedule it twice.
                    if (loginRequested && !credentialsSubmitted) {
                        credentialsSubmitted=true;
                        final String user = loginPrefs.getString("toa_user", "");
                        final String password= loginPrefs.getString("toa_password", "");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:var x = document.getElementById('username').value = " + JSONObject.quote(user) +";" +
                                        "var y = document.getElementById('password').value="+JSONObject.quote(password)+";"+
                                        "var btn = document.getElementById('login-submit');" +
                                        "btn.click();");
                                credentialsSubmitted=false;
                                Toast.makeText(ToaActivity2.this, "Ingresando credenciales, espere...", Toast.LENGTH_SHORT).show();
                            }
                        }, 300);

                        loginRequested=false;
                    }
                }
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            }

        }
    }

    /**
     * Only delegates to applyImmersiveMode, which does its own API-level check.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void restoreTransparentBars()
    {
        applyImmersiveMode();
    }


    /**
     * pdr must not be null; the only caller checks it. An empty pdr makes the subscriber number
     * the ANI. For example, pdr "" with abonado "1145551234" sends mi_ani 1145551234, and con_adsl
     * is always 1.
     */
    private void launchPruebas(String abonado, String pdr, int tipo_prod) {

        Bundle bundle=new Bundle();
        String ANI=pdr.isEmpty()?abonado:pdr;
        bundle.putString("mi_ani", ANI);
        bundle.putString("MI_PDLA",abonado);
        bundle.putString("mi_origen", TAG);
        Log.i(TAG,"tipoProducto: "+tipo_prod);
        bundle.putInt("tipo", tipo_prod);
        bundle.putInt("con_adsl", 1);

        Intent intent = new Intent(this, PruebasActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * On API 19 and up it hides both the status and navigation bars in sticky immersive mode;
     * below that it hides only the status bar. decorView must already be set, which onCreate does
     * before the first call.
     */
    private void applyImmersiveMode () {
        getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            decorView.setSystemUiVisibility(newUiOptions);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * The header is added as a non-selectable row, so it takes list position 0. The first entry of
     * R.array.menu_toa is therefore position 1, which is what the switch in DrawerItemListener
     * counts from.
     */
    private void initDrawer(){

        drawerMenuItems=getResources().getStringArray(R.array.menu_toa);
        drawerLayout=(DrawerLayout)findViewById(R.id.drawer_layout);
        drawerLayout.setPaddingRelative(0,0,-10,0);
        drawerList=(ListView)findViewById(R.id.right_drawer);

        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header_drawer_toa, drawerList, false);
        drawerList.addHeaderView(header, null, false);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.END);
        drawerList.setAdapter(new ArrayAdapter(this, R.layout.drawer_list_item, drawerMenuItems));
        drawerList.setOnItemClickListener(new DrawerItemListener());
    }

    class DrawerItemListener implements ListView.OnItemClickListener {

        private DrawerItemListener() {
        }

        /**
         * Positions start at 1 because of the header. Every case ends by closing the drawer,
         * including positions that match no case.
         */
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            Log.i(TAG,"Position:"+position);
            switch (position)
            {
                // Reload: stops the page, re-arms credential submission, loads URI_TOA_MOVIL and
                // shows a new spinner with its own cancel button.
                case 1:
                    webView.stopLoading();
                    credentialsSubmitted=false;
                    webView.loadUrl(URI_TOA_MOVIL);
                    createProgressDialog();
                    progressDialog.setMessage("Cargando...");
                    progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            webView.stopLoading();
                            createProgressDialog();
                            Toast.makeText(ToaActivity2.this,"Se canceló la carga",Toast.LENGTH_SHORT).show();
                        }
                    });
                    if(!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    break;
                case 2:
                    Intent swIntent = new Intent(getApplicationContext(), MainActivity.class);
                    swIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(swIntent);

                    break;
                // Clearing data only happens after the user confirms in confirmClearNavigation;
                // the drawer does not clear anything by itself.
                case 3:
                    confirmClearNavigation();
                    break;
                case 4:
                    // Keeps only elements whose status is pending or started, copying their
                    // customer numbers and route positions into parallel arrays.
                    if (toaElements != null && toaElements.size() > 0) {
                        int cantidadElementos = 0;
                        for (ToaElement toaElement : toaElements) {
                            if (toaElement.getAstatus().contentEquals(ToaElement.ASTATUS_PENDIENTE) || toaElement.getAstatus().contentEquals(ToaElement.ASTATUS_INICIADO)) {
                                cantidadElementos++;
                            }
                        }
                        if (cantidadElementos > 0) {
                            String telefonos[] = new String[cantidadElementos];
                            int posiciones[] = new int[cantidadElementos];
                            int i = 0;
                            for (ToaElement toaElement : toaElements) {
                                if (toaElement.getAstatus().contentEquals(ToaElement.ASTATUS_PENDIENTE) || toaElement.getAstatus().contentEquals(ToaElement.ASTATUS_INICIADO)) {
                                    telefonos[i] = toaElement.getCustumer_number();
                                    posiciones[i] = toaElement.getPosition_in_route();
                                    Log.i(TAG, toaElement.getCustumer_number() + " - position: " + toaElement.getPosition_in_route());
                                    i++;
                                }
                            }
                            // A selection sort by route position that swaps both arrays together,
                            // so each number stays with its own position. For example, positions
                            // [3,1,2] with numbers [A,B,C] become [1,2,3] and [B,C,A].
                            if (i > 1) {
                                for (int firstIndex = 0; firstIndex < i - 1; firstIndex++) {
                                    int minIndex = firstIndex;
                                    for (int secondIndex = firstIndex + 1; secondIndex < i; secondIndex++) {
                                        if (posiciones[secondIndex] < posiciones[minIndex]) {
                                            minIndex = secondIndex;
                                        }
                                    }
                                    if (minIndex != firstIndex) {
                                        int tmpPosition = posiciones[firstIndex];
                                        posiciones[firstIndex] = posiciones[minIndex];
                                        posiciones[minIndex] = tmpPosition;

                                        String tmpTelefono = telefonos[firstIndex];
                                        telefonos[firstIndex] = telefonos[minIndex];
                                        telefonos[minIndex] = tmpTelefono;
                                    }
                                }
                            }

                            // The whole unfiltered list is published through MainApp before the
                            // cards are requested.
                            MainApp.elementosToa = toaElements;

                            confirmAddCards(telefonos);
                            // This break leaves the switch and skips the toast below, which runs
                            // only when the list is missing or nothing is pending.
                            break;
                        }
                    }
                    Toast.makeText(ToaActivity2.this,"No se encontraron actuaciones pendientes",Toast.LENGTH_SHORT).show();
                    break;
            }
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Removes only the stored password; the user name stays. It then clears the WebView cache,
     * history, databases and cookies, and closes the activity. On the next start the empty
     * password brings the login dialog back.
     */
    private void clearBrowsingData(){

        loginPrefsEditor.remove("toa_password");
        loginPrefsEditor.apply();
        webView.stopLoading();
        webView.clearCache(true);
        webView.clearHistory();
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        finish();

    }

    /**
     * Checks connectivity first. When online it shows the shared spinner and hands the numbers to
     * TasaWap in "tarjeta_abonado_multiple" mode; offline it only shows a toast.
     */
    void fetchAbonadoCards(String... telefonos){

        if (new EstadoConexion(context).isInternet()) {
            setRefresh(true, "Cargando tarjetas ...");
            TasaWap tasaWap = new TasaWap(context,"tarjeta_abonado_multiple");
            tasaWap.execute(telefonos);
        } else {
            Toast.makeText(context,"Sin conexión a internet",Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Cards are requested only after the user confirms. The numbers are passed on in the route
     * order that the drawer sort produced.
     */
    private void confirmAddCards(final String... telefonos) {

        final AlertDialog.Builder builder=new AlertDialog.Builder(context);

        builder.setMessage("Al agregar las tarjetas de hoy se borrarán las anteriores. Las mismas" +
                " se presentarán en el mismo orden que aparecen en su ruta.")
                .setTitle("Agregar Tarjetas de Abonado")
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Proceder", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fetchAbonadoCards(telefonos);
                    }
                });
        AlertDialog dialog=builder.create();
        dialog.show();
    }

    /**
     * Asks before clearing; only Proceder calls clearBrowsingData, which also finishes the
     * activity.
     */
    private void confirmClearNavigation(){

        final AlertDialog.Builder builder=new AlertDialog.Builder(context);

        builder.setMessage("Se borrarán sus credenciales, caché, historial de navegación y se cerrará TOA")
                .setTitle("Borrar navegación")
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Proceder", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearBrowsingData();
                        Toast.makeText(ToaActivity2.this,"Se borraron sus datos de navegación",Toast.LENGTH_SHORT).show();

                    }
                });
        AlertDialog dialog=builder.create();
        dialog.show();

    }

    /**
     * Called after every finished page that is not blank. The tag is set even when hiding, so a
     * hidden button is left with "" and picks the default menu if tapped. An iconRes of -1 keeps
     * the previous image.
     */
    private void updateFloatingButton(boolean show, int iconRes, String tag) {
        floatingButton.setTag(tag);
        if (iconRes > 0) {
            floatingButton.setImageResource(iconRes);
        }
        // Showing makes the button visible at 0.8 alpha and drops it 100 px into place with a
        // one-second bounce.
        if (show) {
            floatingButton.setVisibility(View.VISIBLE);
            floatingButton.setAlpha(.8f);
            ObjectAnimator bounce = ObjectAnimator.ofFloat(floatingButton, "translationY", -100f, 0f);
            bounce.setDuration(1000);
            bounce.setInterpolator(new BounceInterpolator());
            bounce.start();
        } else {
            // Hiding runs a one-second alpha animation from 1 to 0.3 and then sets GONE when it
            // ends.
            floatingButton.setAlpha(0f);
            ObjectAnimator fade = ObjectAnimator.ofFloat(floatingButton, "alpha", 1f, .3f);
            fade.setDuration(1000);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(fade);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    floatingButton.setVisibility(View.GONE);
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Its methods are called from page JavaScript through the HTMLOUT bridge, on a WebView
     * background thread rather than the UI thread. They write fieldValues, linksByText and
     * toaElements, which the UI code reads.
     */
    public class LoadListener {

        @JavascriptInterface
        public void processHTML(String html) {
            // Both maps are emptied first so values from an earlier page cannot outlive it. This
            // also means that while a parse is running, onMenuItemClick may see empty maps.
            fieldValues.clear();
            linksByText.clear();

            Document doc= Jsoup.parse(html);
            // Only the element with id "content" is searched for titles, values and links.
            Element datosActividad = doc.getElementById("content");
            Elements titulos = datosActividad.getElementsByClass("title-text");
            Elements valores = datosActividad.getElementsByClass("cl-value-holder");
            Elements links = datosActividad.getElementsByAttribute("href");

            //Search links
            for (Element link : links) {
                // select("a") includes the element itself, so for an anchor this reads its own
                // href. For example, an anchor with href /x and text Ver Tarjeta is stored as "Ver
                // Tarjeta" mapped to "/x".
                String href = link.select("a").attr("href");
                Log.i(TAG, link.html() + "--->    " + href);
                linksByText.put(link.html(), href);
            }
            //Search values for titles
            Iterator<Element> it = valores.iterator();
            // Titles and values are paired by position: the nth title gets the nth value holder.
            // For example, titles [Teléfono, Armario] with one value "1145551234" store Armario as
            // "". ownText leaves out child-element text, and a repeated title keeps the later
            // value.
            int i = 0;

            for (Element campo : titulos) {
                Element valor = null;
                if(it.hasNext()) {
                    valor = it.next();
                }
                String valorIngresado=valor==null?"":valor.text();
                fieldValues.put(campo.ownText(), valorIngresado);
                Log.i(TAG, i + "-" + campo.ownText() + "--->    " + valorIngresado);

                i++;
            }
        }

        /**
         * md must be JSON array text. On success it replaces toaElements with a fixed-size list;
         * if Gson throws, the previous list stays.
         */
        @JavascriptInterface
        public void getMd(String md) {
            Log.i(TAG, "MD: " + md);
            // Actividades de la ruta del día, que el menú lateral usa para agregar las tarjetas.
            toaElements = Arrays.asList(new Gson().fromJson(md, ToaElement[].class));

        }
    }

}
