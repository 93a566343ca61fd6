package net.dalrilio.bali.utils;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for photos taken or picked before they are shown and uploaded.
 */
public class Util {

    /**
     * The longest side a resized photo keeps.
     */
    private static final int MAX_SIDE = 1024;

    /**
     * Scales the bitmap down, keeping its aspect ratio, so that its longest side is at most
     * MAX_SIDE pixels; a bitmap already that small is returned as it is. A null bitmap throws
     * IllegalArgumentException, which lets callers fall back to decoding the file themselves.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longest = Math.max(width, height);
        if (longest <= MAX_SIDE) {
            return bitmap;
        }
        float scale = (float) MAX_SIDE / longest;
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
