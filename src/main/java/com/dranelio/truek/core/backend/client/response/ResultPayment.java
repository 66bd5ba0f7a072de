package com.dranelio.truek.core.backend.client.response;

/**
 * A simple result of payment API model that has only string value
 */
public class ResultPayment {
    /**
     * Gson fills this from the "result" key and leaves it null when the key is absent.
     */
    String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
