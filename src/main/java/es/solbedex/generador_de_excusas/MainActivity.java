package es.solbedex.generador_de_excusas;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import es.solbedex.generador_de_excusas.ui.dashboard.DashboardFragment;
import es.solbedex.generador_de_excusas.ui.home.HomeFragment;
import es.solbedex.generador_de_excusas.ui.notifications.NotificationsFragment;

/**
 * The start: a bottom navigation over the information, excuse and settings screens, the first
 * one shown at start.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navegacion = findViewById(R.id.nav_view);
        navegacion.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                mostrarPantalla(item.getItemId());
                return true;
            }
        });
        if (savedInstanceState == null) {
            mostrarPantalla(R.id.navigation_home);
        }
    }

    private void mostrarPantalla(int id) {
        Fragment pantalla;
        if (id == R.id.navigation_dashboard) {
            pantalla = new DashboardFragment();
        } else if (id == R.id.navigation_notifications) {
            pantalla = new NotificationsFragment();
        } else {
            pantalla = new HomeFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, pantalla).commit();
    }

    /**
     * The billing library starts its purchase from this activity, so the result is handed on to
     * the fragments (NotificationsFragment gives it to its billing processor).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragmento : getSupportFragmentManager().getFragments()) {
            fragmento.onActivityResult(requestCode, resultCode, data);
        }
    }
}
