package es.solbedex.generador_de_excusas.logica.InterCom;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the background tasks call on the view model that started them: the answer, the context and
 * the loading flag.
 */
public interface ComunicadorVistaTarea {

    void informarRespuesta(JSONArray respuesta);

    void informarRespuesta(JSONObject respuesta);

    void informarRespuesta(String respuesta);

    void informarRespuesta(String[] respuesta);

    Context obtenerContexto();

    void setLoading(Boolean loading);
}
