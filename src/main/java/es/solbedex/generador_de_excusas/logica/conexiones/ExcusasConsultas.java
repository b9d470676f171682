package es.solbedex.generador_de_excusas.logica.conexiones;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client of the excuse server, whose address is the system property "excusas.servidor"
 * (this machine's port 8080 when it is not set). Each call returns the server's JSON answer, with
 * "error" 1 on failure, or null when the server can't be reached or answers no JSON.
 */
public class ExcusasConsultas {

    public static final String PROPIEDAD_SERVIDOR = "excusas.servidor";

    /** Answer with the array IDIOMA. */
    public JSONObject obtenerIdiomas() {
        return consultar("idiomas");
    }

    /** Answer with the array TIPO. */
    public JSONObject obtenerTipos() {
        return consultar("tipos");
    }

    /** Answer with the array EXCUSA: cantidad excuses in any of the languages and types given. */
    public JSONObject solicitarExcusas(Integer cantidad, String[] idioma, String[] tipo) {
        StringBuilder ruta = new StringBuilder("excusas?cantidad=").append(cantidad);
        try {
            for (String i : idioma) {
                ruta.append("&idioma=").append(URLEncoder.encode(i, "UTF-8"));
            }
            for (String t : tipo) {
                ruta.append("&tipo=").append(URLEncoder.encode(t, "UTF-8"));
            }
        } catch (IOException e) {
            return null;
        }
        return consultar(ruta.toString());
    }

    private JSONObject consultar(String ruta) {
        HttpURLConnection conexion = null;
        try {
            URL url = new URL(System.getProperty(PROPIEDAD_SERVIDOR, "http://localhost:8080") + "/" + ruta);
            conexion = (HttpURLConnection) url.openConnection();
            BufferedReader lector = new BufferedReader(new InputStreamReader(conexion.getInputStream(), "UTF-8"));
            StringBuilder respuesta = new StringBuilder();
            for (String linea = lector.readLine(); linea != null; linea = lector.readLine()) {
                respuesta.append(linea);
            }
            lector.close();
            return new JSONObject(respuesta.toString());
        } catch (IOException | JSONException e) {
            return null;
        } finally {
            if (conexion != null) {
                conexion.disconnect();
            }
        }
    }
}
