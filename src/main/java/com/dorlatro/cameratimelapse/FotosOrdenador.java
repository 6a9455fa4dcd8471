/*
 * Sorts photos by name, descending: comparing o2 to o1 reverses String order.
 */
package com.dorlatro.cameratimelapse;

import java.util.Comparator;

public class FotosOrdenador implements Comparator<Fotos> {
    @Override
    public int compare(Fotos o1, Fotos o2) {
        return o2.getNome().compareTo(o1.getNome());
    }
}
