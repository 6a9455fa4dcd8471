package com.dorlatro.cameratimelapse;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * The host's part, for the tests and the start: a phone with its cameras, MainActivity launched,
 * and its permission prompt answered as the user would.
 */
public final class Aparelho {

    private Aparelho() {
    }

    /** A back camera (id 0) and, with two, a front one (id 1). */
    static void comCameras(int quantas) {
        // Declared even with zero cameras; a test that never calls this has neither the feature
        // nor a camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        for (int id = 0; id < quantas; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Id 0 is always the back camera, and every id after it is front-facing.
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            // Sensor mounts as on a portrait phone: the back sensor at 90 degrees and the front
            // one at 270.
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** Launches MainActivity and allows the CAMERA permission that it asks for. */
    static ActivityController<MainActivity> iniciaComPermissao() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity makes its prompt during setup, so the prompt can only be answered after
        // setup returns.
        respondePermissao(controller.get(), true);
        return controller;
    }

    /** Answers the last permission prompt through MainActivity's own onRequestPermissionsResult. */
    static void respondePermissao(MainActivity activity, boolean permite) {
        // Needs a prompt already made; with none, pedido is null and the next lines throw.
        ShadowActivity.PermissionsRequest pedido = shadowOf(activity).getLastRequestedPermission();
        if (permite) {
            // Granted before the callback runs, so a permission check made inside the callback
            // already sees it allowed.
            shadowOf(activity.getApplication()).grantPermissions(pedido.requestedPermissions);
        }
        int resultado = permite ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // A single result, so this assumes the prompt asked for exactly one permission.
        activity.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{resultado});
        // Runs whatever the callback posted to the main looper, such as opening the camera.
        shadowOf(getMainLooper()).idle();
    }

    /** The camera that MainActivity holds open. */
    static Camera camera(MainActivity activity) {
        // Reads the private field by name; renaming that field breaks every test using this. Null
        // when no camera is held.
        return ReflectionHelpers.getField(activity, "camera");
    }

    /**
     * The camera's Parameters, one object per camera that every open of it shares: set here before
     * the launch, they are what the app finds.
     */
    static Camera.Parameters parametrosDaCamera(int id) {
        // Opened and released again at once, so the camera is free when the app opens it.
        Camera camera = Camera.open(id);
        Camera.Parameters parametros = camera.getParameters();
        camera.release();
        return parametros;
    }

    /** A settings file where the app keeps it: its data folder. */
    static File arquivo(String nome) {
        // The root of dataDir, not filesDir: that is where the tests read and plant the settings
        // files.
        return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, nome);
    }

    static String le(String nome) throws IOException {
        return new String(Files.readAllBytes(arquivo(nome).toPath()), StandardCharsets.UTF_8);
    }

    static void grava(String nome, String valor) throws IOException {
        // Creates the folder first, so a value can be planted before the app has ever written
        // there.
        arquivo(nome).getParentFile().mkdirs();
        Files.write(arquivo(nome).toPath(), valor.getBytes(StandardCharsets.UTF_8));
    }

    /** The drawable resource that an image view shows. */
    static int icone(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * A real JPEG of that size, its left half white and its right half black, with that EXIF
     * orientation (ExifInterface.ORIENTATION_*).
     */
    public static byte[] jpeg(int largura, int altura, int orientacao) throws IOException {
        File arquivo = File.createTempFile("foto", ".jpg");
        BufferedImage imagem = new BufferedImage(largura, altura, BufferedImage.TYPE_INT_RGB);
        // The graphics' default colour is white on the image's black; for an odd width the white
        // half is one pixel narrower.
        imagem.getGraphics().fillRect(0, 0, largura / 2, altura);
        // ImageIO writes no EXIF, so the orientation is added afterwards.
        ImageIO.write(imagem, "jpg", arquivo);
        ExifInterface exif = new ExifInterface(arquivo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientacao));
        // Rewrites the file in place, so the bytes read back carry the tag.
        exif.saveAttributes();
        return Files.readAllBytes(arquivo.toPath());
    }
}
