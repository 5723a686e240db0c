// Stand-in for Firebase Authentication's FirebaseUser: an e-mail/password account held in memory.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList((UserInfo) () -> "password");
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        return FirebaseAuth.getInstance().check(credential.email, credential.password) == this
                ? Tasks.forResult(null) : Tasks.forException(new Exception(FirebaseAuth.WRONG_PASSWORD));
    }

    public Task<Void> updatePassword(String password) {
        // Unlike Firebase, no recent sign-in is asked for; the real call can fail with
        // FirebaseAuthRecentLoginRequiredException.
        if (FirebaseAuth.notEmpty(password).length() < 6) return Tasks.forException(new Exception(FirebaseAuth.WEAK_PASSWORD));
        FirebaseAuth.getInstance().passwords.put(email, password);
        return Tasks.forResult(null);
    }
}
