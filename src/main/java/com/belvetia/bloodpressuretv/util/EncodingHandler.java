/*
 * Turns a string into a QR code Bitmap using ZXing's QRCodeWriter. The resulting bit matrix is
 * copied pixel by pixel into an ARGB_8888 bitmap.
 */
package com.belvetia.bloodpressuretv.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class EncodingHandler {

    /**
     * A size x size QR code of str (UTF-8), black on white. Empty or missing content, or content
     * too long for a QR code, throws WriterException.
     */
    public static Bitmap createQRCode(String str, int size) throws WriterException {
        // ZXing would also reject empty content. Checking here gives a clear message first.
        if (str == null || str.length() == 0) {
            throw new WriterException("empty content");
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // Without this hint ZXing would use its default character set, and non-Latin text such as
        // Chinese would not round-trip.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // ZXing returns at least size by size, and more when the code needs more modules than
        // that. The width and height are therefore read back from the matrix.
        BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major layout: pixel (x, y) is at y*width + x, matching the stride that
                // setPixels is given.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
