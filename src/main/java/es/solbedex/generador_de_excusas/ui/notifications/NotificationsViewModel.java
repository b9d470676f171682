/*
 * Backs the options screen. Two background tasks load the available languages and excuse types,
 * and receive this view model as their callback. A JSONObject reply writes each listed key into
 * the "TIPO" or "IDIOMA" private preferences, rereads both files into LiveData lists of (key,
 * flag) pairs, and then clears the loading flag. The class also owns a BillingProcessor for the
 * "desactivar_anuncios" product; a successful purchase is stored in the "PAGOS" preferences and
 * disables the ads button. setContexto must run before cargarContenido or quitarAnuncios, because
 * both rely on the context and the processor it sets up.
 */
package es.solbedex.generador_de_excusas.ui.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.TransactionDetails;

import es.solbedex.generador_de_excusas.MainActivity;
import es.solbedex.generador_de_excusas.R;
import es.solbedex.generador_de_excusas.logica.InterCom.ComunicadorVistaTarea;
import es.solbedex.generador_de_excusas.logica.tareas.CargarIdiomasTask;
import es.solbedex.generador_de_excusas.logica.tareas.CargarTiposTask;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ComunicadorVistaTarea so the loading tasks can report back here, and IBillingHandler
 * so purchase results reach this object.
 */
public class NotificationsViewModel extends ViewModel implements ComunicadorVistaTarea, BillingProcessor.IBillingHandler
{

    // --------------------
    // *** ATRIBUTOS ***
    // --------------------

    // Datos
    private MutableLiveData<ArrayList<Pair<String, Boolean>>> lms_Idiomas = new MutableLiveData<>();
    /**
     * Each pair holds a preference key and its stored boolean; the list follows the preference
     * map's iteration order, not any sorted order.
     */
    private MutableLiveData<ArrayList<Pair<String, Boolean>>> lms_Tipos = new MutableLiveData<>();

    // Sirve para mostrar u ocultar la rueda de carga.
    private MutableLiveData<Boolean> lb_showLoading = new MutableLiveData<>();
    // Desactivar botón anuncios
    private MutableLiveData<Boolean> lb_desactivarBotonADS = new MutableLiveData<>();

    // Contexto de la aplicacion y licencia.
    private Context contexto;
    /**
     * Passed to the BillingProcessor constructor in setContexto.
     */
    private String licenseKEY="YOUR_LICENSE_KEY";
    private BillingProcessor billingProcessor;

    // --------------------------
    // *** MET. OBTENER DATOS ***
    // --------------------------

    /** Obtenemos el valor de los Idiomas */
    public LiveData<ArrayList<Pair<String,Boolean>>> getIdiomas(){return this.lms_Idiomas;}

    /** Obtenemos el valor de los Tipos */
    public LiveData<ArrayList<Pair<String,Boolean>>> getTipos(){return this.lms_Tipos;}

    /** Para saber si estamos cargando o no */
    public LiveData<Boolean> getLoading(){return this.lb_showLoading;}
    /**
     * Set to true only after a successful purchase in onProductPurchased.
     */
    public LiveData<Boolean> desactivarBotonADS(){return this.lb_desactivarBotonADS;}
    /**
     * Null until setContexto has run.
     */
    public BillingProcessor getBillingProcessor(){return this.billingProcessor;}

    // ---------------------------
    // *** MET. OTROS METODOS ***
    // ---------------------------

    /** Asignamos el contexto */
    public void setContexto(Context contexto)
    {
        // Later cast to MainActivity in quitarAnuncios, so the purchase only works when the
        // context is that activity.
        this.contexto = contexto;
        // Each call builds and initializes a new processor that reports to this view model.
        billingProcessor = new BillingProcessor(contexto, licenseKEY,this);
        billingProcessor.initialize();
    }

    /** Recogemos las preferencias desde las SharedPreferences
     * y las almacenamos en listas con pares: [Clave-Valor]
     */
    private void cargarOpcionesFromSP()
    {
        // Obtenemos de las preferencias los valores.
        SharedPreferences preferenciasIdioma = contexto.getSharedPreferences("IDIOMA",Context.MODE_PRIVATE);
        // Both reads use the same file names that informarRespuesta writes to.
        SharedPreferences preferenciasTipo = contexto.getSharedPreferences("TIPO",Context.MODE_PRIVATE);
        ArrayList<Pair<String, Boolean>> idiomas = new ArrayList<>();
        ArrayList<Pair<String, Boolean>> tipos = new ArrayList<>();

        // Todas las preferencias.
        Map<String, ?> idiomasMAP = preferenciasIdioma.getAll();
        // getAll returns every stored entry, including keys that earlier replies added and later
        // replies no longer list.
        Map<String, ?> tiposMAP = preferenciasTipo.getAll();

        // Cargamos los idiomas.
        for(Map.Entry<String,?> idioma : idiomasMAP.entrySet())
        {
            // La insertamos en la lista
            idiomas.add(new Pair(idioma.getKey(),idioma.getValue()));
        }

        // Cargamos los tipos.
        for(Map.Entry<String,?> tipo : tiposMAP.entrySet())
        {
            // La insertamos en la lista
            tipos.add(new Pair(tipo.getKey(),tipo.getValue()));
        }

        // Asignamos los valores.
        this.lms_Tipos.setValue(tipos);
        // LiveData.setValue must be called on the main thread.
        this.lms_Idiomas.setValue(idiomas);

    }

    /** Cargar los idiomas. */
    private void cargarIdiomas()
    {
        // Realizar tarea.
        CargarIdiomasTask task = new CargarIdiomasTask(this);
        // The task is handed this object as its ComunicadorVistaTarea.
        task.execute();
    }

    /** Cargar los tipos. */
    private void cargarTipos()
    {
        // Realizar tarea.
        CargarTiposTask task = new CargarTiposTask(this);
        task.execute();
    }

    /** Cargamos idiomas y tipos */
    public void cargarContenido()
    {
        // Turned back to false only in informarRespuesta(JSONObject), after the preferences have
        // been reloaded.
        setLoading(true);
        this.cargarIdiomas();
        this.cargarTipos();
    }

    public void quitarAnuncios()
    {
        // The product id must match the one that onProductPurchased checks.
        billingProcessor.purchase((MainActivity) contexto,"desactivar_anuncios");
    }

    /**
     * This reply type and the two below are ignored.
     */
    @Override
    public void informarRespuesta(JSONArray respuesta) {

    }

    @Override
    public void informarRespuesta(String respuesta) {

    }

    @Override
    public void informarRespuesta(String[] respuesta) {

    }

    @Override
    public void informarRespuesta(JSONObject respuesta)
    {
        // Almacenamos en las preferencias
        JSONArray array; 
        try
        {
            // If "TIPO" is missing, the JSONException skips only this block; the language block
            // has its own try.
            array = respuesta.getJSONArray("TIPO");
            SharedPreferences preferenciasTipo = this.contexto.getSharedPreferences("TIPO",Context.MODE_PRIVATE);
            SharedPreferences.Editor editorTipo = preferenciasTipo.edit();

            // Para tipo
            for(int i = 0; i < array.length() ; i++)
            {
                // Keeps an existing flag and defaults new keys to false. For example, with
                // "X"=true stored and the array ["X","Y"], X stays true and Y is written as false.
                Boolean valor = preferenciasTipo.getBoolean(array.getString(i),false);
                // Y actualizamos su estado.
                editorTipo.putBoolean(array.getString(i),valor);
            }

            // Stores the edits before cargarOpcionesFromSP rereads the file.
            editorTipo.commit();
            editorTipo.apply();
        }
        catch (JSONException je)
        {
        }

        try
        {
            // A missing "IDIOMA" array leaves the language preferences untouched, but the reload
            // below still runs.
            array = respuesta.getJSONArray("IDIOMA");
            SharedPreferences preferenciasIdioma = this.contexto.getSharedPreferences("IDIOMA",Context.MODE_PRIVATE);
            SharedPreferences.Editor editorIdioma = preferenciasIdioma.edit();

            // Para idioma
            for(int i = 0; i < array.length() ; i++)
            {
                // Same rule as for types: existing choices survive, new languages start unchecked.
                Boolean valor = preferenciasIdioma.getBoolean(array.getString(i),false);
                // Y actualizamos su estado.
                editorIdioma.putBoolean(array.getString(i),valor);
            }

            editorIdioma.commit();
            editorIdioma.apply();
        }
        catch (JSONException je)
        {
        }



        // Cargamos las opciones desde las preferencias.
        this.cargarOpcionesFromSP();
        // Cambiamos el estado cuando ya se hayan cargado los tipos y los idiomas.
        this.setLoading(false);
    }

    @Override
    public Context obtenerContexto() {
        // Gives the tasks access to the context that setContexto stored.
        return contexto;
    }

    @Override
    public void setLoading(Boolean loading) {
        // Observers use this value to show or hide the loading wheel.
        this.lb_showLoading.setValue(loading);
    }

    /**
     * Observers of desactivarBotonADS react to this value.
     */
    public void setDisableButton(Boolean disable){this.lb_desactivarBotonADS.setValue(disable);}

    @Override
    public void onProductPurchased(String productId, TransactionDetails details)
    {
        // Any exception in the block, such as a null purchaseInfo, is caught, and the purchase is
        // then left unrecorded.
        try
        {
            // A null details object records nothing.
            if(details != null)
            {
                // Compramos el producto para quitar los anuncios
                if(productId.equalsIgnoreCase("desactivar_anuncios"))
                {
                    // Confimar transaccion
                    if(details.purchaseInfo.purchaseData.purchaseState== PurchaseState.PurchasedSuccessfully)
                    {
                        // The token is read here, but nothing below uses it.
                        String purchaseToken = details.purchaseInfo.purchaseData.purchaseToken;

                        //ToDo: Confirmar servidor.

                        SharedPreferences preferences = contexto.getSharedPreferences("PAGOS", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // The ad-removal flag lives in the "PAGOS" file under the product id as
                        // its key.
                        editor.putBoolean("desactivar_anuncios",true);
                        editor.commit();
                        editor.apply();

                        // Avisamos al usuario
                        Toast.makeText(contexto,contexto.getString(R.string.mensaje_desactivacion_anuncios),Toast.LENGTH_LONG).show();

                        // The button is disabled only after the flag is saved and the user has
                        // been told.
                        setDisableButton(true);
                    }

                }
            }
        }
        catch (Exception nu)
        {
        }
    }

    /**
     * Restored purchase history is not used to set the "PAGOS" flag.
     */
    @Override
    public void onPurchaseHistoryRestored()
    {

    }
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Shows the raw billing error code to the user; the Throwable is not shown.
        Toast.makeText(this.contexto,"There were an error with the error code ["+Integer.toString(errorCode)+"] during de billing.",Toast.LENGTH_LONG).show();
    }
    /**
     * Nothing waits for initialization; quitarAnuncios calls purchase directly.
     */
    @Override
    public void onBillingInitialized()
    {
    }
}
