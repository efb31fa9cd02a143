/*
 * Base for the app's activities: it sets the subclass's layout, adopts its toolbar as the action
 * bar, and wraps runtime permission checks and requests. Each permission kind has a check method,
 * a request method with a fixed request code (1010 phone, 1020 location, 1030 camera, 1040
 * storage, 1050 SMS) and a hook that does nothing or only logs. onRequestPermissionsResult maps
 * the code back to its hook with a granted flag, so subclasses override the hooks to react.
 * Rationale text goes to a snackbar on the toolbar or to a toast, and for SMS a custom dialog asks
 * before requesting.
 */
package com.lordalin.mobbi;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.android.gms.R;

public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * Zero means the subclass supplies no layout, and then no content view is set here.
     */
    private int layoutResource = 0;
    private Toolbar toolbar;
    ActionBar acbar;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the toolbar lookup, because the toolbar can only be found once the layout
        // has been set.
        layoutResource = getLayoutResource();

        if (layoutResource != 0)
        {
            setContentView(layoutResource);
        }
        // This id comes from com.google.android.gms.R, per the import. The SMS dialog names
        // com.lordalin.mobbiar.R explicitly.
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Without a toolbar in the layout, acbar stays null and every action bar helper below does
        // nothing.
        if (toolbar != null)
        {
            Log.i("BaseActivity", "Toolbar founded!!");
            setSupportActionBar(toolbar);
            acbar = getSupportActionBar();
        }
    }

    /**
     * Return a layout resource id, or 0 to skip setContentView.
     */
    protected abstract int getLayoutResource();

    /**
     * An iconRes of 0 keeps the current icon. Setting back to true shows the up arrow and makes
     * the home button clickable.
     */
    protected void setActionBarIcon(int iconRes, boolean back) {
        if(acbar != null) {
            if(iconRes != 0) {
                acbar.setIcon(iconRes);
            }

            if(back){
                assert getSupportActionBar() != null;
                acbar.setHomeButtonEnabled(true);
                acbar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    public Toolbar getToolbar()
    {
        return toolbar;
    }

    protected void setActionBarUp(boolean up){
        if(up && acbar != null) {
            acbar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void setActionBarTitle(String title){
        if(acbar != null) {
            acbar.setTitle(title);
        }
    }

    /**
     * These checks only query the current grant state; none of them requests anything.
     */
    public boolean weHavePermissionToReadContacts()
    {
        return ContextCompat.checkSelfPermission(BaseActivity.this,
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean weHavePermissionToFineLocation()
    {
        return ContextCompat.checkSelfPermission(BaseActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean weHavePermissionToReadPhone()
    {
        return ContextCompat.checkSelfPermission(BaseActivity.this,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean weHavePermissionToCamera()
    {
        return ContextCompat.checkSelfPermission(BaseActivity.this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean weHavePermissionToWrite()
    {
        return ContextCompat.checkSelfPermission(BaseActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean weHavePermissionToSms()
    {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hooks called from onRequestPermissionsResult with true only when the first result was
     * granted; subclasses override them to continue the work that needed the permission.
     */
    protected void readTheContacts(Boolean pm) {}

    protected void readThePhone(Boolean pm)
    {
        Log.i("BaseActivity", "readThePhone: " + pm);
    }

    protected void readLocation(Boolean pm)
    {
        Log.i("BaseActivity", "readLocation: " + pm);
    }

    protected void readCamera(Boolean pm)
    {
        Log.i("BaseActivity", "readCamera: " + pm);
    }

    protected void writeExternal(Boolean pm)
    {
        Log.i("BaseActivity", "writeExternal: " + pm);
    }

    protected void sendSMS(Boolean pm) { Log.i("BaseActivity", "writeExternal: " + pm); }

    /**
     * Both branches request the permission; the rationale case only shows a toast first. The
     * caller chooses requestCode, and with it which hook receives the result; 1000 routes to
     * readTheContacts.
     */
    public void requestPermissionFirst(String permiso, int requestCode )
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                permiso)) {
            Toast.makeText(this,
                    "We need permission so you can text your friends.",
                    Toast.LENGTH_LONG).show();
            requestPermission(permiso, requestCode);
        }
        else
        {
            requestPermission(permiso, requestCode);
        }
    }

    /**
     * Same pattern for phone state with code 1010: the explanation appears only when the system
     * says a rationale is due, and the request is made either way.
     */
    public void requestReadPhonePermissionFirst()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_PHONE_STATE))
        {
            showMessage("Necesitamos acceder a los datos de tu equipo para poder registrarte correctamente.");
            requestPermission(Manifest.permission.READ_PHONE_STATE, 1010);
        }
        else
        {
            requestPermission(Manifest.permission.READ_PHONE_STATE, 1010);
        }
    }

    public void requestLocationPermissionFirst()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            showMessage("Para poder utilizar esta actividad necesitamos conocer tu posición " +
                    "geográfica");
            requestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, 1020);
        }
        else
        {
            requestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, 1020);
        }
    }

    public void requestCameraPermissionFirst()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            showMessage("Necesitamos permisos para poder utilizar la cámara");
            requestPermission(android.Manifest.permission.CAMERA, 1030);
        }
        else
        {
            requestPermission(android.Manifest.permission.CAMERA, 1030);
        }
    }

    public void requestWritePermissionFirst()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showMessage("Necesitamos permisos para poder guardar archivos en el dispositivo");
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1040);
        }
        else
        {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1040);
        }
    }

    /**
     * Unlike the others, when a rationale is due no request is made here; showSmsDialog requests
     * with code 1050 only if the user accepts.
     */
    public void requestSMSPermissionFirst()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.SEND_SMS))
        {
            showSmsDialog();
        }
        else
        {
            requestPermission(Manifest.permission.SEND_SMS, 1050);
        }
    }

    /**
     * Asks for a single permission, so the result array has at most one entry.
     */
    private void requestPermission(String permiso, int requestCode)
    {
        Log.i("BaseActivity", "requestForResultPermission: " + permiso + "/" + requestCode);

        ActivityCompat.requestPermissions(this, new String[]{permiso}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        Log.i("BaseActivity", "onRequestPermissionsResult: " + requestCode);
        // Codes other than the six listed reach only the superclass call.
        switch (requestCode){
            case 1000:
                readTheContacts(isPermissionGranted(grantResults));
                break;
            case 1010:
                readThePhone(isPermissionGranted(grantResults));
                break;
            case 1020:
                readLocation(isPermissionGranted(grantResults));
                break;
            case 1030:
                readCamera(isPermissionGranted(grantResults));
                break;
            case 1040:
                writeExternal(isPermissionGranted(grantResults));
                break;
            case 1050:
                sendSMS(isPermissionGranted(grantResults));
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showMessage(String mensaje)
    {
        // The message is anchored to the toolbar; without one it is shown as a toast.
        if (toolbar == null)
        {
            Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
            return;
        }
        Snackbar snackbar = Snackbar.make(toolbar, mensaje, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Only the first entry is checked. An empty array, as when the request is interrupted, counts
     * as denied.
     */
    private boolean isPermissionGranted(@NonNull int[] grantResults)
    {
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds an untitled dialog from custom_dialog_sms_pruebas. Cancel dismisses it without
     * requesting; accept requests SEND_SMS with code 1050 and then dismisses.
     */
    void showSmsDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(com.lordalin.mobbiar.R.layout.custom_dialog_sms_pruebas);
        // Kept in a field because the checkbox listener writes through it after this method
        // returns.
        preferences = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        CheckBox checkBox = (CheckBox) dialog.findViewById(com.lordalin.mobbiar.R.id.cbMostrar);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox check = (CheckBox) view;
                // Checking stores sms_check as true in the Inicio preferences. Unchecking writes
                // nothing, so a stored true is never cleared here.
                if (check.isChecked())
                    preferences.edit().putBoolean("sms_check", true).apply();
            }
        });


        Button boton = (Button) dialog.findViewById(com.lordalin.mobbiar.R.id.btnCancelar);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnAcept = (Button) dialog.findViewById(com.lordalin.mobbiar.R.id.btnAceptar);
        btnAcept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission(android.Manifest.permission.SEND_SMS, 1050);
                dialog.dismiss();
            }
        });
        // Layout parameters come from CasosListActivity.setDialogLayoutParams and are applied to
        // the dialog window before it is shown.
        WindowManager.LayoutParams lp = CasosListActivity.setDialogLayoutParams(this, dialog);
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }
}
