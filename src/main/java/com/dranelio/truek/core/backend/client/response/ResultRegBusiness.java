/*
 * Gson maps the registerBusiness reply onto this: the error and idnegocio fields take the JSON
 * keys with the same names.
 */
package com.dranelio.truek.core.backend.client.response;

public class ResultRegBusiness {
    String error;
    String idnegocio;

    public String getIdnegocio() {
        return idnegocio;
    }

    public void setIdnegocio(String idnegocio) {
        this.idnegocio = idnegocio;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
