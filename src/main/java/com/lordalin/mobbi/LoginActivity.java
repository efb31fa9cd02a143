/*
 * Collects a user name, password, passIvr value and account type, validates them, stores them in
 * the "Login" preferences and then starts a TasaWap task that fetches a selfie, showing a progress
 * spinner in place of the form. Unless the screen was opened with the ERROR401 extra or the user
 * already cleared data from the menu, a valid login first erases the "Inicio", "IncentivoI" and
 * "Documentos" preferences, the preferences named after MainActivity and the SQLite data held by
 * DaoSqliteSt. The fetch needs the read-phone permission: login either calls downloadSelfie at
 * once or asks for the permission, and readThePhone then continues or closes the screen. The
 * static clearApplicationData, reached from the clean menu action, deletes the database and app
 * files and, when asked, a fixed list of preference groups and the external Mobbi folder.
 */
package com.lordalin.mobbi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.MiHttpClient;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A login screen that offers login via user/password.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Preference groups this screen reads and resets; the editors are created once in onCreate and
     * shared, so values staged on them in login take effect only when apply is called on that
     * editor.
     */
    SharedPreferences loginPrefs, incentivoPrefs, actuacionesPrefs, documentosPrefs, inicioPrefs;
    SharedPreferences.Editor loginEditor, incentivoEditor, actuacionesEditor, inicioEditor, documentosEditor;
    Context context;
    private Tracker tracker;

    /**
     * Read from the ERROR401 extra of the starting intent; when true, login keeps the stored
     * database and preferences instead of wiping them.
     */
    private boolean error401;

    private String screenName = "LoginActivity";

    public static final String BLOQUEADO = "bloqueado";

    public static final String ERROR401 = "error401";

    // UI references.
    private EditText userNameInput;
    private EditText passwordInput;
    private EditText ivrPasswordInput;
    private View loginForm;
    private View loginStatus;
    private TextView loginStatusMessage;
    private CheckBox showPasswordCheckBox;
    /**
     * Assigned in onCreateOptionsMenu and hidden by login, so login relies on the options menu
     * having been created first.
     */
    private static MenuItem cleanMenuItem;

    private String userName;
    private String userPassword;
    private String ivrPassword;

    private EstadoConexion estadoConexion;

    private TasaWap tasaWapTask;

    /**
     * Saved under "domain" at login; stays "TASA" unless onRadioButtonClicked sees another button
     * checked.
     */
    private String tipoCuenta = "TASA";

    /**
     * Becomes true once the user confirms the clear-data dialog; login then skips its own wipe of
     * stored data.
     */
    private boolean dbDeleted=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        MainApp application = (MainApp) getApplication();
        tracker = application.getDefaultTracker();

        context=this;

        loginPrefs=getSharedPreferences("Login", Context.MODE_PRIVATE);
        inicioPrefs=context.getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        documentosPrefs=getSharedPreferences("Documentos", Context.MODE_PRIVATE);
        incentivoPrefs=getSharedPreferences("IncentivoI", Context.MODE_PRIVATE);
        actuacionesPrefs=getSharedPreferences("Actuaciones", Context.MODE_PRIVATE);
        actuacionesEditor=actuacionesPrefs.edit();
        loginEditor=loginPrefs.edit();
        incentivoEditor=incentivoPrefs.edit();
        inicioEditor=inicioPrefs.edit();
        documentosEditor=documentosPrefs.edit();

        // Without extras error401 keeps its default false, so the normal login path with a wipe is
        // taken.
        if (getIntent().getExtras()!=null) error401=getIntent().getExtras().getBoolean(ERROR401,false);

        // Set up the login form.
        userName = loginPrefs.getString("usuario", "");
        userPassword = loginPrefs.getString("contrasena", "");

        // Copies the stored user to "usuarioOld" before a login can overwrite "usuario".
        SharedPreferences.Editor e = loginPrefs.edit();
        e.putString("usuarioOld", userName);
        e.apply();

        estadoConexion = new EstadoConexion(LoginActivity.this);

        userNameInput = (EditText) findViewById(R.id.txtUsuario);
        userNameInput.setText(userName);
       
        Log.i("LoginActivity.User",userName);
        
        passwordInput = (EditText) findViewById(R.id.password);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The login action id or a plain Enter key (IME_NULL) runs the same validation as
                // the sign-in button; other actions fall through to default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    login();
                    return true;
                }
                return false;
            }
        });

        showPasswordCheckBox = (CheckBox) findViewById(R.id.chkPassword);
        showPasswordCheckBox.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changing the input type resets the cursor, so it is moved back to the end of any
                // text already typed.
                if (((CheckBox) view).isChecked()) {
                    //Muestra el password:
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    if (passwordInput.getText().toString().length() > 0) {
                        passwordInput.setSelection(passwordInput.getText().toString().length());
                    }
                } else {
                    //oculta el password: (Lo vuelve a enmascarar)
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                if (passwordInput.getText().toString().length() > 0) {
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                }
            }
        });

        loginForm = findViewById(R.id.login_form);
        loginStatus = findViewById(R.id.login_status);
        loginStatusMessage = (TextView) findViewById(R.id.login_status_message);

        ivrPasswordInput = (EditText) findViewById(R.id.passIvr);


        findViewById(R.id.sign_in_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        login();
                    }
                });
        MiHttpClient.nullificar();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_login;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.login, menu);

        // Kept so login can hide the clear-data action once a login attempt starts.
        cleanMenuItem = menu.findItem(R.id.action_clean);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_reporte:
                MainActivity.showSendLog(LoginActivity.this, getString(R.string.title_problemas_login));
                break;

            case R.id.action_clean:
                // Clearing touches external storage, so write permission is requested first;
                // without it the confirmation dialog is not shown.
                if (!weHavePermissionToWrite()){
                    requestWritePermissionFirst();
                } else {
                    confirmClearData();
                }

                break;

        }
        return true;
    }

    @Override
    public void onResume() {
        // Warns about a stale password: the value getDayCount returns for "tx_ultimo_cambio" and
        // today is compared with "tx_max_dias", 90 when unset; for example a result of 95 with no
        // stored limit gives 95 >= 90 and shows the toast. The login form stays usable either way.
        String ultimoCambio = inicioPrefs.getString("tx_ultimo_cambio", "");
        int maxDias = inicioPrefs.getInt("tx_max_dias", 90);
        long d = MainActivity.getDayCount(ultimoCambio, MainActivity.simpleDateFormat.format(new Date()));
        if (d >= maxDias) {
            Toast.makeText(LoginActivity.this, getString(R.string.error_contra_vencida), Toast.LENGTH_LONG).show();
        }

        // Sends a screen view hit on every resume, not only on creation.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        super.onResume();
        showDotacionError();
    }

    private void showDotacionError(){

        // The flag lives in "Inicio", which a wiping login clears, so the dialog stops appearing
        // after such a login.
        if(inicioPrefs.getBoolean("SETINICIO_ERROR_DOTACION", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_message_error_dotacion)
                    .setTitle(R.string.dialog_title_error_dotacion);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (missing fields, short password), the
     * errors are presented and no actual login attempt is made.
     */
    public void login() {
        // Reset errors.
        userNameInput.setError(null);
        passwordInput.setError(null);

        // Store values at the time of the login attempt.
        userName = userNameInput.getText().toString();
        userPassword = passwordInput.getText().toString();
        ivrPassword = ivrPasswordInput.getText().toString();

        // Password is checked before user name, so when both fail focusView ends on the user name
        // field, the upper one.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(userPassword)) {
            passwordInput.setError(getString(R.string.error_campo_requerido));
            focusView = passwordInput;
            cancel = true;
        } else if (userPassword.length() < 8) {
            passwordInput.setError(getString(R.string.error_contra_requisito));
            focusView = passwordInput;
            cancel = true;
        }

        // Check for a user name.
        if (TextUtils.isEmpty(userName)) {
            userNameInput.setError(getString(R.string.error_campo_requerido));
            focusView = userNameInput;
            cancel = true;
        }

        if (cancel) {
            // There was an error;
            // don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Today's date in yyyy-MM-dd form, stored as "fechaLogin" only on a wiping login.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String date = sdf.format(new Date());

            // Store the login data before starting the download.
            loginStatusMessage.setText("Ingresando al sistema...");
            // Values are staged on the shared editors here and written by the apply calls after
            // the wipe block; the "Inicio" wipe uses its own editor that is applied earlier, so
            // "refresh" and "PRIVACY" survive it.
            inicioEditor.putBoolean("refresh", false);
            loginEditor.putString("usuario", userName);
            loginEditor.putString("contrasena", userPassword);
            loginEditor.putString("ivr", ivrPassword);
            loginEditor.putString("domain", tipoCuenta);

            actuacionesEditor.putBoolean("deLogin", true);

            Log.i(screenName, "ES 401? =" + error401);
            // The wipe runs only for a fresh login: not after a menu clear, whose dbDeleted flag
            // already covers it, and not when the screen was opened for the ERROR401 case.
            if (!dbDeleted && !error401 ) {

                SharedPreferences settings = context.getSharedPreferences("Inicio", Context.MODE_PRIVATE);
                settings.edit().clear().apply();
                // Opens the store for writing, removes its data through DaoSqliteSt.delete and
                // closes it before the preference resets.
                DaoSqliteSt db = new DaoSqliteSt(LoginActivity.this);
                db.openw();
                db.delete();
                db.close();
                incentivoEditor.clear();
                incentivoEditor.apply();
                documentosEditor.clear();
                documentosEditor.apply();
                // Resets "ts_ultimo_act" to 1970-01-01 and records today's login date, both only
                // on a wiping login.
                actuacionesEditor.putString("ts_ultimo_act", "1970-01-01");
                loginEditor.putString("fechaLogin", date);

                // Clears the preferences file named after MainActivity's simple class name.
                SharedPreferences prefs_GCM = getSharedPreferences(MainActivity.class.getSimpleName(),
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editorGCM = prefs_GCM.edit();
                editorGCM.clear();
                editorGCM.apply();
            }
            inicioEditor.putBoolean("PRIVACY", true);
            loginEditor.apply();
            actuacionesEditor.apply();
            inicioEditor.apply();

            // Hides the soft keyboard from both password fields so it does not cover the progress
            // view.
            InputMethodManager inputManager =
                    (InputMethodManager) this.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(passwordInput.getApplicationWindowToken(), 0);
            inputManager.hideSoftInputFromWindow(ivrPasswordInput.getApplicationWindowToken(), 0);

            // Hides the clear-data action so the menu cannot delete data while the download runs.
            cleanMenuItem.setVisible(false);
            if (weHavePermissionToReadPhone()){
                downloadSelfie();
            } else {
                requestReadPhonePermissionFirst();
            }



        }
    }

    @Override
    protected void readThePhone(Boolean phonePermission) {
        // Callback after the phone permission request: granted continues to the selfie download,
        // denied closes the login screen; the base class is called in both cases.
        if (phonePermission){
            downloadSelfie();
        } else {
            finish();
        }
        super.readThePhone(phonePermission);
    }

    /**
     * Shows the progress UI and hides the login form, or the reverse.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both views are made visible so each can fade; the end listeners then set the final
            // visibility, so the faded-out view no longer takes layout space or input.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            loginStatus.setVisibility(View.VISIBLE);
            loginStatus.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    loginStatus.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            loginForm.setVisibility(View.VISIBLE);
            loginForm.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            loginStatus.setVisibility(show ? View.VISIBLE : View.GONE);
            loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Only a checked button changes tipoCuenta; an unchecked one or an id outside the three cases
     * leaves the current value.
     */
    public void onRadioButtonClicked(View view) {

        boolean checked = ((RadioButton) view).isChecked();

        switch(view.getId()) {
            case R.id.rdTasa:
                if (checked)
                    tipoCuenta="TASA";
                break;
            case R.id.rbCsrta:
                if (checked)
                    tipoCuenta="CSRTA";
                break;
            case R.id.rdTmoviles:
                if (checked)
                    tipoCuenta="TMOVILES";
                break;
        }
    }

    /**
     * Deletes depth first: every child is removed before its parent, and the first failure returns
     * false at once, leaving the rest in place. A plain file skips the loop and is deleted
     * directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Non-cancelable dialog: "No" only closes it, "Si" sets dbDeleted and clears everything,
     * including preferences and the external folder.
     */
    private void confirmClearData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Quiere borrar la base de datos?")
                .setTitle("Borrar datos")
                .setCancelable(false)
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setPositiveButton("Si",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dbDeleted=true;
                                clearApplicationData(context,true);
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A busy database only shows a toast: nothing is deleted and the activity stays open.
     * Otherwise the store is shut down through terminar before "stmat.db" is deleted, and an
     * Activity context is finished whether the delete worked or not.
     */
    public static void clearApplicationData(Context context, Boolean allData) {
        DaoSqliteSt daoSt = new DaoSqliteSt(context);
        daoSt.openw();
        if (daoSt.isDbBusy()){
            Toast.makeText(context, "Base de datos con transacciones pendientes, intente más tarde", Toast.LENGTH_SHORT).show();
        } else {
            daoSt.terminar();
            if(context.deleteDatabase("stmat.db")) {
                File cache = context.getCacheDir();
                // The cache directory's parent is the app's private data directory; every entry in
                // it except "lib" is removed recursively, and a failed deleteDir is not reported.
                File appDir = new File(cache.getParent());
                if (appDir.exists()) {
                    String[] children = appDir.list();
                    for (String s : children) {
                        if (!s.equals("lib")) {
                            deleteDir(new File(appDir, s));
                            Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s + " DELETED *******************");
                        }
                    }
                }
                // With allData the named preference groups, the default preferences and the
                // external "Mobbi" folder are cleared as well; without it they are kept.
                if (allData){
                    PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
                    context.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit().clear().apply();
                    context.getSharedPreferences("Actuaciones", Context.MODE_PRIVATE).edit().clear().apply();
                    context.getSharedPreferences("Actuaciones", Context.MODE_PRIVATE).edit().clear().apply();
                    context.getSharedPreferences("actualizar", Context.MODE_PRIVATE).edit().clear().apply();
                    context.getSharedPreferences("Documentos", Context.MODE_PRIVATE).edit().clear().apply();
                    context.getSharedPreferences("Incentivo", Context.MODE_PRIVATE).edit().clear().apply();
                    context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().clear().apply();
                    context.getSharedPreferences("IncentivoI", Context.MODE_PRIVATE).edit().clear().apply();
                    context.getSharedPreferences("incidencia", Context.MODE_PRIVATE).edit().clear().apply();
                    context.getSharedPreferences("Produccion", Context.MODE_PRIVATE).edit().clear().apply();
                    context.getSharedPreferences("pdlaActuacion", Context.MODE_PRIVATE).edit().clear().apply();

                    File fileExternal = Environment.getExternalStorageDirectory();

                    File file = new File(fileExternal.getAbsolutePath() + "/Mobbi/");

                    LoginActivity.deleteDir(file);


                }
            } else {
                Toast.makeText(context, "Ocurrió un error al intentar borrar la base, intente nuevamente", Toast.LENGTH_SHORT).show();
            }
            if (context instanceof Activity){
                ((Activity)context).finish();
            }
        }
    }

    private void downloadSelfie(){
        // Offline, only a toast is shown and the form stays visible; online, the task is started
        // with "SELFIE" and the progress view replaces the form.
        if (estadoConexion.isInternet()) {
            tasaWapTask = new TasaWap(this, "inicio", "bajarFoto");
            tasaWapTask.execute("SELFIE");
            showProgress(true);
        } else {
            Toast.makeText(this, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
        }
    }

    public static final String ARG_ACCOUNT_NAME = "ACCOUNT_NAME";
    public static final String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";
    public static final String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public static final String ARG_AUTH_TYPE = "AUTH_TYPE";
    public static final String PARAM_USER_PASS = "USER_PASS";
    public static final String KEY_ERROR_MESSAGE = "ERR_MSG";
}
