/*
 * Checks AjustaFoto's resizing, sampling, EXIF rotation and loading on bitmaps and JPEGs that the
 * test builds itself. Native graphics mode lets the test read real pixels back. Sizes are compared
 * as WxH strings, and colours are checked by sampling pixels in the white and dark halves of a
 * test photo. A temp file of junk bytes covers input that will not decode, and a content URI
 * backed by a counting stream checks that every stream opened is closed.
 */
package com.dorlatro.cameratimelapse.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.util.Size;

import androidx.exifinterface.media.ExifInterface;

import com.dorlatro.cameratimelapse.Aparelho;
import com.dorlatro.cameratimelapse.Fotos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AjustaFotoTest {

    /**
     * A 4:3 landscape bitmap and its portrait twin. They are compared by identity where no
     * resizing is due.
     */
    private final Bitmap deitada = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    private final Bitmap empe = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);

    @Test
    public void dimensionaFotoLevaOLadoEscolhidoAoMaximoSemMudarAProporcao() {
        // Mode 0 sets the longer side to 120, turning 400x300 into 120x90; mode 1 sets the shorter
        // side to 120, turning 300 into 120 and 400 into 160. When the longer side is already 400,
        // the input bitmap itself is returned.
        assertTamanho(120, 90, AjustaFoto.dimensionaFoto(deitada, 120, 0));
        assertTamanho(90, 120, AjustaFoto.dimensionaFoto(empe, 120, 0));
        assertTamanho(160, 120, AjustaFoto.dimensionaFoto(deitada, 120, 1));
        assertTamanho(120, 160, AjustaFoto.dimensionaFoto(empe, 120, 1));
        assertSame(deitada, AjustaFoto.dimensionaFoto(deitada, 400, 0));
    }

    @Test
    public void diminuiFotoDivideOsLadosPorUmDivisorInteiro() {
        // Mode 0 divides by longer side over target, 400/100 = 4, giving 100x75. Mode 1 uses the
        // shorter side, 300/100 = 3, giving 133x100 after integer division.
        assertTamanho(100, 75, AjustaFoto.diminuiFoto(deitada, 100, 0));
        assertTamanho(133, 100, AjustaFoto.diminuiFoto(deitada, 100, 1));
        // 300 / 350 gives divisor 0: the photo keeps its size.
        assertTamanho(400, 300, AjustaFoto.diminuiFoto(deitada, 350, 1));
        assertSame(deitada, AjustaFoto.diminuiFoto(deitada, 400, 0));
    }

    @Test
    public void tamanhoSampleIgualaOLadoMenorAoDaTelaENuncaAumenta() {
        Point tela = new Point(1080, 1920);
        // The shorter side becomes the screen's shorter side, 1080, so 4000x3000 gives 1440x1080
        // in either orientation. 800x600 is already below that and keeps its size. The result
        // always has the longer side first.
        assertEquals(new Size(1440, 1080), AjustaFoto.tamanhoSample("4000", "3000", tela));
        assertEquals(new Size(1440, 1080), AjustaFoto.tamanhoSample("3000", "4000", tela));
        assertEquals(new Size(800, 600), AjustaFoto.tamanhoSample("600", "800", tela));
    }

    @Test
    public void ajustaFotoGiraPelaOrientacaoDoExif() throws Exception {
        // The photo's left half is white; where it ends up tells the turn.
        assertBranco(50, 100, 25, 10, ajusta(ExifInterface.ORIENTATION_ROTATE_90));
        // After a 180 turn the white half is on the right, so (90,25) is white. The 90 and 270
        // turns stand the photo up, with the white half at the top and at the bottom.
        assertBranco(100, 50, 90, 25, ajusta(ExifInterface.ORIENTATION_ROTATE_180));
        assertBranco(50, 100, 25, 90, ajusta(ExifInterface.ORIENTATION_ROTATE_270));
        assertBranco(100, 50, 10, 25, ajusta(ExifInterface.ORIENTATION_NORMAL));
    }

    @Test
    public void fotoQueNaoDecodificaDaNull() throws Exception {
        // Three bytes that no decoder accepts; both the sized load and the sample return null
        // instead of throwing.
        File arquivo = File.createTempFile("quebrada", ".jpg");
        Files.write(arquivo.toPath(), new byte[]{1, 2, 3});

        assertNull(AjustaFoto.ajustaFoto(arquivo.getPath(), 100, 0));
        assertNull(AjustaFoto.geraSample(arquivo.getPath(), new Point(320, 470)));
    }

    @Test
    public void fotoPorUriFechaOsStreamsQueAbre() throws Exception {
        byte[] jpeg = Aparelho.jpeg(400, 200, ExifInterface.ORIENTATION_ROTATE_90);
        // An array, so the lambda and the anonymous stream can both update the counts: opens go in
        // slot 0, closes in slot 1.
        int[] abertosFechados = new int[2];
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Fotos foto = new Fotos();
        foto.setUri(Uri.parse("content://media/external/images/media/1"));
        shadowOf(resolver).registerInputStreamSupplier(foto.getUri(), () -> {
            abertosFechados[0]++;
            return new ByteArrayInputStream(jpeg) {
                @Override
                public void close() {
                    abertosFechados[1]++;
                }
            };
        });

        // Loading through the content URI opens the stream twice, and each stream opened is
        // closed.
        assertTamanho(256, 512, AjustaFoto.carregaImagem(foto, new Point(320, 470), resolver));
        assertEquals(2, abertosFechados[0]);
        assertEquals(2, abertosFechados[1]);
    }

    /** A 400x200 photo with that orientation, through ajustaFoto at 100 (divisor 4). */
    private static Bitmap ajusta(int orientacao) throws Exception {
        File arquivo = File.createTempFile("foto", ".jpg");
        Files.write(arquivo.toPath(), Aparelho.jpeg(400, 200, orientacao));
        return AjustaFoto.ajustaFoto(arquivo.getPath(), 100, 0);
    }

    private static void assertBranco(int largura, int altura, int x, int y, Bitmap foto) {
        assertTamanho(largura, altura, foto);
        // The low byte is the blue channel, and a tolerance of 40 absorbs JPEG error. The point
        // mirrored through the centre must be dark.
        assertEquals(0xff, foto.getPixel(x, y) & 0xff, 40);
        assertEquals(0, foto.getPixel(largura - 1 - x, altura - 1 - y) & 0xff, 40);
    }

    private static void assertTamanho(int largura, int altura, Bitmap foto) {
        assertEquals(largura + "x" + altura, foto.getWidth() + "x" + foto.getHeight());
    }
}
