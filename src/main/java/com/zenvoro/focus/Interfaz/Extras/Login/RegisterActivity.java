/*
 * Checks that the user name, e-mail and password are all filled in, then creates the account with
 * FirebaseAuth. In the completion listener it writes a Perfil built from the user name under the
 * new account's uid and opens MainActivity. Every failure ends in the same error toast, and
 * nothing is written to the database unless the account was created.
 */
package com.zenvoro.focus.Interfaz.Extras.Login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvoro.focus.Elementos.Perfil;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Sign up with a user name, e-mail and password. The user's Perfil is stored under
 * perfilDBPath/<uid> and MainActivity opens, which sends a new user to the tutorial.
 */
public class RegisterActivity extends AppCompatActivity {

    private EditText usuarioET, emailET, passwordET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        usuarioET = findViewById(R.id.registroUsuarioET);
        emailET = findViewById(R.id.registroEmailET);
        passwordET = findViewById(R.id.registroPasswordET);
        Button crearBtn = findViewById(R.id.registroCrearBtn);

        crearBtn.setOnClickListener(v -> register());
    }

    private void register() {
        String usuario = usuarioET.getText().toString().trim();
        String email = emailET.getText().toString().trim();
        // Only the password keeps its surrounding spaces; the name and e-mail are trimmed.
        String password = passwordET.getText().toString();
        if (usuario.isEmpty() || email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.campos_incompletos, Toast.LENGTH_SHORT).show();
            return;
        }
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, task -> {
                    // On success FirebaseAuth signs the new account in, so the current user here
                    // is that account, and its uid keys the profile.
                    FirebaseUser user = mAuth.getCurrentUser();
                    if (task.isSuccessful() && user != null) {
                        // setValue is started without a listener, and the screen switch below does
                        // not wait for the write.
                        FirebaseDatabase.getInstance().getReference(getString(R.string.perfilDBPath))
                                .child(user.getUid()).setValue(new Perfil(usuario));
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    } else {
                        Toast.makeText(this, R.string.registro_error, Toast.LENGTH_LONG).show();
                    }
                });
    }
}
