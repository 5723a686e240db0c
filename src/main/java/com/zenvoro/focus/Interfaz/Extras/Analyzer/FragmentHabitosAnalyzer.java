/*
 * Shows the signed-in user's habits from Habitos/<uid> in a RecyclerView and keeps the list live.
 * onCreateView builds the adapter over mHabitosList and attaches a value listener. Each of its
 * callbacks rebuilds that same list in place and notifies the adapter, and onDestroyView detaches
 * the listener. The toolbar's up arrow pops back through the activity. With no signed-in user the
 * listener is never attached and the list stays empty.
 */
package com.zenvoro.focus.Interfaz.Extras.Analyzer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.Adapters.HabitosAnalyzerAdapter;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Lists every habit of the user with its total and strength.
 */
public class FragmentHabitosAnalyzer extends Fragment {

    /**
     * The adapter holds this list by reference, so it is cleared and refilled, never replaced.
     */
    private List<Habitos> mHabitosList = new ArrayList<>();
    private HabitosAnalyzerAdapter habitosAnalyzerAdapter;
    private DatabaseReference mHabitosDatabase;
    private ValueEventListener habitosListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the toolbar home item reaches onOptionsItemSelected and pops back.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            requireActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_habitos_analyzer, container, false);
        // The cast throws if the host is not MainActivity, and requireNonNull throws if that
        // activity has no action bar.
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(R.string.habitos);
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        TextView emptyNote = view.findViewById(R.id.habitosAnalyzerEmptyNote);
        RecyclerView recyclerView = view.findViewById(R.id.habitosAnalyzerRV);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        habitosAnalyzerAdapter = new HabitosAnalyzerAdapter(requireActivity(), mHabitosList);
        recyclerView.setAdapter(habitosAnalyzerAdapter);

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            mHabitosDatabase = FirebaseDatabase.getInstance().getReference("Habitos").child(currentUser.getUid());
            habitosListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Each snapshot carries the whole subtree, so the list is rebuilt from scratch
                    // rather than patched.
                    mHabitosList.clear();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        // A child whose value cannot be mapped comes back null and is skipped.
                        Habitos habito = ds.getValue(Habitos.class);
                        if (habito != null) {
                            mHabitosList.add(habito);
                        }
                    }
                    habitosAnalyzerAdapter.notifyDataSetChanged();
                    // An empty node, or one whose children all map to null, shows the empty note.
                    emptyNote.setVisibility(mHabitosList.isEmpty() ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            };
            mHabitosDatabase.addValueEventListener(habitosListener);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both are null when no user was signed in, because the listener was then never attached;
        // removing it stops callbacks into a destroyed view.
        if (mHabitosDatabase != null && habitosListener != null) {
            mHabitosDatabase.removeEventListener(habitosListener);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
