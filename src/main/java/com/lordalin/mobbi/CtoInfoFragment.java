/*
 * Shows one fiber distribution box (CTO) picked elsewhere, collects a photo, an ONT serial number
 * and model, and an optical power reading, then uploads them as a certification request. setData
 * fills the form from a marker object. The upload menu action checks the inputs in a fixed order
 * and passes positional parameters to a TasaWap task. The static actualizarUI method later writes
 * the server's JSON reply into the marker, the static views and the SQLite store. The marker, the
 * result views, the database handle and the running task are static, so every instance and the
 * static methods share one current state.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lordalin.common.ImageHelper;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CtoInfoFragment extends Fragment {

    /**
     * Request codes for the camera and scanner activities. The same values are stored in tipo when
     * camera permission must be requested first.
     */
    public static final int RC_BARCODE_CAPTURE = 1001;
    public static final int RC_CAPTURA_FOTO = 2001;
    public static final int VER_ONT = 20;

    /**
     * These views are static so the static methods actualizarUI and setRefresh can update them
     * without an instance. Each call to onCreateView rebinds them to the newest inflated layout.
     */
    private static TextView txtCentral;
    private static TextView txtManzana;
    private static TextView txtCaja;
    private static TextView txtCto;
    private static TextView txtFibra;
    private static TextView txtPelo;
    private static TextView txtDireccion;
    private static TextView txtArchivo;
    private static TextView txtResultado;
    private static TextView txtIdMensaje;
    private static TextView txtIdOperacion;
    private static TextView txtDistancia;
    private EditText etPotencia;
    private Button btnSerie;
    private ImageButton ib_foto;
    private static View llResultado;
    private static ImageView ivEstado;
    /**
     * Built by setData as central_manzana_caja. It names both the PDF shown in txtArchivo and the
     * photo file made by crearArchivoFoto.
     */
    private String fileBaseName;
    /**
     * Set to RC_BARCODE_CAPTURE or RC_CAPTURA_FOTO when the matching action had to wait for camera
     * permission.
     */
    public int tipo = 0;

    private OnFragmentInteractionListener listener;
    private static MenuItem uploadMenuItem;
    /**
     * Coordinates of the selected CTO. setLocation measures the user's distance against it, so
     * distancia stays at -1 until setData or actualizarUI has built it.
     */
    private static Location ctoLocation;
    private Location location;

    public File miFoto;
    private Bitmap bitmap;

    /**
     * The marker being certified, shared through a static field. It is restored from JSON in
     * onViewStateRestored, saved as JSON in onSaveInstanceState, and upserted to SQLite after a
     * reply, a photo or a power entry.
     */
    private static CtoMapaFragment.Marcador marcador;
    private static TasaWap tasaWapTask;
    /**
     * While this stays true, as it is initialised, the upload action skips both the no-position
     * check and the too-far check.
     */
    private static boolean omitirDistancia = true;
    private EstadoConexion estado_conexion;
    private SharedPreferences prefe;
    private static Context appContext;
    private static DaoSqliteSt daoSqlite;
    String perfil_ont = "";
    private static TextView mensajeText;

    /**
     * Theoretical attenuation rounded to an integer. Zero turns off the power warning in the text
     * watcher.
     */
    private int atenuacion = 0;
    /**
     * Distance to the CTO in metres. -1 means no position has been measured yet.
     */
    private float distancia = -1;
    /**
     * Allowed certification radius in metres. setData sets it to 70 for ATO boxes and 50 for all
     * others.
     */
    private float distanciaMaxima = 50;
    /**
     * Index 0 is a prompt rather than a model. The save button in showSerialDialog rejects any
     * selection containing "Seleccione".
     */
    private String[] modelos_ont = {"Seleccione el modelo ONT", "HG8245", "HG8245H", "HG850", "WAP5813n", "OTRO"};

    public CtoInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the string under the "marcador" argument key only when it is non-null. Otherwise the
     * fragment has no arguments at all.
     */
    public static CtoInfoFragment newInstance(String param1) {
        CtoInfoFragment fragment = new CtoInfoFragment();
        if (param1 != null) {
            Bundle args = new Bundle();
            args.putSerializable("marcador", param1);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Reopens the shared writable DAO when none exists or it has been closed. It uses appContext,
     * so onCreate must already have run.
     */
    private static void openDatabase() {
        if (daoSqlite == null || !daoSqlite.isDbOpen()) {
            daoSqlite = new DaoSqliteSt(appContext);
            daoSqlite.openw();
        }
    }

    /**
     * true swaps the upload menu item for an indeterminate progress view, and false restores its
     * icon. Nothing happens before onCreateOptionsMenu has stored the item.
     */
    public static void setRefresh(boolean flag) {
        if (uploadMenuItem != null) {
            if (flag) {
                uploadMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
                uploadMenuItem.getActionView().setLongClickable(true);
            } else {
                uploadMenuItem.setActionView(null);
            }
        }
    }

    /**
     * Handles the certification reply, for example
     * {"idMensaje":"7","idOperacion":"9","mensaje":"OK","resultadoOk":true}. It copies the three
     * strings into the marker and views, shows the result panel and persists the marker. On a
     * JSONException, only the stack trace is printed and the marker and UI keep their earlier
     * state.
     */
    public static void actualizarUI(String result) {
        Log.i("CtoInfoFragment", "actualizarUI: " + result);
        try {
            JSONObject json = new JSONObject(result);
            marcador.setIdMensaje(json.optString("idMensaje",""));
            txtIdMensaje.setText(marcador.getIdMensaje());
            marcador.setIdOperacion(json.optString("idOperacion",""));
            txtIdOperacion.setText(marcador.getIdOperacion());
            marcador.setMensaje(json.optString("mensaje",""));
            mensajeText.setText(marcador.getMensaje());
            llResultado.setVisibility(View.VISIBLE);
            ivEstado.setVisibility(View.VISIBLE);
            // The flag is stored as the text "true" or "false". setData and onViewStateRestored
            // read it back with Boolean.parseBoolean to choose the success or failure icon.
            if (json.optBoolean("resultadoOk", false)) {
                marcador.setCertificado("true");
                ivEstado.setImageResource(R.drawable.ic_exito);
                Snackbar.make(ivEstado, "Subiendo foto, espere...", Snackbar.LENGTH_LONG).show();
            } else {
                marcador.setCertificado("false");
                ivEstado.setImageResource(R.drawable.ic_fracaso);
                Snackbar.make(ivEstado, "Repare el inconveniente y vuelva a intentarlo", Snackbar.LENGTH_LONG).setActionTextColor(Color.RED).show();
            }
            // The CTO location is rebuilt from the marker. Without coordinates it keeps Location's
            // default of 0,0.
            ctoLocation = new Location("CTO");
            if (marcador.getLatitud() != null && marcador.getLongitud() != null) {
                ctoLocation.setLatitude(marcador.getLatitud());
                ctoLocation.setLongitude(marcador.getLongitud());
            }
            openDatabase();
            daoSqlite.upsertCto(marcador);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the progress view, then logs whether the shared TasaWap task has reached FINISHED.
     */
    public static void finRefresh() {
        setRefresh(false);
        if (tasaWapTask.getStatus() == AsyncTask.Status.FINISHED) {
            Log.i("CtoInfoFragment", "finish");
        } else {
            Log.i("CtoInfoFragment", "no finish");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Log.i("CtoInfoFragment", "getArguments != null");
        }
        // Holds the last ONT serial and model chosen in showSerialDialog. onCreateView reads the
        // serial back into btnSerie.
        prefe = getActivity().getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        // Saved statically for openDatabase, which has no instance of its own.
        appContext = getActivity();
        estado_conexion = new EstadoConexion(getActivity());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.i("CtoInfoFragment", "onViewStateRestored");
        if (savedInstanceState != null) {
            // Runs after onCreateView, so the static views already exist. Only the result panel is
            // updated here; the other fields keep whatever setData wrote during onCreateView.
            marcador = new Gson().fromJson(savedInstanceState.getString("marcador"), CtoMapaFragment.Marcador.class);
            location = savedInstanceState.getParcelable("LOCATION");
            miFoto = (File) savedInstanceState.getSerializable("FILE");
            if (marcador != null && marcador.getMensaje() != null) {
                llResultado.setVisibility(View.VISIBLE);
                ivEstado.setVisibility(View.VISIBLE);
                if (Boolean.parseBoolean(marcador.getCertificado())) {
                    ivEstado.setImageResource(R.drawable.ic_exito);
                } else {
                    ivEstado.setImageResource(R.drawable.ic_fracaso);
                }
            } else {
                ivEstado.setVisibility(View.INVISIBLE);
                llResultado.setVisibility(View.INVISIBLE);
            }
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (!menuVisible && marcador != null) {
            String string = marcador.getPotencia();
            if (string != null && !string.isEmpty()) {
                openDatabase();
                daoSqlite.upsertCto(marcador);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_cto_info, container, false);
        mensajeText = (TextView) vista.findViewById(R.id.txtMensaje);
        txtCentral = (TextView) vista.findViewById(R.id.txtCentral);
        txtManzana = (TextView) vista.findViewById(R.id.txtManzana);
        txtCaja = (TextView) vista.findViewById(R.id.txtCaja);
        txtCto = (TextView) vista.findViewById(R.id.txtCto);
        txtFibra = (TextView) vista.findViewById(R.id.txtFibra);
        txtPelo = (TextView) vista.findViewById(R.id.txtPelo);
        txtDireccion = (TextView) vista.findViewById(R.id.txtDireccion);
        txtArchivo = (TextView) vista.findViewById(R.id.txtArchivo);
        txtResultado = (TextView) vista.findViewById(R.id.txtResultado);
        txtIdMensaje = (TextView) vista.findViewById(R.id.txtIdMensaje);
        txtIdOperacion = (TextView) vista.findViewById(R.id.txtIdOperacion);
        etPotencia = (EditText) vista.findViewById(R.id.etPotencia);
        btnSerie = (Button) vista.findViewById(R.id.btnSerie);
        ib_foto = (ImageButton) vista.findViewById(R.id.ibFoto);
        llResultado = vista.findViewById(R.id.llResultado);
        ivEstado = (ImageView) vista.findViewById(R.id.ivEstado);
        txtDistancia = (TextView) vista.findViewById(R.id.txtDistancia);

        // An empty stored serial leaves the button showing its layout text. The upload check
        // compares that text with R.string.agregue_serie.
        String ont_serie = prefe.getString("serial_ont", "");
        if (!ont_serie.isEmpty()) {
            btnSerie.setText(ont_serie);
        }
        btnSerie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scanning needs camera permission. Without it, tipo records the pending scan
                // before the host activity asks for permission.
                if (((CtoTabActivity)getActivity()).weHavePermissionToCamera()) {
                    getBarCode(VER_ONT);
                } else {
                    tipo = RC_BARCODE_CAPTURE;
                    ((CtoTabActivity)getActivity()).requestCameraPermissionFirst();
                }
            }
        });
        ib_foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CtoTabActivity)getActivity()).weHavePermissionToWrite()) {
                    // The photo needs write permission first, to create the target file, and then
                    // camera permission. tipo is only set when the camera permission is the one
                    // missing.
                    miFoto = crearArchivoFoto(true);
                    if (((CtoTabActivity)getActivity()).weHavePermissionToCamera()) {
                        sacarFoto(Uri.fromFile(miFoto));
                    } else {
                        tipo = RC_CAPTURA_FOTO;
                        ((CtoTabActivity)getActivity()).requestCameraPermissionFirst();
                    }
                } else {
                    ((CtoTabActivity)getActivity()).requestWritePermissionFirst();
                }
            }
        });
        etPotencia.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d("TAG", "After: " + editable.toString() + " vs " + atenuacion);
                // The entry is the power magnitude without its sign. For example, a theoretical
                // attenuation of -18.4 rounds to -18, so typing 20 (20 > 18) sets the error while
                // 17 does not. Non-numeric text is caught and only logged.
                if (atenuacion != 0 && !editable.toString().isEmpty()) {
                    try {
                        int eddit = Integer.parseInt(editable.toString());
                        if (eddit > Math.abs(atenuacion)) {
                            etPotencia.setError("El valor es menor que la potencia recomendada");
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // The marker takes every keystroke, including an empty string. This is what
                // setMenuVisibility later persists.
                if (marcador != null)
                    marcador.setPotencia(editable.toString());
            }
        });
        // Fills the new views from the shared marker, which may already have been set by an
        // earlier instance or by setData(String).
        setData(marcador);
        return vista;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
        }
        // Without this call onCreateOptionsMenu is never invoked, so the upload item and the
        // progress toggle would not exist.
        setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.cto_info, menu);
        // Kept statically for setRefresh.
        uploadMenuItem = menu.findItem(R.id.action_upload);

        if (daoSqlite == null || !daoSqlite.isDbOpen()) {
            daoSqlite = new DaoSqliteSt(getActivity());
            daoSqlite.openw();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_upload) {
            etPotencia.setError(null);
            Log.i("CtoInfoFragment", "Distancia al punto : " + distancia + " Distancia maxima: " + distanciaMaxima);
            // The negated comparisons also catch a NaN distance. With distancia at its initial -1,
            // the first branch would fire unless omitirDistancia is set.
            if (!(distancia > 0) && !omitirDistancia) {
                Snackbar.make(ivEstado, "No se puede obtener su posición, busque un lugar abierto y espere.", Snackbar.LENGTH_LONG).show();
            } else if (!(distancia <= distanciaMaxima) && !omitirDistancia) {
                Snackbar.make(ivEstado, "Tienen que estar más cerca del CTO para poder certificarla", Snackbar.LENGTH_LONG).show();
            } else if (marcador != null) {
                Animation fShake = AnimationUtils.loadAnimation(getActivity(), R.anim.temblor);
                // The checks run in a fixed order: photo, ONT serial, power, then position. Each
                // failure shakes or flags its field and returns true so the event counts as
                // handled without uploading.
                if (marcador.getPathFoto() == null || marcador.getPathFoto().isEmpty()) {
                    ib_foto.requestFocus();
                    ib_foto.startAnimation(fShake);
                    Snackbar.make(ib_foto, "Tiene que tomar una foto de la CTO para continuar...", Snackbar.LENGTH_LONG)
                            .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.telefonica_blue_03))
                            .setAction("Tomar foto", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (((CtoTabActivity)getActivity()).weHavePermissionToWrite()) {
                                        miFoto = crearArchivoFoto(true);

                                        if (((CtoTabActivity)getActivity()).weHavePermissionToCamera()) {
                                            sacarFoto(Uri.fromFile(miFoto));
                                        } else {
                                            tipo = RC_CAPTURA_FOTO;
                                            ((CtoTabActivity)getActivity()).requestCameraPermissionFirst();
                                        }
                                    } else {
                                        ((CtoTabActivity)getActivity()).requestWritePermissionFirst();
                                    }
                                }
                            }).show();
                    return true;
                }
                // The serial still counts as missing while the button shows the placeholder
                // resource string.
                if (btnSerie.getText().toString().contentEquals(getString(R.string.agregue_serie))) {
                    btnSerie.requestFocus();
                    btnSerie.startAnimation(fShake);
                    Snackbar.make(btnSerie,"Capture o ingrese el serie de la ONT para continuar...",Snackbar.LENGTH_LONG)
                            .setActionTextColor(Color.MAGENTA)
                            .setAction("Capturar", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (((CtoTabActivity)getActivity()).weHavePermissionToCamera()) {
                                        getBarCode(VER_ONT);
                                    } else {
                                        tipo = RC_BARCODE_CAPTURE;
                                        ((CtoTabActivity)getActivity()).requestCameraPermissionFirst();
                                    }
                                }
                            })
                            .show();
                    return true;
                }
                // An empty reading is rejected. A negative sign is added to the value when it is
                // sent.
                if (etPotencia.getText().toString().isEmpty()) {
                    etPotencia.setError("Indique el valor de la prueba de potencia");
                    return true;
                }
                // With no captured photo, the expected file path is still derived from
                // fileBaseName, without creating a file, so its name can be sent. If external
                // storage is unmounted it stays null.
                if (miFoto == null) {
                    miFoto = crearArchivoFoto(false);
                }
                // The device position comes only from setLocation. Until the first fix arrives,
                // the upload stops here.
                if (location == null) {
                    Snackbar.make(ivEstado, "No se puede obtener su posición, busque un lugar abierto y espere.", Snackbar.LENGTH_LONG).show();
                    return true;
                }
                // TasaWap receives the values by position, so the order matters. The device
                // latitude and longitude appear twice, at positions 5-6 and 11-12. Power goes out
                // as "-" plus the entered text, so "20" becomes "-20".
                enviarCertificacion(marcador.getFibra(),
                        btnSerie.getText().toString(),
                        marcador.getPelo(),
                        marcador.getCto(),
                        String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()),
                        marcador.getIpid(),
                        marcador.getCentral(),
                        marcador.getManzana(),
                        marcador.getCaja(),
                        String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()),
                        txtArchivo.getText().toString(),
                        "\\\\SPEEDYTOOLS\\uploads\\ctos\\"+miFoto.getName(),
                        String.valueOf(marcador.getAtenuacionTeorica()),
                        "-"+etPotencia.getText().toString(),
                        "",
                        "",
                        "",
                        miFoto.getAbsolutePath());
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener. Otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When shown with no CTO loaded, the host is told to select one first.
        if (isVisible() && txtCto.getText().toString().isEmpty())
            listener.onCtoInfoFragmentInteraction("Seleccione un CTO primero");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the rotated preview created by cargarFoto. The field is cleared so no recycled
        // bitmap is reused.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i("CtoInfoFragment", "onSaveInstanceState: " + location);
        // The marker is stored as Gson JSON, and onViewStateRestored reads it back with the same
        // key and class.
        outState.putString("marcador", new Gson().toJson(marcador));
        outState.putParcelable("LOCATION", location);
        outState.putSerializable("FILE", miFoto);
        if (miFoto != null)
            outState.putString("PATH_FOTO", miFoto.getAbsolutePath());
        super.onSaveInstanceState(outState);
    }

    public interface OnFragmentInteractionListener {
        void onCtoInfoFragmentInteraction(String mensaje);
    }

    /**
     * Null fixes are ignored. distanceTo gives metres, so a value of 12.5 shows as "12.5 mts.".
     * The distance stays unchanged until a CTO location exists.
     */
    public void setLocation(Location loc) {
        if (loc != null) {
            location = loc;
            if (ctoLocation != null) {
                distancia = location.distanceTo(ctoLocation);
                txtDistancia.setText(String.format("%s mts.", distancia));
            }
        }
    }

    public void setData(CtoMapaFragment.Marcador item) {
        if (item != null) {
            txtCentral.setText(String.format("%s", item.getCentral()));
            txtManzana.setText(String.format("%s", item.getManzana()));
            txtCaja.setText(String.format("%s", item.getCaja()));
            txtCto.setText(String.format("%s", item.getCto()));
            txtFibra.setText(String.format("%s", item.getFibra()));
            txtPelo.setText(String.format("%s", item.getPelo()));
            txtDireccion.setText(String.format("%s", item.getDireccion()));
            // For central C1, manzana M2 and caja K3 this gives C1_M2_K3. The form shows
            // C1_M2_K3.pdf and the photo becomes C1_M2_K3.jpg.
            fileBaseName = String.format("%s_%s_%s",item.getCentral(),item.getManzana(),item.getCaja());
            txtArchivo.setText(String.format("%s.pdf",fileBaseName));
            etPotencia.setText(item.getPotencia());
            // A missing theoretical attenuation sets atenuacion to 0, which turns off the power
            // warning.
            if (item.getAtenuacionTeorica() != null) {
                try {
                    atenuacion = (int)Math.round(item.getAtenuacionTeorica());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                atenuacion = 0;
            }
            // A stored server message means a reply has been received. The panel and its icon are
            // shown only in that case.
            if (item.getMensaje() != null) {
                llResultado.setVisibility(View.VISIBLE);
                ivEstado.setVisibility(View.VISIBLE);
                txtIdMensaje.setText(item.getIdMensaje());
                txtIdOperacion.setText(item.getIdOperacion());
                mensajeText.setText(item.getMensaje());
                if (Boolean.parseBoolean(item.getCertificado())) {
                    ivEstado.setImageResource(R.drawable.ic_exito);
                } else {
                    ivEstado.setImageResource(R.drawable.ic_fracaso);
                }
            } else {
                ivEstado.setVisibility(View.INVISIBLE);
                llResultado.setVisibility(View.INVISIBLE);
            }
            // A stored photo path is reloaded only if the file still exists on disk. The photo is
            // not saved again in this case, because guardar is false.
            if (item.getPathFoto() != null && !item.getPathFoto().isEmpty()) {
                miFoto = new File(item.getPathFoto());
                if (miFoto.exists())
                    cargarFoto(item.getPathFoto(),false);
            } else {
                ib_foto.setImageResource(R.drawable.ic_no_image);
            }
            // The CTO location is replaced on every call, even without coordinates. In that case
            // it keeps 0,0 and only an error is logged.
            ctoLocation = new Location("CTO");
            if (item.getLatitud() != null && item.getLongitud() != null) {
                ctoLocation.setLatitude(item.getLatitud());
                ctoLocation.setLongitude(item.getLongitud());
            } else {
                Log.e("CtoInfoFragment", "Latitudo o longitud null");
            }

            // The radius is reset on every call, so it never carries over from the previous box.
            if (item.getTipoCto() != null && item.getTipoCto().contentEquals("ATO")) {
                distanciaMaxima = 70;
            } else {
                distanciaMaxima = 50;
            }
        }
    }

    /**
     * Parses the marker JSON, then replaces the shared marker before filling the form.
     */
    public void setData(String data) {
        marcador = new Gson().fromJson(data, CtoMapaFragment.Marcador.class);
        setData(marcador);
    }

    /**
     * The scan is tied to this fragment through forSupportFragment, so the result arrives in this
     * fragment's onActivityResult. The rear camera, id 0, is requested.
     */
    public void getBarCode(int request) {
        IntentIntegrator scanIntegrator = new IntentIntegrator(getActivity());
        IntentIntegrator scanIntegratorForFragment = IntentIntegrator.forSupportFragment(this);
        scanIntegratorForFragment.setPrompt("Scanee el código de barras o QR");
        scanIntegratorForFragment.setCameraId(0);
        scanIntegratorForFragment.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Se obtiene la respuesta. Mediante el uso del IntentIntegrator
        Log.i("CtoInfoFragment", "requestCode: " + requestCode + " | resultCode" + resultCode + " | data" + data);
        // parseActivityResult gives null for request codes that are not the scanner's own. Only
        // scanner results reach the dialog through this branch.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(result != null){
            String scanContent = result.getContents();
            Log.i("CtoInfoFragment", "scanResult: " + result.toString());
            if (scanContent == null)
                scanContent = "";
            // Dashes are dropped, so AB-12-CD becomes AB12CD. A cancelled scan still opens the
            // dialog, with an empty field.
            String scanFormat = scanContent.replace("-", "");
            showSerialDialog(scanFormat);
        }

        // Handles a barcode result carrying "Request" and "BarcodeValue" extras. Only a Request
        // equal to VER_ONT opens the serial dialog.
        if(requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    int rqst = data.getIntExtra("Request",0);
                    String code = data.getStringExtra("BarcodeValue");
                    switch (rqst) {
                        case VER_ONT:
                            showSerialDialog(code);
                            break;
                    }
                }
            }
        }
        else if(requestCode == RC_CAPTURA_FOTO) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i("CtoInfoFragment", "RC_CAPTURA_FOTO: " + location);
                // The photo is processed only when both a device position and the target file
                // exist. The fix's coordinates, altitude, accuracy and bearing are passed with the
                // file, and a positive return counts as success.
                if (location != null && miFoto != null) {
                    double lat = location.getLatitude();
                    double lon = location.getLongitude();
                    double alt = location.getAltitude();
                    float acu = location.getAccuracy();
                    float ori = location.getBearing();
                    int resultado = ImageHelper.guardarFotoEscalada(miFoto, lat, lon, alt, acu, ori, 0, 0, "");
                    if(resultado > 0) {
                        cargarFoto(miFoto.getPath(), true);
                    }
                    else
                        Toast.makeText(getActivity(), "Ocurrió un error al procesar la imagen, intente nuevamente...", Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(getActivity(), "Ocurrió un error al procesar la imagen, intente nuevamente...", Toast.LENGTH_LONG).show();
            }
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Opens an untitled dialog to confirm the serial and choose the ONT model. Saving needs a
     * non-empty serial and a real model. Only then is the serial shown on btnSerie and both values
     * written to preferences.
     */
    void showSerialDialog(String serie) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_ont_cto);
        final EditText mSerie = (EditText) dialog.findViewById(R.id.etSerie);
        TextView mTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
        mTitulo.setText("Guardar serie ONT");
        mSerie.setText(serie);
        final Spinner spPerfil = (Spinner) dialog.findViewById(R.id.spPerfil);
        String[] from = new String[] {"tx_elemento"};
        int[] to = new int[] { android.R.id.text1 };
        List<String> empresa_List = new ArrayList<>();
        for (String item:modelos_ont
                ) {
            empresa_List.add(item);
        }
        ArrayAdapter<String> empDataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_casos, empresa_List);
        empDataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        spPerfil.setAdapter(empDataAdapter);
        // perfil_ont follows the spinner selection. The placeholder at index 0 contains
        // "Seleccione", so it never passes the save check.
        spPerfil.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                perfil_ont = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                perfil_ont = "";
            }
        });
        Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button btnPerfil = (Button) dialog.findViewById(R.id.btnVerificar);
        btnPerfil.setText("Guardar");
        btnPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ont_serie = mSerie.getText().toString();
                if (ont_serie.isEmpty()) {
                    mSerie.setError("Agregue el Nº de serie");
                }
                else if (!perfil_ont.isEmpty() && !perfil_ont.contains("Seleccione")) {
                    btnSerie.setText(ont_serie);
                    SharedPreferences.Editor editar = prefe.edit();
                    editar.putString("serial_ont", ont_serie);
                    editar.putString("PERFIL_ONT", perfil_ont);
                    editar.apply();
                    dialog.dismiss();
                }
                else {
                    Animation fShake = AnimationUtils.loadAnimation(getActivity(), R.anim.temblor);
                    spPerfil.requestFocus();
                    spPerfil.startAnimation(fShake);
                    Snackbar.make(spPerfil, "Debe seleccionar el modelo de ONT con el que esté probando",Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // Window sizing comes from the shared helper in CasosListActivity. It is applied before
        // show.
        dialog.getWindow().setAttributes(CasosListActivity.setDialogLayoutParams(getActivity(),dialog));
        dialog.show();
    }

    /**
     * The camera writes the full-size image to the given URI. If no app can handle the capture
     * intent, nothing is launched and no result comes back.
     */
    public void sacarFoto(Uri cameraUri) {
        Log.d("CtoInfoFragment", "Uri sacarFoto: " + cameraUri);
        Intent camara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (camara.resolveActivity(getActivity().getPackageManager()) != null) {
            camara.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(camara, RC_CAPTURA_FOTO);
        }
    }

    /**
     * Returns the CTOs photo path for the current fileBaseName under external storage, or null
     * when storage is not mounted. If setData never ran, the name becomes null.jpg.
     */
    private File crearArchivoFoto(boolean cambioPath) {
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String nombre = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Mobbi/CTOs/"+fileBaseName+".jpg";
            file = new File(nombre);
            // When true, any old photo is deleted and an empty file is created so the camera has a
            // fresh target. mkdirs must run first, or createNewFile fails for a missing folder.
            // When false, only the path object is returned.
            if(cambioPath) {
                try {
                    if (file.exists()) {
                        file.delete();
                    }
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                } catch (IOException e) {
                    Log.e("CtoInfoFragment","No se pudo crear el archivo.",e);
                }
            }
            Log.i("CtoInfoFragment", "Path: " + nombre);
        }

        return file;
    }

    private void cargarFoto(String pathFoto, boolean guardar) {
        // The button's size is 0 before layout. In that case the scale factor stays 1 and the
        // photo is decoded at full size.
        int targetW = ib_foto.getWidth();
        int targetH = ib_foto.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

		/* Decodifica la imagen en fichero para conseguir información sobre las dimensiones de la imagen */
        BitmapFactory.decodeFile(pathFoto, bmOptions);

		/* Obtiene las dimensiones de la imagen (sin importar de la orientación) */
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

		/* Determina por cuanto reducir la imagen */
        int scaleFactor = 1;
        // For a 4000x3000 photo in a 200x150 button, min(20, 20) gives 20. BitmapFactory rounds
        // the sample size down to a power of two, 16, which gives about 250x187. A photo smaller
        // than the button gives 0, which decodes at full size.
        if ((targetW != 0) && (targetH != 0)) {
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }

		/* Prepara el bitmap para hacer el escalado */
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        // Orientation 1 means normal, which is the value used when EXIF cannot be read or has no
        // orientation tag.
        String exifOrient = "1";
        try {
            ExifInterface exif = new ExifInterface(pathFoto);
            exifOrient = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exifOrient == null) {
            exifOrient = "1";
        }
        Log.i("CtoInfoFragment", "Exif Orientation: " + exifOrient);
        Matrix mtx = new Matrix();
        // Cases fall through on purpose: the rotations add up to the needed angle
        switch (Integer.parseInt(exifOrient)) {
            // Cumulative rotations: ROTATE_180 adds 90+180+270=540, which is 180°. ROTATE_90 adds
            // 180+270=450, which is 90°. ROTATE_270 adds 270. Any other value leaves the matrix
            // unrotated.
            case ExifInterface.ORIENTATION_ROTATE_180:
                mtx.postRotate(90);
            case ExifInterface.ORIENTATION_ROTATE_90:
                mtx.postRotate(180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                mtx.postRotate(270);
                break;
        }
        mtx.postRotate(0);

		/* Decodifica la imagen a partir del fichero para asociarla al ImageButton */
        Bitmap bmObjetive = BitmapFactory.decodeFile(pathFoto, bmOptions);
        if (bmObjetive != null) {
            // Applies the EXIF rotation with filtering to produce the preview bitmap that
            // onDestroy recycles.
            bitmap = Bitmap.createBitmap(bmObjetive, 0, 0, bmObjetive.getWidth(), bmObjetive.getHeight(), mtx, true);
            ib_foto.setImageBitmap(bitmap);
            // Only a freshly captured photo (guardar true) records its path in the marker and
            // upserts it. The upload check relies on this path being non-empty.
            if (guardar && marcador != null) {
                marcador.setPathFoto(pathFoto);
                openDatabase();
                daoSqlite.upsertCto(marcador);
            }
        } else {
            ib_foto.setImageResource(R.drawable.ic_no_image);
        }
    }

    /**
     * Shows the menu spinner and starts a new TasaWap "cto_certifica" task with the positional
     * parameters, replacing the shared task reference. Without internet, a toast is shown and the
     * spinner reset.
     */
    private void enviarCertificacion(String... params) {
        if (estado_conexion.isInternet()) {
            setRefresh(true);
            tasaWapTask = new TasaWap(getActivity(), "cto_certifica");
            tasaWapTask.execute(params);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "Sin conexión a internet", Toast.LENGTH_SHORT).show();
                    setRefresh(false);
                }
            });
        }
    }
}
