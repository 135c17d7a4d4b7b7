/*
 * Carries an IabResult as a checked exception. Every constructor ends in the (IabResult,
 * Exception) one, which uses the result's message as the exception message and keeps the result
 * for getResult().
 */
package com.brasavan.sdk.sub.util;

public class IabException extends Exception {

    public IabResult result;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabResult getResult() {
        return result;
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

}
