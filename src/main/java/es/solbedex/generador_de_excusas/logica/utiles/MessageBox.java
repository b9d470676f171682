/*
 * Shows a cancellable alert dialog with a title, a message and one button whose null listener
 * simply lets the click close it.
 */
package es.solbedex.generador_de_excusas.logica.utiles;

import android.app.AlertDialog;
import android.content.Context;

public class MessageBox {

    MessageBox(){}

    public static void messajeBox(Context ctx, String titulo,String mensaje, String boton){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(mensaje);
        builder.setTitle(titulo);
        builder.setPositiveButton(boton, null);
        builder.setCancelable(true);
        builder.create().show();
    }

}
