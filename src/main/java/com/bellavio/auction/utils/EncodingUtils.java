/*
 * Renders text as a QR code bitmap. ZXing encodes the content into a bit matrix of the requested
 * size, each module becomes a black or white pixel of an ARGB bitmap, and an optional logo is
 * scaled and drawn over the center.
 */
package com.bellavio.auction.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class EncodingUtils {

    /** A black-on-white QR code of the content; a logo, when given, sits in its middle fifth. */
    public static Bitmap createQRCode(String content, int widthPix, int heightPix, Bitmap logo) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // A margin of 1 keeps a one-module quiet zone around the code inside the requested
            // size.
            hints.put(EncodeHintType.MARGIN, 1);
            // The writer scales the matrix to widthPix × heightPix, so x and y below index the
            // bitmap's pixels directly.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            // The pixels are in row-major order, so (x, y) sits at y * widthPix + x. In a 300×300
            // code, (10, 2) is at 610.
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    pixels[y * widthPix + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logo != null) {
                // Each side of the logo is a fifth of the code's. A 500×500 code gets a 100×100
                // logo, drawn at (200, 200) by offsetting half of the space left over.
                Bitmap scaled = Bitmap.createScaledBitmap(logo, widthPix / 5, heightPix / 5, true);
                new Canvas(bitmap).drawBitmap(scaled, (widthPix - scaled.getWidth()) / 2f,
                        (heightPix - scaled.getHeight()) / 2f, null);
            }
            return bitmap;
        } catch (WriterException e) {
            // An encoding failure returns null instead of throwing, so callers must check the
            // result.
            e.printStackTrace();
            return null;
        }
    }
}
