/*
 * Exercises the gallery under Robolectric with native graphics, so the JPEGs are really decoded,
 * scaled and turned. Each test first stores 2000x1000 photos marked as turned 90 degrees, either
 * in the MediaStore (noMediaStore) or in the external photo folder (naPasta). Only then does it
 * call abre, which opens ActGaleria on that content and sets the galeria and lstDados fields that
 * every other helper reads. linha binds rows on demand, and esperaCarregar drains the image loads
 * queued on AsyncTask.SERIAL_EXECUTOR before confereGirada checks size and orientation.
 */
package com.dorlatro.cameratimelapse;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The gallery as the app opens it: fabGaleria on MainActivity, its rows bound by its RecyclerView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaleriaTest {

    /**
     * Every test photo carries this EXIF orientation, so the 2000x1000 landscape image shows
     * upright as portrait, with its white left half on top, which is what confereGirada checks.
     */
    private static final int GIRADA = ExifInterface.ORIENTATION_ROTATE_90;

    /**
     * Set by abre, so each test calls abre before linha, responde or any check that reads them.
     */
    private ActGaleria galeria;
    private RecyclerView lstDados;

    @Before
    public void preparaAparelho() {
        // Gives the MainActivity that abre launches a back camera, as on a real phone.
        Aparelho.comCameras(1);
        // FileProvider keeps its roots in a static cache, and each test has a new external storage.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @Test
    public void listaFotosDoMediaStoreDepoisArquivosDaPastaEmOrdemDecrescente() throws Exception {
        // MediaStore photos are filtered by folder: only the two under DCIM/fotosequencia/ are
        // expected, and outra.jpg in DCIM/Camera must not appear.
        noMediaStore("DCIM/fotosequencia/", "a.jpg");
        noMediaStore("DCIM/fotosequencia/", "c.jpg");
        noMediaStore("DCIM/Camera/", "outra.jpg");
        naPasta("b.jpg");
        naPasta("d.jpg");
        // A non-photo in the folder; the expected count of 4 shows it is left out.
        naPasta("notas.txt");

        abre();

        assertEquals(4, lstDados.getAdapter().getItemCount());
        // The two MediaStore photos come first, c before a, then the two folder files, d before b:
        // each source is in descending name order.
        String[] nomes = {"c.jpg", "a.jpg", "d.jpg", "b.jpg"};
        for (int i = 0; i < nomes.length; i++) {
            assertEquals(nomes[i], linha(i).txtNome.getText().toString());
        }
    }

    @Test
    public void pastaSemFotosDaListaVazia() {
        abre();

        // With nothing stored, the adapter is empty and the RecyclerView lays out no rows.
        assertEquals(0, lstDados.getAdapter().getItemCount());
        assertEquals(0, lstDados.getChildCount());
    }

    @Test
    public void mostraCarregandoDepoisAFotoReduzidaEGirada() throws Exception {
        noMediaStore("DCIM/fotosequencia/", "b.jpg");
        naPasta("a.jpg");
        CountDownLatch segura = new CountDownLatch(1);
        // Blocks the serial executor with a task that waits on the latch, so every photo load
        // queued behind it stays pending and the first row can only show its placeholder.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> aguarda(segura));

        abre();
        ImageView doMediaStore = linha(0).imgFoto;
        assertEquals(R.drawable.carregando600, Aparelho.icone(doMediaStore));
        // Frees the blocking task; esperaCarregar then runs the queued load and delivers its
        // bitmap.
        segura.countDown();
        // Worked numbers for the check below: 80% of 320 is 256, so the 2000x1000 photo becomes
        // 512x256, which turns to 256x512.
        esperaCarregar();
        // geraSampleQ: the short side at 80% of the 320-pixel screen side, then turned 90 degrees.
        confereGirada(doMediaStore, 256, 512);

        // Binding the second row queues its own load, hence a second esperaCarregar; 2000x1000
        // divided by 4 is 500x250, which turns to 250x500.
        ImageView doArquivo = linha(1).imgFoto;
        esperaCarregar();
        // geraSample: sampled by 2000 / 470 = 4, then turned 90 degrees.
        confereGirada(doArquivo, 250, 500);
    }

    @Test
    public void compartilhaUriDoMediaStoreOuDoFileProvider() throws Exception {
        // This photo will be row 0, because MediaStore photos list before folder files.
        Uri uri = noMediaStore("DCIM/fotosequencia/", "b.jpg");
        File arquivo = naPasta("a.jpg");
        abre();

        linha(0).fabShare.performClick();
        Intent envio = shadowOf(galeria).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("image/*", envio.getType());
        // A MediaStore photo is shared by its own content Uri, unchanged.
        assertEquals(uri, envio.getParcelableExtra(Intent.EXTRA_STREAM));

        linha(1).fabShare.performClick();
        Uri doArquivo = shadowOf(galeria).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        // A folder file has no content Uri of its own, so it goes out through the app's
        // FileProvider authority.
        assertEquals("com.dorlatro.cameratimelapse.fileprovider", doArquivo.getAuthority());

        // Once the file behind row 1 is gone, sharing that row starts nothing, although the row is
        // still listed.
        assertTrue(arquivo.delete());
        linha(1).fabShare.performClick();
        assertNull(shadowOf(galeria).getNextStartedActivity());
    }

    @Test
    public void excluiSoDepoisDoSimETiraALinha() throws Exception {
        noMediaStore("DCIM/fotosequencia/", "a.jpg");
        Uri b = noMediaStore("DCIM/fotosequencia/", "b.jpg");
        abre();

        // Row 0 is b.jpg, since MediaStore names come in descending order; the click only opens
        // the confirmation dialog.
        linha(0).fabExcluir.performClick();
        assertEquals(galeria.getString(R.string.dlg_exclusao),
                shadowOf(ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        responde(AlertDialog.BUTTON_NEGATIVE);
        // Answering No leaves both rows.
        assertEquals(2, lstDados.getAdapter().getItemCount());

        linha(0).fabExcluir.performClick();
        responde(AlertDialog.BUTTON_POSITIVE);
        // Answering Yes takes b.jpg out of the list and out of the MediaStore, leaving a.jpg at
        // row 0.
        assertEquals(1, lstDados.getAdapter().getItemCount());
        assertEquals(galeria.getString(R.string.toast_foto_excluida), ShadowToast.getTextOfLatestToast());
        assertEquals("a.jpg", linha(0).txtNome.getText().toString());
        try (Cursor cursor = galeria.getContentResolver().query(b, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void excluirFotoQueJaNaoExisteAvisaEMantemALinha() throws Exception {
        Uri uri = noMediaStore("DCIM/fotosequencia/", "a.jpg");
        abre();
        // Deleted outside the gallery, so the later Yes finds nothing to delete.
        galeria.getContentResolver().delete(uri, null, null);

        linha(0).fabExcluir.performClick();
        responde(AlertDialog.BUTTON_POSITIVE);

        // A failed delete keeps the row and shows the not-deleted toast instead.
        assertEquals(1, lstDados.getAdapter().getItemCount());
        assertEquals(galeria.getString(R.string.toast_foto_nao_excluida), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fabVoltarFechaAGaleria() {
        abre();

        galeria.findViewById(R.id.fabVoltar).performClick();

        assertTrue(galeria.isFinishing());
    }

    @Test
    public void galeriaAdapterFazUmaPaginaPorFotoNoViewPager() throws Exception {
        naPasta("a.jpg");
        naPasta("b.jpg");
        abre();
        String caminho = galeria.getIntent().getStringExtra("CAMINHO");
        // Builds the ViewPager adapter by hand from the same folder listing, using the path in the
        // CAMINHO extra that MainActivity put in the intent.
        GaleriaAdapter adapter = new GaleriaAdapter(new ListaArquivos(galeria).listarArquivos(caminho), galeria);
        ViewPager pager = new ViewPager(galeria);
        // The pager replaces the gallery layout, so it is attached to a window and gets laid out
        // when the looper idles.
        galeria.setContentView(pager);
        pager.setAdapter(adapter);
        shadowOf(getMainLooper()).idle();

        // Two photos give two pages; the ViewPager default offscreen limit of one page keeps both
        // of them instantiated.
        assertEquals(2, pager.getChildCount());
        View pagina = pager.getChildAt(0);
        // ajustaFoto at 600: 2000x1000 turned upright to 1000x2000, divided by 2000 / 600 = 3.
        confereGirada(pagina.findViewById(R.id.imgFoto), 333, 666);
        pagina.findViewById(R.id.fabShare).performClick();
        Intent envio = shadowOf(galeria).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dorlatro.cameratimelapse.fileprovider", uri.getAuthority());

        // destroyItem takes the page's view out of the pager.
        adapter.destroyItem(pager, 0, pagina);
        assertEquals(1, pager.getChildCount());
    }

    /** Opens the gallery as fabGaleria does, with the intent that MainActivity starts. */
    private void abre() {
        // Launches MainActivity with the camera permission granted.
        MainActivity main = Aparelho.iniciaComPermissao().get();
        main.findViewById(R.id.fabGaleria).performClick();
        // The intent that fabGaleria started is read and then cleared, and it launches ActGaleria,
        // so the gallery gets the same extras as in the app.
        Intent intent = shadowOf(main).getNextStartedActivity();
        shadowOf(main).clearNextStartedActivities();
        galeria = Robolectric.buildActivity(ActGaleria.class, intent).setup().get();
        lstDados = galeria.findViewById(R.id.lstDados);
        // Runs what the gallery posted while it was being created, so the list is filled and laid
        // out before the test reads it.
        shadowOf(getMainLooper()).idle();
    }

    /** The row at that position, scrolled into view and bound by the RecyclerView. */
    private GaleriaAdapter2.ViewHolderGaleria linha(int posicao) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // is scrolled into view and the looper idled first.
        lstDados.scrollToPosition(posicao);
        shadowOf(getMainLooper()).idle();
        return (GaleriaAdapter2.ViewHolderGaleria) lstDados.findViewHolderForAdapterPosition(posicao);
    }

    private void responde(int botao) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(botao).performClick();
        // The idle runs the dialog's click handler and whatever it posts, such as the list update
        // and the toast.
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the photo loads queued so far, then delivers their results on the main looper. */
    private static void esperaCarregar() throws InterruptedException {
        CountDownLatch fim = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in the order they were submitted, so this marker
        // runs only after every load queued before it; the 30-second bound fails the test instead
        // of letting it hang.
        AsyncTask.SERIAL_EXECUTOR.execute(fim::countDown);
        assertTrue(fim.await(30, TimeUnit.SECONDS));
        // Load results arrive on the main looper, which must be idled before the image views
        // change.
        shadowOf(getMainLooper()).idle();
    }

    private static void aguarda(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the executor thread can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** The photo shown has that size, and its white half, once on the left, is now on top. */
    private static void confereGirada(ImageView imagem, int largura, int altura) {
        Bitmap bitmap = ((BitmapDrawable) imagem.getDrawable()).getBitmap();
        assertEquals(largura + "x" + altura, bitmap.getWidth() + "x" + bitmap.getHeight());
        // The low byte is the blue channel: near white at a quarter of the height, near black at
        // three quarters. The loose bounds allow for JPEG compression.
        assertTrue((bitmap.getPixel(largura / 2, altura / 4) & 0xff) > 200);
        assertTrue((bitmap.getPixel(largura / 2, altura * 3 / 4) & 0xff) < 50);
    }

    /** A 2000x1000 photo turned 90 degrees, saved through the MediaStore as the app saves its own. */
    private Uri noMediaStore(String pasta, String nome) throws Exception {
        ContentValues valores = new ContentValues();
        valores.put(MediaStore.Images.Media.DISPLAY_NAME, nome);
        valores.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH puts the item in the folder the gallery filters on, as in the first test.
        valores.put(MediaStore.Images.Media.RELATIVE_PATH, pasta);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, valores);
        try (OutputStream saida = resolver.openOutputStream(uri)) {
            saida.write(Aparelho.jpeg(2000, 1000, GIRADA));
        }
        return uri;
    }

    /** A file in the photo folder, a 2000x1000 photo turned 90 degrees. */
    private static File naPasta(String nome) throws Exception {
        // The folder name the app lists, under external storage that is new for each test, hence
        // the mkdirs.
        File arquivo = new File(Environment.getExternalStorageDirectory(), "fotosequencia/" + nome);
        arquivo.getParentFile().mkdirs();
        Files.write(arquivo.toPath(), Aparelho.jpeg(2000, 1000, GIRADA));
        return arquivo;
    }
}
