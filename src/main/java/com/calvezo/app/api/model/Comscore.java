/*
 * Holds a c2 value and a secret code for comScore; both are fixed in the constructor and printed
 * together by toString.
 */
package com.calvezo.app.api.model;

public class Comscore {
    private String mC2;
    private String mSecretCode;

    public Comscore(String c2, String secretCode) {
        mC2 = c2;
        mSecretCode = secretCode;
    }

    public String getC2() {
        return mC2;
    }

    public String getSecretCode() {
        return mSecretCode;
    }

    @Override
    public String toString() {
        return "COMSCORE: [c2: " + getC2() + ", secret_code: " + getSecretCode() + "]";
    }
}
