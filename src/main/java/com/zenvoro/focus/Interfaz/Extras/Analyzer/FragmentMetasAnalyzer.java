/*
 * Shows the signed-in user's goals from Metas/<uid>, ordered by fecha, in an expandable list with
 * a completed group and a pending group, optionally limited to one role. onCreateView reads the
 * role arguments, sets the title and wires the two group lists into the header-to-children map the
 * adapter reads. It then attaches a value listener whose callbacks empty and refill both lists in
 * place and notify the adapter. onDestroyView detaches the listener. A role id to name map from
 * DatabaseHelper is handed to the adapter.
 */
package com.zenvoro.focus.Interfaz.Extras.Analyzer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zenvoro.focus.Adapters.MetasAnalyzerAdapter;
import com.zenvoro.focus.Elementos.Metas;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.Firebase.DatabaseHelper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Goals of the user, completed first and pending second (the groups MetasAnalyzerAdapter
 * expects). With ROLES_ID only the goals of that role are listed.
 */
public class FragmentMetasAnalyzer extends Fragment {

    /**
     * Both stay null without arguments; rolesId drives the filter, rolesNombre only the title.
     */
    private String rolesId, rolesNombre;
    private final List<String> listDataHeader = new ArrayList<>();
    /**
     * Holds the two lists below by reference, so refilling them updates the adapter without
     * touching this map.
     */
    private final HashMap<String, List<Metas>> listDataChild = new HashMap<>();
    private final List<Metas> metasCompletadas = new ArrayList<>();
    private final List<Metas> metasIncompletas = new ArrayList<>();
    private MetasAnalyzerAdapter mListAdapter;
    private Query mMetasQuery;
    private ValueEventListener metasListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        if (getArguments() != null) {
            rolesId = getArguments().getString("ROLES_ID");
            rolesNombre = getArguments().getString("ROLES_NOMBRE");
        }
        View view = inflater.inflate(R.layout.fragment_metas_analyzer, container, false);
        String titulo = getString(R.string.metas);
        if (rolesNombre != null) {
            // With ROLES_NOMBRE present, the plain label and the role name both go into the
            // analyzer_titulo_rol format.
            titulo = getString(R.string.analyzer_titulo_rol, titulo, rolesNombre);
        }
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(titulo);
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Cleared because these final fields outlive the view: returning from the back stack runs
        // onCreateView again on the same instance, and the headers would otherwise double up.
        listDataHeader.clear();
        listDataHeader.add(getString(R.string.analyzer_completadas));
        listDataHeader.add(getString(R.string.analyzer_pendientes));
        // The localized header strings are the keys, so the two must differ or the second put
        // overwrites the first.
        listDataChild.put(listDataHeader.get(0), metasCompletadas);
        listDataChild.put(listDataHeader.get(1), metasIncompletas);

        // Id del rol -> nombre, para la etiqueta de rol de cada meta.
        HashMap<String, String> rolesMap = new DatabaseHelper((MainActivity) requireActivity()).getRolesHashMap();

        ExpandableListView expListView = view.findViewById(R.id.metasAnalyzerExp);
        mListAdapter = new MetasAnalyzerAdapter(requireActivity(), listDataHeader, listDataChild, rolesMap);
        expListView.setAdapter(mListAdapter);
        // Group 1 is the pending group; the completed group starts collapsed.
        expListView.expandGroup(1);

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            // Ordering by fecha makes getChildren iterate in that order, so each group keeps it.
            mMetasQuery = FirebaseDatabase.getInstance().getReference("Metas").child(currentUser.getUid()).orderByChild("fecha");
            metasListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    metasCompletadas.clear();
                    metasIncompletas.clear();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Metas meta = ds.getValue(Metas.class);
                        // With rolesId set, a goal whose rolesId differs or is null is dropped;
                        // without it, every non-null goal is kept.
                        if (meta == null || (rolesId != null && !rolesId.equals(meta.getRolesId()))) {
                            continue;
                        }
                        if (meta.getEstado()) {
                            metasCompletadas.add(meta);
                        } else {
                            metasIncompletas.add(meta);
                        }
                    }
                    mListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            };
            mMetasQuery.addValueEventListener(metasListener);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both are null if no user was signed in, since the query and listener were then never
        // created.
        if (mMetasQuery != null && metasListener != null) {
            mMetasQuery.removeEventListener(metasListener);
        }
    }
}
