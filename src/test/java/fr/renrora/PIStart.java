package fr.renrora;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, not a test: `mvn -B test -Dtest=PIStart` runs the flux stand-in and
 * PIMainActivity until the home feed shows, prints the screen's texts and draws it into
 * target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PIStart extends PIScreens {

    @Test
    public void start() throws Exception {
        View screen = activity.getWindow().getDecorView();
        for (String text : texts(screen))
            System.out.println(text);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
