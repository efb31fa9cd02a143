/*
 * Entry activity for NFC intents: when the launching intent carries extras and a tag under
 * NfcAdapter.EXTRA_TAG, onCreate passes the tag to the inherited procesarTag. Of the base-class
 * hooks, only textToView has behaviour here; it forwards a result string to NfcActivity and closes
 * this activity. The other overrides return fixed values or do nothing.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;

/**
 * Activity intermedia que se lanza con un Intent NFC del sistema.
 * <p/>
 * Procesa el Tag recibido en onCreate() y abre NfcActivity
 * con la información leída del Tag.
 */

public class NfcLauncherActivity extends NfcActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras, or without a tag among them, no tag is processed here.
        if (getIntent().getExtras() != null) {
            Log.i("NfcLauncherActivity", "onCreate: ");
            Tag myTag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (myTag != null) {
                procesarTag(myTag);
            }
        }
    }


    @Override
    protected Activity getChildActivity() {
        return this;
    }

    @Override
    protected int getLayoutResource() {
        return 0;
    }

    @Override
    protected boolean checkIfOK() {
        return false;
    }

    @Override
    protected boolean dispach() {
        return false;
    }

    @Override
    protected void nfcRead(Intent intent) {

    }

    @Override
    protected void showSnack(String s, boolean b, int onScreenTimeMs) {

    }

    @Override
    protected String getText() {
        return null;
    }

    @Override
    protected FloatingActionButton getFabView() {
        return null;
    }

    @Override
    protected void textToView(String result) {
        // The result travels under the "NFC_DATA" extra; finish removes this intermediate
        // activity, so Back does not return to it.
        Intent i = new Intent(this, NfcActivity.class);
        i.putExtra("NFC_DATA", result);
        startActivity(i);
        finish();
    }
}
