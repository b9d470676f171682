/*
 * Drives the colour loop with one ValueAnimator per step, each blending two colours through
 * ArgbEvaluator and writing every frame to the view's background. The three transition methods
 * call each other in a ring, AB to BC to CA and back to AB, passing the same view and colours
 * along. The duration is read from the field each time a step is built. Construction only stores
 * colours and duration; nothing moves until animar is called.
 */
package es.solbedex.generador_de_excusas.ui.animaciones;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;

/**
 * Cycles a view's background through three colours while the view is in a window: from, inter,
 * to, then back to from. Each step lasts duracionParcial milliseconds.
 */
public class AnimadorFondo {

    View fondo;
    private int colorFrom;//color desde donde cambia
    private int colorInter;//color Intermedio
    private int colorTo;//This is the final color
    /**
     * Length of one step in milliseconds; a full cycle has three steps, so the default 4000 gives
     * 12 seconds per loop.
     */
    private int duracionParcial = 4000;

    public AnimadorFondo(View fondo) {
        this.fondo = fondo;
        colorFrom = Color.parseColor("#A0F3BE");
        colorInter = Color.parseColor("#EBF3A0");
        colorTo = Color.parseColor("#F7E7B6");
    }

    public AnimadorFondo(View fondo, int colorFrom, int colorInter, int colorTo) {
        // Runs the one-argument constructor first so the defaults exist, then overwrites all three
        // colours.
        this(fondo);
        this.colorFrom = colorFrom;
        this.colorInter = colorInter;
        this.colorTo = colorTo;
    }

    public AnimadorFondo(View fondo, int colorFrom, int colorInter, int colorTo, int ducacionParcial) {
        // Chains through the colour constructor, then replaces only the duration.
        this(fondo, colorFrom, colorInter, colorTo);
        this.duracionParcial = ducacionParcial;
    }

    public AnimadorFondo(View fondo, int ducacionParcial) {
        // Keeps the default colours and replaces only the duration.
        this(fondo);
        this.duracionParcial = ducacionParcial;
    }

    public void animar() {
        // The first step starts at once whether or not the view is attached, because attachment is
        // only checked between steps.
        cambiarColores(fondo);
    }

    private void cambiarColores(View fondo) {
        transicionAB(fondo, colorFrom, colorInter, colorTo);
    }

    /**
     * Each step starts the next from its end listener while the view is still in a window, so the
     * loop ends with the step that runs when the view leaves it.
     */
    private void transicionAB(final View ly_excusas, final int colorFrom, final int colorInter, final int colorTo) {
        // ArgbEvaluator blends alpha, red, green and blue separately, so every frame lies between
        // colorFrom and colorInter on each channel.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom,colorInter);
        colorAnimation.setDuration(duracionParcial); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The animated value is a boxed Integer colour, which the cast unboxes for
                // setBackgroundColor.
                ly_excusas.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });
        colorAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A null window token means the view has left its window, so the ring stops here.
                if (ly_excusas.getWindowToken() != null)
                    transicionBC(ly_excusas, colorFrom, colorInter, colorTo);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        colorAnimation.start();
    }

    private void transicionBC(final View ly_excusas, final int colorFrom, final int colorInter, final int colorTo) {

        // Second step, from the intermediate colour to the final one.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorInter,colorTo);
        colorAnimation.setDuration(duracionParcial); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                ly_excusas.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });
        colorAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Passing all three colours on is what lets the third step return to colorFrom.
                if (ly_excusas.getWindowToken() != null)
                    transicionCA(ly_excusas,colorFrom,colorInter,colorTo);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        colorAnimation.start();

    }

    private void transicionCA(final View ly_excusas, final int colorFrom, final int colorInter, final int colorTo) {

        // Fading from the final colour back to colorFrom means the next cycle starts with no jump.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorTo, colorFrom);
        colorAnimation.setDuration(duracionParcial); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                ly_excusas.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });
        colorAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Restarting the first step with the same arguments repeats the cycle for as long
                // as the view stays attached.
                if (ly_excusas.getWindowToken() != null)
                    transicionAB(ly_excusas,colorFrom,colorInter,colorTo);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        colorAnimation.start();

    }

}
