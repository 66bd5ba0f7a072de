/*
 * Holds one business as Gson reads it from the server, with every value kept as a String,
 * coordinates and hours included. It is made Parcelable by writing itself as a single JSON string,
 * so writeToParcel and CREATOR must stay symmetric: what Gson writes on one side is exactly what
 * createFromParcel parses on the other. There are only getters, so a receiving screen gets the
 * values the JSON held.
 */
package com.dranelio.truek.core.Pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A business with the fields registrarnegocio.php takes, plus its id, owner and status (est). It
 * travels between screens as its JSON, the same form the server answers.
 */
public class Business implements Parcelable {
    /**
     * These names double as the JSON keys, so renaming a field changes what Gson reads from the
     * server and what travels in the parcel.
     */
    String id, id_usuario, nombre, tipo, tel, calle, numero, colonia, cp, pais, estado, municipio;
    String hi1, hf1, hi2, hf2, hh, longitud, latitud, descripcion, logo, foto, est;

    public String getId() { return id; }
    public String getIdUsuario() { return id_usuario; }
    public String getNombre() { return nombre; }
    public String getTipo() { return tipo; }
    public String getTel() { return tel; }
    public String getCalle() { return calle; }
    public String getNumero() { return numero; }
    public String getColonia() { return colonia; }
    public String getCp() { return cp; }
    public String getPais() { return pais; }
    public String getEstado() { return estado; }
    public String getMunicipio() { return municipio; }
    public String getHi1() { return hi1; }
    public String getHf1() { return hf1; }
    public String getHi2() { return hi2; }
    public String getHf2() { return hf2; }
    public String getHh() { return hh; }
    public String getLongitud() { return longitud; }
    public String getLatitud() { return latitud; }
    public String getDescripcion() { return descripcion; }
    public String getLogo() { return logo; }
    public String getFoto() { return foto; }
    public String getEst() { return est; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson leaves out null fields by default, and they come back null on the other side.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Business> CREATOR = new Creator<Business>() {
        @Override
        public Business createFromParcel(Parcel in) {
            // Reads back the one string writeToParcel wrote, so nothing else may be written to or
            // read from the parcel around it.
            return new Gson().fromJson(in.readString(), Business.class);
        }

        @Override
        public Business[] newArray(int size) {
            return new Business[size];
        }
    };
}
