/*
 * Binds a list of photos to RecyclerView rows, each showing a name, an image loaded off the main
 * thread, and buttons to share or delete the photo. A photo is reached either by its MediaStore
 * content URI, when it has one, or by its folder plus file name, and sharing and deleting each
 * choose the route from that. Deleting asks for confirmation, removes the item from the list on
 * success and tells the RecyclerView which rows changed. Each view holder keeps its running image
 * task so a recycled row can cancel it.
 */
package com.dorlatro.cameratimelapse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlatro.cameratimelapse.Util.AjustaFoto;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class GaleriaAdapter2 extends RecyclerView.Adapter<GaleriaAdapter2.ViewHolderGaleria> {
    /**
     * excluir removes entries from this list in place, so the list passed in must support remove.
     */
    private List<Fotos> dados;
    private Activity activity;

    public GaleriaAdapter2(List<Fotos> dados,Activity activity){
        this.dados = dados;
        this.activity = activity;
    }

    @Override
    public ViewHolderGaleria onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.linha_galeria, parent, false);
        return new ViewHolderGaleria(view,parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolderGaleria galeria, final int posicao) {
        if (dados != null && dados.size() > 0) {
            // A recycled holder may still be loading the image of its previous position; once
            // cancelled, AsyncTask runs onCancelled instead of onPostExecute, so the old bitmap
            // never lands in this row.
            if (galeria.asyncTask != null) {
                galeria.asyncTask.cancel(true);
                galeria.asyncTask = null;
            }
            // The placeholder shows until the background load ends, instead of the image left from
            // the row's previous use.
            galeria.imgFoto.setImageResource(R.drawable.carregando600);
            final Fotos foto = dados.get(posicao);
            final ImageView imgFoto = galeria.imgFoto;

            galeria.asyncTask = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {
                    // Runs on a background thread; the screen size from tamanhoTela is passed to
                    // AjustaFoto.carregaImagem along with the application's ContentResolver.
                    return AjustaFoto.carregaImagem(foto, tamanhoTela(),activity.getApplicationContext().getContentResolver());
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    imgFoto.setImageBitmap(bitmap);
                }
            };
            galeria.asyncTask.execute();
            galeria.txtNome.setText(foto.getNome());

            galeria.fabShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    compartilhar(foto);
                }
            });

            galeria.fabExcluir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.dlg_exclusao))
                            .setMessage(activity.getString(R.string.dlg_excluir_imagem))
                            .setPositiveButton(activity.getString(R.string.btn_sim), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // posicao is the position captured when this row was bound;
                                    // the range change notified in excluir rebinds later rows so
                                    // their captured positions follow the removal.
                                    excluir(foto,posicao);
                                }
                            }).setNegativeButton(activity.getString(R.string.btn_nao), null).show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dados.size();
    }

    public static class ViewHolderGaleria extends RecyclerView.ViewHolder {
        public TextView txtNome;
        public ImageView imgFoto;
        public FloatingActionButton fabShare, fabExcluir;
        public AsyncTask<Void, Void, Bitmap> asyncTask;

        public ViewHolderGaleria(View view, Context context) {
            super(view);
            txtNome = view.findViewById(R.id.txtNome);
            imgFoto = view.findViewById(R.id.imgFoto);
            fabShare = view.findViewById(R.id.fabShare);
            fabExcluir = view.findViewById(R.id.fabExcluir);
        }
    }

    /**
     * Photos without a URI came from the folder scan and are deleted by file path through
     * MediaStore; those with a URI are deleted by it directly. A SecurityException from that
     * delete counts as zero rows, so as failure.
     */
    private void excluir(Fotos foto,int posicao){
        boolean excluiu;
        if(foto.getUri()==null){
            File arquivo = new File(foto.getCaminho()+foto.getNome());
            ContentResolver contentResolver = activity.getContentResolver();
            excluiu = deleteFileFromMediaStore(contentResolver, arquivo);
        }else {
            ContentResolver contentResolver = activity.getApplicationContext().getContentResolver();
            Uri uri = foto.getUri();
                int linhas = 0;
                try {
                    if (uri != null) {
                        linhas = contentResolver.delete(uri, null, null);
                    }
                }catch(SecurityException se){
                    linhas=0;
                }
            if(linhas>0) excluiu = true; else excluiu=false;
        }
        if(excluiu){
            // The list is changed before notifying so the adapter's count matches it; the range
            // change rebinds every row from posicao on, refreshing the positions held by their
            // delete buttons.
            dados.remove(posicao);
            notifyItemRemoved(posicao);
            notifyItemRangeChanged(posicao, getItemCount());
            Toast.makeText(activity,R.string.toast_foto_excluida,Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(activity,R.string.toast_foto_nao_excluida,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the MediaStore files row whose data column equals the file's path. The canonical
     * path is tried first, falling back to the absolute path if it cannot be resolved; when no row
     * matches and the absolute path differs, e.g. a folder reached through a symbolic link, the
     * absolute path is tried too. Returns true only if some row was deleted.
     */
    private boolean deleteFileFromMediaStore(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }else {
                return false;
            }
        }
        return result > 0;
    }

    /**
     * Below Android Q the file path is always used through the FileProvider; from Q on the photo's
     * content URI is preferred when present. If no URI can be made because the file is missing, no
     * share is started.
     */
    private void compartilhar(Fotos foto){
        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
        Uri uri;
        intentShareFile.setType("image/*");
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
            uri = uriFromCaminho(foto);
        }else{
            if(foto.getUri()!=null){
                uri = foto.getUri();
            }else{
                uri = uriFromCaminho(foto);
            }
        }
        if(uri!=null) {
            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
            activity.startActivity(intentShareFile);
        }
    }

    private Uri uriFromCaminho(Fotos foto){
        Uri uri = null;
        if(existeArquivo(foto.getCaminho(),foto.getNome())) {
            File fileWithinMyDir = new File(foto.getCaminho() + foto.getNome());
            uri = FileProvider.getUriForFile(activity, "com.dorlatro.cameratimelapse.fileprovider", fileWithinMyDir);
        }
        return uri;
    }

    private boolean existeArquivo(String caminho,String nome){
        return new File(caminho+nome).exists();
    }

    /**
     * Returns the default display's size in pixels, filled in by Display.getSize.
     */
    private Point tamanhoTela(){
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point tamanho = new Point();
        display.getSize(tamanho);
        return tamanho;
    }
}
