/*
 * Holds the excuse text and a loading flag as LiveData for a dashboard screen, and starts excuse
 * loading from the user's saved choices. A view must call setContextoVista first, because every
 * later method uses that context for preferences, strings, dialogs and the clipboard.
 * actualizarExcusa reads the enabled keys from the IDIOMA and TIPO preference files, which the
 * settings chips write. It hands them to CargarExcusasTask with this object as its
 * ComunicadorVistaTarea. The String and String[] informarRespuesta overloads then publish the text
 * and clear the loading flag.
 */
package es.solbedex.generador_de_excusas.ui.dashboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import es.solbedex.generador_de_excusas.R;
import es.solbedex.generador_de_excusas.logica.InterCom.ComunicadorVistaTarea;
import es.solbedex.generador_de_excusas.logica.tareas.CargarExcusasTask;
import es.solbedex.generador_de_excusas.logica.utiles.MessageBox;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardViewModel extends ViewModel implements ComunicadorVistaTarea {

    private MutableLiveData<String> mText;
    private MutableLiveData<Boolean> mLoading;
    private Context contextoVista;

    public DashboardViewModel() {
        mText = new MutableLiveData<>();
        mLoading = new MutableLiveData<>();
        mLoading.setValue(false);
        // The "<<  >>" placeholder marks that no excuse has been shown yet, and setContextoVista
        // checks for this exact value.
        mText.setValue("<<  >>");

    }

    public void setContextoVista(Context contextoVista) {
        this.contextoVista = contextoVista;
        // Only the untouched placeholder is swapped for the localized hint, so an excuse that is
        // already loaded survives a new view attaching.
        if ("<<  >>".equals(mText.getValue()))
            mText.setValue("<< " + contextoVista.getString(R.string.no_datos_pulsa_boton_cargar) + " >>");
    }

    public LiveData<String> getExcusa() {
        return mText;
    }

    public LiveData<Boolean> getLoading(){ return mLoading;}


    public void actualizarExcusa() {


        ArrayList<String> tipos=new ArrayList<String>();
        ArrayList<String> idiomas=new ArrayList<String>();

        // Each key in these files is an option name and its value says whether it is enabled;
        // values are cast to boolean, so the files must hold only booleans.
        SharedPreferences shared_IDIOMA = contextoVista.getSharedPreferences("IDIOMA", Context.MODE_PRIVATE);
        SharedPreferences shared_TIPO = contextoVista.getSharedPreferences("TIPO", Context.MODE_PRIVATE);
        Map<String,?> mIDIOMA=shared_IDIOMA.getAll();
        Map<String,?> mTIPOS=shared_TIPO.getAll();

        for (Map.Entry<String,?> m:mIDIOMA.entrySet()){
            if ((boolean)m.getValue()){
                idiomas.add(m.getKey());
            }
        }
        for (Map.Entry<String,?> m:mTIPOS.entrySet()){
            if ((boolean)m.getValue()){
                tipos.add(m.getKey());
            }
        }

        String[] stipos=new String[tipos.size()];
        String[] sidiomas=new String[idiomas.size()];
        stipos = tipos.toArray(stipos);
        sidiomas = idiomas.toArray(sidiomas);
        // If no type or no language is enabled, a dialog is shown and no task starts, so the
        // loading flag stays as it was.
        if (stipos.length==0 || sidiomas.length==0){
            MessageBox.messajeBox(contextoVista,contextoVista.getString(R.string.informacion),
                    contextoVista.getString(R.string.selecciona_al_menos_uno_de_cada),
                    contextoVista.getString(R.string.aceptar));
        }else {
            CargarExcusasTask tareaCargaExcusas = new CargarExcusasTask(this, stipos, sidiomas);
            // Loading is raised before the task runs so the view shows progress while the request
            // is pending.
            setLoading(true);
            tareaCargaExcusas.execute();
        }


    }

    public boolean copiarToClipBoard(){
        String contenido=mText.getValue();
        ClipboardManager clipboardManager=(ClipboardManager) contextoVista.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text",contenido));
        // Copies the current text, whatever it is, including the placeholder, under the label
        // "text"; the result is always true.
        return  true;
    }

    @Override
    public void informarRespuesta(JSONArray respuesta) {

    }

    @Override
    public void informarRespuesta(JSONObject respuesta) {

    }

    @Override
    public void informarRespuesta(String respuesta) {
        // An empty reply is treated as a connection problem, but the empty text is still published
        // and loading is still cleared.
        if (respuesta.length()==0){
            MessageBox.messajeBox(contextoVista,contextoVista.getString(R.string.error),
                    contextoVista.getString(R.string.problemas_conexion_servidor),
                    contextoVista.getString(R.string.aceptar));
        }
        mText.setValue(respuesta);
        setLoading(false);
    }

    @Override
    public void informarRespuesta(String[] respuesta) {
        String texto_respuesta="";
        // Joins the lines with a newline between each pair but none after the last, so {"a","b"}
        // becomes "a\nb" and an empty array gives "".
        for (int i=0;i<respuesta.length;i++){
            texto_respuesta=texto_respuesta+respuesta[i];
            if (i!=respuesta.length-1)
                texto_respuesta=texto_respuesta+"\n";
        }
        mText.setValue(texto_respuesta);
        setLoading(false);
    }

    @Override
    public Context obtenerContexto() {
        return contextoVista;
    }

    @Override
    public void setLoading(Boolean l) {
        mLoading.setValue(l);
    }
}
