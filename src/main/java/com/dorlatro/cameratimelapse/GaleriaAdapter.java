/*
 * Supplies ViewPager pages, one per photo in the list, each showing the image and a share button.
 * instantiateItem inflates the page, decodes the image from the photo's folder plus name on the
 * calling thread, adds the page to the container and returns the page itself as its key. That is
 * why isViewFromObject compares by equality and destroyItem removes that same object. Sharing
 * sends the file through a FileProvider URI.
 */
package com.dorlatro.cameratimelapse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;

import com.dorlatro.cameratimelapse.Util.AjustaFoto;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.List;

public class GaleriaAdapter extends PagerAdapter {

    private final List<Fotos> dados;
    private final Activity activity;

    public GaleriaAdapter(List<Fotos> dados,Activity activity) {
        this.dados = dados;
        this.activity = activity;
    }

    @Override
    public int getCount(){
        return dados.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o){
        return view.equals(o);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the root of linha_galeria to be a ConstraintLayout; any other root
        // type throws ClassCastException here.
        container.removeView((ConstraintLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        final Fotos foto = dados.get(position);
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.linha_galeria, container, false);
        ImageView imgFoto = view.findViewById(R.id.imgFoto);
        FloatingActionButton fabShare = view.findViewById(R.id.fabShare);
        imgFoto.setImageBitmap(AjustaFoto.ajustaFoto(foto.getCaminho()+foto.getNome(),600,0));
        container.addView(view);

        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compartilhar(foto.getCaminho(),foto.getNome());
            }
        });
        return view;
    }

    /**
     * Does nothing when the file is missing, so a photo removed after its page was built is not
     * shared. The path is caminho and nome joined with no separator, so caminho must end with one:
     * "/dir/" + "a.jpg" gives "/dir/a.jpg".
     */
    private void compartilhar(String caminho,String nome){
        if(existeArquivo(caminho,nome)) {
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            intentShareFile.setType("image/*");
            File fileWithinMyDir = new File(caminho + nome);
            Uri uriFile = FileProvider.getUriForFile(activity, "com.dorlatro.cameratimelapse.fileprovider", fileWithinMyDir);
            intentShareFile.putExtra(Intent.EXTRA_STREAM, uriFile);
            activity.startActivity(intentShareFile);
        }
    }

    private boolean existeArquivo(String caminho,String nome){
        return new File(caminho+nome).exists();
    }

}
