/*
 * Drives MainActivity under Robolectric through its buttons and dialogs. Each test checks the
 * Camera it holds open, the icons and views it shows, and the small settings files it writes in
 * its data folder. Cameras, stored settings and camera Parameters are prepared through Aparelho
 * before the launch, because Parameters set then are what the app finds when it opens a camera.
 * Each setting lives in its own file (fotos, primeira, tempo, continuo, traseira, flasht, camera,
 * grade, som). ajustesSobrevivemAoReinicio shows that a new launch rebuilds the camera and the
 * views from those files alone.
 */
package com.dorlatro.cameratimelapse;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void comPermissaoAbreACameraEMostraAPrevia() {
        // With two cameras the app opens one and shows its preview, and the preview SurfaceView's
        // holder must be the camera's preview display.
        Aparelho.comCameras(2);
        MainActivity activity = Aparelho.iniciaComPermissao().get();

        Camera camera = Aparelho.camera(activity);
        assertNotNull(camera);
        assertTrue(shadowOf(camera).isPreviewing());
        SurfaceView preview = activity.findViewById(R.id.preview);
        assertTrue(preview.isShown());
        assertSame(preview.getHolder(), shadowOf(camera).getPreviewDisplay());
    }

    @Test
    public void permissaoNegadaAvisaENaoAbreACamera() {
        Aparelho.comCameras(2);
        // Launched without answering, so the permission prompt is still pending when it is denied.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Aparelho.respondePermissao(activity, false);

        assertEquals(activity.getString(R.string.lbl_permissao_camera_negada), ShadowToast.getTextOfLatestToast());
        assertNull(Aparelho.camera(activity));
    }

    @Test
    public void semCameraAvisa() {
        // Without comCameras the device reports no camera feature and no camera info, so the app
        // only warns.
        MainActivity activity = Aparelho.iniciaComPermissao().get();

        assertEquals(activity.getString(R.string.lbl_sem_camera), ShadowToast.getTextOfLatestToast());
        assertNull(Aparelho.camera(activity));
    }

    @Test
    public void timerMostraOsValoresEOkGrava() throws Exception {
        Aparelho.comCameras(1);
        // Files written before the launch are what the timer dialog shows.
        Aparelho.grava("fotos", "7");
        Aparelho.grava("primeira", "4");
        Aparelho.grava("tempo", "9");
        MainActivity activity = Aparelho.iniciaComPermissao().get();

        AlertDialog dialog = abreTimer(activity);
        NumberPicker fotos = dialog.findViewById(R.id.numberFotos);
        NumberPicker primeira = dialog.findViewById(R.id.numberPrimeira);
        NumberPicker tempo = dialog.findViewById(R.id.numberTempo);
        CheckBox continuo = dialog.findViewById(R.id.chkContinuo);
        assertEquals(7, fotos.getValue());
        assertEquals(4, primeira.getValue());
        assertEquals(9, tempo.getValue());
        assertEquals(100, tempo.getMaxValue());
        assertFalse(continuo.isChecked());
        assertTrue(fotos.isEnabled());

        // Checking continuo disables the photo count picker.
        continuo.performClick();
        assertFalse(fotos.isEnabled());
        fotos.setValue(12);
        primeira.setValue(2);
        tempo.setValue(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("12", Aparelho.le("fotos"));
        assertEquals("2", Aparelho.le("primeira"));
        assertEquals("30", Aparelho.le("tempo"));
        // continuo was checked, and a checked box is stored as 0; the unchecked default is 1, as
        // timerCanceladoNaoGrava shows.
        assertEquals("0", Aparelho.le("continuo"));
    }

    @Test
    public void timerCanceladoNaoGrava() throws Exception {
        Aparelho.comCameras(1);
        MainActivity activity = Aparelho.iniciaComPermissao().get();

        AlertDialog dialog = abreTimer(activity);
        ((NumberPicker) dialog.findViewById(R.id.numberFotos)).setValue(12);
        dialog.findViewById(R.id.chkContinuo).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // The files already hold the defaults after launch, and Cancel leaves them untouched
        // despite the changes made in the dialog.
        assertEquals("1", Aparelho.le("fotos"));
        assertEquals("1", Aparelho.le("continuo"));
    }

    @Test
    public void resolucaoEscolhidaEAplicadaGravadaEMarcada() throws Exception {
        Aparelho.comCameras(1);
        Camera.Parameters parametros = Aparelho.parametrosDaCamera(0);
        // Only two of these four picture sizes are offered, each with its aspect label, and the
        // preview list holds a size of the chosen aspect.
        parametros.set("picture-size-values", "1280x720,800x600,320x240,1000x300");
        parametros.set("preview-size-values", "320x240,640x480,1280x720");
        MainActivity activity = Aparelho.iniciaComPermissao().get();
        Camera antes = Aparelho.camera(activity);

        ListView lista = abreResolucoes(activity);
        assertEquals(2, lista.getCount());
        assertEquals("1280x720 (16:9)", lista.getItemAtPosition(0));
        assertEquals("800x600 (4:3)", lista.getItemAtPosition(1));
        lista.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();

        Camera camera = Aparelho.camera(activity);
        // Choosing a resolution reopens the camera: a new Camera object, previewing again.
        assertNotSame(antes, camera);
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size foto = camera.getParameters().getPictureSize();
        Camera.Size previa = camera.getParameters().getPreviewSize();
        assertEquals("1280x720", foto.width + "x" + foto.height);
        // Picture and preview both become 1280x720, and the choice is saved in the traseira file.
        assertEquals("1280x720", previa.width + "x" + previa.height);
        assertEquals("1280x720", Aparelho.le("traseira"));
        // When the list is opened again, the chosen entry is marked with lbl_atual.
        assertEquals("(1280x720 (16:9)" + activity.getString(R.string.lbl_atual),
                abreResolucoes(activity).getItemAtPosition(0));
    }

    @Test
    public void previaSemClasseDeAspectoIguaisUsaAPrimeira() throws Exception {
        Aparelho.comCameras(1);
        // 1000x300 has no aspect label, so no preview size matches it and the app falls back to
        // the first preview size, 320 wide.
        Aparelho.grava("traseira", "1000x300");
        MainActivity activity = Aparelho.iniciaComPermissao().get();

        Camera.Parameters parametros = Aparelho.camera(activity).getParameters();
        assertEquals(1000, parametros.getPictureSize().width);
        assertEquals(320, parametros.getPreviewSize().width);
    }

    @Test
    public void flashPassaPorAutoLigadoDesligado() throws Exception {
        Aparelho.comCameras(1);
        MainActivity activity = Aparelho.iniciaComPermissao().get();
        FloatingActionButton fabFlash = activity.findViewById(R.id.fabFlash);
        assertEquals("off", Aparelho.camera(activity).getParameters().getFlashMode());
        assertEquals(R.drawable.baseline_flash_off_white_24, Aparelho.icone(fabFlash));

        // Each click moves off to auto, on, then off, and updates the camera, the icon and the
        // flasht file together.
        String[] modos = {"auto", "on", "off"};
        int[] icones = {R.drawable.baseline_flash_auto_white_24, R.drawable.baseline_flash_on_white_24,
                R.drawable.baseline_flash_off_white_24};
        for (int i = 0; i < modos.length; i++) {
            fabFlash.performClick();
            assertEquals(modos[i], Aparelho.camera(activity).getParameters().getFlashMode());
            assertEquals(icones[i], Aparelho.icone(fabFlash));
            assertEquals(modos[i], Aparelho.le("flasht"));
        }
    }

    @Test
    public void flashQueACameraNaoTemNaoEAplicado() throws Exception {
        Aparelho.comCameras(1);
        // Only auto and off are supported, so the second click, which would ask for on, leaves the
        // camera, the icon and the file on auto.
        Aparelho.parametrosDaCamera(0).set("flash-mode-values", "auto,off");
        MainActivity activity = Aparelho.iniciaComPermissao().get();
        FloatingActionButton fabFlash = activity.findViewById(R.id.fabFlash);

        fabFlash.performClick();
        fabFlash.performClick();

        assertEquals("auto", Aparelho.camera(activity).getParameters().getFlashMode());
        assertEquals(R.drawable.baseline_flash_auto_white_24, Aparelho.icone(fabFlash));
        assertEquals("auto", Aparelho.le("flasht"));
    }

    @Test
    public void cameraSemFlashEscondeOBotao() {
        Aparelho.comCameras(1);
        Camera.Parameters parametros = Aparelho.parametrosDaCamera(0);
        // With neither flash values nor a flash mode the camera has no flash, and the button is
        // hidden but keeps its space (INVISIBLE).
        parametros.remove("flash-mode-values");
        parametros.remove("flash-mode");
        MainActivity activity = Aparelho.iniciaComPermissao().get();

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fabFlash).getVisibility());
    }

    @Test
    public void virarAlternaEntreAsDuasCameras() throws Exception {
        Aparelho.comCameras(2);
        MainActivity activity = Aparelho.iniciaComPermissao().get();
        Camera traseira = Aparelho.camera(activity);

        // Flipping releases the back camera, opens id 1 and stores the id in the camera file.
        activity.findViewById(R.id.fabVirar).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(traseira).isReleased());
        assertTrue(shadowOf(Aparelho.camera(activity)).isPreviewing());
        assertEquals("1", Aparelho.le("camera"));

        activity.findViewById(R.id.fabVirar).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals("0", Aparelho.le("camera"));
    }

    @Test
    public void virarComUmaCameraNaoMudaNada() {
        Aparelho.comCameras(1);
        MainActivity activity = Aparelho.iniciaComPermissao().get();
        Camera camera = Aparelho.camera(activity);

        // With one camera the flip keeps the same Camera object and its preview.
        activity.findViewById(R.id.fabVirar).performClick();

        assertSame(camera, Aparelho.camera(activity));
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void gradeESomAlternamComIconeEGravam() throws Exception {
        Aparelho.comCameras(1);
        MainActivity activity = Aparelho.iniciaComPermissao().get();
        FloatingActionButton fabGrade = activity.findViewById(R.id.fabGrade);
        FloatingActionButton fabSom = activity.findViewById(R.id.fabSom);
        View divider3 = activity.findViewById(R.id.divider3);

        // A first click turns the grid lines off and the sound off, each with its icon and with
        // its file set to 1.
        fabGrade.performClick();
        fabSom.performClick();
        assertEquals(View.INVISIBLE, divider3.getVisibility());
        assertEquals(R.drawable.baseline_grid_off_white_24, Aparelho.icone(fabGrade));
        assertEquals("1", Aparelho.le("grade"));
        assertEquals(R.drawable.baseline_music_off_white_24, Aparelho.icone(fabSom));
        assertEquals("1", Aparelho.le("som"));

        // A second click turns both back on and writes 0.
        fabGrade.performClick();
        fabSom.performClick();
        assertEquals(View.VISIBLE, divider3.getVisibility());
        assertEquals(R.drawable.baseline_grid_on_white_24, Aparelho.icone(fabGrade));
        assertEquals("0", Aparelho.le("grade"));
        assertEquals(R.drawable.baseline_music_note_white_24, Aparelho.icone(fabSom));
        assertEquals("0", Aparelho.le("som"));
    }

    @Test
    public void ajustesSobrevivemAoReinicio() {
        Aparelho.comCameras(1);
        ActivityController<MainActivity> primeira = Aparelho.iniciaComPermissao();
        MainActivity activity = primeira.get();
        AlertDialog dialog = abreTimer(activity);
        ((NumberPicker) dialog.findViewById(R.id.numberFotos)).setValue(5);
        ((NumberPicker) dialog.findViewById(R.id.numberPrimeira)).setValue(6);
        ((NumberPicker) dialog.findViewById(R.id.numberTempo)).setValue(8);
        dialog.findViewById(R.id.chkContinuo).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.fabGrade).performClick();
        activity.findViewById(R.id.fabSom).performClick();
        activity.findViewById(R.id.fabFlash).performClick();
        abreResolucoes(activity).performItemClick(null, 0, 0);
        // The first activity is torn down completely, so the second launch starts from the files
        // only.
        primeira.pause().stop().destroy();
        // The camera forgets what the app set: the next start must restore it from the files.
        Camera.Parameters parametros = Aparelho.parametrosDaCamera(0);
        // Values the app must override on the next start, which proves it reads them from its
        // files and not from the camera.
        parametros.setFlashMode("on");
        parametros.setPictureSize(1280, 960);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        parametros = Aparelho.camera(activity).getParameters();
        // One flash click gave auto, and the first offered resolution, chosen before the restart,
        // is 640 wide.
        assertEquals("auto", parametros.getFlashMode());
        assertEquals(640, parametros.getPictureSize().width);
        // divider1 hidden means the grid is still off.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.divider1).getVisibility());
        assertEquals(R.drawable.baseline_music_off_white_24, Aparelho.icone(activity.findViewById(R.id.fabSom)));
        dialog = abreTimer(activity);
        assertEquals(5, ((NumberPicker) dialog.findViewById(R.id.numberFotos)).getValue());
        assertEquals(6, ((NumberPicker) dialog.findViewById(R.id.numberPrimeira)).getValue());
        assertEquals(8, ((NumberPicker) dialog.findViewById(R.id.numberTempo)).getValue());
        assertTrue(((CheckBox) dialog.findViewById(R.id.chkContinuo)).isChecked());
    }

    @Test
    public void valoresIlegiveisOuAusentesVoltamAoPadrao() throws Exception {
        Aparelho.comCameras(1);
        Aparelho.grava("fotos", "abc");
        // An unreadable number, an empty value and a folder in place of a file must all fall back
        // to the defaults.
        Aparelho.grava("grade", "");
        assertTrue(Aparelho.arquivo("primeira").mkdirs());
        MainActivity activity = Aparelho.iniciaComPermissao().get();

        AlertDialog dialog = abreTimer(activity);
        assertEquals(1, ((NumberPicker) dialog.findViewById(R.id.numberFotos)).getValue());
        assertEquals(1, ((NumberPicker) dialog.findViewById(R.id.numberPrimeira)).getValue());
        assertEquals(1, ((NumberPicker) dialog.findViewById(R.id.numberTempo)).getValue());
        // The tempo file was never written by the test, yet after launch it holds the default 1.
        assertEquals("1", Aparelho.le("tempo"));
        // An empty grade value gives the grid on, with divider1 visible; the sound stays on.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.divider1).getVisibility());
        assertEquals(R.drawable.baseline_music_note_white_24, Aparelho.icone(activity.findViewById(R.id.fabSom)));
    }

    private static AlertDialog abreTimer(MainActivity activity) {
        // Idling lets the dialog show before it is fetched as the latest one.
        activity.findViewById(R.id.fabTimer).performClick();
        shadowOf(getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static ListView abreResolucoes(MainActivity activity) {
        activity.findViewById(R.id.fabConfig).performClick();
        shadowOf(getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listResolucao);
    }
}
