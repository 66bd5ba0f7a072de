/*
 * Holds the user record that the server scripts return, with the name split into nombres, ape_pat
 * and ape_mat. error is the only field with a setter, so a caller can mark a failure on an object
 * the server did not flag.
 */
package com.dranelio.truek.core.Pojos;

/**
 * A user as the server scripts answer it. Gson fills the fields from the keys of the same name;
 * error is set only when the server refuses the request.
 */
public class TUser {
    String id;
    String usuario;
    String nombres;
    String ape_pat;
    String ape_mat;
    String imagen;
    String cel;
    String tel;
    /**
     * Stays null on success, so a null check tells a refused request from an accepted one.
     */
    String error;

    public String getId() {
        return id;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getNombres() {
        return nombres;
    }

    public String getApe_pat() {
        return ape_pat;
    }

    public String getApe_mat() {
        return ape_mat;
    }

    public String getImagen() {
        return imagen;
    }

    public String getCel() {
        return cel;
    }

    public String getTel() {
        return tel;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
