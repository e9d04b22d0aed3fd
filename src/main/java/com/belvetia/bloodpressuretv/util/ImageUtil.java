/*
 * Loads a drawable's raw bitmap file, bypassing density scaling and drawable inflation.
 */
package com.belvetia.bloodpressuretv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

    /**
     * Decodes the raw file of a drawable resource into a Bitmap (so resId must be a bitmap file,
     * not an XML drawable). Null if the file cannot be decoded.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        // openRawResource gives the file's bytes as packaged, so the bitmap keeps its pixel size
        // for every screen density.
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            // Closing happens in finally, so the stream is released even when decoding throws.
            try {
                is.close();
            } catch (IOException e) {
                // the bitmap is already decoded
            }
        }
    }
}
