/*
 * Holds the answer to a business edit. num_rows arrives as a String, so a caller has to compare or
 * parse it as text.
 */
package com.dranelio.truek.core.backend.client.response;

/**
 * Gson fills these from the "error" and "num_rows" keys. A missing key leaves its field null.
 */
public class ResultEditBusiness {
    String error;
    String num_rows;

    public String getError() {
        return error;
    }

    public String getNum_rows() {
        return num_rows;
    }
}
