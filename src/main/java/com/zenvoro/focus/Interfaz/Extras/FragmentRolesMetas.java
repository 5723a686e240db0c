/*
 * Shows one role's unfinished goals, grouped into three categories, and its unfinished tasks in an
 * expandable list, with a completed/total counter and bar for each. onCreateView reads the role id
 * and name from the arguments and builds four fixed headers and the adapter. Then, only when a
 * user is signed in, it attaches value listeners to that user's "Metas" and "Tareas" nodes. Each
 * listener clears and refills its shared lists, puts them into the header-keyed map the adapter
 * was built with, updates its label and bar, and calls notifyDataSetChanged. Goals are matched to
 * the role by id and tasks by name; the progress labels open analyzer screens, and the expandable
 * FAB opens add dialogs.
 */
package com.zenvoro.focus.Interfaz.Extras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zenvoro.focus.Adapters.MetasAdapter;
import com.zenvoro.focus.Elementos.Metas;
import com.zenvoro.focus.Elementos.Tareas;
import com.zenvoro.focus.Interfaz.Extras.Analyzer.FragmentMetasAnalyzer;
import com.zenvoro.focus.Interfaz.Extras.Analyzer.FragmentTareasAnalyzer;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.DateUtil;
import com.zenvoro.focus.Utils.Dialogs.DialogCreator;
import com.zenvoro.focus.Utils.EditorUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class FragmentRolesMetas extends Fragment {

    /**
     * Header order is fixed by prepareListData: indices 0 to 2 are the goal categories and 3 is
     * tasks, and both listeners look headers up by these positions.
     */
    private List<String> listDataHeader;
    /**
     * The adapter is built with this map, so the listeners add to it in place and then call
     * notifyDataSetChanged rather than building a new adapter.
     */
    private HashMap<String, List<Object>> listDataChild;
    /**
     * Incomplete goals whose categoria is "MALP", "MAMP" or "MACP"; the same list objects are
     * cleared and refilled on every callback, so the map entries pointing at them change with
     * them.
     */
    private List<Object> MALP = new ArrayList<>();
    private List<Object> MAMP = new ArrayList<>();
    private List<Object> MACP = new ArrayList<>();

    /**
     * Used only to count this role's goals for the progress label and bar.
     */
    private List<Metas> metasCompletadas = new ArrayList<>();
    private List<Metas> metasIncompletas = new ArrayList<>();

    private List<Tareas> planesCompletados = new ArrayList<>();
    /**
     * Typed as List<Object> so it can be stored directly as the tasks header's child list in
     * listDataChild.
     */
    private List<Object> planesIncompletos = new ArrayList<>();
    
    /**
     * Both stay null if the fragment has no arguments; goals are matched on rolesId and tasks on
     * rolesNombre.
     */
    private String rolesId, rolesNombre;

    private DateUtil mDateUtil;
    private String dateMillis, dateFormat;
    private MetasAdapter mListAdapter;
    private DatabaseReference mMetasDatabase, tareasDatabase;
    private TextView progressLabel, planesProgressLabel;
    private ProgressBar metasProgressBar, planesProgressBar;
    private EditText objetivoText;

    private FloatingActionButton fab_plus, fab_metas, fab_planes;
    private Animation FabOpen, FabClose, FabClockwise, FabAntiClockWise;
    /**
     * FAB menu state; each tap on fab_plus flips it and runs the matching open or close
     * animations.
     */
    private boolean isOpen = false;

    /**
     * Kept in fields so onDestroyView can detach the same instances that were added.
     */
    private ValueEventListener tareasListener;
    private ValueEventListener metasListener;

    public FragmentRolesMetas() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onOptionsItemSelected receives the Up (home) item enabled in onCreateView.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the listeners added in setUpRolesMetasListener so their callbacks stop writing
        // to this fragment's views once they are gone. With no signed-in user none were added.
        if (tareasDatabase != null) {
            tareasDatabase.removeEventListener(tareasListener);
            mMetasDatabase.removeEventListener(metasListener);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up arrow is handled as a back press, which pops this fragment off the back stack.
        if (item.getItemId() == android.R.id.home) {
            requireActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (getArguments() != null) {
            // Missing keys fall back to "", which matches no goal or task of a named role.
            rolesId = getArguments().getString("ROLES_ID", "");
            rolesNombre = getArguments().getString("ROLES_NOMBRE", "");
        }

        // The host must be MainActivity; any other activity makes this cast throw
        // ClassCastException.
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(rolesNombre);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_roles_metas, container, false);
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        mDateUtil = new DateUtil(getActivity());

        // Must run before the adapter is created, because the adapter receives the header list and
        // map built here.
        prepareListData();

        metasProgressBar = view.findViewById(R.id.metasProgressBar);
        progressLabel = view.findViewById(R.id.progresoMetasTV);
        // Opens the goals analyzer for the same role, replacing the container and adding to the
        // back stack so Back returns here.
        progressLabel.setOnClickListener(v -> {
            AppCompatActivity activity = (AppCompatActivity) v.getContext();
            FragmentMetasAnalyzer myFragment = new FragmentMetasAnalyzer();
            Bundle args = new Bundle();
            args.putString("ROLES_ID", rolesId);
            args.putString("ROLES_NOMBRE", rolesNombre);
            myFragment.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,R.anim.enter_from_left, R.anim.exit_to_right)
                    .replace(R.id.fragment_container,myFragment).addToBackStack(null).commit();
        });
        planesProgressBar = view.findViewById(R.id.planesProgressBar);
        planesProgressLabel = view.findViewById(R.id.progresoPlanesTV);
        planesProgressLabel.setOnClickListener(v -> {
            AppCompatActivity activity = (AppCompatActivity) v.getContext();
            FragmentTareasAnalyzer myFragment = new FragmentTareasAnalyzer();
            Bundle args = new Bundle();
            args.putString("ROLES_ID", rolesId);
            args.putString("ROLES_NOMBRE", rolesNombre);
            myFragment.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,R.anim.enter_from_left, R.anim.exit_to_right)
                    .replace(R.id.fragment_container,myFragment).addToBackStack(null).commit();
        });

        ExpandableListView expListView = view.findViewById(R.id.metaslvExp);

        mListAdapter = new MetasAdapter(getActivity(), listDataHeader, listDataChild);
        expListView.setAdapter(mListAdapter);

        // Only child rows holding a Tareas, which appear under the tasks header, open the editor.
        // Long presses on goals or headers return false, so the event is not consumed.
        expListView.setOnItemLongClickListener((parent, itemView, position, id) -> {
            final int itemType = ExpandableListView.getPackedPositionType(id);
            if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                final int groupPosition = ExpandableListView.getPackedPositionGroup(id);
                final int childPosition = ExpandableListView.getPackedPositionChild(id);

                final Object childType = mListAdapter.getChild(groupPosition, childPosition);

                EditorUtil editorUtilAnalyzer = new EditorUtil(getActivity());
                if (childType instanceof Tareas) {
                    return editorUtilAnalyzer.editarPlanes(id, mListAdapter);
                }
            }

            return false;
        });

        fabAnimation(view);
        // Called last because the callbacks write to the labels, bars and adapter, which must
        // already exist.
        setUpRolesMetasListener();

        return view;
    }

    private void setUpRolesMetasListener() {
        // Initialize Firebase Auth and Database Reference
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // With no user the references stay null, no listener is added, and the list shows only
        // empty headers.
        if (firebaseUser != null) {
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            tareasDatabase = firebaseDatabase.getReference("Tareas").child(firebaseUser.getUid());
            // keepSynced keeps a local copy of each user node current, so callbacks can fire from
            // cache.
            tareasDatabase.keepSynced(true);
            mMetasDatabase = firebaseDatabase.getReference("Metas").child(firebaseUser.getUid());
            mMetasDatabase.keepSynced(true);

            PlanesListener();
            MetasListener();
        }
    }

    private void fabAnimation(View view) {
        fab_plus = view.findViewById(R.id.fab_plus_roles);
        fab_metas = view.findViewById(R.id.fab_metas_roles);
        fab_planes = view.findViewById(R.id.fab_tarea_roles);

        //Animaciones
        FabOpen = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open);
        FabClose = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_close);
        FabClockwise = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_clockwise);
        FabAntiClockWise = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anticlockwise);

        fab_plus.setOnClickListener(v -> {
            if (isOpen) {

                fab_planes.startAnimation(FabClose);
                fab_metas.startAnimation(FabClose);
                fab_plus.startAnimation(FabAntiClockWise);

                fab_metas.setClickable(false);
                fab_planes.setClickable(false);

                isOpen = false;

            } else {

                fab_plus.startAnimation(FabClockwise);
                fab_metas.startAnimation(FabOpen);
                fab_planes.startAnimation(FabOpen);

                DialogCreator dialogCreator = new DialogCreator((AppCompatActivity) getActivity());

                fab_metas.setClickable(true);
                fab_metas.setOnClickListener(fab -> dialogCreator.AgregarMetas());

                fab_planes.setClickable(true);
                fab_planes.setOnClickListener(fab -> dialogCreator.AgregarTarea());

                isOpen = true;

            }
        });
    }

    /**
     * Only the headers are filled here; child lists are added to the map later by the listeners.
     */
    private void prepareListData() {

        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        listDataHeader.add(getResources().getString(R.string.metas_largo_plazo));
        listDataHeader.add(getResources().getString(R.string.metas_medio_plazo));
        listDataHeader.add(getResources().getString(R.string.metas_corto_plazo));
        listDataHeader.add(getResources().getString(R.string.planes));

    }

    private void MetasListener() {
        metasListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing before the loop makes each callback a full rebuild from the snapshot,
                // so deleted goals disappear from the list.
                MALP.clear();
                MAMP.clear();
                MACP.clear();

                metasCompletadas.clear();
                metasIncompletas.clear();
                for (DataSnapshot metasSnapshot : dataSnapshot.getChildren()){
                    Metas metas = metasSnapshot.getValue(Metas.class);

                    String rolId = metas.getRolesId();
                    String categoria = metas.getCategoria();

                    // A goal with no role (or a screen with no role id) is skipped.
                    if (rolesId == null || rolId == null) {
                        continue;
                    }
                    // A matching goal with a categoria outside the three cases is still counted in
                    // metasIncompletas, and so in the total, but is not listed under any header.
                    if (rolId.equals(rolesId)) {
                        if (!metas.getEstado()) {
                            switch (categoria) {
                                case "MALP":
                                    MALP.add(metas);
                                    // A category's entry is put only when at least one goal of
                                    // that category arrives, so an empty category has no child
                                    // list until then.
                                    listDataChild.put(listDataHeader.get(0), MALP); // Header, Child data
                                    break;
                                case "MAMP":
                                    MAMP.add(metas);
                                    listDataChild.put(listDataHeader.get(1), MAMP); // Header, Child data
                                    break;
                                case "MACP":
                                    MACP.add(metas);
                                    listDataChild.put(listDataHeader.get(2), MACP); // Header, Child data
                                    break;
                            }
                            metasIncompletas.add(metas);
                        } else {
                            metasCompletadas.add(metas);
                        }
                    }
                }
                // Count and display the progress of Metas
                int totalMetas = metasCompletadas.size() + metasIncompletas.size();
                int metasEstadoCompletada = metasCompletadas.size();
                String progresoMetas = metasEstadoCompletada + "/" + totalMetas;
                progressLabel.setText(progresoMetas);

                if (totalMetas != 0) {
                    // Integer division rounds down: 1 completed of 3 gives 100 / 3 = 33.
                    int progress = metasCompletadas.size() * 100 / totalMetas;
                    metasProgressBar.setProgress(progress);
                } else {
                    // With no goals, the label reads "0/0" and the bar is shown full.
                    metasProgressBar.setProgress(100);
                }
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        mMetasDatabase.addValueEventListener(metasListener);
    }

    private void PlanesListener() {
        // Count and display unchecked tasks in Planes
        tareasListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                planesIncompletos.clear();
                planesCompletados.clear();
                for (DataSnapshot mTareaSnapshot : dataSnapshot.getChildren()) {
                    Tareas tarea = mTareaSnapshot.getValue(Tareas.class);
                    if (tarea.getNombreRol() != null) {

                        // Tasks without a role name are skipped; the rest are matched by role
                        // name, not id, and split by getEstado.
                        if (tarea.getNombreRol().equals(rolesNombre) && !tarea.getEstado()) {

                            planesIncompletos.add(tarea);

                        } else if (tarea.getNombreRol().equals(rolesNombre) && tarea.getEstado()) {
                            planesCompletados.add(tarea);
                        }
                    }
                }
                // Count and display the progress of Planes
                int totalPlanes = planesCompletados.size() + planesIncompletos.size();
                int estadoCompletado = planesCompletados.size();
                String progreso = estadoCompletado + "/" + totalPlanes;
                planesProgressLabel.setText(progreso);
                if (totalPlanes != 0) {
                    int progress = planesCompletados.size() * 100 / totalPlanes;
                    planesProgressBar.setProgress(progress);
                } else {
                    planesProgressBar.setProgress(100);
                }
                // Unlike the goal entries, this entry is put on every callback, so the tasks
                // header has a child list after the first snapshot even when it is empty.
                listDataChild.put(listDataHeader.get(3), planesIncompletos);
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        // Ordering by "fecha" means the children arrive sorted by that field, and that order
        // carries over into the tasks list.
        tareasDatabase.orderByChild("fecha").addValueEventListener(tareasListener);
    }

    public interface OnFragmentInteractionListener {
    }
}
