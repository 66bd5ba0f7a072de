/*
 * Holds one article as read from the server's JSON, with cantidad as the only field that has a
 * setter. Being Serializable, an Article can be put in an Intent extra or Bundle as it is.
 */
package com.dranelio.truek.core.Pojos;

import java.io.Serializable;

/**
 * An article of a business. cantidad is the quantity the user chose; the server does not send it.
 */
public class Article implements Serializable {
    String id;
    String articulo;
    String desc;
    String costo;
    /**
     * Stays 0 until setCantidad runs, and OrderRequest carries Article objects as they are, so
     * this value goes into the order JSON.
     */
    int cantidad;

    public String getId() {
        return id;
    }

    public String getArticulo() {
        return articulo;
    }

    public String getDesc() {
        return desc;
    }

    public String getCosto() {
        return costo;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }
}
