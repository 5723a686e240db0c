/*
 * Edits one habit stored in Firebase Realtime Database at Habitos/<user uid>/<habit id>, with the
 * id coming from the HABITOS_ID argument. When the view is created, the fragment reads the node
 * once and fills the name, the question and the frequency spinner. Save writes those three fields
 * back, Cancel only navigates back, and Delete removes the whole node; each button then triggers
 * the activity's back action. The frequency is stored as the spinner position within
 * frecuenciaArray, so the order of that array defines the stored values.
 */
package com.zenvoro.focus.Interfaz.Extras.Edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.zenvoro.focus.Elementos.Habitos;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FragmentEditHabitos extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Last path segment of mHabitosReference, read from the HABITOS_ID argument; it stays null
     * when no arguments are set.
     */
    private String habitosId;
    EditText habitosNombre, habitosPregunta ;
    Spinner spinnerHabito;
   /**
    * Assigned only when a user is signed in, and used by both the Save and Delete handlers.
    */
   private DatabaseReference mHabitosReference;
    /**
     * Habit returned by the one-time read: null until that callback runs, or when the node does
     * not exist. Save does nothing while it is null.
     */
    private Habitos habitoSeleccionado;

    public FragmentEditHabitos() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentEditHabitos.
     */
    public static FragmentEditHabitos newInstance(String param1, String param2) {
        FragmentEditHabitos fragment = new FragmentEditHabitos();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       // Requires a MainActivity host. The Up arrow is hidden, so the user leaves through the
       // buttons or system back.
       Objects.requireNonNull(((MainActivity) Objects.requireNonNull(getActivity())).getSupportActionBar()).setTitle(R.string.editar_habito);
       Objects.requireNonNull(((MainActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);

       // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_habitos, container, false);

        habitosNombre = view.findViewById(R.id.editNombreHabito);
        habitosPregunta = view.findViewById(R.id.editHabitosPregunta);

        spinnerHabito = view.findViewById(R.id.editHabitosSpinner);

        // Spinner positions index frecuenciaArray; for example, picking the third entry stores
        // frecuencia 2.
        String[] items = getResources().getStringArray(R.array.frecuenciaArray);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerHabito.setAdapter(adapter);

        Bundle bundle = this.getArguments();
        if (bundle !=null){
            habitosId = bundle.getString("HABITOS_ID" );
        }
        //Obtenemos ruta de conexion con firebase
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null){
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        String userId = currentUser.getUid();
        mHabitosReference = database.getReference("Habitos").child(userId).child(habitosId);

        // A single-value listener reads the node once and does not follow later changes. Its
        // callback arrives after onCreateView has returned, so the form is empty until then.
        mHabitosReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Maps the snapshot onto Habitos by field name; the result is null when nothing is
                // stored at the path.
                Habitos habitos = dataSnapshot.getValue(Habitos.class);
                habitoSeleccionado = habitos;
                if (habitos != null) {
                    habitosNombre.setText(habitos.getNombre());
                    habitosPregunta.setText(habitos.getPregunta());
                    // The stored frecuencia is used directly as a spinner position, so it must lie
                    // within the bounds of frecuenciaArray.
                    spinnerHabito.setSelection(habitos.getFrecuencia());
                }
            }

            // Read failures are ignored, and the form stays empty; Save then writes nothing.
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

        Button guardar = view.findViewById(R.id.editHabitoGuardarButton);
        guardar.setOnClickListener(v -> {
            // Nothing is saved until the read above has returned the habit.
            if (habitoSeleccionado == null) {
                return;
            }
            String nuevoNombre = habitosNombre.getText().toString();
            String nuevaPregunta = habitosPregunta.getText().toString();
            // Returns the index into frecuenciaArray, the same encoding the read side expects in
            // setSelection.
            int nuevaFrecuencia = spinnerHabito.getSelectedItemPosition();

            // updateChildren writes only these three keys, leaving any other fields under the
            // habit node untouched.
            Map<String, Object> updates = new HashMap<>();
            updates.put("nombre", nuevoNombre);
            updates.put("pregunta", nuevaPregunta);
            updates.put("frecuencia", nuevaFrecuencia);

            // The write completes asynchronously and is not awaited, so navigation happens right
            // away.
            mHabitosReference.updateChildren(updates);

            getActivity().onBackPressed();
        });



        Button cancelar = view.findViewById(R.id.editHabitoCancelarButton);
        cancelar.setOnClickListener(v -> getActivity().onBackPressed());

        //Button eliminar
        Button eliminar = view.findViewById(R.id.editHabitoEliminarButton);
        eliminar.setOnClickListener(v -> {
            // Removes the entire habit node. Unlike Save it does not wait for the read, but it
            // needs mHabitosReference, which exists only for a signed-in user.
            mHabitosReference.removeValue();

            getActivity().onBackPressed();
        });
        return view;
    }


    public interface OnFragmentInteractionListener {
    }
}
