package com.lordalin.conexion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class EstadoConexion {
    private static Context appContext;
    private static ConnectivityManager connectivityManager;
    private static WifiManager wifiManager;



    @SuppressWarnings("static-access")
    public EstadoConexion(Context app_context) {
        appContext = app_context;
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isInternet(){
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                return true;
            }
            else return false;
        }
        else return false;
    }

    public boolean isGaudiOnline(){
        boolean res = false;
        String apn = "";
        if (connectivityManager != null) {
            NetworkInfo ni = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            apn = ni != null ? ni.getExtraInfo() : null;
            if(apn != null && apn.contentEquals("gaudi.movistar") && ni.isConnected()) {
                res = true;
            }
        }
        return res;
    }

    public String getApn(){
        NetworkInfo[] ni = connectivityManager != null ? connectivityManager.getAllNetworkInfo() : new NetworkInfo[0];
        return ni.length > 0 ? ni[0].getExtraInfo() : "";
    }

    public boolean is3g(){
        return connectivityManager != null &&
        connectivityManager.getActiveNetworkInfo() != null &&
        connectivityManager.getActiveNetworkInfo().isConnected() &&
        connectivityManager.getActiveNetworkInfo().getSubtypeName().contains("HSDPA");
    }

    @SuppressLint("NewApi")
    public boolean isDataSlow()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                connectivityManager != null &&
                connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().getDetailedState().
                        compareTo(NetworkInfo.DetailedState.VERIFYING_POOR_LINK) == 0;
    }

    public String getDetalle(){
        return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() != null ?
                connectivityManager.getActiveNetworkInfo().getDetailedState().name() : ""
                : "";
    }

    public String getTipoRed(){
        return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() != null ?
                connectivityManager.getActiveNetworkInfo().getSubtypeName() : ""
                : "";
    }

    @SuppressWarnings("deprecation")
    public boolean isWifi(){
        NetworkInfo NI = null;
        if (connectivityManager != null) {
            NI = connectivityManager.getNetworkInfo(connectivityManager.TYPE_WIFI);
        }
        return NI != null && NI.isConnected() && connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
    }

    public String getWifiIp(){
        return intToInetAddress(wifiManager.getDhcpInfo().ipAddress).getHostAddress();
    }

    public String getWifiSpeed(){
        return String.valueOf(wifiManager.getConnectionInfo().getLinkSpeed());
    }





    @SuppressWarnings("deprecation")
    public boolean isNetworkActive(){
        NetworkInfo ni = null;
        if (connectivityManager != null) {
            ni = connectivityManager.getActiveNetworkInfo();
        }
        return ni == null ? false : ni.isConnected();
    }

    public InetAddress intToInetAddress(int hostAddress) {
        byte[] addressBytes = { (byte)(0xff & hostAddress),
                (byte)(0xff & (hostAddress >> 8)),
                (byte)(0xff & (hostAddress >> 16)),
                (byte)(0xff & (hostAddress >> 24)) };

        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            throw new AssertionError();
        }
    }


    public boolean ping(String ipAddress) {
        String pingCommand = "/system/bin/ping -c 1 " + ipAddress;
        Process process = null;
        boolean result = false;

        try {
            process = Runtime.getRuntime().exec(pingCommand);
            result = process.waitFor() == 0;
            InputStream inputStream = process.getInputStream();
            BufferedReader reader = new BufferedReader (new InputStreamReader(inputStream));

            StringBuffer output = new StringBuffer();
            String temp;
            while ((temp = reader.readLine()) != null)
            {
                output.append(temp);
                output.append("\n");
            }
            String str = output.toString();
            System.out.println(str);
        } catch (IOException e) {
            System.out.println("Error Executing Netcat");
            result = false;
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return result;
    }

    public boolean isAlcanzable(String url){
        try {
            return InetAddress.getByName(url).isReachable(6000);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isInternetLenta(){
        boolean lenta = false;
        if (connectivityManager.getActiveNetworkInfo() != null){
            int netType = connectivityManager.getActiveNetworkInfo().getType();
            if (netType != ConnectivityManager.TYPE_WIFI){
                if (netType == ConnectivityManager.TYPE_MOBILE){
                    switch (connectivityManager.getActiveNetworkInfo().getSubtype()){
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            lenta = true;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            lenta = true;
                            break;
                    }
                }

            }

        }
        return lenta;
    }
}
