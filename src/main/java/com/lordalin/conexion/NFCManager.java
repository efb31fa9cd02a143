package com.lordalin.conexion;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.util.Log;

import com.lordalin.common.Criptonita;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Esta clase entrega servicios utiles interactuar con tags NFC para el proyecto *Mobbi.
 */
public class NFCManager {
    private final PendingIntent pendingIntent;
    private final IntentFilter[] intentFilters;
    private final String[][] techLists;
    private NfcAdapter nfcAdapter;
    private Activity activity;
    private Charset charset;
    private byte[] password;
    private byte[] packAck;
    private byte[] defaultPassword;
    private byte[] defaultPackAck;
    private byte[] paddingBytes;

    public static final String ARG_ESCRIBIR = "ARG_ESCRIBIR";

    public NFCManager(Activity activity) {
        this.charset = Charset.forName("US-ASCII");
        this.password = new byte[]{};
        this.packAck = new byte[]{};
        this.defaultPassword = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
        this.defaultPackAck = new byte[]{0x00, 0x00, 0x00, 0x00};
        this.paddingBytes = "    ".getBytes(charset);
        this.activity = activity;
        /*
         * Instanciamos Elementos utilitarios
         */
        Intent intent = new Intent(activity, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);


        IntentFilter iso_dep = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        intentFilters = new IntentFilter[]{
                iso_dep,
                tech,
                tag
        };

        /*
         * Las clases permitidas son:
         *  - MifareUltralight
         *  - NfcA
         *  - NdefFormatable
         */
        techLists = new String[][]{
                new String[]{
                        MifareUltralight.class.getName(),
                        NfcA.class.getName(),
                        NdefFormatable.class.getName()
                }
        };
    }

    /**
     * Asegura que NFC esté disponible y activo.
     * @throws NFCNotEnabled
     * @throws NFCNotSupported
     */
    public void verifyNFC() throws NFCNotEnabled, NFCNotSupported {
        nfcAdapter = getAdapter();
        if(nfcAdapter == null) throw new NFCNotSupported();
        if(!nfcAdapter.isEnabled()) throw new NFCNotEnabled();
    }

    /**
     * Obtenemos el NfcAdapter que permite interactuar con las capacidades NFC
     * @return nfcAdapter
     */
    public NfcAdapter getAdapter() {
        if(nfcAdapter == null)
            nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        return nfcAdapter;
    }

    /**
     * activamos la IntentFilter "enableForegroundDispatch" con el objetivo de que no se altere
     * la ejecución de la App mientras el Tag es recogido.
     */
    public void enableDispatch(){
        nfcAdapter.enableForegroundDispatch(activity, pendingIntent, intentFilters, techLists);
    }

    /**
     * Desactivamos del IntentFilter "enableForegroundDispatch" fuera del procedimiento mismo
     * para permitir otras operaciones.
     */
    public void disableDispatch(){
        nfcAdapter.disableForegroundDispatch(activity);
    }

    /**
     * permite la escritura de la llave definida al tag.
     * @param ultralight etiqueta NFC.
     * @param isAutenticate false para autenticar antes de escribir.
     */
    public void writePassword(MifareUltralight ultralight, boolean isAutenticate) throws IOException {
        if (!isAutenticate)
            authenticate(ultralight);
        int[] passwordPage;
        switch (getTagType(ultralight)) {
            case 213:
                passwordPage = new int[]{0x29, 0x2A, 0x2B, 0x2C};
                break;
            case 215:
                passwordPage = new int[]{0x83, 0x84, 0x85, 0x86};
                break;
            case 216:
                passwordPage = new int[]{0xe3, 0xe4, 0xe5, 0xe6};
                break;
            default:
                return;
        }
        logPasswordPages(ultralight, passwordPage);
        ultralight.writePage(passwordPage[0], new byte[]{});
        ultralight.writePage(passwordPage[1], new byte[]{});
        ultralight.writePage(passwordPage[2], password);
        ultralight.writePage(passwordPage[3], packAck);
    }

    /**
     * Regresa un vector de bytes desencriptado a partir del tag presentado.
     * @param tag
     * @return vector con información desencriptada.
     */

    public Resultado readData(Tag tag, boolean isUseDefaultPassword) {

        int numVeces = 0;
        Resultado resultado = new Resultado();
        MifareUltralight ultralight = MifareUltralight.get(tag);
        if (ultralight == null) {
            resultado.setSuccess(false);
            resultado.setError("TAG no compatible");
            resultado.setData(new byte[]{});
            return resultado;
        }

        try {
            ultralight.connect();
            numVeces = 1;
            int lastPage;
            byte[] data;
            int tipo = getTagType(ultralight);
            Log.i("NFCManager", "Mi tipo: "+ tipo);
            switch (tipo) {
                case 213:
                    lastPage = 32;
                    data = new byte[4*36];
                    break;
                case 215:
                    lastPage = 124;
                    data = new byte[4*126];
                    break;
                case 216:
                    lastPage = 220;
                    data = new byte[4*222];
                    break;
                default:
                    resultado.setSuccess(false);
                    resultado.setError("TAG no compatible");
                    resultado.setData(new byte[]{});
                    return resultado;
            }
            boolean autenticado = true;
            if (isUseDefaultPassword){
                numVeces = 2;
                autenticado = authenticate(ultralight);
            }

            if (autenticado){
                int i = 0;
                for (int page = 4; page <= lastPage; page+=4) {
                    byte[] buffer = ultralight.readPages(page);
                    for (int index = 0; index < 16; index++)
                        if (i < data.length)
                            data[i++] = buffer[index];
                        else i++;
                }
                resultado.setSuccess(true);
                resultado.setError("");
                resultado.setData(Criptonita.decyptArc(data));
            }else{
                Log.e("NFCManager", "falla:" + numVeces + " No autentica");
                numVeces++;
                resultado.setSuccess(false);
                resultado.setError("");
                resultado.setData(new byte[]{});
            }

        } catch (TagLostException e) {
            Log.e("NFCManager", "falla:" + numVeces + e.getMessage());
            e.printStackTrace();
            resultado.setSuccess(false);
            resultado.setError(", se perdió la comunicación con el TAG");
            resultado.setData(new byte[]{});
        }  catch (IOException e) {
            Log.e("NFCManager", "falla:" + numVeces + e.getMessage());
            resultado.setSuccess(false);
            resultado.setError("al leer el TAG");
            resultado.setData(new byte[]{});
        } finally {
            try {
                ultralight.close();
            } catch (Exception e) {
                Log.e("NFCManager", "falla:" + numVeces + e.getMessage());
            }
        }
        return resultado;
    }

    /**
     * Escribe la información encriptada en el Tag y, si se pide, el password.
     *
     * @param tag          el TAG, que implementa EXTRA_TAG, det.
     * @param datos         información para el tag.
     * @param isEscribePass bandera para ver si hay que escribir password.
     * @return Resultado de la escritura.
     */
    public Resultado write(Tag tag, byte[] datos, boolean isEscribePass) {
        Resultado resultado = new Resultado();
        MifareUltralight ultralight = MifareUltralight.get(tag);
        if (ultralight == null) {
            resultado.setSuccess(false);
            resultado.setError(", TAG no compatible");
            return resultado;
        }
        int numVeces = 1;
        try {

            ultralight.connect();
            int lastPage;
            int accessControlPage;
            int protectedPages;
            switch (getTagType(ultralight)) {
                case 213:
                    lastPage = 36;
                    accessControlPage = 41;
                    protectedPages = 0x27;
                    break;
                case 215:
                    lastPage = 126;
                    accessControlPage = 131;
                    protectedPages = 0x81;
                    break;
                case 216:
                    lastPage = 222;
                    accessControlPage = 227;
                    protectedPages = 0xe1;
                    break;
                default:
                    resultado.setSuccess(false);
                    resultado.setError(", TAG no compatible");
                    return resultado;
            }
            numVeces = 2;
            boolean autenticado = checkAccessLevel(ultralight, accessControlPage, (byte) protectedPages);
            if (isEscribePass)
                writePassword(ultralight, autenticado);
            numVeces = 3;
            boolean resultadoCompleto = writeEncrypted(ultralight, datos, lastPage);
            resultado.setSuccess(resultadoCompleto);
            resultado.setError("");
        } catch (TagLostException e) {
            Log.e("NFCManager", "write: " + numVeces + " -->" + e.getMessage());
            e.printStackTrace();
            resultado.setSuccess(false);
            resultado.setError("se perdió la comunicación con el TAG");
        } catch (IOException e) {
            Log.e("NFCManager", "write: " + numVeces + " -->" + e.getMessage());
            resultado.setSuccess(false);
            resultado.setError("");
        } finally {
            try {
                ultralight.close();
            } catch (Exception e) {
                Log.e("NFCManager", e.getMessage());
            }
        }
        return resultado;
    }

    /**
     * Encriptamos la información para ser almacenada en el TAG
     *
     * @param ultralight TAG
     * @param data       información apra el TAG.
     * @param lastPage
     * @return true si se autenticó y se escribieron las páginas, false si no autentica.
     * @throws IOException
     */
    private boolean writeEncrypted(MifareUltralight ultralight, byte[] data, int lastPage) throws IOException {
        byte[] encryptedData = Criptonita.encryptArc(data);
        if (!authenticate(ultralight)) {
            return false;
        }
        lastPage = Math.min(lastPage, encryptedData.length + 4);
        byte[] buffer;
        int index = 0;
        for (int page = 4; page < lastPage; page++) {
            buffer = index + 4 > encryptedData.length
                    ? ByteBuffer.wrap(paddingBytes.clone()).put(encryptedData, index, encryptedData.length - index).array()
                    : new byte[]{
                    encryptedData[index],
                    encryptedData[index + 1],
                    encryptedData[index + 2],
                    encryptedData[index + 3]
            };
            ultralight.writePage(page, buffer);
            index += 4;
        }
        return true;
    }

    /**
     * Autentica el TAG con el password definido.
     *
     * @param ultra Etiqueta
     * @return  true si el Acknowledge coincide con el esperado.
     */
    private boolean authenticate(MifareUltralight ultra) throws IOException {
        ultra.transceive(new byte[]{});
        byte[] result = ultra.transceive(new byte[]{0x1B,
                password[0], password[1], password[2], password[3]
        });
        return result[0] == packAck[0] && result[1] == packAck[1];
    }

    /**
     * Autentica el TAG con el password por defecto.
     *
     * @param ultra Etiqueta
     * @return  true si el Acknowledge coincide con el esperado.
     */
    private boolean authenticateDefault(MifareUltralight ultra) throws IOException {
        ultra.transceive(new byte[]{});
        byte[] result = ultra.transceive(new byte[]{0x1B,
                defaultPassword[0], defaultPassword[1], defaultPassword[2], defaultPassword[3]
        });
        return result[0] == defaultPackAck[0] && result[1] == defaultPackAck[1];
    }

    /**
     * según los valores de operador, retornamo el tipo de TAG.
     * @param ultralight etiqueta NFC que queremos averiguar que tipo es.
     */
    private int getTagType(MifareUltralight ultralight) throws IOException {
        int tipo = 0;
        byte index = 2;
        byte[] data= ultralight.readPages(3);
        byte b = data[index];
        String tipoString = String.format("", b).toUpperCase();
        Log.i("NFCManager", "getTipo: #" + tipoString + "#");

        if (tipoString.contentEquals("12"))
            tipo = 213;
        else if (tipoString.contentEquals(""))
            tipo = 215;
        else if (tipoString.contentEquals(""))
            tipo = 216;

        return tipo;
    }

    /**
     * Log informativo para el password.
     * @param ultralight etiqueta NFC
     * @param pages las páginas de busqueda.
     */
    private void logPasswordPages(MifareUltralight ultralight, int[] pages) throws IOException {
        byte[] data ;
        byte index ;

        data = ultralight.readPages(pages[0]);
        index = 0;

        Log.i("NFCManager", "getBytePass: #" + String.format("",data[index++], data[index++], data[index++], data[index++]).toUpperCase() + "#");

        data = ultralight.readPages(pages[1]);
        index = 0;

        Log.i("NFCManager", "getBytePass: #" + String.format("",data[index++], data[index++], data[index++], data[index++]).toUpperCase() + "#");

        data = ultralight.readPages(pages[2]);
        index = 0;

        Log.i("NFCManager", "getBytePass: #" + String.format("",data[index++], data[index++], data[index++], data[index++]).toUpperCase() + "#");

        data = ultralight.readPages(pages[3]);
        index = 0;

        Log.i("NFCManager", "getBytePass: #" + String.format("",data[index++], data[index++], data[index++], data[index++]).toUpperCase() + "#");

    }

    /**
     * Compara el cuarto byte de la página de control con el valor dado, ambos sin signo.
     *
     * @param ultralight    Etiqueta
     * @param accessControlPage página de control de acceso.
     * @param protectedPages valor con el que se compara.
     * @return true si el byte leído es mayor.
     * @throws IOException
     */
    private boolean checkAccessLevel(MifareUltralight ultralight, int accessControlPage, byte protectedPages) throws IOException {
        byte[] data = ultralight.readPages(accessControlPage);
        byte b = data[3];
        return unsignedToBytes(data[3]) > unsignedToBytes(protectedPages);
    }

    /**
     * Removemos el password del Tag y limpiamos su información.
     *
     * @param tag          el TAG, que implementa EXTRA_TAG, det.
     * @param isDefaultPassword         si se autentica con el password definido o con el por defecto.
     * @return Resultado de la operación.
     */
    public Resultado resetData(Tag tag, boolean isDefaultPassword) {
        Resultado resultado = new Resultado();
        MifareUltralight ultralight = MifareUltralight.get(tag);
        if (ultralight == null) {
            resultado.setSuccess(false);
            resultado.setError(", TAG no compatible");
            return resultado;
        }
        int numVeces = 1;
        try {
            ultralight.connect();
            numVeces = 2;
            resetPassword(ultralight, isDefaultPassword);
            numVeces = 3;
            boolean wipeTagData = wipeTagData(ultralight);
            resultado.setSuccess(wipeTagData);
            resultado.setError("");
        } catch (TagLostException e) {
            Log.e("NFCManager", "write: " + numVeces + " -->" + e.getMessage());
            e.printStackTrace();
            resultado.setSuccess(false);
            resultado.setError("se perdió la comunicación con el TAG");
        } catch (IOException e) {
            Log.e("NFCManager", "write: " + numVeces + " -->" + e.getMessage());
            resultado.setSuccess(false);
            resultado.setError("");
        } finally {
            try {
                ultralight.close();
            } catch (Exception e) {
                Log.e("NFCManager", e.getMessage());
            }
        }
        return resultado;

    }

    /**
     * Limpiar la información que haya en el Tage dejandola vacía.
     * @param ultralight etiqueta NFC
     * @return true si los bytes fueron reescritos, false si el tipo de TAG no es compatible.
     * @throws IOException
     */
    private boolean wipeTagData(MifareUltralight ultralight) throws IOException {
        byte[] buffer;
        int lastPage;
        switch (getTagType(ultralight)) {
            case 213:
                lastPage = 36;
                buffer = new byte[]{};
                break;
            case 215:
                lastPage = 126;
                buffer = new byte[]{};
                break;
            case 216:
                lastPage = 222;
                buffer = new byte[]{};
                break;
            default:
                return false;
        }
        Log.i("NFCManager", "Data lenght: "+ buffer.length);
        byte[] dataBuffer;
        int index = 0;
        for (int page = 4; page < lastPage; page++) {
            dataBuffer = index + 4 >= buffer.length
                    ? paddingBytes
                    : new byte[]{
                    buffer[index],
                    buffer[index + 1],
                    buffer[index + 2],
                    buffer[index + 3]
            };
            ultralight.writePage(page, dataBuffer);
            index += 4;
        }
        return true;
    }

    /**
     * Removemos virtualmente el seguro del TAG para poder leer y escribir en él
     * @param ultralight etiqueta NFC
     * @param isDefaultPassword si debemos utilizar la password defecto.
     * @throws IOException
     */
    public void resetPassword(MifareUltralight ultralight, boolean isDefaultPassword) throws IOException {
        byte[] defaultPass = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
        byte[] defaultAck = new byte[]{0x00, 0x00, 0x00, 0x00};
        if (isDefaultPassword)
            authenticate(ultralight);
        else
            authenticateDefault(ultralight);

            int[] passwordPage;
        switch (getTagType(ultralight)) {
            case 213:
                passwordPage = new int[]{0x29, 0x2A, 0x2B, 0x2C};
                break;
            case 215:
                passwordPage = new int[]{0x83, 0x84, 0x85, 0x86};
                break;
            case 216:
                passwordPage = new int[]{0xe3, 0xe4, 0xe5, 0xe6};
                break;
            default:
                return;
        }
        ultralight.writePage(passwordPage[0], new byte[]{});
        ultralight.writePage(passwordPage[1], new byte[]{});
        ultralight.writePage(passwordPage[2], defaultPass);
        ultralight.writePage(passwordPage[3], defaultAck);
    }

    /**
     * generamos un mensaje NDEF con la URI de mobbi.
     * @param numId fragmento de la URL.
     * @param param un parametro qur aparezca en la URL
     * @return byte[] mensaje para ser implementado por Mobbi directivamente.
     */
    public byte[] crearMensaje(String numId, String param) {
        NdefRecord[] recordVisto = buildUriRecords(numId, param);
        return new NdefMessage(recordVisto).toByteArray();
    }

    /**
     * Contruimos los Records para insertarlos posteriormente al mensaje.
     * @param numId fragmento de la URL.
     * @param param un parametro qur aparezca en la URL
     * @return Array con el record de la URI, o null si la URI no es válida.
     */
    private NdefRecord[] buildUriRecords(String numId, String param){
        try{
            String protocoloMobbi = "mobbi";
            String dominioMobbi = "nfc";
            String finalURL = new URI(protocoloMobbi, dominioMobbi, "/" + param, numId).toASCIIString();
            Log.i("NFCManager", "createRecordUri: "+finalURL);
            NdefRecord[] recordVisor = new NdefRecord[]{
                    NdefRecord.createUri(finalURL)};
            return recordVisor;
        }catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Generamos una uri para ser implementada como el NdefRecord de un Mensaje.
     * @param uri objeto con información.
     * @return objeto NdefRecord para ser parte de una mensaje.
     */
    public NdefRecord crearRecord(Uri uri) {
        return NdefRecord.createUri(uri);
    }

    /**
     * Creamos Contenido tipo externo para mandar info hacia el TAG
     * @param data info para el TAG.
     */
    @TargetApi(16)
    public NdefMessage createExternalMessage(String data) {
        final String domain = "com.survivingwithandroid";
        final String type = "data";
        NdefRecord extRecord = NdefRecord.createExternal(domain, type, data.getBytes());

        NdefMessage msg = new NdefMessage(new NdefRecord[]{
                extRecord
        });
        return msg;
    }

    /**
     * Permitir interactuar el moduloNFC permitiendo la creación de un mensaje
     * @param payload texto del mensaje.
     * @return mensaje NDEF apra ser posteriormente utilizado por el Tag.
     */
    public NdefMessage createTextMessage(String payload) {
        NdefRecord[] ndefRecords = null;
        try {
            byte[] langBytes = Locale.getDefault().getLanguage().getBytes("UTF-8");
            byte[] textBytes = payload.getBytes("UTF-8");
            int utfBit = 0;
            int status = (utfBit + langBytes.length);
            byte[] data = new byte[1 + langBytes.length + textBytes.length];
            data[0] = (byte) (status & 0x1F);
            System.arraycopy(langBytes, 0, data, 1, langBytes.length);
            System.arraycopy(textBytes, 0, data, 1 + langBytes.length, textBytes.length);

            NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], data);

            ndefRecords = new NdefRecord[]{record};
            return new NdefMessage(ndefRecords);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public NdefMessage createUriMessage(String content, String host) {
        NdefRecord record = NdefRecord.createUri(host+content);
        NdefMessage msg = new NdefMessage(new NdefRecord[]{
                record
        });
        return msg;
    }

    /**
     * Esta función trata de escribir el mensaje que es entregado por la función createTextMessage()
     * @param tag objeto Tag detectado
     * @param message objeto NdefMessage con el texto dentro.
     */
    public void writeTag(Tag tag, NdefMessage message) {
        if (tag != null) {
            try {
                Ndef ndefTag = Ndef.get(tag);
                if (ndefTag == null) {
                    NdefFormatable format = NdefFormatable.get(tag);
                    if (format != null) {
                        // formateable
                        format.connect();
                        format.format(message);
                        format.close();

                    }
                }else{
                    ndefTag.connect();
                    ndefTag.writeNdefMessage(message);
                    ndefTag.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
    Excepción personalizada para indicar la no existencia de NFC
     */
    public static class NFCNotSupported extends Exception {}

    /**
     Excepción personalizada para indicar que el Módulo NFC está desactivado
     */
    public static class NFCNotEnabled extends Exception {}

    /**
     * Convertimos el byte con signo a un requerimiento sin signo.
     * @param b
     * @return Conversión a Byte sin Signo (Requerido para Techs)
     */
    public static int unsignedToBytes(byte b) {
        return b & 0xFF;
    }

    public static class Resultado {
        boolean success;
        byte[] data;
        String error;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }
    }
}
