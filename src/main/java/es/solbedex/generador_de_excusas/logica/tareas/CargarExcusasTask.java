/*
 * Fetches a batch of excuses on a background thread and hands them to the view through the
 * ComunicadorVistaTarea passed in. doInBackground asks ExcusasConsultas for cantidad excuses in
 * the given languages and types and keeps the reply if its error field is not 1. onPostExecute
 * then runs on the UI thread, turns the EXCUSA array into a String[] for informarRespuesta and
 * switches the loading indicator off.
 */
package es.solbedex.generador_de_excusas.logica.tareas;

import android.content.Context;
import android.os.AsyncTask;

import es.solbedex.generador_de_excusas.logica.InterCom.ComunicadorVistaTarea;
import es.solbedex.generador_de_excusas.logica.conexiones.ExcusasConsultas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CargarExcusasTask extends AsyncTask<Void, Void, Boolean> {

    //atributos
    private Context contexto;
    private String[] tipo;
    private Integer cantidad;
    private ComunicadorVistaTarea comunicador;
    /**
     * Starts as an empty object and is replaced only by a successful reply, which onPostExecute
     * reads after the background run.
     */
    private JSONObject excusasObtenidas;
    private String[] idioma;

    public CargarExcusasTask(ComunicadorVistaTarea comunicador, Integer cantidad, String[] tipo, String[] idioma) {
        this.contexto = comunicador.obtenerContexto();
        this.cantidad = cantidad;
        this.tipo = tipo;
        this.comunicador = comunicador;
        this.idioma = idioma;
        this.excusasObtenidas = new JSONObject();

    }

    /**
     * Requests a single excuse by passing cantidad 1 to the main constructor.
     */
    public CargarExcusasTask(ComunicadorVistaTarea comunicador, String[] tipo, String[] idioma) {
        this(comunicador,1,tipo,idioma);
    };

    @Override
    protected Boolean doInBackground(Void... voids) {
        ExcusasConsultas excusasConsultas = new ExcusasConsultas();
        JSONObject resultado = excusasConsultas.solicitarExcusas(this.cantidad, this.idioma, this.tipo);
        int error;
        try{
            // getInt throws when the reply is null or has no numeric error key, and the catch
            // turns that into failure; any other value, such as 0, counts as success.
            error = resultado.getInt("error");
            if(error == 1){
                return false;
            }else{
                this.excusasObtenidas = resultado;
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
            if(!this.excusasObtenidas.isNull("EXCUSA")){
                try{
                    JSONArray excusas = this.excusasObtenidas.getJSONArray("EXCUSA");
                    ArrayList<String> listaExcusas = new ArrayList<>();
                    // Copies each element as a string, in server order.
                    for(int i = 0; i < excusas.length(); i++){
                        listaExcusas.add(excusas.getString(i));
                    }
                    String[] arrayExcusas = listaExcusas.toArray(new String[listaExcusas.size()]);
                    comunicador.informarRespuesta(arrayExcusas);
                }catch (JSONException e){

                }finally {
                    comunicador.setLoading(false);
                }
            }
        }else{
            // On failure a new String is reported in place of the array.
            this.comunicador.informarRespuesta(new String());
        }
        // Runs after every branch, so the indicator also goes off when a successful reply has no
        // EXCUSA and nothing was reported.
        comunicador.setLoading(false);
    }
}
