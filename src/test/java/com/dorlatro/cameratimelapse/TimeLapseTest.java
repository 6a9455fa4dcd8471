/*
 * Drives MainActivity's photo sequence under Robolectric on a device with one camera. inicia
 * stores the five settings, launches the app with the camera permission granted and presses
 * fabFoto. ate then moves the main looper's clock to times measured from that press. Each test
 * counts saved photos as MediaStore images under DCIM/fotosequencia/, and also checks txtFoto's
 * counter, toasts and which buttons are enabled. The timings show that a fixed run takes its first
 * photo after primeira seconds and then one every tempo seconds. With continuo set to 0, the app
 * keeps shooting until fabFoto is pressed again.
 */
package com.dorlatro.cameratimelapse;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.hardware.Camera;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimeLapseTest {

    /** The frames that a click advances the clock by, before its listener runs. */
    private static final long FOLGA = 200;

    /**
     * Kept so a test can pause and resume the same activity through its lifecycle.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Uptime taken before the first fabFoto click, so the clock advance from that click counts
     * toward the times given to ate.
     */
    private long inicio;

    @Test
    public void tiraNFotosNoTempoCertoESalvaNoMediaStore() throws Exception {
        // Three photos, the first at 2000 ms and then 5000 ms apart, so they are due at 2000, 7000
        // and 12000 ms.
        inicia("3", "2", "5", "1", "0");
        TextView txtFoto = activity.findViewById(R.id.txtFoto);
        // The gallery and timer buttons stay disabled while a run is going and are enabled again
        // once it ends.
        assertFalse(activity.findViewById(R.id.fabGaleria).isEnabled());
        assertFalse(activity.findViewById(R.id.fabTimer).isEnabled());

        // Checks just before and just after each due time, so a photo taken early or late fails
        // the test.
        ate(1999);
        assertEquals(0, fotosSalvas());
        ate(2000 + FOLGA);
        assertEquals(1, fotosSalvas());
        assertEquals("1/3", txtFoto.getText().toString());
        ate(6999);
        assertEquals(1, fotosSalvas());
        ate(7000 + FOLGA);
        assertEquals("2/3", txtFoto.getText().toString());
        ate(12000 + FOLGA);
        assertEquals(3, fotosSalvas());
        // Well past the third photo nothing more is saved, the counter is cleared and the
        // completion toast has shown.
        ate(30000);
        assertEquals(3, fotosSalvas());
        assertEquals("", txtFoto.getText().toString());
        assertEquals(activity.getString(R.string.lbl_processo_concluido), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.fabGaleria).isEnabled());
        assertTrue(activity.findViewById(R.id.fabTimer).isEnabled());
        try (Cursor cursor = consulta()) {
            cursor.moveToFirst();
            // The saved display name is eight digits, an underscore, six digits and .jpg.
            assertTrue(cursor.getString(0).matches("\\d{8}_\\d{6}\\.jpg"));
        }
    }

    @Test
    public void fabFotoParaSemOutraFotoERecomecaUmaSoSequenciaVoltarFecha() throws Exception {
        inicia("10", "1", "1", "1", "0");
        ate(1000 + FOLGA);
        assertEquals(1, fotosSalvas());
        // Back does not close the activity while a run is active.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // The first click stops the run; the second starts a new one. By 3600 ms there are three
        // photos in all, counting the one from the first run, so only one sequence is running
        // after the restart.
        activity.findViewById(R.id.fabFoto).performClick();
        assertTrue(activity.findViewById(R.id.fabGaleria).isEnabled());
        assertEquals("", ((TextView) activity.findViewById(R.id.txtFoto)).getText().toString());
        activity.findViewById(R.id.fabFoto).performClick();
        ate(3000 + 3 * FOLGA);
        assertEquals(3, fotosSalvas());

        // A third click stops the run again; with no run active, back finishes the activity.
        activity.findViewById(R.id.fabFoto).performClick();
        ate(20000);
        assertEquals(3, fotosSalvas());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pausaSoltaACameraEAVoltaSegueASequencia() throws Exception {
        inicia("3", "1", "1", "1", "0");
        ate(1000 + FOLGA);
        // Taken before pausing, since pause must release this camera.
        Camera camera = Aparelho.camera(activity);
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        // While paused, no photo is taken even long past the due times.
        ate(20000);
        assertEquals(1, fotosSalvas());

        // After resume the camera is looked up again and must be previewing; the run then goes on
        // to its third photo by 40000 ms.
        controller.resume();
        assertTrue(shadowOf(Aparelho.camera(activity)).isPreviewing());
        ate(40000);
        assertEquals(3, fotosSalvas());
    }

    @Test
    public void continuoComSomSegueAteSerParado() throws Exception {
        continuoSegueAteSerParado("0");
    }

    @Test
    public void continuoSemSomSegueAteSerParado() throws Exception {
        continuoSegueAteSerParado("1");
    }

    /**
     * With continuo 0 the app shoots every second until it is stopped, and txtFoto shows the
     * running count in parentheses rather than n/total.
     */
    private void continuoSegueAteSerParado(String som) throws Exception {
        inicia("1", "1", "1", "0", som);
        ate(5000 + FOLGA);
        assertEquals(5, fotosSalvas());
        assertEquals("(5)", ((TextView) activity.findViewById(R.id.txtFoto)).getText().toString());

        activity.findViewById(R.id.fabFoto).performClick();
        ate(20000);
        assertEquals(5, fotosSalvas());
    }

    /** Saves the settings as the app keeps them, launches it and presses fabFoto. */
    private void inicia(String fotos, String primeira, String tempo, String continuo, String som) throws Exception {
        Aparelho.comCameras(1);
        Aparelho.grava("fotos", fotos);
        Aparelho.grava("primeira", primeira);
        Aparelho.grava("tempo", tempo);
        Aparelho.grava("continuo", continuo);
        Aparelho.grava("som", som);
        controller = Aparelho.iniciaComPermissao();
        activity = controller.get();
        inicio = SystemClock.uptimeMillis();
        activity.findViewById(R.id.fabFoto).performClick();
    }

    /** Runs the main looper until this many milliseconds after fabFoto was pressed. */
    private void ate(long milissegundos) {
        // Time left from now to the target. A target already passed, for example after a click
        // moved the clock, leaves the looper alone, since the clock cannot go back.
        long falta = inicio + milissegundos - SystemClock.uptimeMillis();
        if (falta > 0) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(falta));
        }
    }

    private Cursor consulta() {
        // Reads only the display names of images whose relative path is the app's folder, so the
        // counts ignore any other image.
        return activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DISPLAY_NAME}, MediaStore.Images.Media.RELATIVE_PATH + " = ?",
                new String[]{"DCIM/fotosequencia/"}, null);
    }

    private int fotosSalvas() {
        // try-with-resources closes the cursor once the count is read.
        try (Cursor cursor = consulta()) {
            return cursor.getCount();
        }
    }
}
