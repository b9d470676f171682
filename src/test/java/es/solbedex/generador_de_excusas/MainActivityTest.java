/*
 * Opens MainActivity under Robolectric and checks two things: the home screen fills the fragment
 * container at start, and selecting each bottom-navigation item puts the matching fragment there.
 * pantalla flushes pending fragment transactions before each lookup, because MainActivity's
 * replace is only committed, not run at once.
 */
package es.solbedex.generador_de_excusas;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import es.solbedex.generador_de_excusas.ui.dashboard.DashboardFragment;
import es.solbedex.generador_de_excusas.ui.home.HomeFragment;
import es.solbedex.generador_de_excusas.ui.notifications.NotificationsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start opens with an action bar and each navigation item shows its screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void cadaBotonDeLaNavegacionMuestraSuPantalla() {
        MainActivity actividad = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(actividad.getSupportActionBar());
        assertTrue(pantalla(actividad) instanceof HomeFragment);

        BottomNavigationView navegacion = actividad.findViewById(R.id.nav_view);
        // Each selection calls MainActivity's listener. The order visits every item and ends back
        // on home, so switching back to a screen already seen is covered too.
        navegacion.setSelectedItemId(R.id.navigation_notifications);
        assertTrue(pantalla(actividad) instanceof NotificationsFragment);
        navegacion.setSelectedItemId(R.id.navigation_dashboard);
        assertTrue(pantalla(actividad) instanceof DashboardFragment);
        navegacion.setSelectedItemId(R.id.navigation_home);
        assertTrue(pantalla(actividad) instanceof HomeFragment);
    }

    private static Fragment pantalla(MainActivity actividad) {
        // commit() in mostrarPantalla only schedules the transaction; without this flush the
        // container could still hold the previous screen.
        actividad.getSupportFragmentManager().executePendingTransactions();
        return actividad.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }
}
