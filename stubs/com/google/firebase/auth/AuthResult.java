// Stands in for Firebase Auth's AuthResult (com.google.firebase:firebase-auth), which no
// registry serves. Every stand-in sign-in fails, so none is ever made.
package com.google.firebase.auth;

public interface AuthResult {
}
