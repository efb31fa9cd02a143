/*
 * Shared NFC logic for the tag screens: subclasses supply the fab, the text to write, validation
 * and a way to display read data, and this class turns tag discoveries into read, write or reset
 * jobs. Buttons only arm pending flags and show a prompt; the next tag delivered to onNewIntent
 * runs the armed operation, or a plain read if none is armed. Each operation runs on a new worker
 * thread through NFCManager, then returns to the UI thread to clear its flag, show the result and,
 * after a successful write, store the written text in the local SQLite store. Foreground dispatch
 * is enabled in onResume and disabled in onPause.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.lordalin.conexion.NFCManager;
import com.lordalin.datos.DaoSqliteSt;

import java.nio.charset.Charset;

public abstract class NfcActivityBase extends BaseActivity {
    /**
     * Operation codes passed to runNfcOperation; the two reset modes use the literals 300 and 400
     * instead.
     */
    public final int ESCRIBIR = 100;
    public final int LEER = 200;
    public static final String CTO = "CTO";
    public static final String DROP = "DROP";
    private Activity activity;
    private DaoSqliteSt dao;
    private NFCManager nfcManager;
    private boolean writePending;
    private FloatingActionButton fab;
    Snackbar snackbar;
    /**
     * Tag payloads are encoded and decoded as US-ASCII; String.getBytes writes characters outside
     * it as '?'.
     */
    private Charset charset = Charset.forName("US-ASCII");
    /**
     * The three pending flags decide what the next discovered tag is used for; onNewIntent checks
     * them in the order reset, original reset, write.
     */
    private boolean resetPending = false;
    private boolean resetOriginalPending = false;

    abstract protected void showSnack(String msg, boolean esError, int size);

    abstract protected void nfcRead(Intent intent);

    abstract protected boolean checkIfOK();

    abstract protected boolean dispach();

    abstract protected String getText();

    abstract protected Activity getChildActivity();

    abstract protected FloatingActionButton getFabView();

    abstract protected void textToView(String data);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Log.i("NfcActivityBase", "onCreate");
        dao = new DaoSqliteSt(this);
        // Built from getChildActivity so the manager works with the concrete subclass. The view
        // from getFabView anchors every snackbar; with a null fab the prompt is never created and
        // result messages are skipped.
        nfcManager = new NFCManager(getChildActivity());
        fab = getFabView();
        if (fab != null) {
            // Single prompt reused for writes and resets; its Cancelar action disarms all three
            // pending operations, so the next tag is only read.
            snackbar = Snackbar.make(fab, "Acerque el equipo al tag", Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.RED).setAction("Cancelar", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    writePending = false;
                    resetPending = false;
                    resetOriginalPending = false;
                }
            });
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A write is armed only when the subclass accepts the current input; the write
                    // itself waits for the next tag.
                    if (checkIfOK()) {
                        writePending = true;
                        snackbar.show();
                    }
                }
            });
        }
    }

    /**
     * Requires the prompt snackbar from onCreate, which exists only when getFabView returned a
     * view.
     */
    public void resetTag() {
        resetPending = true;
        snackbar.show();
    }

    public void resetOriginalTag() {
        resetOriginalPending = true;
        snackbar.show();
    }

    private void enableNfc() {
        try {
            // verifyNFC reports a missing adapter or disabled NFC by throwing; dispatch is enabled
            // only when neither exception is thrown.
            nfcManager.verifyNFC();
            nfcManager.enableDispatch();
        } catch (NFCManager.NFCNotSupported nfcnsup) {
            if (fab == null) return;
            Snackbar snackbar = Snackbar.make(fab, "NFC not soportado", Snackbar.LENGTH_LONG);
            snackbar.show();
        } catch (NFCManager.NFCNotEnabled nfcnEn) {
            if (fab == null) return;
            Snackbar snackbar = Snackbar.make(fab, "NFC no habilitado", Snackbar.LENGTH_INDEFINITE).setAction("Habilitar", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_NFC_SETTINGS exists from API 16 (Jelly Bean); older devices are sent
                    // to the general wireless settings instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        Intent intent2 = new Intent(Settings.ACTION_NFC_SETTINGS);
                        startActivity(intent2);
                    } else {
                        Intent intent2 = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent2);
                    }
                }
            }).setActionTextColor(Color.RED);
            snackbar.show();
        }
    }

    @Override
    public void onResume() {
        Log.i("NfcActivityBase", "onResume");
        // Dispatch is enabled each time the activity comes to the foreground and disabled in
        // onPause, because foreground dispatch may only be active while the activity is resumed.
        enableNfc();
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i("NfcActivityBase", "onPause");
        super.onPause();
        if (snackbar != null && snackbar.isShown())
            snackbar.dismiss();
        nfcManager.disableDispatch();
    }

    @Override
    protected void onStop() {
        Log.i("NfcActivityBase", "onStop");
        // Leaving the screen disarms a pending write, but armed resets stay pending until they run
        // or are cancelled.
        writePending = false;
        super.onStop();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i("NfcActivityBase", "onNewIntent: " + intent.getAction() + " #");
        // The subclass hook runs before the tag is processed; exceptions from the dispatch below,
        // for example from getText, are printed and dropped.
        nfcRead(intent);
        try {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (resetPending) {
                runNfcOperation(null, tag, 300);
            } else if (resetOriginalPending) {
                runNfcOperation(null, tag, 400);
            } else if (writePending) {
                String text = getText();
                Log.i("NfcActivityBase", "onNewIntent escribir: " + text);
                runNfcOperation(text, tag, 100);
                // The prompt is hidden as soon as the write job starts, not when it finishes.
                dismissDialog();
            } else {
                Log.i("NfcActivityBase", "onNewIntent leer");
                runNfcOperation(null, tag, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for a tag that arrives outside onNewIntent, such as one in the launching intent;
     * it always does a plain read.
     */
    public void procesarTag(Tag tag) {
        Log.i("NfcActivityBase", "procesarTag");
        runNfcOperation(null, tag, 200);
    }

    // 300 resets the tag, 400 resets it to its original content
    private synchronized void runNfcOperation(final String text, final Tag tag, final int operation) {
        // The synchronized lock covers only starting the thread. The NFC I/O runs on the new
        // thread so the UI thread is not blocked, and results come back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NFCManager.Resultado res = new NFCManager.Resultado();
                // Starts as a failure, so a write with null text, or an operation code not handled
                // below, ends in an error message.
                res.setSuccess(false);
                String data = "";
                switch (operation) {
                    case ESCRIBIR:
                        if (text != null) {
                            res = nfcManager.write(tag, text.getBytes(charset), true);
                        }
                        break;
                    case LEER:
                        res = nfcManager.readData(tag, true);
                        // The tag text ends at the first '#': "A|B|C#    " reads as "A|B|C". If no
                        // '#' is found, or it is the first character, the data is discarded and
                        // the read counts as failed.
                        if (res.getData().length > 0) {
                            data = new String(res.getData(), charset);
                            if (data.indexOf("#") > 0)
                                data = data.substring(0, data.indexOf("#"));
                            else {
                                data = "";
                                res.setSuccess(false);
                            }
                        }
                        break;
                    case 300:
                        res = nfcManager.resetData(tag, true);
                        break;
                    case 400:
                        res = nfcManager.resetData(tag, false);
                        break;
                }

                if (activity != null) {
                    final NFCManager.Resultado finalRes = res;
                    final String finalData = data;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the title is shown. On failure the NFCManager error is
                            // shown, or, for reads and writes, a default text when that error is
                            // empty.
                            String messageTitle = "", messageText = "";
                            switch (operation) {
                                case ESCRIBIR:
                                    messageTitle = "Se escribi\u00f3 el TAG!";
                                    messageText = finalRes.getError().isEmpty() ? "al escribir el TAG, intente nuevamente" : finalRes.getError();
                                    // Each write and reset clears its own pending flag whether it
                                    // succeeded or not, so a failed operation has to be armed
                                    // again; reads change no flag.
                                    writePending = false;
                                    if (finalRes.isSuccess())
                                        NfcActivityBase.this.showMessage(text);
                                    break;
                                case LEER:
                                    // textToView runs even when the read failed, and receives an
                                    // empty string when the data had no usable '#' marker.
                                    textToView(finalData);
                                    messageTitle = "Se ley\u00f3 el TAG!";
                                    messageText = finalRes.getError().isEmpty() ? "al leer el TAG, intente nuevamente" : finalRes.getError();
                                    break;
                                case 300:
                                    messageTitle = "Se resete\u00f3 el TAG!";
                                    messageText = finalRes.getError();
                                    resetPending = false;
                                    break;
                                case 400:
                                    messageTitle = "Se resete\u00f3 el TAG!";
                                    messageText = finalRes.getError();
                                    resetOriginalPending = false;
                                    break;
                            }
                            if (fab != null) {
                                if (finalRes.isSuccess()) {
                                    Snackbar.make(fab, messageTitle, Snackbar.LENGTH_INDEFINITE).
                                            setAction("OK", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                }
                                            }).show();
                                } else {
                                    Snackbar.make(fab, "Ocurri\u00f3 un error " + messageText, Snackbar.LENGTH_INDEFINITE).
                                            setAction("OK", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                }
                                            }).setActionTextColor(Color.RED).show();
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Stores the successfully written text in the local database, opening it for writing first if
     * it is not open.
     */
    private void showMessage(String text) {
        if (dao == null) {
            dao = new DaoSqliteSt(this);
        }
        if (!dao.isDbOpen()) {
            dao.openw();
        }
        dao.insertNFC(text);
    }

    /**
     * Does nothing when no prompt was created or it is already hidden.
     */
    public void dismissDialog() {
        if (snackbar != null && snackbar.isShown())
            snackbar.dismiss();
    }
}
