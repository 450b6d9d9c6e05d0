// Stands in for Firebase Auth's AuthCredential (com.google.firebase:firebase-auth), which no
// registry serves: a credential FirebaseAuth never accepts.
package com.google.firebase.auth;

public class AuthCredential {
    AuthCredential() {
    }
}
