/*
 * Builds the excuse screen. onCreateView measures the display, sizes and places the text and the
 * reload button, starts the background colour loop, and subscribes to the ViewModel's loading flag
 * and excuse text. A reload comes from a button click or a tap on the excuse and always goes
 * through cargarExcusa, which may show an interstitial ad before asking the ViewModel for a new
 * excuse. The cargandoContenido flag blocks further requests until the excuse observer sees a new
 * value. A long press copies the current excuse, and flags shared between listeners keep their
 * pulse animations from overlapping.
 */
package es.solbedex.generador_de_excusas.ui.dashboard;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import es.solbedex.generador_de_excusas.R;
import es.solbedex.generador_de_excusas.ui.animaciones.AnimadorFondo;

public class DashboardFragment extends Fragment {

    //Constantes
    private static final int MAX_CONTADOR = 6;

    //variables
    private InterstitialAd mInterstitialAd;

    /**
     * Loads since the last ad was shown: it is reset to 0 when an ad shows and incremented after
     * every accepted load, so it reads 1 right after an ad.
     */
    private int contador;
    /**
     * Set while a long-press pulse runs, so a second long press does not start another; it starts
     * false as a field default.
     */
    private boolean enAnimacioncopiartexto;
    private boolean enAnimacionClicktexto;
    /**
     * True from the moment a load is requested until the excuse observer receives text; while it
     * is set, cargarExcusa ignores every request.
     */
    private boolean cargandoContenido;

    /**
     * Screen width and usable height in pixels, filled by cargarTamanos, which reduces alto by the
     * bars.
     */
    private int ancho;
    private int alto;
    private int statusBarHeight;
    private int navigationBarHeight;
    private int actionBarHeight;
    /**
     * Text scale, button rotation and label alpha are read once from the inflated views, so the
     * animations can return to them.
     */
    private float escalaTexto;
    private float rotacionBotonImagen;
    private float alfaPuedeSer;

    //recursos
    private DashboardViewModel dashboardViewModel;
    private TextView texto_excusa_puede_ser;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        //iniciacion del anuncio
        mInterstitialAd = new InterstitialAd(this.getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Loads the first ad up front so a later click has one to show; each show is followed by a
        // new loadAd.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        contador = 0;
        // Must run before the layout code below, which reads ancho and alto.
        cargarTamanos();


        enAnimacionClicktexto=false;
        cargandoContenido = false;
        enAnimacionClicktexto = false;

        dashboardViewModel =
                ViewModelProviders.of(this).get(DashboardViewModel.class);

        this.dashboardViewModel.setContextoVista(this.getContext());

        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);

        ConstraintLayout ly_excusas = root.findViewById(R.id.ly_excusas);
        // The loop starts while root is not yet attached; AnimadorFondo only checks attachment
        // between steps.
        AnimadorFondo animadorfondo = new AnimadorFondo(ly_excusas);
        animadorfondo.animar();
        final TextView textView = root.findViewById(R.id.text_dashboard);

        ViewGroup.LayoutParams params = textView.getLayoutParams();
        // The text gets nine tenths of the screen width, e.g. 1080 - 108 = 972 pixels.
        params.width = this.ancho-(this.ancho / 10);
        this.escalaTexto = textView.getScaleX();

        this.texto_excusa_puede_ser = root.findViewById(R.id.texto_excusa_puede_ser);

        // Remembered so each new excuse can fade the label from 0 back to this alpha.
        this.alfaPuedeSer = this.texto_excusa_puede_ser.getAlpha();

        final ImageButton btn_cargar_excusa = root.findViewById(R.id.pb_cargarExcusa);

        this.rotacionBotonImagen = btn_cargar_excusa.getRotation();

        this.colocarBotonMas(btn_cargar_excusa);

        final ProgressBar pbr_loading = root.findViewById(R.id.pbr_loading);

        // Bound to the view lifecycle, so the observer goes away with this view; INVISIBLE keeps
        // the bar's space in the layout.
        this.dashboardViewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if(aBoolean){
                    pbr_loading.setVisibility(View.VISIBLE);
                }else{
                    pbr_loading.setVisibility(View.INVISIBLE);
                }
            }
        });

        dashboardViewModel.getExcusa().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                textView.setText(s);
                // Restarting the fade from 0 makes the label reappear with every new excuse.
                texto_excusa_puede_ser.setAlpha(0f);
                texto_excusa_puede_ser.animate().alpha(alfaPuedeSer).setDuration(1200);
                // This is the only place the flag is cleared, so loads stay blocked until the
                // ViewModel publishes an excuse.
                cargandoContenido = false;
            }
        });

        this.asociar_eventos_boton_cargar_excusa(btn_cargar_excusa);
        this.interactuarTextoExcusa(textView);



        return root;
    }

    private void asociar_eventos_boton_cargar_excusa(ImageButton btn_cargar_excusa) {
        btn_cargar_excusa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spin runs even when the request is ignored because a load is already
                // pending.
                cargarExcusa();
                animarBoton(v);
            }
        });

    }

    private void cargarExcusa(){

        /**
         * carga una nueva excusa; muestra el anuncio intersticial con una probabilidad de 2 de
         * cada 5 clicks, o siempre al llegar a MAX_CONTADOR, salvo que los anuncios esten
         * desactivados.
         */
        if(!cargandoContenido) {
            cargandoContenido = true;
            // Math.floor(random * 5 + 1) yields 1 to 5 and only 4 or 5 pass; e.g. random 0.62
            // gives floor(4.1) = 4, so an ad is due.
            if (contador >= MAX_CONTADOR || (int)Math.floor((Math.random() * 5) + 1) >= 4) {
                SharedPreferences sharedPref = getContext().getSharedPreferences("PAGOS", Context.MODE_PRIVATE);
                // With ads switched off nothing is shown and contador is not reset, so once it
                // reaches MAX_CONTADOR this branch is entered on every later load.
                if (sharedPref.contains("desactivar_anuncios") && sharedPref.getBoolean("desactivar_anuncios", true)) {
                } else {
                    mInterstitialAd.show();
                    // A new ad is requested straight after showing, so one can be ready for the
                    // next trigger.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    contador = 0;
                }
            }
            dashboardViewModel.actualizarExcusa();
            // Counted after the possible reset: contador is 1 after an ad, so the sixth load after
            // that one forces the next ad.
            contador++;
        }
    }

    private void animarBoton(final View boton) {
        // Targets one full turn past the angle stored at the end of the last spin, e.g. 360 and
        // then 720; a click during a spin aims at the same angle and adds no extra turn.
        float rotacion_nueva = this.rotacionBotonImagen +360f;
        boton.animate().rotation(rotacion_nueva).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Storing the reached angle lets the next spin go a further 360 degrees from here.
                rotacionBotonImagen = boton.getRotation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void colocarBotonMas(ImageButton btn_cargar_excusa) {

        /**
         * boton cuadrado de un septimo del ancho de la pantalla (un sexto del alto si el alto
         * es menor), centrado en la parte inferior
         */

        int size = ancho/7;
        // Example: ancho 1080 and alto 1512 give size 154; alto/7 = 216 is not smaller, so the
        // width rule stays.
        if((alto/7) < size)
            size = alto/6;
        btn_cargar_excusa.getLayoutParams().width = size;
        btn_cargar_excusa.getLayoutParams().height = size;
        // Sits 15 pixels above the bottom of the reduced height, e.g. 1512 - 154 - 15 = 1343.
        btn_cargar_excusa.setY(alto - btn_cargar_excusa.getLayoutParams().height-15);
        // Centres the button horizontally: 540 - 77 = 463 for the same numbers.
        btn_cargar_excusa.setX((float)((ancho/2.0)-(btn_cargar_excusa.getLayoutParams().width/2.0)));

    }

    private void interactuarTextoExcusa(final TextView texto) {

        texto.setOnLongClickListener(new View.OnLongClickListener() {
            // These per-listener fields hold the start and peak scale, so the end callback can
            // scale back to escalaIni.
            float escalaIni;
            float escalaFin;
            @Override
            public boolean onLongClick(final View vista) {
                this.escalaIni = escalaTexto;
                // The peak is 10 percent above the stored scale, e.g. 1.0 becomes 1.1.
                this.escalaFin = escalaIni+(escalaIni*0.1f);
                if(!enAnimacioncopiartexto) {
                    enAnimacioncopiartexto = true;
                    vista.animate().scaleX(this.escalaFin).setInterpolator(new AccelerateInterpolator()).setDuration(100).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // setListener(null) is needed because the listener stays on the view's
                            // animator; without it, the return animation's end would call this
                            // method again and pulse forever.
                            vista.animate().scaleX(escalaIni).setInterpolator(new DecelerateInterpolator()).setDuration(100).setListener(null);
                            // The flag clears as the return starts, so a new long press may begin
                            // during its last 100 ms.
                            enAnimacioncopiartexto = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                }

                // The copy happens on every long press, even when the pulse is skipped; the toast
                // appears only when the ViewModel reports a copy.
                if(dashboardViewModel.copiarToClipBoard())
                    Toast.makeText(getContext(), getString(R.string.excusa_copiada_al_portapapeles), Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so the click listener does not also fire
                // and load a new excuse.
                return true;
            }
        });
        texto.setOnClickListener(new View.OnClickListener(){
            float escalaIni;
            float escalaFin;
            @Override
            public void onClick(final View vista) {
                this.escalaIni = escalaTexto;
                // A smaller 5 percent pulse, e.g. 1.0 to 1.05, marks a tap.
                this.escalaFin = escalaIni+(escalaIni*0.05f);
                if(!enAnimacionClicktexto){
                    enAnimacionClicktexto = true;
                    vista.animate().scaleX(this.escalaFin).setInterpolator(new AccelerateInterpolator()).setDuration(50).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            vista.animate().scaleX(escalaIni).setInterpolator(new DecelerateInterpolator()).setDuration(50).setListener(null);
                            enAnimacionClicktexto = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    // A tap during a running pulse neither animates nor loads; cargarExcusa still
                    // applies its own pending-load check.
                    cargarExcusa();
                }
            }
        });
    }

    private void cargarTamanos() {
        //obtener el display metrics de la aplicacion
        this.ancho = this.getResources().getDisplayMetrics().widthPixels;
        this.alto = this.getResources().getDisplayMetrics().heightPixels;

        //obtener el tamaño de la barra de estados
        this.statusBarHeight = 0;
        // getIdentifier returns 0 when the platform has no such dimen, and the height then stays
        // 0.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            this.statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
        }
        //obtener el tamaño de la barra de acciones
        this.actionBarHeight = 0;
        TypedArray styledAttributes = this.getActivity().getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        // Reads the theme's action bar size, falling back to 0 when the attribute is missing.
        this.actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        // A TypedArray is a pooled resource and must be recycled once read.
        styledAttributes.recycle();

        //obtener el tamaño de laparte inferior del display (los botones de fisicos)
        navigationBarHeight = 0;
        resourceId = this.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            this.navigationBarHeight = this.getResources().getDimensionPixelSize(resourceId);
        }
        // Usable height removes two action bar heights and the status bar, e.g. 1920 - 2*168 - 72
        // = 1512.
        this.alto = this.alto-(this.actionBarHeight*2)-this.statusBarHeight;
    }
}
