/*
 * Builds a settings screen with two lists of checkable chips, one for languages and one for excuse
 * types, plus a button that removes ads through in-app billing. onCreateView measures the screen
 * with cargarTamanos, then sizes and positions every view by hand from those pixel values. It uses
 * one layout for portrait and another when the screen is wider than tall. Chip toggles are written
 * straight to the IDIOMA and TIPO preference files that DashboardViewModel reads when loading
 * excuses. The view model supplies the chip lists, the loading flag and the ads button state as
 * LiveData. Its billing processor receives activity results and is released when the fragment is
 * destroyed.
 */
package es.solbedex.generador_de_excusas.ui.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.material.chip.Chip;

import es.solbedex.generador_de_excusas.R;

import java.util.ArrayList;

public class NotificationsFragment extends Fragment {

    private NotificationsViewModel notificationsViewModel;
    private BillingProcessor bp;
    /**
     * Usable width and height in pixels, filled by cargarTamanos; alto has the bars subtracted.
     */
    private int ancho=0;
    private int alto=0;
    private int statusBarHeight=0;
    private int navigationBarHeight=0;
    private int actionBarHeight=0;
    private BillingProcessor billingProcessor;


    public View onCreateView(@NonNull LayoutInflater infalador, ViewGroup container,
                             Bundle savedInstanceState) {

        notificationsViewModel=ViewModelProviders.of(this).get(NotificationsViewModel.class);
        final View root=infalador.inflate(R.layout.fragment_notifications,container,false);
        notificationsViewModel.setContexto(root.getContext());
        // Kept in a field so onActivityResult and onDestroy can reach it after this method
        // returns.
        billingProcessor=notificationsViewModel.getBillingProcessor();
        // Must run before any of the sizing below, since every size and position depends on ancho
        // and alto.
        cargarTamanos();


        LinearLayout ly_idiomas=root.findViewById(R.id.ly_layoutIdiomas);
        LinearLayout ly_tipos=root.findViewById(R.id.ly_layoutTipos);

        final ScrollView scrollIdiomas=root.findViewById(R.id.scrollIdiomas);
        final ScrollView scrollTipos=root.findViewById(R.id.scrollTipos);

        // Both lists take five sixths of the width and are centered; at 1080 px wide each list is
        // 900 px, placed at x = 540 - 450 = 90.
        scrollIdiomas.getLayoutParams().width=scrollTipos.getLayoutParams().width=
                ancho-ancho/6;

        scrollIdiomas.setX(ancho/2-scrollIdiomas.getLayoutParams().width/2);
        scrollTipos.setX(ancho/2-scrollTipos.getLayoutParams().width/2);

        final TextView textoOpciones=root.findViewById(R.id.texto_opciones_config);

        textoOpciones.getLayoutParams().width =(int)(ancho/1.01);
        textoOpciones.getLayoutParams().height=alto/10;
        // The header is one tenth of the usable height, with text half that height in portrait and
        // three quarters of it in landscape.
        if (ancho<alto){
            textoOpciones.setTextSize(TypedValue.COMPLEX_UNIT_PX,textoOpciones.getLayoutParams().height*0.5f);
        }else {
            textoOpciones.setTextSize(TypedValue.COMPLEX_UNIT_PX,textoOpciones.getLayoutParams().height*0.75f);
        }
        textoOpciones.setX(ancho/2-textoOpciones.getLayoutParams().width/2);
        textoOpciones.setY(0f);

        final TextView textoTipos=root.findViewById(R.id.textoTipos);
        final TextView textoIdiomas=root.findViewById(R.id.textoIdiomas);

        final Button boton_ads=root.findViewById(R.id.button_disable_ads);
        boton_ads.getLayoutParams().width=ancho-ancho/6;

        // Ads already removed by a previous purchase
        SharedPreferences pagos = getContext().getSharedPreferences("PAGOS", Context.MODE_PRIVATE);
        // A purchase already recorded in the PAGOS file shows the button as disabled before the
        // view model reports anything.
        if (pagos.contains("desactivar_anuncios") && pagos.getBoolean("desactivar_anuncios", false)){
            boton_ads.setEnabled(false);
            boton_ads.setBackgroundColor(Color.rgb(153,255,160));
            boton_ads.setText(getContext().getString(R.string.ads_disabled));
        }


        // Portrait sizing: alto_visor is half the usable height minus the header and both labels.
        // The languages list gets 4/9 of it, the button 2/9 and the types list 4/3, each minus 5;
        // for alto_visor = 450 that gives 195, 95 and 595.
        int alto_visor=alto/2-textoOpciones.getLayoutParams().height-textoTipos.getLayoutParams().height-textoIdiomas.getLayoutParams().height;
        if (ancho<alto){
            alto_visor=alto_visor-10;
        }
        scrollIdiomas.getLayoutParams().height=(int) (alto_visor*(2.0/3)*(2.0/3))-5;
        boton_ads.getLayoutParams().height=(int) (alto_visor*(2.0/3)*(1.0/3))-5;
        scrollTipos.getLayoutParams().height=(int)(alto_visor+1.0/3*alto_visor)-5;


        textoTipos.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (alto>ancho){
                    scrollTipos.setY(textoOpciones.getLayoutParams().height+(-top+bottom)+5);
                }else {
                    scrollTipos.setY(textoOpciones.getLayoutParams().height+5+(-top+bottom));
                }
                v.setY(scrollTipos.getY()-(-top+bottom));

                v.setX(scrollTipos.getX()+30);
            }
        });
        textoIdiomas.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (alto>ancho){
                    scrollIdiomas.setY(scrollTipos.getY()+scrollTipos.getLayoutParams().height+(-top+bottom)+5);
                    boton_ads.setY(scrollIdiomas.getY()+scrollIdiomas.getLayoutParams().height+10);
                    boton_ads.getLayoutParams().width=ancho-ancho/6;
                    boton_ads.setX(ancho/2-(ancho-ancho/6)/2);
                }else {
                    scrollIdiomas.setY(textoOpciones.getLayoutParams().height+5+(-top+bottom));
                    boton_ads.setY(scrollIdiomas.getY()+scrollIdiomas.getLayoutParams().height+10);
                }
                v.setY(scrollIdiomas.getY()-(-top+bottom));

                v.setX(scrollIdiomas.getX()+30);
            }
        });

        // The landscape layout overrides the portrait sizes with two columns, each half the width
        // minus 13 px. Types sit on the left at x = 5 and languages 3 px to their right, with the
        // button under the languages list. At 2000 px wide each column is 987 px and languages
        // start at x = 995.
        if (alto<ancho){
            scrollIdiomas.getLayoutParams().width=ancho/2-13;
            boton_ads.getLayoutParams().width=ancho/2-13;
            scrollTipos.getLayoutParams().width=ancho/2-13;
            scrollTipos.setX(5);
            scrollIdiomas.setX(scrollTipos.getX()+scrollTipos.getLayoutParams().width+3);
            boton_ads.setX(scrollIdiomas.getX());

            // The types column fills the height left after the navigation bar, the header and 10
            // px; languages take 7/9 of it minus 10, and the button gets the rest minus 10.
            scrollTipos.getLayoutParams().height=alto-navigationBarHeight-textoOpciones.getLayoutParams().height-10;
            scrollIdiomas.getLayoutParams().height=(int)(scrollTipos.getLayoutParams().height*(7.0/9)-10);
            boton_ads.getLayoutParams().height=(scrollTipos.getLayoutParams().height-scrollIdiomas.getLayoutParams().height)-10;

            scrollTipos.setY(textoOpciones.getLayoutParams().height+5);
            scrollIdiomas.setY(scrollTipos.getY());
            boton_ads.setY(scrollTipos.getY());

        }

        final ProgressBar l_loading=root.findViewById(R.id.loading_settings);
        l_loading.setVisibility(View.INVISIBLE);

        notificationsViewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                if (visible){
                    l_loading.setVisibility(View.VISIBLE);
                }else {
                    l_loading.setVisibility(View.INVISIBLE);
                }
            }
        });

        notificationsViewModel.desactivarBotonADS().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Any emitted value applies the green color and the ads-disabled text; only the
                // enabled state follows the value.
                boton_ads.setEnabled(!aBoolean);
                boton_ads.setBackgroundColor(Color.rgb(153,255,160));
                boton_ads.setText(getContext().getString(R.string.ads_disabled));
            }
        });

        notificationsViewModel.getIdiomas().observe(getViewLifecycleOwner(), new Observer<ArrayList<Pair<String, Boolean>>>() {
            @Override
            public void onChanged(final ArrayList<Pair<String,Boolean>> idiomas) {
                // Each emission rebuilds the chips from scratch so the list matches the latest
                // data.
                ly_idiomas.removeAllViews();
                for (int i = 0; i <idiomas.size() ; i++) {

                    final Chip l_chip= (Chip) infalador.inflate(R.layout.chip_style,null,false);
                    l_chip.setText(idiomas.get(i).first);
                    l_chip.setChecked(idiomas.get(i).second);
                    l_chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            SharedPreferences sp = root.getContext().getSharedPreferences("IDIOMA", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            // The chip text is the preference key, so a toggle stores its state
                            // under the same name DashboardViewModel reads back.
                            editor.putBoolean(l_chip.getText().toString(), isChecked);
                            editor.commit();
                            editor.apply();

                        }
                    });
                    ly_idiomas.addView(l_chip);
                }
            }
        });


        notificationsViewModel.getTipos().observe(getViewLifecycleOwner(), new Observer<ArrayList<Pair<String, Boolean>>>() {
            @Override
            public void onChanged(final ArrayList<Pair<String, Boolean>> tipos) {
                ly_tipos.removeAllViews();
                for (int i = 0; i < tipos.size(); i++) {

                    final Chip l_chip= (Chip) infalador.inflate(R.layout.chip_style,null,false);
                    l_chip.setText(tipos.get(i).first);
                    l_chip.setChecked(tipos.get(i).second);

                    l_chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            SharedPreferences sp = root.getContext().getSharedPreferences("TIPO", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();

                            editor.putBoolean(l_chip.getText().toString(), isChecked);
                            editor.commit();
                            editor.apply();

                        }
                    });
                    ly_tipos.addView(l_chip);
                }
            }
        });

        boton_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationsViewModel.quitarAnuncios();
            }
        });

        // Called after all observers are attached, so the lists, loading flag and button state it
        // publishes reach the handlers above.
        notificationsViewModel.cargarContenido();

        return root;
    }


    private  void cargarTamanos(){

        // Full display size in pixels, which includes areas the fragment does not get; the bars
        // are subtracted at the end.
        ancho=this.getResources().getDisplayMetrics().widthPixels;
        alto=this.getResources().getDisplayMetrics().heightPixels;

        statusBarHeight=0;

        // getIdentifier returns 0 when the system has no such dimension, which leaves the height
        // at 0.
        int resourceId=this.getResources().getIdentifier("status_bar_height","dimen","android");
        if (resourceId>0){
            statusBarHeight=this.getResources().getDimensionPixelSize(resourceId);
        }

        actionBarHeight=0;
        int[] atts = new int[]{android.R.attr.actionBarSize};
        TypedArray ta = this.getActivity().getTheme().obtainStyledAttributes(atts);
        actionBarHeight =(int) ta.getDimension(0,0);
        ta.recycle();

        navigationBarHeight=0;
        resourceId=this.getResources().getIdentifier("navigation_bar_height","dimen","android");
        if (resourceId>0){
            navigationBarHeight=this.getResources().getDimensionPixelSize(resourceId);
        }

        // Two action bar heights and the status bar are removed from the height; the navigation
        // bar height is kept apart and used only in landscape.
        alto=alto-(actionBarHeight*2)-statusBarHeight;


    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets the first chance at each result; only results it does not
        // handle go on to the default handling.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (billingProcessor!= null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }
}
