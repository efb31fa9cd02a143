/*
 * Runs a two-tab screen, a map page and a certification page, fed by fused location updates and a
 * background photo upload. onCreate builds the pager and, when Google Play Services is available,
 * a location client; onStart and onStop connect and disconnect that client. onConnected starts
 * updates or asks for permission first, and onLocationChanged passes each fix to both pages. A
 * selection made on the map page arrives in onFragmentInteraction, which reveals the tabs and
 * hands the data to the certification page. Uploads start in preparePhotos, which creates the
 * shared static progressDialog that actualizarLista later replaces and dismisses, so preparePhotos
 * must run first.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lordalin.common.FragmentStatePagerAdapterCustom;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.mobbiar.R;

public class CtoTabActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        CtoInfoFragment.OnFragmentInteractionListener,
        CtoMapaFragment.OnFragmentInteractionListener{

    /**
     * Request codes for the two resolution flows; onActivityResult handles only the Play Services
     * code itself and passes every other code to the superclass.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 5000;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 5010;

    /**
     * Last data received from the map page, read by getItem so a recreated certification page
     * starts with the current selection.
     */
    private String ctoData;
    /**
     * Static so the inner adapter and the static methods can reach it; the map page receives it on
     * creation and onCreate checks it for a saved start key.
     */
    private static SharedPreferences preferences;
    private SectionsPagerAdapter sectionsPagerAdapter;

    /**
     * Static so the static actualizarLista can anchor its Snackbars to it.
     */
    static TabLayout tabLayout;

    private static ViewPager viewPager;
    private GoogleApiClient apiClient;
    private static LocationRequest locationRequest;
    /**
     * Stays true until one accurate fix has initialized the map; it is cleared on a restored state
     * or when the start key is saved, which prevents a second initialization.
     */
    private boolean firstLocation = true;
    /**
     * Shared by preparePhotos and actualizarLista, and each of them replaces the instance rather
     * than reusing it.
     */
    private static ProgressDialog progressDialog;
    private EstadoConexion connectionState;
    private static Context context;

    /**
     * Drives the upload dialog from the sign of progreso, which is a delta rather than a position.
     * Example: (ctx, 0, 5, "a") shows a bar at 0/5, two calls of (ctx, 1, 5, "") bring it to 2/5
     * with the text kept, and (ctx, -1, 5, msg) closes it.
     */
    public static void actualizarLista(Context context, int progreso, int maximo, String mensaje) {
        Log.i("CtoTabActivity", "Progreso: " + progreso + " max: " + maximo + " mensaje: " + mensaje);
        // Zero begins the upload phase, so the spinner left by preparePhotos is dismissed and
        // replaced by a horizontal bar sized to maximo.
        if (progreso == 0) {
            progressDialog.dismiss();
            progressDialog = new ProgressDialog(context);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setTitle("Subiendo fotos");

            // The button only closes the dialog; it does not stop the upload task.
            progressDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancelar",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            progressDialog.setMessage(mensaje);
            progressDialog.setProgressStyle(progressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so the back key cannot close the dialog; only the button or a
            // negative progreso closes it.
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
            progressDialog.setMax(maximo);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else if (progreso > 0) {
            progressDialog.incrementProgressBy(progreso);
            // An empty message keeps the previous text, so increments can be sent without
            // repeating it.
            if (!mensaje.isEmpty()) {
                progressDialog.setMessage(mensaje);
            }
        } else {
            // A negative value ends the upload; a Snackbar appears only for the two known result
            // strings, and any other message closes the dialog silently.
            progressDialog.dismiss();
            if (mensaje.contentEquals(context.getString(R.string.txt_no_fotos)))
            {
                Snackbar.make(tabLayout, mensaje, Snackbar.LENGTH_LONG).show();
            } else if (mensaje.contentEquals(context.getString(R.string.txt_fin_ok))){
                Snackbar.make(tabLayout, mensaje, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reports a single send by its text: a message containing "Foto enviada" shows a green
     * Snackbar and any other text opens the retry dialog, except while the activity is finishing.
     */
    public void fotoEnviada(String mensaje) {
        Log.i("CtoTabActivity", "fotoEnviada");
        if (!this.isFinishing()) {
            if (mensaje.contains("Foto enviada")) {
                Snackbar.make(this.viewPager, mensaje, Snackbar.LENGTH_LONG)
                        .setActionTextColor(Color.GREEN).show();
            } else {
                showErrorDialog();
            }
        }
    }

    /**
     * Choosing "Reintentar" runs preparePhotos with no arguments, which starts the whole pending
     * upload again.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.error_cto_foto_error)
                .setTitle(R.string.cto_dialogo_error)
                .setPositiveButton("Reintentar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                preparePhotos();
                            }
                        });
        AlertDialog dialogo = builder.create();
        dialogo.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a static field alongside the other statics used by the static methods.
        context = this;
        setActionBarIcon(0, true);
        connectionState = new EstadoConexion(this);
        preferences = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // On a fresh start the tabs stay hidden until the map page reports a selection; after a
        // restore the map has already been set up, so the first-fix initialization is skipped.
        if (savedInstanceState == null){
            if (tabLayout != null) {
                tabLayout.setVisibility(View.GONE);
            }
        } else {
            firstLocation = false;
        }
        assert tabLayout != null;
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Two pages, matching the two cases handled in getItem.
        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), 2);

        // Set up the ViewPager with the sections adapter.
        viewPager.setAdapter(sectionsPagerAdapter);
        // The page listener moves the tab indicator on swipes, and the tab listener below moves
        // the pager on taps.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Fills the tabs from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        // When Play Services is missing, apiClient stays null and the error dialog's result later
        // builds the client in onActivityResult.
        if (checkPlayServices()) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        // A saved start key also suppresses the first-fix map initialization.
        if(preferences.contains("SETINICIO_CTO_CERCA")){
            firstLocation = false;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check covers the case where Play Services was unavailable in onCreate.
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    @Override
    public void onStop() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_cto_tab;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cto_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean salir;
        if (item.getItemId() == R.id.action_send_fotos) {
            preparePhotos();
            salir = true;
        } else {
            salir = super.onOptionsItemSelected(item);
        }

        return salir;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the selected tab index under "CURRENT_TAB".
        outState.putInt("CURRENT_TAB", tabLayout.getSelectedTabPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFragmentInteraction(String data) {
        // Usar los datos obtenidos en el fragmento del mapa
        ctoData = data;
        tabLayout.setVisibility(View.VISIBLE);
        CtoInfoFragment infoFrag = (CtoInfoFragment) sectionsPagerAdapter.getFragment(1);
        infoFrag.setData(data);
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onCtoInfoFragmentInteraction(String data){
        // Utilizar los datos obtenidos en el fragmento de información
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // High accuracy, a fix about every 5 s and never faster than 1 s; the static request is
        // reused by readLocation after permission is granted.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000); // Update location every five seconds
        locationRequest.setFastestInterval(1000);
        // Request updates only if the fine location permission is granted
        if (weHavePermissionToFineLocation()){
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    apiClient, locationRequest, this);
        } else {
            requestLocationPermissionFirst();
        }
    }
    // called on result of the request for location permission
    @Override
    protected void readLocation(Boolean grantResult) {
        if (grantResult) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    apiClient, locationRequest, this);
        } else {
            finish();
        }
        super.readLocation(grantResult);
    }
    // called on result of the camera
    @Override
    protected void readCamera(Boolean grantResult) {
        if (grantResult) {
            CtoInfoFragment infoFrag = (CtoInfoFragment) sectionsPagerAdapter.getFragment(1);
            if (infoFrag != null) {
                switch (infoFrag.tipo) {
                    case 1001:
                        // Scan a bar code
                        infoFrag.getBarCode(20);
                        break;
                    case 2001:
                        // Take photo
                        Uri outputFileUri = Uri.fromFile(infoFrag.miFoto);
                        infoFrag.sacarFoto(outputFileUri);
                        break;
                }
            }
        }else  {
            finish();
        }
        super.readLocation(grantResult);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onLocationChanged(Location location) {
        CtoMapaFragment infoMapa = (CtoMapaFragment) sectionsPagerAdapter.getFragment(0);
        CtoInfoFragment infoFrag = (CtoInfoFragment) sectionsPagerAdapter.getFragment(1);
        if (infoMapa != null) {
            if (location.getAccuracy() < 150 && location.getAccuracy() != 0 && infoMapa != null) {
                infoMapa.actualizarPosicion(location.getLatitude(), location.getLongitude());
            }
            if (firstLocation && location.getAccuracy() < 100 && location.getAccuracy() != 0){
                CtoMapaFragment.iniciarMapa(this, location.getLatitude(), location.getLongitude(), null);
                firstLocation = false;
            }
        }
        if (infoFrag != null){
            infoFrag.setLocation(location);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i("CtoTabActivity", "Location Failed:" + result.toString());
        // The user has to choose to activate location
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
            // Reconnect once Google Play Services has been resolved
            if (resultCode == Activity.RESULT_OK) {
                if (apiClient == null) {
                    apiClient = new GoogleApiClient.Builder(this)
                            .addApi(LocationServices.API)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .build();
                }
                if (!apiClient.isConnecting() && !apiClient.isConnected()) {
                    apiClient.connect();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "Google Play Services tiene que estar instalado", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    // Comprueba si Google Play Services esta actualizado
    private boolean checkPlayServices() {
        // Any result other than SUCCESS shows the platform error dialog, whose outcome returns
        // under code 5010.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            return false;
        }
        return true;
    }

    /**
     * Page 0 is the map, built from the shared preferences, and page 1 is the certification page,
     * built from the current ctoData; any other position yields no fragment and an empty title.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapterCustom {
        int pageCount;

        public SectionsPagerAdapter(FragmentManager fm, int count) {
            super(fm);
            pageCount = count;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Log.i("CtoTabActivity", "getItem :" + position);
            switch (position) {
                case 0: {
                    fragment = CtoMapaFragment.newInstance(preferences);
                    break;
                }
                case 1: {
                    fragment = CtoInfoFragment.newInstance(ctoData);
                    break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String pageTitle;
            switch (position) {
                case 0:
                    pageTitle = "Mapa";
                    break;
                case 1:
                    pageTitle = "Certificación";
                    break;
                default:
                    pageTitle = "";
                    break;
            }
            return pageTitle;
        }
    }
    /**
     * Works only with a connection: it shows a non-cancelable spinner that actualizarLista later
     * replaces, then starts the TasaWap task for pending photos. Any arguments are forwarded to
     * execute, though the callers here pass none.
     */
    private void preparePhotos(String ... args) {
        if (connectionState.isInternet())
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setTitle("Preparando fotos");
            progressDialog.setMessage("Espere...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            new TasaWap(this, "CTO_FOTO_PENDIENTES").execute(args);
        } else {
            Toast.makeText(this, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
        }
    }
}
