package com.dorlatro.cameratimelapse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host, Robolectric, which stands in for the phone (README: mvn test
 * -Dtest=StartMainActivity; surefire does not run it by default). It gives the phone a back and a
 * front camera, launches MainActivity, allows the CAMERA permission as a user would on the prompt,
 * writes the screen to target/main-screen.png and prints the texts and buttons that show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class StartMainActivity {

    @Test
    public void start() throws Exception {
        // Two cameras, as the class comment says: a back and a front one.
        Aparelho.comCameras(2);
        MainActivity activity = Aparelho.iniciaComPermissao().get();

        View tela = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a width or height of 0, so this relies on the launch
        // having already laid out the window.
        Bitmap bitmap = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target/
        // does not exist there.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        imprime(tela);
        // The launch may show no toast, and then there is nothing to print.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void imprime(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden group's
        // children are skipped too.
        if (!view.isShown()) {
            return;
        }
        // Any TextView (a Button included) prints as text, and only when its text is not empty.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        } else if (view instanceof ImageButton && view.getId() != View.NO_ID) {
            System.out.println("Button: " + view.getResources().getResourceEntryName(view.getId())
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprime(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
