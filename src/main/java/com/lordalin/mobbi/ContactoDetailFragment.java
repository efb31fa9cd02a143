/*
 * Shows one contact passed in through the fragment arguments. onCreate reads the serialized
 * Contacto, and onCreateView picks a themed layout and fills in the name, role, birthday, phones
 * and e-mail, hiding rows whose value is empty. It then loads the stored photo or a gender avatar.
 * Tapping a value copies it to the clipboard, while the buttons start SMS, call and e-mail
 * intents. The bitmap kept in the photo field is reused by the options menu action that opens the
 * system contact editor, so the editor only receives a photo when onCreateView found and decoded
 * one.
 */
package com.lordalin.mobbi;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalin.common.Contacto;
import com.lordalin.common.Data;
import com.lordalin.common.WordUtils;
import com.lordalin.mobbiar.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A fragment representing a single contact detail screen. This fragment is either
 * contained in a {@link ContactoListActivity} in two-pane mode (on tablets) or a
 * {@link ContactoDetailActivity} on handsets.
 */
public class ContactoDetailFragment extends Fragment {

    /**
     * Key under which callers store the Contacto as a Serializable; ContactoListActivity and
     * ContactoDetailActivity both put the contact under it.
     */
    public static final String ARG_CONTACTO = "item_id";

    /**
     * Stays null when the arguments lack ARG_CONTACTO, in which case onCreateView returns the
     * layout without filling any field.
     */
    private Contacto contacto;
    ClipboardManager clipboard;
    /**
     * Screen density in dots per inch, set in onCreate. Half of it is the target photo edge, so at
     * 320 dpi the photo box is 160 by 160 pixels.
     */
    int densityDpi;

    boolean showPersonIcon = false;
    boolean showNombre = true;
    boolean showFuncion = true;
    boolean showCelular = true;
    boolean photoUpdated = false;
    boolean showFijo = true;
    boolean showCorreo = true;
    boolean showSms = true;
    boolean showLlamar = true;
    int scrollPosition = 0;
    int lastWidth = 0;
    int lastHeight = 0;

    /**
     * Full-size bitmap decoded from the contact's photo file. It is null when no file exists or
     * decoding fails, and addToContacts only attaches a photo when it is set.
     */
    Bitmap photo;

    /**
     * First item of the inflated options menu, kept so its icon can be swapped.
     */
    MenuItem menuItem;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ContactoDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        densityDpi = metrics.densityDpi;

        // Both activities in this code set arguments before adding the fragment, so getArguments()
        // returns a bundle here.
        if (getArguments().containsKey(ARG_CONTACTO)) {
            // Load the contact specified by the fragment arguments.
            contacto = (Contacto) getArguments().getSerializable(ARG_CONTACTO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SharedPreferences settings;
        // The theme is read from the "Inicio" preferences. A missing key defaults to "white", so
        // the white layout is used unless tx_tema holds some other value.
        settings = getActivity().getSharedPreferences(
                "Inicio", Context.MODE_PRIVATE);
        String tema = settings.getString("tx_tema", "white");
        int layout = R.layout.fragment_contacto_detail;
        if(tema.contentEquals("white")){
            layout = R.layout.fragment_contacto_detail_white;
        }
        View rootView = inflater.inflate(layout, container, false);

        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Show the content as text in a TextView.
        if (contacto != null) {
            getActivity().getActionBar().setTitle(contacto.getTx_nombre());
            Log.i("ContactoDetailFragment", "Nacimiento: " + contacto.getFc_fecha_nacimiento());
            // The birthday line is shown only when the stored value is non-empty and is neither
            // the text "null" nor the 1900-01-01 placeholder. Otherwise, and also when parsing
            // fails, the view is hidden.
            if(!contacto.getFc_fecha_nacimiento().isEmpty() && !contacto.getFc_fecha_nacimiento().contentEquals("null") && !contacto.getFc_fecha_nacimiento().contentEquals("1900-01-01 00:00:00")) {
                SimpleDateFormat revDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // Only the day and month are shown: "1985-03-07 00:00:00" becomes "7 de" followed
                // by the month name in the default locale.
                SimpleDateFormat outdateFormat = new SimpleDateFormat("d 'de' MMMM", Locale.getDefault());
                try {
                    Date nacimiento = revDateFormat.parse(contacto.getFc_fecha_nacimiento());
                    TextView txtNacimiento = (TextView) rootView.findViewById(R.id.txtNacimiento);
                    txtNacimiento.setText("Cumple años el " + outdateFormat.format(nacimiento));
                } catch (ParseException pe) {
                    rootView.findViewById(R.id.txtNacimiento).setVisibility(View.GONE);
                    pe.printStackTrace();
                }
            }else{
                rootView.findViewById(R.id.txtNacimiento).setVisibility(View.GONE);
            }
            ((TextView) rootView.findViewById(R.id.txtNombre)).setText(WordUtils.capitalize(contacto.getTx_nombre() + " " + contacto.getTx_apellido()));
            ((TextView) rootView.findViewById(R.id.txtFuncion)).setText(contacto.getTx_funcion());
            // Each contact channel follows the same pattern. A non-empty value is shown and copies
            // itself to the clipboard on tap, while an empty one hides its whole row (llMovil,
            // llFijo or llCorreo).
            if(!contacto.getTx_celular().isEmpty()) {
                TextView txtCelular = (TextView) rootView.findViewById(R.id.txtCelular);
                txtCelular.setText(contacto.getTx_celular());
                txtCelular.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipData clip = ClipData.newPlainText("Celular", contacto.getTx_celular());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getActivity(), "Se copió " + contacto.getTx_celular() + " en el portapapeles", Toast.LENGTH_SHORT).show();
                    }
                });
            }else{
                rootView.findViewById(R.id.llMovil).setVisibility(View.GONE);
            }
            if(!contacto.getTx_telefono().isEmpty()) {
                TextView txtFijo = (TextView) rootView.findViewById(R.id.txtFijo);
                txtFijo.setText(contacto.getTx_telefono());
                txtFijo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipData clip = ClipData.newPlainText("Telefono", contacto.getTx_telefono());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getActivity(), "Se copió " + contacto.getTx_telefono() + " en el portapapeles", Toast.LENGTH_SHORT).show();
                    }
                });
            }else{
                rootView.findViewById(R.id.llFijo).setVisibility(View.GONE);
            }
            // An address without "@" is treated like an empty one, and its row is hidden.
            if(!contacto.getTx_correo_electronico().isEmpty() && contacto.getTx_correo_electronico().contains("@")) {
                TextView txtCorreo = (TextView) rootView.findViewById(R.id.txtCorreo);
                txtCorreo.setText(contacto.getTx_correo_electronico());
                txtCorreo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipData clip = ClipData.newPlainText("Correo", contacto.getTx_correo_electronico());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getActivity(), "Se copió " + contacto.getTx_correo_electronico() + " en el portapapeles", Toast.LENGTH_SHORT).show();
                    }
                });
            }else{
                rootView.findViewById(R.id.llCorreo).setVisibility(View.GONE);
            }

            // Photos are looked up in the app's private files directory by document number, so
            // document 12345678 maps to files/12345678.jpg.
            String photoStr = getActivity().getFilesDir().getAbsolutePath()+"/"+ contacto.getCd_nro_doc()+".jpg";

            File photoFile = new File(photoStr);
            if(photoFile.exists()){
                Log.i("ContactoListFragment", "Si existe:"+photoStr);
                int targetW = densityDpi/2;
                int targetH = densityDpi/2;
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // This first pass reads only the image bounds, so no pixel memory is allocated
                // just to learn the photo size.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photoStr, bmOptions);
                int photoW = bmOptions.outWidth;
                int photoH = bmOptions.outHeight;
                float scale = 1;
                int scaledHeight = targetH;
                int scaledWidth = targetW;

                Log.i("ContactoListFragment", "photoW: " + photoW + " photoH: " + photoH + " || targetW: " + targetW + " targetH: " + targetH);
                // The longer side keeps the target length and the shorter side shrinks by the
                // aspect ratio. With a 160 target, a 300x600 photo gives a scale of 0.5 and a
                // result of 80x160. A square photo, or bounds of zero or less, keeps 160x160.
                if(photoH > 0 && photoW > 0) {
                    if (photoH > photoW) {
                        scale = (float) photoW / (float) photoH;
                        scaledWidth = (int) (scaledWidth * scale);
                    } else if (photoH < photoW) {
                        scale = (float) photoH / (float) photoW;
                        scaledHeight = (int) (scaledHeight * scale);
                    }
                }

                Log.i("ContactoListFragment", "Scaled Hight: " + scaledHeight + " Scaled With: " + scaledWidth);

                bmOptions.inJustDecodeBounds = false;
                // The file is decoded at full size and kept in photo. createScaledBitmap then
                // makes the smaller copy that is displayed, and a failed decode shows the login
                // icon instead.
                photo = BitmapFactory.decodeFile(photoStr);
                if(photo!=null) {
                    ((ImageView) rootView.findViewById(R.id.ivContacto)).setImageBitmap(Bitmap.createScaledBitmap(photo, scaledWidth, scaledHeight, true));
                }else {
                    ((ImageView) rootView.findViewById(R.id.ivContacto)).setImageResource(R.drawable.ic_login);
                }

                if(contacto.getFl_foto_update()>0){
                    photoUpdated = true;
                }

            }else{
                // Without a photo file the avatar follows tx_sexo: only an exact "F" gives the
                // female icon, and any other value gives the male one.
                if(contacto.getTx_sexo().contentEquals("F")){
                    ((ImageView) rootView.findViewById(R.id.ivContacto)).setImageResource(R.drawable.ic_avatar_female);
                }else{
                    ((ImageView) rootView.findViewById(R.id.ivContacto)).setImageResource(R.drawable.ic_avatar_male);
                }
                Log.i("ContactoListFragment", "No existe:"+photoStr);
            }

            rootView.findViewById(R.id.btnSms).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    // The SMS app is targeted through the legacy MIME type, with the mobile number
                    // in the "address" extra. If no app handles it, the failure is logged instead
                    // of crashing.
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    sendIntent.putExtra("address", contacto.getTx_celular());
                    try {
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException ex) {
                        Log.e("ContactoDetailFragment", "SMS failed", ex);
                    }
                }
            });

            rootView.findViewById(R.id.btnLlamarMovil).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialNumber(contacto.getTx_celular());
                }
            });
            rootView.findViewById(R.id.btnLlamarFijo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The landline number gets a leading "0" before dialing, so a stored
                    // 1144445555 is dialed as 01144445555.
                    dialNumber("0"+contacto.getTx_telefono());
                }
            });

            rootView.findViewById(R.id.btnCorreo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // EXTRA_EMAIL takes an array of recipients, here a single address, and the
                    // chooser lets the user pick the mail app.
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{contacto.getTx_correo_electronico()});
                    getActivity().startActivity(Intent.createChooser(sendIntent, null));
                }
            });

        }

        return rootView;
    }

    private void dialNumber(String contacto) {
        try {
            // The number is URL-encoded before it goes into the tel: URI, so characters such as
            // "+" become escape sequences and spaces become %20.
            String encoded = URLEncoder.encode(contacto, "UTF-8").replace("+", "%20");
            // ACTION_CALL places the call directly instead of opening the dialer and needs the
            // CALL_PHONE permission. If no activity handles it, the failure is only logged.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + encoded));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.e("ContactoDetailFragment", "dialing-example Call failed", ex);
        } catch (UnsupportedEncodingException e) {
            Log.e("ContactoDetailFragment", e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
        menuInflater.inflate(R.menu.contacto_detalle_fragment, menu);
        // getItem(0) relies on the menu resource defining at least one item. The icon changes to
        // the person icon only when showPersonIcon is true, and it starts as false.
        menuItem = menu.getItem(0);
        if(showPersonIcon) {
            menuItem.setIcon(R.drawable.ic_action_person);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        boolean result = true;

        switch(menuItem.getItemId()){
            case R.id.action_contactos:
                // action_contactos opens the system contact editor; any other item falls through
                // to the default handling.
                addToContacts(getActivity());
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
        }

        return result;
    }

    private void addToContacts(Context context){

        // ACTION_INSERT_OR_EDIT lets the user either create a new contact or merge into an
        // existing one. The editor is prefilled with the name, the mobile as primary phone, the
        // landline as secondary phone, the e-mail, the company and the job title.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, WordUtils.capitalize(contacto.getTx_nombre()+" "+contacto.getTx_apellido()));

        intent.putExtra(ContactsContract.Intents.Insert.PHONE, contacto.getTx_celular());
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contacto.getTx_correo_electronico());

        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, contacto.getTx_telefono());

        // The company text is the toString value of a constant of Data.
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, Data.TELEFONICA_AR.toString());
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contacto.getTx_funcion());

        int android_version = Integer.valueOf(Build.VERSION.SDK_INT);

        // The "finishActivityOnSaveCompleted" extra is added only for API levels 15 to 20. On
        // those levels it makes the contacts app return here after saving.
        if (android_version > 14 && android_version < Build.VERSION_CODES.LOLLIPOP) {

            intent.putExtra("finishActivityOnSaveCompleted", true);

        }

        if(photo!=null){
            ArrayList<ContentValues> data = new ArrayList<ContentValues>();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument is ignored. The bytes become a single photo
            // data row, passed in the "data" extra that the contacts editor reads as extra rows.
            photo.compress(Bitmap.CompressFormat.PNG, 100, stream);

            ContentValues row1 = new ContentValues();
            row1.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            row1.put(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray());
            data.add(row1);
            intent.putExtra("data",data);
        }
        context.startActivity(intent);
    }
}
