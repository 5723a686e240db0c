/*
 * Reads the e-mail and password fields and stops with a toast when either is empty. Otherwise it
 * hands both to FirebaseAuth, whose answer arrives later in a listener: success opens MainActivity
 * and finishes this screen, and failure shows an error toast. The register link replaces this
 * screen with RegisterActivity.
 */
package com.zenvoro.focus.Interfaz.Extras.Login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Sign in with e-mail and password. On success MainActivity opens and this screen closes.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText emailET, passwordET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailET = findViewById(R.id.loginEmailET);
        passwordET = findViewById(R.id.loginPasswordET);
        Button entrarBtn = findViewById(R.id.loginEntrarBtn);
        TextView registroTV = findViewById(R.id.loginRegistroTV);

        entrarBtn.setOnClickListener(v -> signIn());
        registroTV.setOnClickListener(v -> {
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
        });
    }

    private void signIn() {
        String email = emailET.getText().toString().trim();
        // The password is not trimmed, so spaces typed around it are sent as part of it.
        String password = passwordET.getText().toString();
        // An e-mail of only spaces trims to empty and is caught here, before any network call.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.campos_incompletos, Toast.LENGTH_SHORT).show();
            return;
        }
        // Passing this activity ties the listener to it, so the listener is removed when the
        // activity stops.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    } else {
                        Toast.makeText(this, R.string.login_error, Toast.LENGTH_LONG).show();
                    }
                });
    }
}
