/*
 * Shows the signed-in user's diary entries in a vertical RecyclerView, read from the Diario node
 * under the user's uid and ordered by the timestamp child. On every change, a ValueEventListener
 * rebuilds the shared mDiarioList from the full snapshot. It then hides the progress bar and shows
 * the empty note only when the list is empty. The same listener is removed from the same query in
 * onDestroyView.
 */
package com.zenvoro.focus.Interfaz.Main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.Adapters.DiarioAdapter;
import com.zenvoro.focus.Elementos.Diario;
import com.zenvoro.focus.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentDiario extends Fragment {

    private DiarioAdapter diarioAdapter;
    private List<Diario> mDiarioList = new ArrayList<>();
    private ProgressBar loadingDiario;
    private DatabaseReference mDiarioDatabase;
    private Query mDiarioQuery;
    private ValueEventListener diarioListener;
    private ConstraintLayout diarioEmptyNote;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a null root, the layout_ attributes on the XML root view are not applied.
        View diarioView = inflater.inflate(R.layout.fragment_diario_rv, null);
        RecyclerView diarioRV = diarioView.findViewById(R.id.diarioRV);
        diarioEmptyNote = diarioView.findViewById(R.id.emptyDiarioNote);
        loadingDiario = diarioView.findViewById(R.id.loadingDiario);
        mDiarioDatabase = FirebaseDatabase.getInstance().getReference("Diario");
        mDiarioDatabase.keepSynced(true);

        FirebaseUser mUsuario = FirebaseAuth.getInstance().getCurrentUser();

        // The adapter holds mDiarioList itself, so refilling that list and calling
        // notifyDataSetChanged is how new data reaches the screen.
        diarioAdapter = new DiarioAdapter(getActivity(), mDiarioList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        diarioRV.setLayoutManager(mLayoutManager);
        diarioRV.setItemAnimator(new DefaultItemAnimator());
        diarioRV.setAdapter(diarioAdapter);
        diarioRV.setNestedScrollingEnabled(false);
        if (mUsuario != null) {
            String uid = mUsuario.getUid();
            diarioListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Each call carries the whole set of entries, so the list is cleared and
                    // rebuilt rather than patched. Children arrive in ascending timestamp order,
                    // which sets the display order.
                    mDiarioList.clear();
                    for (DataSnapshot notas : snapshot.getChildren()){
                        Diario datoDiario = notas.getValue(Diario.class);
                        mDiarioList.add(datoDiario);
                    }
                    diarioAdapter.notifyDataSetChanged();

                    loadingDiario.setVisibility(View.GONE);
                    // An empty snapshot, as for a user with no entries, shows the empty note, and
                    // any entry hides it.
                    diarioEmptyNote.setVisibility(
                            mDiarioList.size() ==  0? View.VISIBLE: View.GONE);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // A cancelled read is shown the same way as an empty diary.
                    loadingDiario.setVisibility(View.GONE);
                    diarioEmptyNote.setVisibility(View.VISIBLE);
                }
            };

            // The query is kept in a field so that onDestroyView can remove the listener from this
            // same query object.
            mDiarioQuery = mDiarioDatabase.child(uid)
                    .orderByChild("timestamp");
            mDiarioQuery.addValueEventListener(diarioListener);
        }


        return diarioView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both fields stay null when no user was signed in at onCreateView, in which case nothing
        // was registered.
        if (mDiarioQuery != null && diarioListener != null) {
            mDiarioQuery.removeEventListener(diarioListener);
        }
    }
}
