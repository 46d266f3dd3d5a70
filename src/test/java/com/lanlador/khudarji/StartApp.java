package com.lanlador.khudarji;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanlador.khudarji.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): the backend replacement and LoginActivity under Robolectric. It waits
 * out the splash, saves the screen it reaches to target/screens/start.png and prints its texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("backend replacement: " + server.baseUrl());
        LoginActivity activity = startLoginActivity();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen saved to " + out.getPath());
        System.out.println("texts on screen: " + texts(root));
    }
}
