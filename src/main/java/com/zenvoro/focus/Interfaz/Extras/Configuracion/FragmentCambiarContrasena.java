/*
 * Lets the signed-in Firebase user change their password. The save button's listener checks the
 * current user and stops for accounts linked to the google.com provider. It then compares the two
 * new-password fields and reauthenticates with the typed current password before calling
 * updatePassword. The two Firebase calls are chained through completion listeners, so the update
 * starts only after reauthentication succeeds, and each outcome is reported with a Toast. The user
 * is read once in onCreateView and captured by the click listener.
 */
package com.zenvoro.focus.Interfaz.Extras.Configuracion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import java.util.Objects;

public class FragmentCambiarContrasena extends Fragment
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private EditText contrasenhaActual,contrasenhaNueva,repetirContrasenha;

    private FirebaseUser user;

    public FragmentCambiarContrasena() {
        // Constructor vacio requerido
    }

    /**
     * Stores both strings in the argument Bundle under ARG_PARAM1 and ARG_PARAM2 before returning
     * the new instance.
     */
    public static FragmentCambiarContrasena newInstance(String param1, String param2) {
        FragmentCambiarContrasena fragment = new FragmentCambiarContrasena();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /* GESTION DE LA BARRA DE ACCION */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow arrives as android.R.id.home and is routed to the activity's back
        // handling, so it leaves this screen the same way system Back does; the event still falls
        // through to super.
        if (item.getItemId() == android.R.id.home) {

            Objects.requireNonNull(getActivity()).onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Registers for options-menu callbacks; without it onOptionsItemSelected is never called
        // for the Up arrow.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_cambiar_contrasena, container, false);

        // The cast assumes the host is MainActivity, and requireNonNull throws if that activity
        // has no action bar.
        Objects.requireNonNull(((MainActivity) Objects.requireNonNull(getActivity())).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        //CAMBIAR CONTRASEÑA
        user = FirebaseAuth.getInstance().getCurrentUser();

        contrasenhaActual = view.findViewById(R.id.contraseñaActualET);
        contrasenhaNueva = view.findViewById(R.id.contraseñaNuevaET);
        repetirContrasenha = view.findViewById(R.id.repetirContraNuevaET);
        final Button guardarcontra = view.findViewById(R.id.guardarContraseñaBtn);

        guardarcontra.setOnClickListener((v)-> {
            if(user != null){
                // A google.com-linked account has no password to change here, so the click ends
                // after the Toast; a null user ends the click silently.
                for (UserInfo profile : user.getProviderData()){
                    if(profile.getProviderId().equals("google.com")){
                        Toast.makeText(getActivity(),"Has iniciado sesión con Google, " +
                                "cambia tu contraseña desde tu cuenta de Google.",Toast.LENGTH_SHORT).show();
                        return;
                    }


                }
            }
            else {
                return;
            }


            final String currentPass = contrasenhaActual.getText().toString();

            // The credential pairs the account email with the typed current password and is what
            // reauthenticate checks before a password change is allowed.
            final AuthCredential credential = EmailAuthProvider.getCredential(user.getEmail(), currentPass);

            final String newPass = contrasenhaNueva.getText().toString();
            final String repeatNewPass = repetirContrasenha.getText().toString();
            // The match uses String.equals, so case and spaces count; on a mismatch no network
            // call is made.
            if(repeatNewPass.equals(newPass))
            {
                user.reauthenticate(credential).addOnCompleteListener((task) -> {
                    if(task.isSuccessful())
                    {
                        // Reached only when reauthentication succeeded; any rejection from
                        // updatePassword ends in the long error Toast and the screen stays open.
                        user.updatePassword(repeatNewPass).addOnCompleteListener((updateTask) -> {
                            if(updateTask.isSuccessful()){

                                Toast.makeText(getActivity(),R.string.contraseña_actualizada,Toast.LENGTH_SHORT).show();
                                Objects.requireNonNull(getActivity()).onBackPressed();
                            }
                            else {
                                Toast.makeText(getActivity(), R.string.err_contraseña_no_actualizada,Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    else{
                        Toast.makeText(getActivity(),R.string.contraseña_incorrecta,Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else{
                Toast.makeText(getActivity(),R.string.contraseña_no_coincide,Toast.LENGTH_LONG).show();

            }
        });



        return view;
    }



    public interface OnFragmentInteractionListener {

    }

}
