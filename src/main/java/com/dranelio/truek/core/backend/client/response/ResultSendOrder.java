/*
 * Holds the answer to an order sent by TBackend.sendOrder. order is read as text, and error is
 * what a caller checks first.
 */
package com.dranelio.truek.core.backend.client.response;

/**
 * Gson fills these from the "error" and "order" keys. A missing key leaves its field null.
 */
public class ResultSendOrder {
    String error;
    String order;

    public String getError() {
        return error;
    }

    public String getOrder() {
        return order;
    }
}
