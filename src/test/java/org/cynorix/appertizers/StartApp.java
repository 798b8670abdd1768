package org.cynorix.appertizers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.cynorix.appertizers.activity.MainActivity;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: the start command (see README) runs it to play the host's part. The stand-in server
 * is started and the app pointed at it, Robolectric creates MyApplication from the manifest and
 * launches SplashActivity, the launch is followed into MainActivity, and what the home screen
 * shows is printed and saved to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

    @Test
    public void start() throws Exception {
        MainActivity main = launch(new Intent()).get();
        System.out.println("Toolbar title: " + main.getSupportActionBar().getTitle());
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            System.out.println("Category: " + ((TextView) cell.findViewById(R.id.title_text_view)).getText()
                    + " (" + ((TextView) cell.findViewById(R.id.totalRecipesTextView)).getText() + " recipes)");
        }
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved to target/home.png");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
    }
}
