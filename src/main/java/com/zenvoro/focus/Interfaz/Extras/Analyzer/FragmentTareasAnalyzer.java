/*
 * Shows the signed-in user's plans from Tareas/<uid>, ordered by fecha, in an expandable list with
 * a completed group and a pending group, optionally limited to one role by its name. onCreateView
 * reads the role name, builds the title and wires the two group lists into the header-to-children
 * map the adapter reads. It then attaches a value listener whose callbacks refill both lists in
 * place and notify the adapter. onDestroyView detaches the listener, and the toolbar's up arrow
 * pops back.
 */
package com.zenvoro.focus.Interfaz.Extras.Analyzer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zenvoro.focus.Adapters.PlanesAnalyzerAdapter;
import com.zenvoro.focus.Elementos.Tareas;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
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
 * Plans of the user, completed first and pending second (the groups PlanesAnalyzerAdapter
 * expects). With ROLES_NOMBRE only the plans of that role are listed.
 */
public class FragmentTareasAnalyzer extends Fragment {

    /**
     * Null without arguments; then no filter applies and the plain title is used.
     */
    private String rolesNombre;
    private final List<String> listDataHeader = new ArrayList<>();
    /**
     * Holds references to the two lists below, so the listener only has to refill them; the map
     * itself is set up once per view.
     */
    private final HashMap<String, List<Tareas>> listDataChild = new HashMap<>();
    private final List<Tareas> planesCompletados = new ArrayList<>();
    private final List<Tareas> planesIncompletos = new ArrayList<>();
    private PlanesAnalyzerAdapter mListAdapter;
    private Query mTareasQuery;
    private ValueEventListener tareasListener;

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
            rolesNombre = getArguments().getString("ROLES_NOMBRE");
        }
        View view = inflater.inflate(R.layout.fragment_tareas_analyzer, container, false);
        String titulo = getString(R.string.planes);
        if (rolesNombre != null) {
            titulo = getString(R.string.analyzer_titulo_rol, titulo, rolesNombre);
        }
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(titulo);
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Cleared because the fragment, and with it these final fields, survive on the back stack
        // while onCreateView runs again on return; the map puts below simply overwrite.
        listDataHeader.clear();
        listDataHeader.add(getString(R.string.analyzer_completados));
        listDataHeader.add(getString(R.string.analyzer_pendientes));
        // Header strings are the keys, so analyzer_completados and analyzer_pendientes must
        // resolve to different text, or the completed header would map to the pending list.
        listDataChild.put(listDataHeader.get(0), planesCompletados);
        listDataChild.put(listDataHeader.get(1), planesIncompletos);

        ExpandableListView expListView = view.findViewById(R.id.tareasAnalyzerExp);
        mListAdapter = new PlanesAnalyzerAdapter(requireActivity(), listDataHeader, listDataChild);
        expListView.setAdapter(mListAdapter);
        // Opens the pending group; completed plans stay collapsed until tapped.
        expListView.expandGroup(1);

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            // Ordering by fecha means children arrive, and are added to each group, in that order.
            mTareasQuery = FirebaseDatabase.getInstance().getReference("Tareas").child(currentUser.getUid()).orderByChild("fecha");
            tareasListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    planesCompletados.clear();
                    planesIncompletos.clear();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Tareas tarea = ds.getValue(Tareas.class);
                        // Los planes se asocian al rol por su nombre, como en FragmentRolesMetas.
                        if (tarea == null || (rolesNombre != null && !rolesNombre.equals(tarea.getNombreRol()))) {
                            continue;
                        }
                        // estado is compared to TRUE, so a null estado counts as pending instead
                        // of failing on unboxing.
                        if (Boolean.TRUE.equals(tarea.getEstado())) {
                            planesCompletados.add(tarea);
                        } else {
                            planesIncompletos.add(tarea);
                        }
                    }
                    mListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            };
            mTareasQuery.addValueEventListener(tareasListener);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null if no user was signed in when the view was created.
        if (mTareasQuery != null && tareasListener != null) {
            mTareasQuery.removeEventListener(tareasListener);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
