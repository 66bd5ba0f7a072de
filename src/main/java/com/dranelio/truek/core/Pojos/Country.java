/*
 * getId is the value a selection hands on, while toString returns nombre, which is null if it was
 * never set.
 */
package com.dranelio.truek.core.Pojos;

/**
 * An entry of the f.php list; toString gives the name a Spinner shows.
 */
public class Country {
    String id;
    String nombre;

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return nombre;
    }
}
