package com.lordalin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runner de las pruebas y del arranque: el HttpClient de Apache de la app (no las copias viejas de
 * android-all) y el servidor de reemplazo quedan fuera del sandbox, y TLS usa el almacén de
 * confianza de la JVM (Conscrypt apagado), que confía en el certificado del servidor de reemplazo.
 */
public class MobbiTestRunner extends RobolectricTestRunner {

    static {
        System.setProperty("robolectric.conscryptMode", "OFF");
    }

    public MobbiTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                // Robolectric reuses a sandbox whose key ignores the package list; a class entry
                // keeps these tests off a sandbox the plain runner built with android-all's copies.
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
                .doNotAcquirePackage("stubserver")
                .build();
    }
}
