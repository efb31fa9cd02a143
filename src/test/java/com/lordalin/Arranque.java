package com.lordalin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Arranque de la app (no es parte de las pruebas): mvn test -Dtest=Arranque
 * Levanta el servidor de reemplazo con stubs/server/data, abre la actividad LAUNCHER como lo haría
 * el teléfono, sigue las actividades que ésta abra, espera a que se asiente, imprime la pantalla y
 * la guarda en target/arranque.png.
 */
@RunWith(MobbiTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        StubServer servidor = StubServer.iniciar(new File("stubs/server/data"), new File("target/stubserver/recibido"));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("El manifiesto no tiene actividad LAUNCHER");
        }
        Activity actividad = null;
        long quieto = 0;
        while (quieto < 5000) {
            if (intent != null) {
                System.out.println("Abre " + intent.getComponent().getClassName());
                actividad = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                quieto = 0;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            quieto += 100;
            intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(app.getPackageName()))) {
                System.out.println("Intent fuera de la app: " + intent);
                intent = null;
            }
        }

        System.out.println("Actividad: " + actividad.getClass().getName());
        System.out.println("Título: " + actividad.getTitle());
        View raiz = actividad.getWindow().getDecorView();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && dialogo.isShowing()) {
            System.out.println("Diálogo abierto:");
            imprimir(dialogo.getWindow().getDecorView());
            System.out.println("Debajo:");
        }
        imprimir(raiz);
        System.out.println("Peticiones al servidor: " + servidor.recibidas().size());

        int ancho = raiz.getWidth() > 0 ? raiz.getWidth() : 720;
        int alto = raiz.getHeight() > 0 ? raiz.getHeight() : 1280;
        raiz.measure(View.MeasureSpec.makeMeasureSpec(ancho, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(alto, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, ancho, alto);
        Bitmap imagen = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        File png = new File("target/arranque.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Pantalla: " + png.getAbsolutePath());
    }

    private static void imprimir(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence texto = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (texto != null && texto.length() > 0) {
                System.out.println("  " + v.getClass().getSimpleName() + ": " + texto);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                imprimir(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
