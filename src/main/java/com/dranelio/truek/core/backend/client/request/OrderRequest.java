/*
 * Builds the body of one order: the business and user ids, the address, the phone and the chosen
 * articles. The constructor sets every field, and the class has no getters.
 */
package com.dranelio.truek.core.backend.client.request;

import com.dranelio.truek.core.Pojos.Article;

import java.util.List;

/**
 * An order as TBackend.sendOrder sends it: Gson writes these field names as the JSON keys that
 * order.php reads.
 */
public class OrderRequest {

    String id_negocio;
    String id_usuario;
    String direccion;
    String telefono;
    /**
     * The list is stored as passed, without a copy, so a change to it before sending still reaches
     * the JSON.
     */
    List<Article> articulos;

    public OrderRequest(String id_negocio, String id_usuario, String direccion, String telefono, List<Article> articulos) {
        this.id_negocio = id_negocio;
        this.id_usuario = id_usuario;
        this.direccion = direccion;
        this.telefono = telefono;
        this.articulos = articulos;
    }
}
