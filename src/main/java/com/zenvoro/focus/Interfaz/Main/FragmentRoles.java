/*
 * Lists the signed-in user's roles from the Realtime Database in a RecyclerView, keeping
 * mRolesList in step with child events from that user's Roles node. onCreateView builds the
 * adapter, calls readRoles and then hideSpinner, and onDestroyView removes the listener from the
 * same reference, so each view gets its own listener. The empty note tracks whether the list is
 * empty, and the progress bar stays visible until the first full read of the node finishes.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.Adapters.RolesAdapter;
import com.zenvoro.focus.Elementos.Roles;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public class FragmentRoles extends Fragment {

    /**
     * RolesAdapter renders this same list, so every change here is followed by
     * notifyDataSetChanged.
     */
    private List<Roles> mRolesList = new ArrayList<>();

    private RolesAdapter rolesAdapter;

    private DatabaseReference mRolesDatabase;
    private ChildEventListener rolesListener;

    private ConstraintLayout rolesEmptyNote;
    private ProgressBar loadingRoles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the XML root's layout params are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_roles, null);

        // Hides the Up arrow. The host must be MainActivity with an action bar; otherwise the cast
        // or requireNonNull throws.
        Objects.requireNonNull(((MainActivity) Objects.requireNonNull(getActivity())).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);

        final RecyclerView recyclerView = view.findViewById(R.id.RolesRecyclerView);
        TextView rolesQuote = view.findViewById(R.id.rolesQuote);

        String[] funnyQuotesArray = getActivity().getResources().getStringArray(R.array.FunnyQuotes);
        rolesQuote.setText(funnyQuotesArray[new Random().nextInt(funnyQuotesArray.length)]);

        rolesEmptyNote = view.findViewById(R.id.layoutRolesNote);
        // The note stays hidden until the loaded data or the single read decides whether the list
        // is empty.
        rolesEmptyNote.setVisibility(View.GONE);
        loadingRoles = view.findViewById(R.id.loadingRoles);

        rolesAdapter = new RolesAdapter( getActivity(), mRolesList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(rolesAdapter);

        FloatingActionButton fab_plus = getActivity().findViewById(R.id.fab_plus);

        // Scrolling the list down (dy > 0) hides the activity's FAB, scrolling up shows it, and a
        // dy of 0 leaves it unchanged.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    fab_plus.hide();
                } else if (dy < 0) {
                    fab_plus.show();
                }
            }
        });

        // readRoles has to run first, because hideSpinner reads mRolesDatabase, which stays null
        // without a signed-in user.
        readRoles();
        if (mRolesDatabase != null) hideSpinner();

        return view;
    }

    /**
     * Attaches a child listener to the user's node under Roles in key order; without a signed-in
     * user nothing is attached. The list is cleared first because the listener replays every
     * existing child through onChildAdded.
     */
    private void readRoles(){
        FirebaseDatabase database = FirebaseDatabase.getInstance();

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if (currentUser != null) {
            String uid = currentUser.getUid();

            mRolesDatabase = database.getReference("Roles").child(uid);

            mRolesList.clear();

            rolesListener = new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    Roles elementoRoles = dataSnapshot.getValue(Roles.class);

                    mRolesList.add(elementoRoles);
                    rolesAdapter.notifyDataSetChanged();
                    rolesEmptyNote.setVisibility(mRolesList.size()==0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    // Replaces the role that has the matching id, keeping its position; an id not
                    // in the list changes nothing. The count cannot change here, so the empty note
                    // is left alone.
                    Roles elementoRoles = dataSnapshot.getValue(Roles.class);

                    for(int i=0; i<mRolesList.size(); i++){
                        if(mRolesList.get(i).getRolesId().equals(elementoRoles.getRolesId())){
                            mRolesList.remove(i);
                            mRolesList.add(i, elementoRoles);
                            break;
                        }
                    }
                    rolesAdapter.notifyDataSetChanged();
                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                    // Removes the first role with the matching id. If none matches, only the
                    // adapter and the empty note are refreshed.
                    Roles elementoRoles = dataSnapshot.getValue(Roles.class);

                    for(int i=0; i<mRolesList.size(); i++){
                        if(mRolesList.get(i).getRolesId().equals(elementoRoles.getRolesId())){
                            mRolesList.remove(i);
                            break;
                        }
                    }
                    rolesAdapter.notifyDataSetChanged();
                    rolesEmptyNote.setVisibility(mRolesList.size()==0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {}

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {}
            };
            mRolesDatabase.addChildEventListener(rolesListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both fields stay null when readRoles found no signed-in user.
        if (mRolesDatabase != null) mRolesDatabase.removeEventListener(rolesListener);
    }

    /**
     * readRoles has just cleared the list, so the note shows right away. The single read of the
     * whole node then hides the progress bar and recomputes the note, which covers a user with no
     * roles, for whom onChildAdded never fires. A cancelled read only hides the progress bar.
     */
    private void hideSpinner(){
        rolesEmptyNote.setVisibility(mRolesList.size()==0 ? View.VISIBLE : View.GONE);
        mRolesDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                loadingRoles.setVisibility(View.GONE);
                rolesEmptyNote.setVisibility(mRolesList.size()==0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                loadingRoles.setVisibility(View.GONE);
            }
        });
    }
}
