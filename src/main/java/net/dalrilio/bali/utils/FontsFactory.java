package net.dalrilio.bali.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces from the app's assets, each loaded once and then shared.
 */
public class FontsFactory {

    private static final String ROUNDS_BLACK = "fonts/Rounds_Black.otf";

    private static Typeface roundsBlack;

    /**
     * The Rounds Black typeface from assets/fonts/Rounds_Black.otf.
     */
    public static synchronized Typeface roundsBlack(Context ctx) {
        if (roundsBlack == null) {
            roundsBlack = Typeface.createFromAsset(ctx.getAssets(), ROUNDS_BLACK);
        }
        return roundsBlack;
    }
}
