package com.dorlatro.cameratimelapse;

import android.net.Uri;

/**
 * One photo of the gallery: a file (caminho + nome) or, from Android Q on, a MediaStore item with
 * its Uri, size and orientation as the MediaStore gives them.
 */
public class Fotos {
    /**
     * The file name only; the folder is in caminho, so a file's full path is caminho + nome.
     */
    private String nome;
    /**
     * Kept exactly as passed to the lister, trailing slash included, so caminho + nome needs no
     * separator.
     */
    private String caminho;
    /**
     * Width and height stay strings as given; nothing in this class parses or checks them.
     */
    private String largura;
    private String altura;
    /**
     * Set for a MediaStore item; a folder file is reached through caminho and nome instead.
     */
    private Uri uri;
    private String orientacao;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCaminho() {
        return caminho;
    }

    public void setCaminho(String caminho) {
        this.caminho = caminho;
    }

    public String getLargura() {
        return largura;
    }

    public void setLargura(String largura) {
        this.largura = largura;
    }

    public String getAltura() {
        return altura;
    }

    public void setAltura(String altura) {
        this.altura = altura;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setOrientacao(String orientacao) {
        this.orientacao = orientacao;
    }
}
