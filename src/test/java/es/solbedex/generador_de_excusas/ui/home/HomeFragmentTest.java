/*
 * Opens MainActivity under two default locales. For each, it checks that the information WebView
 * loads the asset page for that language and that the asset holds the expected title. The default
 * locale is restored after each test so the other tests are not affected.
 */
package es.solbedex.generador_de_excusas.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import es.solbedex.generador_de_excusas.MainActivity;
import es.solbedex.generador_de_excusas.R;

import java.io.InputStream;
import java.util.Locale;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The information page follows the device language and comes from the app's assets. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private final Locale original = Locale.getDefault();

    @After
    public void restaurarIdioma() {
        Locale.setDefault(original);
    }

    @Test
    public void cargaLaPaginaDelIdiomaDelDispositivo() throws Exception {
        // Each case gives the language code, the asset file that must load, and a text that file
        // must contain; English maps to informacion-en.html and Spanish to informacion.html.
        String[][] casos = {{"en", "informacion-en.html", "Excuse generator"}, {"es", "informacion.html", "Generador de excusas"}};
        for (String[] caso : casos) {
            Locale.setDefault(new Locale(caso[0]));
            MainActivity actividad = Robolectric.setupActivity(MainActivity.class);
            WebView pagina = actividad.findViewById(R.id.wb_informacion);
            assertEquals("file:///android_asset/" + caso[1], shadowOf(pagina).getLastLoadedUrl());
            try (InputStream asset = actividad.getAssets().open(caso[1])) {
                // The \A delimiter makes next() return the whole stream as one token.
                assertTrue(new Scanner(asset, "UTF-8").useDelimiter("\\A").next().contains(caso[2]));
            }
        }
    }
}
