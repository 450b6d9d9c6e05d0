package com.obbetix.log.sync;

/**
 * The answer of a billing call: the billing service's response code and a message for the user.
 */
public class BillingResult {
    private final int code;
    private final String message;

    public BillingResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
