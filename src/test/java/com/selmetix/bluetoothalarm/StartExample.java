package com.selmetix.bluetoothalarm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selmetix.bluetoothalarm.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Starts the app as a phone does, with the alarm clock stand-in in range, and shows what the home
 * screen then shows: its texts on the console and a picture in target/home-screen.png. Not a test:
 * run it with `mvn -B test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.shutDown();
    }

    @Test
    public void start() throws Exception {
        HomeActivity home = phone.connected();
        View screen = home.getWindow().getDecorView();
        System.out.println("Home screen: " + Phone.texts(screen, new ArrayList<>()));

        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/home-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
