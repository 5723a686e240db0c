// Stand-in for Firebase Authentication's EmailAuthProvider: builds e-mail/password credentials.
package com.google.firebase.auth;

public class EmailAuthProvider {
    public static AuthCredential getCredential(String email, String password) {
        // Like the real provider, an empty e-mail or password is refused at once.
        return new AuthCredential(FirebaseAuth.notEmpty(email), FirebaseAuth.notEmpty(password));
    }
}
