/*
 * Checked exception carrying a BillingResult. Every constructor ends in the one taking a result
 * and a cause, which uses the result's message as the exception message and keeps the result for
 * getError.
 */
package com.obbetix.log.sync;

public class ApiException extends Exception {
    BillingResult error;

    public ApiException(BillingResult error) {
        this(error, null);
    }

    public ApiException(int code, String message) {
        this(new BillingResult(code, message));
    }

    public ApiException(BillingResult error, Exception source){
        super(error.getMessage(), source);
        this.error = error;
    }

    public ApiException(int code, String message, Exception source) {
        this(new BillingResult(code, message), source);
    }

    public BillingResult getError() {
        return error;
    }
}
