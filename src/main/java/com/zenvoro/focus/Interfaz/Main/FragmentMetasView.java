/*
 * Shows the signed-in user's unfinished goals from Firebase Realtime Database in two lists, split
 * by comparing each goal's date with today: goals dated today or later, and goals whose date has
 * passed. readMetas attaches a child listener to the user's "Metas" node ordered by "fecha". Each
 * add, change or remove event goes through searchForGoalAndUpdate and addGoalToList, which edit
 * the two ArrayLists the adapters were built with and notify them. setLayoutVisibility then
 * redraws counts, section visibility and constraints. The listener is detached in onDestroyView.
 */
package com.zenvoro.focus.Interfaz.Main;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.Adapters.MetasRVAdapter;
import com.zenvoro.focus.Elementos.Metas;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.DateUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.Random;

public class FragmentMetasView extends Fragment
{

    /**
     * Both expand flags are set to true in onCreateView and flipped by the header click listeners,
     * which show or hide each section's RecyclerView.
     */
    private boolean incompleteGoalExpanded;
    private MetasRVAdapter listAdapter;
    private MetasRVAdapter incompleteGoalsAdapter;
    private ConstraintLayout metasNoteLayout;
    private ConstraintLayout goalsParentLayout;
    private ConstraintLayout incomingGoalsCL;
    private TextView incomingGoalCount;
    private TextView incomingGoalLabel;
    private boolean incomingGoalsExpanded;
    private ConstraintLayout incompleteGoalsCL;
    private ProgressBar loadingMetas;

    //Firebase
    private DatabaseReference mMetasReference;
    /**
     * Kept so onDestroyView can remove the same listener instance that readMetas attached.
     */
    private ChildEventListener metasListener;
    private TextView incompleteGoalCount;
    private TextView incompleteGoalLabel;

    //Variables de la UI
    private ArrayList<Metas> mIncompleteGoalsList = new ArrayList<>();
    private ArrayList<Metas> mMetasList = new ArrayList<>();
    private DateUtil mDateUtil = new DateUtil();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mMetasReference is null when no user was signed in, so nothing was attached.
        if (mMetasReference != null && metasListener != null){
            mMetasReference.removeEventListener(metasListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        //region Inflate Layout
        View rootView = inflater.inflate(R.layout.fragment_metas_rv, container, false);

        // Assumes the host is MainActivity; requireNonNull throws if that activity has no action
        // bar.
        ActionBar actionBar = ((MainActivity)requireActivity()).getSupportActionBar();

        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(false);
        //endregion

        //region Setup
        goalsParentLayout = rootView.findViewById(R.id.goalsParentLayout);
        incompleteGoalCount = rootView.findViewById(R.id.incompletesGoalsCountLabel);
        incomingGoalCount = rootView.findViewById(R.id.proximamenteGoalsCountLabel);
        incomingGoalsCL = rootView.findViewById(R.id.incomingGoalsCL);
        incompleteGoalsCL = rootView.findViewById(R.id.incompleteGoalsCL);

        // Obteneos las metas
        readMetas();
        RecyclerView recyclerView = rootView.findViewById(R.id.metasViewRV);
        listAdapter = new MetasRVAdapter(getActivity(),mMetasList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(listAdapter);
        incomingGoalLabel = rootView.findViewById(R.id.metasProximamenteLabel);
        incomingGoalsExpanded = true;
        // Each header click toggles its list and swaps the header colours between secondary text
        // and primary dark.
        incomingGoalsCL.setOnClickListener(v ->
        {
            if(incomingGoalsExpanded)
            {
                recyclerView.setVisibility(View.GONE);
                incomingGoalsExpanded = false;
                incomingGoalLabel.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                incomingGoalCount.setTextColor(getResources().getColor(R.color.colorSecondaryText));
            }
            else
            {
                recyclerView.setVisibility(View.VISIBLE);
                incomingGoalsExpanded = true;
                incomingGoalLabel.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                incomingGoalCount.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        });
        RecyclerView recyclerViewIncompletos = rootView.findViewById(R.id.metasIncompletasRV);
        incompleteGoalsAdapter = new MetasRVAdapter(getActivity(),mIncompleteGoalsList);
        recyclerViewIncompletos.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewIncompletos.setItemAnimator(new DefaultItemAnimator());

        recyclerViewIncompletos.setAdapter(incompleteGoalsAdapter);
        incompleteGoalLabel = rootView.findViewById(R.id.metasIncompletasLabel);
        incompleteGoalExpanded = true;
        incompleteGoalsCL.setOnClickListener(v ->
        {
            if(incompleteGoalExpanded)
            {
                recyclerViewIncompletos.setVisibility(View.GONE);
                incompleteGoalExpanded = false;
                incompleteGoalCount.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                incompleteGoalLabel.setTextColor(getResources().getColor(R.color.colorSecondaryText));
            }
            else
            {
                recyclerViewIncompletos.setVisibility(View.VISIBLE);
                incompleteGoalExpanded = true;
                incompleteGoalCount.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                incompleteGoalLabel.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        });

        TextView quote = rootView.findViewById(R.id.metasQuote);
        Resources resources = getActivity().getResources();
        String[] quotes = resources.getStringArray(R.array.goalsQuotes);
        Random random = new Random();
        // nextInt(quotes.length) picks an index from 0 to length − 1; an empty array would make
        // nextInt throw.
        String randomQuote = quotes[random.nextInt(quotes.length)];
        quote.setText(randomQuote);

        metasNoteLayout = rootView.findViewById(R.id.layoutMetasNote);
        metasNoteLayout.setVisibility(View.GONE);
        loadingMetas = rootView.findViewById(R.id.loadingMetas);

        // readMetas has just cleared mMetasList, so the note normally shows until data arrives.
        metasNoteLayout.setVisibility((mMetasList.size() != 0 ? View.GONE : View.VISIBLE));
        // Only called with a signed-in reference, because hideSpinner uses mMetasReference
        // directly.
        if (mMetasReference != null) hideSpinner();

        //endregion
        return rootView;
    }

    private void initializeDatabase()
    {
        FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mFirebaseAuth.getCurrentUser();
        // With no signed-in user, mMetasReference stays as it was and readMetas attaches nothing.
        if(user != null) {
            String userId = mFirebaseAuth.getUid();
            mMetasReference = FirebaseDatabase.getInstance().getReference("Metas")
                    .child(userId);
            // Keeps this user's goals node synced in the local cache.
            mMetasReference.keepSynced(true);
        }
    }

    private void readMetas()
    {
        initializeDatabase();
        // The fields outlive the view, so without clearing, the new listener's onChildAdded calls
        // would add every goal a second time.
        mMetasList.clear();
        mIncompleteGoalsList.clear();
        metasListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                Metas meta = dataSnapshot.getValue(Metas.class);
                // Goals whose estado is true are never listed.
                if(!meta.getEstado()) {
                    addGoalToList(meta, -1, -1);
                }
                setLayoutVisibility();
            }
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
                Metas meta = dataSnapshot.getValue(Metas.class);
                // A goal whose estado became true is removed and not re-added; one still false is
                // removed and re-inserted so its new data and date bucket take effect, and one
                // reopened, so in neither list, is added.
                searchForGoalAndUpdate(meta, !meta.getEstado());
                // Actualizamos la vista
                setLayoutVisibility();
            }
            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                Metas meta = dataSnapshot.getValue(Metas.class);
                // A deleted goal is taken out of whichever list holds it and is not re-added.
                searchForGoalAndUpdate(meta, false);
                //Actualizamos la vista
                setLayoutVisibility();
            }
            // Moves are ignored, so list order stays as items were inserted.
            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Still refreshes the layout so the spinner is hidden when the read is cancelled.
                setLayoutVisibility();
            }
        };
        // Ordering by "fecha" makes the first onChildAdded calls arrive by ascending date, so
        // appending keeps each list date-ordered; later additions are appended at the end.
        if (mMetasReference != null) mMetasReference.orderByChild("fecha").addChildEventListener(metasListener);
    }

    /**
     * Searches mMetasList first, then mIncompleteGoalsList, and removes the first match. With
     * addBack it re-adds the goal, passing the old index and a type naming the list it came from.
     * Example: a goal at index 3 of mMetasList whose date is still ahead is removed and inserted
     * back at 3; if its date has passed, type 1 does not match the past list, so it is appended
     * there. Without a match and with addBack, the goal is appended as new.
     */
    private void searchForGoalAndUpdate(Metas metas, Boolean addBack) {
        int index = getIndexForId(metas.getMetasId(), mMetasList);
        if(index == -1)
        {
            index = getIndexForId(metas.getMetasId(), mIncompleteGoalsList);
            if(index != -1) {
                mIncompleteGoalsList.remove(index);
                incompleteGoalsAdapter.notifyDataSetChanged();
                if(addBack) {
                    addGoalToList(metas, index, 2);
                }
            } else if(addBack) {
                addGoalToList(metas, -1, -1);
            }
        }
        else
        {
            mMetasList.remove(index);
            listAdapter.notifyDataSetChanged();
            if(addBack) {
                addGoalToList(metas, index, 1);
            }
        }
    }

    /**
     * Linear scan comparing metasId with equals; returns the first matching position, or -1 when
     * no element matches or the list is empty.
     */
    private int getIndexForId(String metasId, ArrayList<Metas> array)
    {
        int index = 0;
        for(Metas meta : array){
            if(meta.getMetasId().equals(metasId)){
                return index;
            }
            index ++;
        }
        return -1;
    }

    /**
     * type 1 inserts at index into mMetasList, and type 2 at index into mIncompleteGoalsList. Any
     * other type, such as -1, appends, so an index is only used in the list it was taken from.
     */
    private void addGoalToList(Metas metas, int index, int type){
        Date date = mDateUtil.convertMillisToDate(metas.getFecha());
        Date today = mDateUtil.getToday();
        // Si no ha ocurrido
        if(mDateUtil.daysBetween(today, date) >= 0)
        {
            if(type == 1) {
                mMetasList.add(index, metas);
            }
            else {
                mMetasList.add(metas);
            }
            listAdapter.notifyDataSetChanged();
        }
        else
        {
            if(type == 2) {
                mIncompleteGoalsList.add(index, metas);
            }
            else {
                mIncompleteGoalsList.add(metas);
            }
            incompleteGoalsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty node triggers no onChildAdded calls, so this one-time value read makes sure
     * setLayoutVisibility runs and hides the spinner.
     */
    private void hideSpinner() {
        mMetasReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                setLayoutVisibility();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void setLayoutVisibility() {
        // Clones the current constraints, re-anchors the top of incompleteGoalsCL, and applies the
        // result back to the parent layout.
        ConstraintSet set = new ConstraintSet();
        set.clone(goalsParentLayout);

        // With no incoming goals, the past-goals section is placed under the note instead of under
        // the empty incoming RecyclerView.
        if(mMetasList.size() == 0) {
            set.connect(R.id.incompleteGoalsCL, ConstraintSet.TOP,
                    R.id.layoutMetasNote, ConstraintSet.BOTTOM);
        } else {
            set.connect(R.id.incompleteGoalsCL, ConstraintSet.TOP,
                    R.id.metasViewRV, ConstraintSet.BOTTOM);
        }
        set.applyTo(goalsParentLayout);

        // Counts are shown as text; each section is hidden when its list is empty.
        incompleteGoalCount.setText(mIncompleteGoalsList.size() + "");
        incompleteGoalsCL.setVisibility((mIncompleteGoalsList.size() == 0 ? View.GONE : View.VISIBLE));
        incomingGoalsCL.setVisibility((mMetasList.size() == 0 ? View.GONE : View.VISIBLE));
        incomingGoalCount.setText(mMetasList.size() + "");
        if(mMetasList.size() == 0) {
            incomingGoalLabel.setVisibility(View.GONE);
            incomingGoalCount.setVisibility(View.GONE);
        } else {
            incomingGoalLabel.setVisibility(View.VISIBLE);
            incomingGoalCount.setVisibility(View.VISIBLE);
        }

        // Any callback that reaches here ends the loading state.
        loadingMetas.setVisibility(View.GONE);

        // The empty-state note is shown only when both lists are empty.
        if(mMetasList.size() == 0 && mIncompleteGoalsList.size() == 0){
            metasNoteLayout.setVisibility(View.VISIBLE);
        } else {
            metasNoteLayout.setVisibility(View.GONE);
        }
    }
}
