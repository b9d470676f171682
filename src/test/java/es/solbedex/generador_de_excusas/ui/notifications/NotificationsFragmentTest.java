/*
 * Tests the settings screen of MainActivity under Robolectric against the test excuse server, with
 * background tasks run directly on the calling thread. Languages and types come from the server as
 * chips. Marks live in the IDIOMA and TIPO shared preferences and the ads purchase in PAGOS; the
 * tests write these before opening the screen and read them after clicking. Each test opens a
 * fresh activity through abrirAjustes, and the main looper can be idled here to deliver task
 * results.
 */
package es.solbedex.generador_de_excusas.ui.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProviders;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;

import es.solbedex.generador_de_excusas.MainActivity;
import es.solbedex.generador_de_excusas.R;
import es.solbedex.generador_de_excusas.ServidorDePrueba;
import es.solbedex.generador_de_excusas.logica.tareas.CargarIdiomasTask;
import es.solbedex.generador_de_excusas.logica.tareas.CargarTiposTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The settings screen against the excuse server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

    @ClassRule
    public static final ServidorDePrueba servidor = new ServidorDePrueba();

    /**
     * Set only in abrirAjustes, so it holds the activity opened last.
     */
    private MainActivity actividad;

    @Before
    public void ejecutarTareasEnElMomento() {
        // Background work runs inline while results still wait for the main looper, which is why
        // the loading view is still visible right after the screen opens.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void muestraLosIdiomasYTiposDelServidorConservandoLasMarcas() {
        preferencias("IDIOMA").edit().putBoolean("English", true).commit();
        abrirAjustes();
        View cargando = actividad.findViewById(R.id.loading_settings);
        assertEquals(View.VISIBLE, cargando.getVisibility());

        // Delivers the language and type answers. The chips must then show the server's values,
        // with English checked from the preference written before opening and all the others
        // unchecked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, cargando.getVisibility());
        assertEquals("{English=true, Español=false}", chips(R.id.ly_layoutIdiomas).toString());
        assertEquals("{Estudios=false, Trabajo=false}", chips(R.id.ly_layoutTipos).toString());
    }

    @Test
    public void cadaTareaPasaSuListaUnaSolaVez() {
        final List<JSONObject> respuestas = new ArrayList<>();
        // A view model that only records JSON answers, so the test can count how many each task
        // delivers.
        NotificationsViewModel receptor = new NotificationsViewModel() {
            @Override
            public void informarRespuesta(JSONObject respuesta) {
                respuestas.add(respuesta);
            }
        };
        new CargarIdiomasTask(receptor).execute();
        new CargarTiposTask(receptor).execute();
        // Both tasks post their results in the order they ran, so the languages answer comes first
        // and the types answer second, one each.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, respuestas.size());
        assertTrue(respuestas.get(0).has("IDIOMA"));
        assertTrue(respuestas.get(1).has("TIPO"));
    }

    @Test
    public void marcarODesmarcarUnChipLoGuarda() {
        abrirAjustes();
        shadowOf(Looper.getMainLooper()).idle();
        // Each click toggles the chip, and the new state must reach the preferences at once.
        chip(R.id.ly_layoutIdiomas, "Español").performClick();
        chip(R.id.ly_layoutTipos, "Trabajo").performClick();
        assertTrue(preferencias("IDIOMA").getBoolean("Español", false));
        assertTrue(preferencias("TIPO").getBoolean("Trabajo", false));

        // Clicking again unchecks. The read uses a default of true, so a missing key fails as well
        // as a stored true.
        chip(R.id.ly_layoutIdiomas, "Español").performClick();
        assertFalse(preferencias("IDIOMA").getBoolean("Español", true));
    }

    @Test
    public void losAnunciosSeQuitanSoloConUnaCompraConfirmada() {
        NotificationsFragment ajustes = abrirAjustes();
        Button boton = actividad.findViewById(R.id.button_disable_ads);
        // The billing library, with no store here, answers unpaid.
        boton.performClick();
        // ViewModelProviders.of(fragment) returns the instance stored for that fragment, so the
        // purchase callbacks below reach the screen's own view model.
        NotificationsViewModel modelo = ViewModelProviders.of(ajustes).get(NotificationsViewModel.class);
        // purchaseState 1 is not a completed purchase: nothing may be saved and the button must
        // stay enabled.
        modelo.onProductPurchased("desactivar_anuncios", compra(1));
        assertFalse(preferencias("PAGOS").contains("desactivar_anuncios"));
        assertTrue(boton.isEnabled());

        // purchaseState 0 must save desactivar_anuncios as true, show the confirmation toast and
        // disable the button.
        modelo.onProductPurchased("desactivar_anuncios", compra(0));
        assertTrue(preferencias("PAGOS").getBoolean("desactivar_anuncios", false));
        assertEquals(actividad.getString(R.string.mensaje_desactivacion_anuncios), ShadowToast.getTextOfLatestToast());
        assertFalse(boton.isEnabled());

        // A new activity and settings screen must read the saved flag and start with the button
        // disabled.
        abrirAjustes();
        assertFalse(actividad.findViewById(R.id.button_disable_ads).isEnabled());
    }

    private NotificationsFragment abrirAjustes() {
        actividad = Robolectric.setupActivity(MainActivity.class);
        ((BottomNavigationView) actividad.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_notifications);
        actividad.getSupportFragmentManager().executePendingTransactions();
        return (NotificationsFragment) actividad.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /** A purchase of the remove-ads product in the given state (0 succeeded, 1 cancelled). */
    private static TransactionDetails compra(int estado) {
        // The purchase JSON carries the product id, the given state and a token, together with a
        // fixed signature text.
        return new TransactionDetails(new PurchaseInfo("{\"productId\":\"desactivar_anuncios\",\"purchaseState\":"
                + estado + ",\"purchaseToken\":\"prueba\"}", "firma"));
    }

    private Map<String, Boolean> chips(int lista) {
        LinearLayout chips = actividad.findViewById(lista);
        // TreeMap sorts by chip text, so the toString comparisons in the tests do not depend on
        // the order the chips were added.
        Map<String, Boolean> marcas = new TreeMap<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            Chip chip = (Chip) chips.getChildAt(i);
            marcas.put(chip.getText().toString(), chip.isChecked());
        }
        return marcas;
    }

    private Chip chip(int lista, String texto) {
        LinearLayout chips = actividad.findViewById(lista);
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (((Chip) chips.getChildAt(i)).getText().toString().equals(texto)) {
                return (Chip) chips.getChildAt(i);
            }
        }
        // Fails the test when no chip has this text, for example when the server's answer was
        // never delivered.
        throw new AssertionError("No chip " + texto);
    }

    private static SharedPreferences preferencias(String nombre) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(nombre, Context.MODE_PRIVATE);
    }
}
