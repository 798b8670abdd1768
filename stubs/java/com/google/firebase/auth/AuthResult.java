/*
 * Stand-in for AuthResult of com.google.firebase:firebase-auth (not served here): the result type
 * of the sign-in tasks; the app reads nothing from it.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
