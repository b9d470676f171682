package es.solbedex.generador_de_excusas;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start, not a test: opens MainActivity under Robolectric, the app's host here, against the
 * excuse server at the "excusas.servidor" property, and writes a PNG of each of its three screens
 * to target/. It asserts nothing (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A common phone screen, 1080 x 1920 px.
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity actividad = Robolectric.setupActivity(MainActivity.class);
        BottomNavigationView navegacion = actividad.findViewById(R.id.nav_view);
        String[] nombres = {"informacion", "excusas", "ajustes"};
        for (int i = 0; i < nombres.length; i++) {
            navegacion.setSelectedItemId(navegacion.getMenu().getItem(i).getItemId());
            actividad.getSupportFragmentManager().executePendingTransactions();
            // The excuse screen's background animates while it shows, so the main looper can't be
            // idled: it runs one task at a time, each frame letting 15 ms pass.
            for (int tarea = 0; tarea < 100; tarea++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            View pantalla = actividad.getWindow().getDecorView();
            Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
            pantalla.draw(new Canvas(imagen));
            try (OutputStream salida = new FileOutputStream("target/arranque-" + nombres[i] + ".png")) {
                imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
            }
        }
    }
}
