package br.com.pelranix.library.android.utils;

import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Screen size helpers. Sizes are taken in dp from the smaller side of the display, the same
 * measure as the "sw600dp" resource qualifier, so the answer doesn't change with rotation.
 */
public class DisplayUtils {

    /** Smallest width, in dp, from which a screen counts as a tablet (as sw600dp). */
    private static final int MENOR_LARGURA_TABLET = 600;

    /** Smallest width, in dp, of the large (about 10") tablets. */
    private static final int MENOR_LARGURA_TABLET_GRANDE = 720;

    private static float menorLarguraDp(Display display) {
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
    }

    public static boolean isTablet(Display display) {
        return menorLarguraDp(display) >= MENOR_LARGURA_TABLET;
    }

    /**
     * Thumbnails per shelf line on a tablet: 3 on 7" tablets (the value that selects the
     * "7polegadas" layouts), 4 on larger ones.
     */
    public static int getLinesTablet(Display display) {
        return menorLarguraDp(display) >= MENOR_LARGURA_TABLET_GRANDE ? 4 : 3;
    }
}
