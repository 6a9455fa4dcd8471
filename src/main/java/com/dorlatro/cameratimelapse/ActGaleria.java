/*
 * Shows a horizontally scrolling gallery of the photos in a folder passed by the caller, with a
 * banner ad and a back button that closes the screen. onCreate wires the views, then reads the
 * folder from the "CAMINHO" intent extra into caminhoFoto, and only after that builds the photo
 * list, so the listing sees the folder. Below Android Q the list comes from the file system; from
 * Q on it combines MediaStore results with the files in that folder.
 */
package com.dorlatro.cameratimelapse;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class ActGaleria extends AppCompatActivity {

    private RecyclerView lstDados;
    private String caminhoFoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_act_galeria2);
        lstDados = findViewById(R.id.lstDados);
        lstDados.setHasFixedSize(true);
        // Rows are placed side by side and scrolled left to right; false keeps the first photo at
        // the start edge.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        lstDados.setLayoutManager(layoutManager);
        FloatingActionButton fabVoltar = findViewById(R.id.fabVoltar);
        inicializaAdView();
        verificaParametro();
        atualizarDados();
        fabVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void inicializaAdView(){
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void verificaParametro(){
        Bundle parametros = getIntent().getExtras();
        if(parametros!=null){
            if(parametros.containsKey("CAMINHO")) {
                caminhoFoto = (String) parametros.getSerializable("CAMINHO");
            }
        }
    }

    private void atualizarDados() {
        ListaArquivos listaArquivos = new ListaArquivos(this);
        List<Fotos> lista;
        // Picks the listing by API level: Android Q and newer also query MediaStore before
        // scanning the folder.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
            lista = listaArquivos.listarArquivos(caminhoFoto);
        }else{
            lista = listaArquivos.fotosAndroidQ(caminhoFoto);
        }
        GaleriaAdapter2 adapter = new GaleriaAdapter2(lista,this);
        lstDados.setAdapter(adapter);
    }
}
