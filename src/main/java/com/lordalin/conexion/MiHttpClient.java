package com.lordalin.conexion;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.lordalin.common.NTLMSchemeFactory;
import com.lordalin.model.DatosEquipo;

import java.util.Locale;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class MiHttpClient extends DefaultHttpClient
{
    final Context context;
    String username; //NombreUsuario
    String password; //Contrasena
    String domain;
    private static MiHttpClient instance = null;
    private MiHttpClient(Context contexto)
    {
        this.context = contexto;
        SharedPreferences preferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        username = preferences.getString("usuario","");
        password = preferences.getString("contrasena","");
        domain = preferences.getString("domain","TASA");
        HttpParams params = getParams();
        // Establecemos los tiempos máximos de espera
        HttpConnectionParams.setConnectionTimeout(params, 2000);
        HttpConnectionParams.setSoTimeout(params, 240000);
        /* Ajustamos parámetros de cliente */
        getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BEST_MATCH);
        getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
        getAuthSchemes().register("ntlm", new NTLMSchemeFactory());
        getCredentialsProvider().setCredentials(AuthScope.ANY, new NTCredentials(username, password, "androidMovil", domain));
        /* Custom User agent */
        DatosEquipo datosEquipo = new DatosEquipo(contexto);
        String userAgent = "Opera/9.80 (Linux; Android/"+Build.VERSION.SDK_INT+";"+datosEquipo.tx_marca+"-"+datosEquipo.tx_modelo+" ;"+
                Locale.getDefault().toString().toLowerCase()+") AppleWebKit/537.36 (KHTML, like Gecko) Mobbi/2.8.6";
        getParams().setParameter(HttpProtocolParams.USER_AGENT, userAgent);
    }
    public static synchronized MiHttpClient getInstance(Context context)
    {
        if (instance==null) instance = new MiHttpClient(context.getApplicationContext());
        return instance;
    }

    public static synchronized void nullificar()
    {
        instance = null;
    }

    public void cleanHistory()
    {

        getAuthSchemes().unregister("ntlm");
        getCookieStore().clear();
        getCredentialsProvider().clear();
    }
}
