package com.lordalin.conexion;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.lordalin.model.DatosEquipo;

import java.util.Arrays;
import java.util.Locale;

import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.Consts;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.Lookup;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.impl.auth.NTLMSchemeFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class MiCloseableHttpClient {
    private static MiCloseableHttpClient instance = null;
    private CloseableHttpClient httpClient = null;
    String username;
    String password;
    String domain;
    final Context appContext;

    private MiCloseableHttpClient(Context context) {
        this.appContext = context;

        SharedPreferences prefs = appContext.getSharedPreferences("Login", Context.MODE_PRIVATE);
        username = prefs.getString("usuario", "");
        password = prefs.getString("contrasena", "");
        domain = prefs.getString("domain", "EJEMPLO");
        RequestConfig requestConfig = RequestConfig.custom()
                .setTargetPreferredAuthSchemes(Arrays.asList(AuthSchemes.NTLM, AuthSchemes.KERBEROS, AuthSchemes.SPNEGO))
                .setConnectTimeout(2000)
                .setSocketTimeout(240000) // 4min
                .setCookieSpec(CookieSpecs.BEST_MATCH)
                .build();

        CredentialsProvider credsProvider = new CredentialsProvider() {
            @Override
            public void setCredentials(AuthScope authScope, Credentials credentials) {

            }

            @Override
            public Credentials getCredentials(AuthScope authScope) {
                return new NTCredentials(username, password, "androidMovil", domain);
            }

            @Override
            public void clear() {
            }
        };

        DatosEquipo datosEquipo = new DatosEquipo(context);
        String useragent = "Opera/9.80 (Linux; Android/"+ Build.VERSION.SDK_INT+";"+datosEquipo.tx_marca+"-"+datosEquipo.tx_modelo+" ;" +
                Locale.getDefault().toString().toLowerCase() + ") AppleWebKit/537.36 (KHTML, like Gecko) Mobbi/2.8.6";

        httpClient = HttpClients.custom().setDefaultRequestConfig(requestConfig).
                setUserAgent(useragent).
                setDefaultCredentialsProvider(credsProvider).
                setDefaultConnectionConfig(ConnectionConfig.custom().setCharset(Consts.UTF_8).build()).
                        build();

        HttpClientContext httpContext = HttpClientContext.create();
        BasicCredentialsProvider credsProvider2 = new BasicCredentialsProvider();
        credsProvider.setCredentials(AuthScope.ANY, new NTCredentials(username, password, "androidMovil", domain));
        httpContext.setCredentialsProvider(credsProvider2);
        Lookup<AuthSchemeProvider> authSchemeRegistry =
                RegistryBuilder.<AuthSchemeProvider>create()
                        .register(AuthSchemes.NTLM, new NTLMSchemeFactory())
                .build();
        httpContext.setAuthSchemeRegistry(authSchemeRegistry);

    }

    public static synchronized MiCloseableHttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new MiCloseableHttpClient(context.getApplicationContext());
        }
        return instance;
    }

    public CloseableHttpClient getCloseableHttpClient() {
        return httpClient;
    }
}
