/*
 * onCreateView fills the five day headers from DateUtil and builds a HabitosAdapter over
 * mHabitosList. When a user is signed in, it also attaches a listener to Habitos/<uid>. Each
 * snapshot clears and refills that same list object, notifies the adapter, hides the spinner and
 * toggles the empty note. onPause asks the adapter to write its pending changes, and onDestroyView
 * detaches the listener.
 */
package com.zenvoro.focus.Interfaz.Main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.Adapters.HabitosAdapter;
import com.zenvoro.focus.Elementos.Habitos;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.DateUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Habits tab of the home pager: each habit with its last five days. The adapter queues the check
 * changes; they are written when the user leaves this screen.
 */
public class FragmentHabitos extends Fragment {

    /**
     * The adapter is given this list object, and the listener changes it in place rather than
     * replacing it.
     */
    private List<Habitos> mHabitosList = new ArrayList<>();
    private HabitosAdapter habitosAdapter;
    private DatabaseReference mHabitosDatabase;
    private ValueEventListener habitosListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_habitos, container, false);

        // Cabeceras de los cinco días, hoy primero, en el orden de las casillas de cada fila.
        String[] dias = new DateUtil(requireActivity()).getPrevFiveDaysStrings();
        // Index i of this array pairs with dias[i]; the loop needs at least five strings from
        // DateUtil.
        int[] diasIds = {R.id.habitosDia1, R.id.habitosDia2, R.id.habitosDia3, R.id.habitosDia4, R.id.habitosDia5};
        for (int i = 0; i < 5; i++) {
            ((TextView) view.findViewById(diasIds[i])).setText(dias[i]);
        }

        TextView emptyNote = view.findViewById(R.id.habitosEmptyNote);
        ProgressBar loadingHabitos = view.findViewById(R.id.loadingHabitos);

        RecyclerView recyclerView = view.findViewById(R.id.habitosRV);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        habitosAdapter = new HabitosAdapter(requireActivity(), mHabitosList);
        recyclerView.setAdapter(habitosAdapter);

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user no listener is attached, so the spinner stays visible and the
        // list stays empty.
        if (currentUser != null) {
            mHabitosDatabase = FirebaseDatabase.getInstance().getReference("Habitos").child(currentUser.getUid());
            habitosListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Clearing first makes every snapshot a full rebuild, so updates never add
                    // duplicates.
                    mHabitosList.clear();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Habitos habito = ds.getValue(Habitos.class);
                        if (habito != null) {
                            mHabitosList.add(habito);
                        }
                    }
                    habitosAdapter.notifyDataSetChanged();
                    loadingHabitos.setVisibility(View.GONE);
                    // For example, an empty Habitos node leaves zero items, hides the spinner and
                    // shows the note.
                    emptyNote.setVisibility(mHabitosList.isEmpty() ? View.VISIBLE : View.GONE);
                }

                // Errors are ignored; if the first load fails, the spinner stays on screen.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            };
            mHabitosDatabase.addValueEventListener(habitosListener);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guarda los checks pendientes al salir de la pantalla.
        if (habitosAdapter != null) {
            // onPause also runs when the app goes to the background, so pending checks are written
            // then too.
            habitosAdapter.updateChildren();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both are null when no user was signed in while the view was built.
        if (mHabitosDatabase != null && habitosListener != null) {
            // Stops snapshots from touching the list after the view is gone; a new onCreateView
            // attaches a fresh listener.
            mHabitosDatabase.removeEventListener(habitosListener);
        }
    }
}
