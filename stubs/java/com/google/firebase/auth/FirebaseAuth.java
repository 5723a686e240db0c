// Stand-in for Firebase Authentication's FirebaseAuth: e-mail/password accounts held in memory for
// the process (no sign-in server here); results come as play-services-tasks Tasks.
package com.google.firebase.auth;

import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    static final String WRONG_PASSWORD = "The password is invalid or the user does not have a password.";
    static final String WEAK_PASSWORD = "The given password is invalid. [ Password should be at least 6 characters ]";
    private static FirebaseAuth instance = new FirebaseAuth();
    final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** Forgets every account and the signed-in user; for tests only. */
    public static void clearForTests() {
        instance = new FirebaseAuth();
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        email = notEmpty(email).toLowerCase(Locale.ROOT);
        notEmpty(password);
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) return failed("The email address is badly formatted.");
        if (users.containsKey(email)) return failed("The email address is already in use by another account.");
        if (password.length() < 6) return failed(WEAK_PASSWORD);
        users.put(email, new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email));
        passwords.put(email, password);
        return signInWithEmailAndPassword(email, password);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        email = notEmpty(email).toLowerCase(Locale.ROOT);
        notEmpty(password);
        if (!users.containsKey(email)) return failed("There is no user record corresponding to this identifier. The user may have been deleted.");
        FirebaseUser user = check(email, password);
        if (user == null) return failed(WRONG_PASSWORD);
        currentUser = user;
        // The Task comes back already complete; the real one completes later, after the sign-in
        // server answers.
        return Tasks.forResult(new AuthResult() { });
    }

    FirebaseUser check(String email, String password) {
        return password.equals(passwords.get(email)) ? users.get(email) : null;
    }

    /**
     * Failures here are plain Exceptions carrying Firebase's messages; the real client fails with
     * FirebaseAuthException subclasses such as FirebaseAuthWeakPasswordException.
     */
    private static Task<AuthResult> failed(String message) {
        return Tasks.forException(new Exception(message));
    }

    static String notEmpty(String value) {
        if (value == null || value.isEmpty()) throw new IllegalArgumentException("Given String is empty or null");
        return value;
    }
}
