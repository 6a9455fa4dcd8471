/*
 * Checks the folder listing alone, with a null context and a JUnit temporary folder: which names
 * it keeps, their order, the path stored with each, and an absent folder.
 */
package com.dorlatro.cameratimelapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListaArquivosTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @Test
    public void listaSoNomesComJpgEmOrdemDecrescente() throws Exception {
        // The expected list keeps c.jpg.bak and drops D.JPG, notas.txt and the folder pasta.jpg,
        // so upper-case names and directories are not listed.
        for (String nome : new String[]{"a.jpg", "c.jpg.bak", "b.jpg", "D.JPG", "notas.txt"}) {
            pasta.newFile(nome);
        }
        pasta.newFolder("pasta.jpg");
        // The trailing slash matters: each Fotos must carry exactly this string as its caminho.
        String caminho = pasta.getRoot().getPath() + "/";

        List<String> nomes = new ArrayList<>();
        for (Fotos foto : new ListaArquivos(null).listarArquivos(caminho)) {
            nomes.add(foto.getNome());
            assertEquals(caminho, foto.getCaminho());
        }

        assertEquals(List.of("c.jpg.bak", "b.jpg", "a.jpg"), nomes);
    }

    @Test
    public void pastaQueNaoExisteDaListaVazia() {
        File ausente = new File(pasta.getRoot(), "ausente");

        // A missing folder gives an empty list rather than an exception.
        assertTrue(new ListaArquivos(null).listarArquivos(ausente.getPath()).isEmpty());
    }
}
