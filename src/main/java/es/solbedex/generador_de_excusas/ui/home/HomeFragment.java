/*
 * Shows a bundled HTML information page in a WebView, using the English asset when the device's
 * default language is English and the default asset otherwise.
 */
package es.solbedex.generador_de_excusas.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import es.solbedex.generador_de_excusas.R;

import java.util.Locale;

public class HomeFragment extends Fragment {



    private WebView wb_informacion;


    public View onCreateView(@NonNull LayoutInflater infalador,ViewGroup container,Bundle savedInstanceState){

        View root=infalador.inflate(R.layout.fragment_home,container,false);
        wb_informacion=root.findViewById(R.id.wb_informacion);

        configurarWV();

        return root;
    }



    private void configurarWV(){
        wb_informacion.getSettings().setJavaScriptEnabled(true);
        // getDisplayLanguage names the language in the default locale, so this matches "English"
        // only when that locale is English; every other language gets informacion.html.
        if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("English")){
            wb_informacion.loadUrl("file:///android_asset/informacion-en.html");
        }else {
            wb_informacion.loadUrl("file:///android_asset/informacion.html");
        }
        wb_informacion.getSettings().setAllowUniversalAccessFromFileURLs(true);

    }




}
