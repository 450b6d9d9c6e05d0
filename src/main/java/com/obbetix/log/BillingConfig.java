/*
 * Holds two static, non-final billing strings: a key and an account id.
 */
package com.obbetix.log;

public class BillingConfig {
    public static String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    public static String premiumAccount="premium_account";
}
