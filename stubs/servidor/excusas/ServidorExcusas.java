/*
 * Stand-in for the excuse server, which can't be had here. It serves the languages, types and
 * excuses of a small data file (one excuse a line: language, type and text, tab-separated) as the
 * app's ExcusasConsultas asks for them:
 *   GET /idiomas                                 {"error":0,"IDIOMA":[...]}
 *   GET /tipos                                   {"error":0,"TIPO":[...]}
 *   GET /excusas?cantidad=N&idioma=..&tipo=..    {"error":0,"EXCUSA":[...]}, N picked at random
 * A request it can't serve (no language or no type, nothing that matches) answers {"error":1}.
 * Start: java stubs/servidor/excusas/ServidorExcusas.java [port, 8080] [data, stubs/servidor/excusas.tsv]
 */
package excusas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ServidorExcusas {

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path datos = Paths.get(args.length > 1 ? args[1] : "stubs/servidor/excusas.tsv");
        HttpServer servidor = iniciar(puerto, datos);
        System.out.println("Excuse server stand-in on http://localhost:" + servidor.getAddress().getPort());
    }

    /** Starts the server on this machine's loopback address; port 0 takes a free one. */
    public static HttpServer iniciar(int puerto, Path datos) throws IOException {
        List<String[]> excusas = new ArrayList<>();
        for (String linea : Files.readAllLines(datos, StandardCharsets.UTF_8)) {
            String[] campos = linea.split("\t", 3);
            if (campos.length == 3) {
                excusas.add(campos);
            }
        }
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.createContext("/idiomas", e -> responder(e, "IDIOMA", distintos(excusas, 0)));
        servidor.createContext("/tipos", e -> responder(e, "TIPO", distintos(excusas, 1)));
        servidor.createContext("/excusas", e -> responder(e, "EXCUSA", elegir(excusas, e.getRequestURI().getRawQuery())));
        servidor.start();
        return servidor;
    }

    private static List<String> distintos(List<String[]> excusas, int campo) {
        Set<String> valores = new LinkedHashSet<>();
        for (String[] excusa : excusas) {
            valores.add(excusa[campo]);
        }
        return new ArrayList<>(valores);
    }

    /** As many excuses as asked, at random, of the languages and types asked; null when none. */
    private static List<String> elegir(List<String[]> excusas, String consulta) {
        int cantidad = 1;
        Set<String> idiomas = new LinkedHashSet<>();
        Set<String> tipos = new LinkedHashSet<>();
        for (String parametro : consulta == null ? new String[0] : consulta.split("&")) {
            String[] par = parametro.split("=", 2);
            String valor = par.length > 1 ? URLDecoder.decode(par[1], StandardCharsets.UTF_8) : "";
            if (par[0].equals("cantidad")) {
                try {
                    cantidad = Integer.parseInt(valor);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (par[0].equals("idioma")) {
                idiomas.add(valor);
            } else if (par[0].equals("tipo")) {
                tipos.add(valor);
            }
        }
        List<String> encontradas = new ArrayList<>();
        for (String[] excusa : excusas) {
            if (idiomas.contains(excusa[0]) && tipos.contains(excusa[1])) {
                encontradas.add(excusa[2]);
            }
        }
        if (encontradas.isEmpty() || cantidad < 1) {
            return null;
        }
        Collections.shuffle(encontradas);
        return encontradas.subList(0, Math.min(cantidad, encontradas.size()));
    }

    private static void responder(HttpExchange intercambio, String clave, List<String> valores) throws IOException {
        StringBuilder json = new StringBuilder("{\"error\":").append(valores == null ? 1 : 0);
        if (valores != null) {
            json.append(",\"").append(clave).append("\":[");
            for (int i = 0; i < valores.size(); i++) {
                json.append(i == 0 ? "\"" : ",\"").append(escapar(valores.get(i))).append('"');
            }
            json.append(']');
        }
        byte[] cuerpo = json.append('}').toString().getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        intercambio.sendResponseHeaders(200, cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(cuerpo);
        }
    }

    private static String escapar(String texto) {
        StringBuilder escapado = new StringBuilder();
        for (char c : texto.toCharArray()) {
            if (c == '"' || c == '\\') {
                escapado.append('\\').append(c);
            } else if (c < 0x20) {
                escapado.append(String.format("\\u%04x", (int) c));
            } else {
                escapado.append(c);
            }
        }
        return escapado.toString();
    }
}
