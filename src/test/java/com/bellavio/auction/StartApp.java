/*
 * Starts the in-process server, then MainActivity, and draws the first screen into a PNG under
 * target/screens. It then prints every non-empty text on a visible view. It only records what the
 * screen shows and asserts nothing.
 */
package com.bellavio.auction;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellavio.auction.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way its host does (README): the stand-in server in-process, then MainActivity;
 * writes the first screen to target/screens/main.png and prints the texts it shows.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A condition that is always true idles the main looper once, so work posted during setup
        // runs before the drawing.
        TestServer.idleUntil(() -> true);
        View decor = main.getWindow().getDecorView();
        // The Config qualifiers give a 360×640 dp screen at xhdpi (2 px per dp), and the bitmap
        // takes the decor's laid-out size; createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens/main.png");
        // Creates target/screens if needed, or the FileOutputStream below could not open the file.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        printTexts(decor);
    }

    private static void printTexts(View view) {
        // isShown is false if the view or any ancestor is not visible, so a whole hidden subtree
        // is skipped here.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
