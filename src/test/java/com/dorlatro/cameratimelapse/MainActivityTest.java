package com.dorlatro.cameratimelapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void comPermissaoAbreACameraEMostraAPrevia() {
        Aparelho.comCameras(2);
        MainActivity activity = Aparelho.iniciaComPermissao().get();

        Camera camera = Aparelho.camera(activity);
        assertNotNull(camera);
        assertTrue(shadowOf(camera).isPreviewing());
        SurfaceView preview = activity.findViewById(R.id.preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertTrue(preview.isShown());
        assertSame(preview.getHolder(), shadowOf(camera).getPreviewDisplay());
    }
}
