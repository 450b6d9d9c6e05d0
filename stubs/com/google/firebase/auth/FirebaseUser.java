// Stands in for Firebase Auth's FirebaseUser (com.google.firebase:firebase-auth), which no
// registry serves. Nobody is signed in through the stand-ins, so none is ever made.
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getUid();
}
