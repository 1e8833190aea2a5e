package com.bellavio.auction.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;

public class Utils {

    public static boolean noEmpty(String text) {
        return text != null && text.length() > 0;
    }

    /** Two digits, zero-padded: "5" gives "05". */
    public static String getDouble(String number) {
        return number.length() < 2 ? "0" + number : number;
    }

    /** The full URL of a server image: a relative path hangs off the server root. */
    public static String getImgUrl(String path) {
        if (!noEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return SysConstant.base_url + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** An image given as a host (imgUrl) and a path on it; with no host, the server's. */
    public static String getImgUrl(String imgUrl, String path) {
        if (!noEmpty(imgUrl) || !noEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return getImgUrl(path);
        }
        return (imgUrl.endsWith("/") ? imgUrl : imgUrl + "/") + (path.startsWith("/") ? path.substring(1) : path);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** a × b with scale decimals, as plain text; an empty or missing number counts as 0. */
    public static String mul(String a, String b, int scale) {
        BigDecimal product = number(a).multiply(number(b));
        return product.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static BigDecimal number(String text) {
        return noEmpty(text) ? new BigDecimal(text.trim()) : BigDecimal.ZERO;
    }

    /** The image file as JPEG bytes in Base64. */
    public static String bitmapToBase64(String filePath) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Draws the view into a JPEG in the pictures folder, then sends what to the handler with the
     * file's path as obj, or "" when saving failed.
     */
    public static void viewSaveToImage(View view, Handler handler, int what) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        String path = "";
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "qrcode_" + System.currentTimeMillis() + ".jpg");
        if (dir.exists() || dir.mkdirs()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    path = file.getAbsolutePath();
                }
            }
        }
        handler.sendMessage(Message.obtain(handler, what, path));
    }
}
