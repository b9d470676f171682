/*
 * Drives the excuse screen of MainActivity under Robolectric against the test excuse server that
 * the class rule starts, with background tasks run on the calling thread. Marks are set by writing
 * the IDIOMA and TIPO shared preferences before a screen opens. Each test then clicks, runs
 * main-looper tasks one at a time through ejecutarTareas, and reads views, dialogs, toasts, the
 * clipboard or the log. Within a test one activity, kept in actividad, is reused, and new excuse
 * screens come through its navigation.
 */
package es.solbedex.generador_de_excusas.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import es.solbedex.generador_de_excusas.MainActivity;
import es.solbedex.generador_de_excusas.R;
import es.solbedex.generador_de_excusas.ServidorDePrueba;
import es.solbedex.generador_de_excusas.logica.conexiones.ExcusasConsultas;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The excuse screen against the excuse server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    /**
     * One server serves all tests of the class: it sets the PROPIEDAD_SERVIDOR property before the
     * first test and clears it after the last.
     */
    @ClassRule
    public static final ServidorDePrueba servidor = new ServidorDePrueba();

    /**
     * Null at the start of each test, because JUnit makes a new instance for each test;
     * abrirExcusas creates it on first use.
     */
    private MainActivity actividad;

    @Before
    public void ejecutarTareasEnElMomento() {
        // Runs each AsyncTask's background work directly on the calling thread, so the server
        // request is made during the click. Delivery of the result still waits on the main looper,
        // which is why the spinner is visible right after the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void elBotonOUnToqueEnElTextoMuestraUnaExcusaDeLoMarcado() throws Exception {
        // Every excuse of the data file with language English and type Trabajo, the same file the
        // server loads, so whatever the server picks at random must be among them.
        List<String> esperadas = new ArrayList<>();
        for (String linea : Files.readAllLines(Paths.get("stubs/servidor/excusas.tsv"), StandardCharsets.UTF_8)) {
            if (linea.startsWith("English\tTrabajo\t")) {
                esperadas.add(linea.substring("English\tTrabajo\t".length()));
            }
        }
        marcar("English", "Trabajo");
        abrirExcusas();
        // Both the button and a tap on the text must start a load. The spinner must be up right
        // after the click, and once the excuse shows, the label texto_excusa_puede_ser must have
        // faded to alpha 0.
        for (int pulsado : new int[] {R.id.pb_cargarExcusa, R.id.text_dashboard}) {
            actividad.findViewById(pulsado).performClick();
            assertEquals(View.VISIBLE, actividad.findViewById(R.id.pbr_loading).getVisibility());
            esperarExcusa();
            assertTrue(esperadas.contains(texto().getText().toString()));
            assertEquals(0f, actividad.findViewById(R.id.texto_excusa_puede_ser).getAlpha(), 0.01f);
        }
    }

    @Test
    public void sinMarcasOSinServidorUnDialogoLoDice() throws Exception {
        // Nothing is marked yet, so the click must show the selection dialog and leave the spinner
        // hidden, meaning no load started.
        abrirExcusas();
        actividad.findViewById(R.id.pb_cargarExcusa).performClick();
        assertEquals(actividad.getString(R.string.selecciona_al_menos_uno_de_cada), mensajeDelDialogo());
        assertEquals(View.INVISIBLE, actividad.findViewById(R.id.pbr_loading).getVisibility());

        // The server has no excuse in this language and answers an error.
        marcar("Klingon", "Trabajo");
        // Klingon is in no line of the data file, so the server's elegir finds nothing and answers
        // error 1, which the screen must report as a connection problem.
        pedirExcusaEnPantallaNueva();
        assertEquals(actividad.getString(R.string.problemas_conexion_servidor), mensajeDelDialogo());

        // The working address is kept so finally can restore it, because the class rule's server
        // and property are shared by the tests that follow.
        String direccion = System.getProperty(ExcusasConsultas.PROPIEDAD_SERVIDOR);
        // Binding port 0 takes a free port, and the socket is closed before the request, so
        // nothing should be listening there when the app connects.
        try (ServerSocket libre = new ServerSocket(0)) {
            System.setProperty(ExcusasConsultas.PROPIEDAD_SERVIDOR, "http://localhost:" + libre.getLocalPort());
        }
        try {
            // Without this reset the earlier dialog, which has the same message, would let the
            // assertion pass even if this request showed none.
            ShadowAlertDialog.reset();
            pedirExcusaEnPantallaNueva();
            assertEquals(actividad.getString(R.string.problemas_conexion_servidor), mensajeDelDialogo());
        } finally {
            System.setProperty(ExcusasConsultas.PROPIEDAD_SERVIDOR, direccion);
        }
    }

    @Test
    public void laExcusaSigueCuandoLaPantallaSeRehace() {
        marcar("English", "Trabajo");
        abrirExcusas();
        actividad.findViewById(R.id.pb_cargarExcusa).performClick();
        esperarExcusa();
        String excusa = texto().getText().toString();
        FragmentManager fragmentos = actividad.getSupportFragmentManager();
        Fragment excusas = fragmentos.findFragmentById(R.id.nav_host_fragment);
        // Detaching and reattaching destroys and rebuilds the fragment's view while the fragment
        // itself stays, so the test checks that the excuse comes back in the new view.
        fragmentos.beginTransaction().detach(excusas).commitNow();
        fragmentos.beginTransaction().attach(excusas).commitNow();
        assertEquals(excusa, texto().getText().toString());
    }

    @Test
    public void unaPulsacionLargaCopiaLaExcusa() {
        marcar("English", "Trabajo");
        abrirExcusas();
        actividad.findViewById(R.id.pb_cargarExcusa).performClick();
        esperarExcusa();
        // performLongClick returns true only when a listener handled the long click.
        assertTrue(texto().performLongClick());
        ClipboardManager portapapeles = (ClipboardManager) actividad.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(texto().getText().toString(), portapapeles.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(actividad.getString(R.string.excusa_copiada_al_portapapeles), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void elAnuncioSaleEnAlgunasCargasSalvoSiSeQuitaron() {
        marcar("English", "Trabajo");
        abrirExcusas();
        // The seventh load at the latest shows one.
        for (int carga = 0; carga < 7; carga++) {
            // InterstitialAd.show() writes under InterstitialAd.TAG, so a non-empty log after
            // these seven loads means an ad showed at least once.
            actividad.findViewById(R.id.pb_cargarExcusa).performClick();
            esperarExcusa();
        }
        assertFalse(ShadowLog.getLogsForTag(InterstitialAd.TAG).isEmpty());

        // Clears the first round's log, then stores the remove-ads flag in PAGOS under the key the
        // settings screen saves after a purchase, before a new screen opens.
        ShadowLog.clear();
        preferencias("PAGOS").edit().putBoolean("desactivar_anuncios", true).commit();
        abrirExcusas();
        for (int carga = 0; carga < 7; carga++) {
            actividad.findViewById(R.id.pb_cargarExcusa).performClick();
            esperarExcusa();
        }
        assertTrue(ShadowLog.getLogsForTag(InterstitialAd.TAG).isEmpty());
    }

    @Test
    public void elFondoCambiaDeColorYElBotonGiraAbajoEnElCentro() {
        abrirExcusas();
        View fondo = actividad.findViewById(R.id.ly_excusas);
        View boton = actividad.findViewById(R.id.pb_cargarExcusa);
        // The colour is read before the click. After 200 tasks it must differ, and the button must
        // have turned a full 360 degrees.
        int colorInicial = ((ColorDrawable) fondo.getBackground()).getColor();
        boton.performClick();
        ejecutarTareas(200);
        assertNotEquals(colorInicial, ((ColorDrawable) fondo.getBackground()).getColor());
        assertEquals(360f, boton.getRotation(), 0.01f);

        // The button's side must be a seventh of the screen width, its centre horizontally on the
        // screen's middle to within half a pixel, and its bottom edge within the lowest quarter of
        // the background. For example, 1080 px wide gives 1080 / 7 = 154 in integer division, so
        // the left edge sits near 540 - 77 = 463.
        int ancho = actividad.getResources().getDisplayMetrics().widthPixels;
        int lado = boton.getLayoutParams().width;
        assertEquals(ancho / 7, lado);
        assertEquals(ancho / 2f, boton.getX() + lado / 2f, 0.5f);
        assertTrue(boton.getY() + lado <= fondo.getHeight());
        assertTrue(boton.getY() + lado >= fondo.getHeight() * 0.75f);
    }

    @Test
    public void soloElFondoSigueAnimandoYParaAlSalir() {
        marcar("English", "Trabajo");
        abrirExcusas();
        texto().performClick();
        esperarExcusa();
        texto().performLongClick();
        // Past the text's bounces and the label's fade.
        ejecutarTareas(400);
        // Over the next 20 frames exactly one animator must be running: the background's.
        for (int tarea = 0; tarea < 20; tarea++) {
            ejecutarTareas(1);
            assertEquals(1, AnimationHandler.getAnimationCount());
        }

        ((BottomNavigationView) actividad.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_home);
        // Leaving for the home screen must stop the background. The loop allows up to 5000 frames
        // and ends early once the count reaches zero.
        actividad.getSupportFragmentManager().executePendingTransactions();
        for (int tarea = 0; tarea < 5000 && AnimationHandler.getAnimationCount() > 0; tarea++) {
            ejecutarTareas(1);
        }
        assertEquals(0, AnimationHandler.getAnimationCount());
    }

    /**
     * Shows a new excuse screen. Once one has shown, the main looper can't be idled (see
     * ejecutarTareas), so a second one comes through the navigation of the same activity.
     */
    private void abrirExcusas() {
        if (actividad == null) {
            actividad = Robolectric.setupActivity(MainActivity.class);
        }
        BottomNavigationView navegacion = actividad.findViewById(R.id.nav_view);
        // Selecting home first makes the second selection a real change, so a fresh
        // DashboardFragment replaces the current one even when the excuse screen already shows;
        // reselecting the same item would not call the selection listener.
        navegacion.setSelectedItemId(R.id.navigation_home);
        navegacion.setSelectedItemId(R.id.navigation_dashboard);
        actividad.getSupportFragmentManager().executePendingTransactions();
    }

    private void pedirExcusaEnPantallaNueva() {
        abrirExcusas();
        actividad.findViewById(R.id.pb_cargarExcusa).performClick();
        esperarExcusa();
    }

    /** Runs the main looper until the spinner goes, as the task's answer arrives. */
    private void esperarExcusa() {
        // Capped at 200 tasks, so a load that never ends fails the assertion below instead of
        // looping forever.
        for (int tarea = 0; tarea < 200 && actividad.findViewById(R.id.pbr_loading).getVisibility() == View.VISIBLE; tarea++) {
            ejecutarTareas(1);
        }
        assertEquals(View.INVISIBLE, actividad.findViewById(R.id.pbr_loading).getVisibility());
    }

    /**
     * The background animates for as long as the excuse screen shows, so the main looper can't be
     * idled: it runs one task at a time, each frame letting 15 ms pass.
     */
    private static void ejecutarTareas(int tareas) {
        for (int tarea = 0; tarea < tareas; tarea++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private TextView texto() {
        return actividad.findViewById(R.id.text_dashboard);
    }

    private static String mensajeDelDialogo() {
        // Robolectric records each AlertDialog shown; this reads the message of the most recent
        // one.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialogo).getMessage().toString();
    }

    private static void marcar(String idioma, String tipo) {
        // commit() writes synchronously, so the marks are stored before the screen or a click
        // reads them.
        preferencias("IDIOMA").edit().putBoolean(idioma, true).commit();
        preferencias("TIPO").edit().putBoolean(tipo, true).commit();
    }

    private static SharedPreferences preferencias(String nombre) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(nombre, Context.MODE_PRIVATE);
    }
}
