/*
 * Builds the lists of photos the gallery shows. listarArquivos scans one folder on disk;
 * fotosAndroidQ first asks MediaStore for images in the DCIM/fotosequencia/ relative path and then
 * appends the disk scan of the given folder, so its result holds content-URI entries first and
 * path entries after. The Context is only used to reach the ContentResolver.
 */
package com.dorlatro.cameratimelapse;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListaArquivos {

    Context context;

    public ListaArquivos(Context context) {
        this.context = context;
    }

    /**
     * Keeps regular files whose name contains ".jpg" anywhere, case-sensitively: "a.jpg" and
     * "a.jpg.bak" match, "A.JPG" does not. listFiles gives null when caminho is not a folder or
     * cannot be read, which yields an empty list. Entries store caminho as given, so later path
     * joins need it to end with a separator.
     */
    public List<Fotos> listarArquivos(String caminho){
        File file = new File(caminho);
        File[] files = file.listFiles();
        List<Fotos> dados = new ArrayList<Fotos>();

        if (files != null) {
            for (File f : files) {
                if(f.isFile()) {
                    if(f.getName().contains(".jpg")) {
                        Fotos fotos = new Fotos();
                        fotos.setNome(f.getName());
                        fotos.setCaminho(caminho);
                        dados.add(fotos);
                    }
                }
            }
        }
        Collections.sort(dados,new FotosOrdenador());
        return dados;
    }

    public List<Fotos> fotosAndroidQ(String caminho){

        List<Fotos> dados = new ArrayList<>();

        String[] projection = new String[] {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.ImageColumns.ORIENTATION
        };

        // relative_path must equal the folder exactly, so images in subfolders of
        // DCIM/fotosequencia/ are left out; ordering by display name descending matches
        // FotosOrdenador's order.
        String selection = "relative_path = ? ";
        String[] selectionArgs = new String[]{
                Environment.DIRECTORY_DCIM + "/fotosequencia/"
        };

        try (Cursor cursor = context
                .getApplicationContext()
                .getContentResolver()
                .query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        MediaStore.Images.ImageColumns.DISPLAY_NAME + " DESC"
                )) {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int nameColumn = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int widthColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
            int heightColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
            int orientacaoColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);

            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String arquivoNome = cursor.getString(nameColumn);
                String largura = cursor.getString(widthColumn);
                String altura = cursor.getString(heightColumn);
                String orientacao = cursor.getString(orientacaoColumn);

                // The entry's URI is the images collection URI with the row id appended, which
                // GaleriaAdapter2 uses for sharing and deleting instead of a file path.
                Uri contentUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                Fotos fotos = new Fotos();
                fotos.setNome(arquivoNome);
                fotos.setLargura(largura);
                fotos.setAltura(altura);
                fotos.setUri(contentUri);
                fotos.setOrientacao(orientacao);
                dados.add(fotos);
            }
        } catch (RuntimeException re) {
            Log.i("Lista Arquivos: ", "*****************************************************************");
            Log.i("Lista Arquivos: ", "**************( Volume external_primary not found )**************");
            Log.i("Lista Arquivos: ", "*****************************************************************");
        }

        // Folder entries are copied with only name and folder, leaving the URI null, so these
        // photos are shared and deleted by path.
        List<Fotos> listaOld = listarArquivos(caminho);

        if (listaOld != null) {
            for (int i = 0; i < listaOld.size(); i++) {
                Fotos foto = new Fotos();
                foto.setNome(listaOld.get(i).getNome());
                foto.setCaminho(listaOld.get(i).getCaminho());
                dados.add(foto);
            }
        }
        return dados;
    }

}
