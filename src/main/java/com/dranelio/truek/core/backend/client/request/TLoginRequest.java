/*
 * Holds an email and password pair, set once by the constructor.
 */
package com.dranelio.truek.core.backend.client.request;

public class TLoginRequest {

    String correo;
    String contrasena;

    public TLoginRequest(String correo, String contrasena) {
        this.correo = correo;
        this.contrasena = contrasena;
    }
}
