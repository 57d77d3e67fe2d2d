// Stand-in for the outside Google Play in-app billing helper (no Play Store billing service here).
package com.bravavo.ilsalib.ilsabilling.google.utils;

/** Outcome of a billing call: response 0 is success. */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
