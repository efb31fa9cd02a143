/*
 * Lets the signed-in user choose a new password and starts a remote renewal through TasaWap in
 * "renovar" mode. onCreate reads the stored user and password from the "Login" preferences and
 * fills a locked user field. It also attaches watchers that mark each password field with an ok,
 * alert or not-ok icon as the user types. The sign-in button runs attemptLogin, which checks the
 * fields with validaPass and against the stored password, saves the new password under
 * "nuevacontrasena" and calls startPasswordRenewal, which swaps the form for a progress view
 * through showProgress. onResume warns when the password is older than the allowed number of days.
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
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.mobbiar.R;

import java.util.Date;
import java.util.regex.Pattern;

/**
 * Solicita una nueva contraseña al sistema remoto.
 * Enlaza con: {@link com.lordalin.conexion.TasaWap}
 */
public class RenovarContraActivity extends Activity {
    /**
     * Cadena para marcar error 401
     */
    public static final String ERROR401 = "error401";
    /**
     * Cadena para marcar bloqueado intentado renovar una contraseña
     */
    public static final String BLOQUEADO = "bloqueado";
    /**
     * Assigned in onCreateOptionsMenu and hidden by attemptLogin once a renewal starts, so the
     * policy item is not offered while the progress view is shown.
     */
    private MenuItem infoMenuItem;

    /**
     * Prepara el formulario de cambio de contraseña
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for onResume, which sends a screen view named by tag on every resume.
        tracker = ((MainApp)getApplication()).getDefaultTracker();
        loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);
        inicioPrefs = getSharedPreferences("Inicio",MODE_PRIVATE);
        // The "Inicio" preference "tx_tema" picks the layout: the default "white" gives the white
        // layout, and any other value gives the dark one.
        String tema = inicioPrefs.getString("tx_tema", "white");
        int layout;
        if(tema.contentEquals("white")){
            layout = R.layout.activity_renew_white;
        }
        else{
            layout = R.layout.activity_renew;
        }
        setContentView(layout);
        // Shows the Up arrow, which onOptionsItemSelected handles through android.R.id.home.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        okIcon = getResources().getDrawable(R.drawable.ic_ok);
        alertIcon = getResources().getDrawable(R.drawable.ic_alerta);
        nokIcon = getResources().getDrawable(R.drawable.ic_nok);
        // The stored credentials seed the form: userName fills the disabled user field, and both
        // values are overwritten from the fields in attemptLogin.
        userName = loginPrefs.getString("usuario", "");
        currentPassword = loginPrefs.getString("contrasena", "");
        prefsEditor = loginPrefs.edit();
        // Copies the current user to "usuarioOld" with a synchronous commit, so the value is
        // written before onCreate continues.
        prefsEditor.putString("usuarioOld", userName);
        prefsEditor.commit();
        // Checked by startPasswordRenewal before any remote request is made.
        connectionState = new EstadoConexion(this);
        // Set up the login form.
        userField = (EditText) findViewById(R.id.txtUsuario);
        userField.setText(userName);
        // The name cannot be edited here, so the renewal is for the stored user.
        userField.setEnabled(false);
        Log.i(tag, userName);
        currentPasswordField = (EditText) findViewById(R.id.password);
        newPasswordField = (EditText) findViewById(R.id.passNuevo1);
        confirmPasswordField = (EditText) findViewById(R.id.passNuevo2);
        currentPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Consumes the login action and the IME_NULL (Enter) action, so the default
                // handling for them is skipped and nothing is submitted; any other action falls
                // through to the default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    return true;
                }
                return false;
            }
        });
        /**
         * Escucha por cambio en el campo de contraseña actual
         */
        currentPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clears any validation error set by attemptLogin as soon as the user starts
                // editing this field.
                currentPasswordField.setError(null);
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Compares against the stored password, read again at each change. An exact match
                // shows the ok icon, an empty field shows no icon, and anything else shows the
                // not-ok icon.
                if(s.toString().contentEquals(loginPrefs.getString("contrasena", ""))){
                    currentPasswordField.setCompoundDrawablesWithIntrinsicBounds(null,null,okIcon,null);
                }
                else if(s.toString().isEmpty()){
                    currentPasswordField.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                }
                else{
                    currentPasswordField.setCompoundDrawablesWithIntrinsicBounds(null,null,nokIcon,null);
                }
            }
        });
        /**
         * Escucha por cambio en el campo de nueva contraseña
         */
        newPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                newPasswordField.setError(null);
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The policy check comes first, so any text passing validaPass gets the ok icon.
                // Empty text clears the icon, and text that fails the policy gets the alert icon
                // rather than the not-ok icon.
                if(validaPass(s.toString())){
                    newPasswordField.setCompoundDrawablesWithIntrinsicBounds(null,null,okIcon,null);
                }
                else if(s.toString().isEmpty()){
                    newPasswordField.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                }
                else{
                    newPasswordField.setCompoundDrawablesWithIntrinsicBounds(null,null,alertIcon,null);
                }
            }
        });
        /**
         * Escucha por cambio en el campo de confirmacion de la contraseña
         */
        confirmPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                confirmPasswordField.setError(null);
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Runs only when this field changes, so editing the new password afterwards leaves
                // this icon as it was until the confirmation is touched again. Emptiness is tested
                // before the comparison, so an empty confirmation shows no icon even when the new
                // password is also empty.
                if(s.toString().isEmpty()){
                    confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                }
                else if(s.toString().contentEquals(newPasswordField.getText().toString())){
                    confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(null,null,okIcon,null);
                }
                else{
                    confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(null,null,nokIcon,null);
                }
            }
        });
        showPasswordCheck = (CheckBox)findViewById(R.id.chkPassword);
        /*
        Listener para controlar el checkbox que muestra las contraseñas en modo abierto
         */
        showPasswordCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkbox = (CheckBox)view;
                // When checked, all three fields switch to plain text; when unchecked, they switch
                // back to password text. The two branches differ only in input type.
                if(checkbox.isChecked()) {
                    currentPasswordField.setInputType(InputType.TYPE_CLASS_TEXT);
                    newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT);
                    confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT);
                    if(currentPasswordField.getText().toString().length()>0){
                        // Changing the input type can move the caret, so each non-empty field has
                        // its selection put back at the end; the length check skips empty fields.
                        currentPasswordField.setSelection(currentPasswordField.getText().toString().length());
                    }
                    if(newPasswordField.getText().toString().length()>0){
                        newPasswordField.setSelection(newPasswordField.getText().toString().length());
                    }
                    if(confirmPasswordField.getText().toString().length()>0){
                        confirmPasswordField.setSelection(confirmPasswordField.getText().toString().length());
                    }
                }
                else {
                    currentPasswordField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if(currentPasswordField.getText().toString().length()>0){
                        currentPasswordField.setSelection(currentPasswordField.getText().toString().length());
                    }
                    if(newPasswordField.getText().toString().length()>0){
                        newPasswordField.setSelection(newPasswordField.getText().toString().length());
                    }
                    if(confirmPasswordField.getText().toString().length()>0){
                        confirmPasswordField.setSelection(confirmPasswordField.getText().toString().length());
                    }
                }
            }
        });
        // loginForm and loginStatus are the two views showProgress fades between;
        // loginStatusMessage carries the progress text set in attemptLogin.
        loginForm = findViewById(R.id.login_form);
        loginStatus = findViewById(R.id.login_status);
        loginStatusMessage = (TextView) findViewById(R.id.login_status_message);
        /*
        Click
         */
        findViewById(R.id.sign_in_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Runs the full validation in attemptLogin and, on success, the renewal
                        // request.
                        attemptLogin();
                    }
                });
    }//Fin onCreate

    /**
     * Avisa si la contraseña esta vencida y registra la pantalla en la analitica de Google
     */
    @Override
    public void onResume() {
        super.onResume();
        // Warns when the days between the last change date in "tx_ultimo_cambio" and today reach
        // "tx_max_dias". With the default of 90, a count of 90 or more shows the expired-password
        // toast and 89 does not. Days are counted by MainActivity.getDayCount on dates formatted
        // with MainActivity.simpleDateFormat.
        String fechaCambio = inicioPrefs.getString("tx_ultimo_cambio","");
        int ciclo = inicioPrefs.getInt("tx_max_dias",90);
        long dias = MainActivity.getDayCount(fechaCambio, MainActivity.simpleDateFormat.format(new Date()));
        if(dias>= ciclo){
            Toast.makeText(this, getString(R.string.error_contra_vencida), Toast.LENGTH_LONG).show();
        }
        // Sent on every resume, so returning from another screen counts as a new screen view.
        tracker.setScreenName(tag);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Crea el menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.renew, menu);
        // Kept so attemptLogin can hide the policy item once a renewal starts.
        infoMenuItem = menu.findItem(R.id.action_info);
        return true;
    }

    /**
     * Selecciona el menu con el que se interactua: volver o politica de contraseñas
     * @param item Menu Actual
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes to the parent declared for this activity, and the info item opens the policy
        // dialog. Every item, handled or not, is reported as consumed because the method returns
        // true.
        switch (item.getItemId()){
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.action_info:
                showPasswordPolicy();
                break;
        }
        return true;
    }

    /**
     * Valida el formulario y, si es correcto, inicia la renovacion de la contraseña.
     */
    public void attemptLogin() {
        // Reset errors.
        boolean cancel = false;
        // Every check runs even after a failure, so all errors show at once. focusView ends on the
        // last failing field in check order (current password, then new or confirm, then user),
        // and the requestFocus call below relies on it being set whenever cancel is true.
        View focusView = null;
        userField.setError(null);
        currentPasswordField.setError(null);
        newPasswordField.setError(null);
        confirmPasswordField.setError(null);
        // Store values at the time of the login attempt.
        userName = userField.getText().toString();
        currentPassword = currentPasswordField.getText().toString();
        newPassword = newPasswordField.getText().toString();
        confirmPassword = confirmPasswordField.getText().toString();
        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(currentPassword)) {
            currentPasswordField.setError(getString(R.string.error_campo_requerido));
            focusView = currentPasswordField;
            cancel = true;
        }
        else if(!validaPass(currentPassword)){
            currentPasswordField.setError(getString(R.string.error_contra_requisito));
            focusView = currentPasswordField;
            cancel = true;
        }
        else {
            if(!currentPassword.contentEquals(loginPrefs.getString("contrasena", ""))){
                currentPasswordField.setError(getString(R.string.error_incorrect_password));
                focusView = currentPasswordField;
                cancel = true;
            }
        }
        // The new password follows the same pattern. The confirmation is compared only once the
        // new password passes the policy, so with an invalid new password only the new field shows
        // an error. Example: new "Abcdefg1" with confirmation "Abcdefg2" sets the not-equal error
        // on the confirmation field.
        if(TextUtils.isEmpty(newPassword)){
            newPasswordField.setError(getString(R.string.error_campo_requerido));
            focusView = newPasswordField;
            cancel = true;
        }
        else if(!validaPass(newPassword)){
            newPasswordField.setError(getString(R.string.error_contra_requisito));
            focusView = newPasswordField;
            cancel = true;
        }
        else{
            if(!newPassword.contentEquals(confirmPassword)){
                confirmPasswordField.setError(getString(R.string.error_contra_iguales));
                focusView = confirmPasswordField;
                cancel = true;
            }
        }
        // Type in a username.
        if (TextUtils.isEmpty(userName)) {
            userField.setError(getString(R.string.error_campo_requerido));
            focusView = userField;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't attempt the password change.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the password change attempt.
            loginStatusMessage.setText("Ingresando al sistema...");
            // The new password is written to "nuevacontrasena", and startPasswordRenewal then
            // resets "renovarOk" to false. apply updates the in-memory preferences at once, so
            // both values are readable before the TasaWap task is created.
            prefsEditor.putString("nuevacontrasena", newPassword);
            prefsEditor.apply();
            // Hides the soft keyboard so it does not cover the progress view; each of the three
            // calls uses one field's application window token.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentPasswordField.getApplicationWindowToken(),0);
            imm.hideSoftInputFromWindow(newPasswordField.getApplicationWindowToken(),0);
            imm.hideSoftInputFromWindow(confirmPasswordField.getApplicationWindowToken(),0);
            infoMenuItem.setVisible(false);
            startPasswordRenewal();
        }
    }

    /**
     * Muestra que hay actividad en el celular y puede interactuar con el usuario. Se usa en mientras se valida el password.
     * @param show true para mostrar el progreso y ocultar el formulario
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow for very easy animations.
        // If available, use these APIs to fade-in the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both views are made visible before fading, so the fade-in of one and the fade-out of
            // the other run together. Each end listener then sets GONE on whichever view reached
            // alpha 0, so the hidden view takes no layout space. Example: show true fades the
            // status to alpha 1 and the form to 0, then hides the form.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            loginStatus.setVisibility(View.VISIBLE);
            loginStatus.animate()
                    .setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loginStatus.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
            loginForm.setVisibility(View.VISIBLE);
            loginForm.animate()
                    .setDuration(shortAnimTime)
                    .alpha(show ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
                        }
                    });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            loginStatus.setVisibility(show ? View.VISIBLE : View.GONE);
            // Older platforms switch visibility at once, without animation.
            loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Show password policy/requirements dialog
     */
    private void showPasswordPolicy(){
        // Shows the password rules in a cancelable dialog whose single OK button only dismisses
        // it. validaPass enforces the length and character-type rules, and also caps length at 40;
        // the other listed rules are not checked in this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("\u0095La contraseña debe tener como mínimo 8 caracteres de longitud\n" +
                "\u0095La contraseña debe ser compleja, por tal motivo debe contener al menos " +
                "tres de los siguientes cuatro tipos de caracteres: mayúsculas, minúsculas, números y/o símbolos.\n" +
                "\u0095No se pueden repetir contraseñas ya utilizadas.\n" +
                "\u0095El tiempo mínimo que el usuario debe esperar para realizar un nuevo cambio de contraseña " +
                "luego del último cambio será de un día.\n" +
                "\u0095La contraseña NO podrá contener parte del nombre ni del apellido del usuario ")
                .setTitle("Política de contraseñas")
                .setCancelable(true)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Solicita a remoto la renovacion de la clave. Se usa la clase TasaWap . Se asigna al wapTask
     * el parametro "renovar"
     */
    private void startPasswordRenewal() {
        // Without a connection, only a toast is shown and the form stays visible. attemptLogin has
        // already saved the new password and hidden the info item by then.
        if (connectionState.isInternet()) {
            prefsEditor.putBoolean("renovarOk", false);
            prefsEditor.apply();
            // The task gets this activity and the mode "renovar" through its constructor and no
            // arguments through execute. showProgress runs only after the task has been started.
            wapTask = new TasaWap(this, "renovar");
            wapTask.execute(new String[0]);
            showProgress(true);
        } else {
            Toast.makeText(this, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
        }
    }

    private EditText userField;
    private EditText currentPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private String userName;
    private String currentPassword;
    private String newPassword;
    private String confirmPassword;
    private View loginForm;
    private View loginStatus;
    private TextView loginStatusMessage;
    /**
     * Used both as the log tag and as the screen name sent to the tracker.
     */
    private String tag = "RenovarContraActivity";
    private TasaWap wapTask;
    Context context;
    SharedPreferences loginPrefs, inicioPrefs;
    /**
     * A single editor on loginPrefs, shared by onCreate, attemptLogin and startPasswordRenewal.
     */
    SharedPreferences.Editor prefsEditor;
    private EstadoConexion connectionState;
    /**
     * Icons placed at the right end of the password fields by the text watchers.
     */
    Drawable okIcon, alertIcon, nokIcon;
    private CheckBox showPasswordCheck;
    private Tracker tracker;

    /**
     * Valida el Password
     * @param password contraseña a validar
     * @return true si cumple la politica de contraseñas
     */
    public boolean validaPass(String password){
        // Accepts 8 to 40 characters with at least three of four classes: lowercase, uppercase,
        // digits, and the symbols in the bracket class (the ranges $ to /, : to ? and { to ~ plus
        // the listed extras). Each alternative is one three-class combination written as
        // lookaheads, and matches() applies it to the whole string. Example: "Abcdefg1" passes
        // through digit, lower and upper; "abcdefg1" fails with only two classes; a 41-character
        // string fails on length. The pattern is compiled on every call.
        Pattern patron;
        //8 a 40 caracteres con al menos tres tipos: mayusculas, minusculas, numeros o simbolos
        patron = Pattern.compile("((?=.*[$-/:-?{-~!\"^_`#\\\\\\@\\[\\]])(?=.*[a-z])(?=.*[A-Z]).{8,40}|(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).{8,40}" +
                "|(?=.*[0-9])(?=.*[$-/:-?{-~!\"^_`#\\\\\\@\\[\\]])(?=.*[A-Z]).{8,40}|(?=.*[0-9])(?=.*[$-/:-?{-~!\"^_`#\\\\\\@\\[\\]])(?=.*[a-z]).{8,40})");
        //Comprobamos que la contrasenia coincida con el patron formado anteriormente
        return patron.matcher(password).matches();
    }

}
