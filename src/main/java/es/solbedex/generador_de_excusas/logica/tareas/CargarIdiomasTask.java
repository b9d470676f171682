/*
 * Loads the available languages from ExcusasConsultas on a background thread, then reports them
 * through the communicator on the UI thread as a JSONObject; a failed or malformed reply is
 * reported as an empty JSONObject.
 */
package es.solbedex.generador_de_excusas.logica.tareas;

import android.content.Context;
import android.os.AsyncTask;

import es.solbedex.generador_de_excusas.logica.InterCom.ComunicadorVistaTarea;
import es.solbedex.generador_de_excusas.logica.conexiones.ExcusasConsultas;

import org.json.JSONObject;

public class CargarIdiomasTask extends AsyncTask<Void, Void, Boolean> {

    //atributos
    private Context contexto;
    private ComunicadorVistaTarea comunicador;
    private JSONObject idiomasObtenidos;

    public CargarIdiomasTask(ComunicadorVistaTarea comunicador){
        this.comunicador = comunicador;
        this.contexto = comunicador.obtenerContexto();
        this.idiomasObtenidos = new JSONObject();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        ExcusasConsultas excusasConsultas = new ExcusasConsultas();
        JSONObject resultado = excusasConsultas.obtenerIdiomas();
        int error;
        try{
            // A null reply, or one without a numeric error key, throws and counts as failure; any
            // error value other than 1 is accepted.
            error = resultado.getInt("error");
            if(error == 1){
                return false;
            }else{
                this.idiomasObtenidos = resultado;
                return true;
            }
        }catch (Exception e){
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean exito){
        super.onPostExecute(exito);
        if(exito){
            try{
                // The whole reply is passed on, error field included; if the receiver throws, it
                // is called again with an empty object.
                this.comunicador.informarRespuesta(this.idiomasObtenidos);
            }catch (Exception e){
                this.comunicador.informarRespuesta(new JSONObject());
            }
        }else{
            this.comunicador.informarRespuesta(new JSONObject());
        }
    }
}
