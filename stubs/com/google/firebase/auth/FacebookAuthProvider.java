// Stands in for Firebase Auth's FacebookAuthProvider (com.google.firebase:firebase-auth), which
// no registry serves.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential();
    }
}
