package es.solbedex.generador_de_excusas;

import com.sun.net.httpserver.HttpServer;

import es.solbedex.generador_de_excusas.logica.conexiones.ExcusasConsultas;

import excusas.ServidorExcusas;

import java.io.IOException;
import java.nio.file.Paths;

import org.junit.rules.ExternalResource;

/** Starts the excuse server stand-in on a free port of this machine and points the app at it. */
public class ServidorDePrueba extends ExternalResource {

    private HttpServer servidor;

    @Override
    protected void before() throws IOException {
        servidor = ServidorExcusas.iniciar(0, Paths.get("stubs/servidor/excusas.tsv"));
        System.setProperty(ExcusasConsultas.PROPIEDAD_SERVIDOR, "http://localhost:" + servidor.getAddress().getPort());
    }

    @Override
    protected void after() {
        servidor.stop(0);
        System.clearProperty(ExcusasConsultas.PROPIEDAD_SERVIDOR);
    }
}
