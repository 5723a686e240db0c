/*
 * Shows the signed-in user's open tareas from the Realtime Database in three sections (today,
 * overdue and upcoming), each backed by its own list and TareasAdapter. readTareas attaches a
 * child listener ordered by fecha in onCreate, and its callbacks route each tarea through
 * addTareaToList, which picks the section by comparing the tarea's date with today. getIndexForId
 * finds a tarea inside one list so that changes and removals can be applied where the tarea sits.
 * After every list change, setLayoutsVisibility refreshes the header counts, hides empty sections
 * and re-anchors the overdue header. The callbacks use the views and the today string that
 * onCreateView sets up.
 */
package com.zenvoro.focus.Interfaz.Main;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.Adapters.TareasAdapter;
import com.zenvoro.focus.Elementos.Tareas;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.DateUtil;
import com.zenvoro.focus.Utils.ItemTouchHelper.OnStartDragListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentPlanes extends Fragment implements OnStartDragListener{

    /**
     * These are the section lists for today, overdue and upcoming tareas, and each addTareaToList
     * call places a tarea in exactly one of them. The adapters render these same list objects, so
     * the lists are changed in place and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<Tareas> mTareasList = new ArrayList<>();
    private ArrayList<Tareas> mTareasProximasList = new ArrayList<>();
    private ArrayList<Tareas> mTareasIncompletas = new ArrayList<>();

    private TareasAdapter mTareasAdapter;
    private TareasAdapter mTareasIncompletasAdapter;

    private TextView tarea_fecha;
    private DateUtil mDateUtil;

    /**
     * This is the user's Tareas node. It also tells onCreateView whether to call hideSpinner, and
     * it stays null when no user is signed in.
     */
    private DatabaseReference mTareasDatabase;
    private ChildEventListener tareasListener;

    /**
     * addTareaToList compares this string with each tarea's formatted date. Its last write happens
     * in onCreateView, after setDays, so from then on it holds dd/MM/yyyy with US digits.
     */
    private String today;

    private TextView incompletasLabel;
    private TextView incompletasCountLabel;
    private TareasAdapter mTareasProximasAdapter;

    private TextView proximamementeLabel;
    private TextView proximamementeLabelCount;

    /**
     * These hold the collapse state of the overdue and upcoming sections. Both are reset to
     * expanded each time onCreateView runs.
     */
    private boolean tareasIncompletasExpanded;
    private boolean tareasProximasExpanded;

    private FloatingActionButton fab_plus;

    /**
     * This note is shown in place of the today list whenever that list is empty.
     */
    private ConstraintLayout noteCompletadosPlanes;

    private ConstraintLayout incompletasTareaCL;
    private ConstraintLayout parentLayout;
    /**
     * Every call of setLayoutsVisibility hides this loading panel.
     */
    private ConstraintLayout loadingPlanesCL;
    private TextView loadingPlanesQuote;

    private ConstraintLayout proximamenteTareaCL;

    public FragmentPlanes() { }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listening starts once per fragment instance here and ends in onDestroy, so the lists
        // outlive view recreation. onCreateView builds new adapters over the same lists.
        readTareas();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both fields stay null when readTareas found no signed-in user, and the guard skips
        // removal in that case.
        if(mTareasDatabase != null && tareasListener != null){
            mTareasDatabase.removeEventListener(tareasListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.main_fragment_planes, container, false);

        tarea_fecha = rootView.findViewById(R.id.fechaTarea);
        // setDays writes the date into tarea_fecha, so that view has to be found first.
        setDays();

        RecyclerView recyclerView = rootView.findViewById(R.id.tareasRecyclerView);
        mTareasAdapter = new TareasAdapter( getActivity(), mTareasList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Reverse layout puts position 0 at the bottom. Today's tareas are appended in fecha order
        // on first load, so the latest fecha appears at the top.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mTareasAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);

        RecyclerView incompletasRecyclerView = rootView.findViewById(R.id.incompletaTareaRV);
        mTareasIncompletasAdapter = new TareasAdapter( getActivity(), mTareasIncompletas);
        incompletasRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        incompletasRecyclerView.setItemAnimator(new DefaultItemAnimator());
        incompletasRecyclerView.setAdapter(mTareasIncompletasAdapter);
        incompletasRecyclerView.setNestedScrollingEnabled(false);

        incompletasLabel = rootView.findViewById(R.id.incompletaTareaLabel);
        incompletasCountLabel = rootView.findViewById(R.id.incompletaTareaCountLabel);

        tareasIncompletasExpanded = true;
        incompletasTareaCL = rootView.findViewById(R.id.incompletaTareaCL);
        // Tapping the header toggles the overdue list between gone and visible. It also dims or
        // highlights both labels to match, and tareasIncompletasExpanded records the current
        // state.
        incompletasTareaCL.setOnClickListener(view -> {
            if(tareasIncompletasExpanded){
                incompletasRecyclerView.setVisibility(View.GONE);
                tareasIncompletasExpanded = false;
                incompletasLabel.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                incompletasCountLabel.setTextColor(getResources().getColor(R.color.colorSecondaryText));
            }else{
                incompletasRecyclerView.setVisibility(View.VISIBLE);
                tareasIncompletasExpanded = true;
                incompletasLabel.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                incompletasCountLabel.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        });

        RecyclerView proximamenteRecyclerView = rootView.findViewById(R.id.planesSiguientesRV);
        mTareasProximasAdapter = new TareasAdapter( getActivity(), mTareasProximasList);
        proximamenteRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        proximamenteRecyclerView.setItemAnimator(new DefaultItemAnimator());
        proximamenteRecyclerView.setAdapter(mTareasProximasAdapter);
        proximamenteRecyclerView.setNestedScrollingEnabled(false);

        proximamementeLabel = rootView.findViewById(R.id.proximamenteTareaLabel);
        proximamementeLabelCount = rootView.findViewById(R.id.proximamenteTareaCountLabel);

        proximamenteTareaCL = rootView.findViewById(R.id.proximamenteTareaCL);
        tareasProximasExpanded = true;
        // This is the same toggle for the upcoming section, tracked in tareasProximasExpanded.
        proximamenteTareaCL.setOnClickListener(view -> {
            if(tareasProximasExpanded){
                proximamenteRecyclerView.setVisibility(View.GONE);
                tareasProximasExpanded = false;
                proximamementeLabel.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                proximamementeLabelCount.setTextColor(getResources().getColor(R.color.colorSecondaryText));
            }else{
                proximamenteRecyclerView.setVisibility(View.VISIBLE);
                tareasProximasExpanded = true;
                proximamementeLabel.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                proximamementeLabelCount.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        });

        // The FAB belongs to the host activity's layout, not to this fragment's view, so it is
        // looked up on the activity.
        fab_plus = requireActivity().findViewById(R.id.fab_plus);

        parentLayout = rootView.findViewById(R.id.planes_parent_layout);

        NestedScrollView nestedScrollView = rootView.findViewById(R.id.planes_NSV);
        // View.OnScrollChangeListener exists only from API 23, so older devices get no FAB hide
        // and show. A rising scrollY hides the FAB, a falling one shows it, and an equal value
        // leaves it as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nestedScrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                if(scrollY>oldScrollY) {
                    fab_plus.hide();
                } else if(scrollY<oldScrollY) {
                    fab_plus.show();
                }
            });
        }

        String[] planesQuotesArray = getActivity().getResources().getStringArray(R.array.planesQuotes);
        // The loading quote and the header quote are drawn independently, so they can differ.
        String loadingQuote = planesQuotesArray[new Random().nextInt(planesQuotesArray.length)];

        noteCompletadosPlanes = rootView.findViewById(R.id.layoutCompletadosPlanesNote);
        loadingPlanesCL = rootView.findViewById(R.id.loadingPlanesCL);
        loadingPlanesQuote = rootView.findViewById(R.id.loadingPlanesQuote);
        loadingPlanesQuote.setText(loadingQuote);

        //Today's string date for future checks
        SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // This overwrites the value setDays left behind, so addTareaToList compares against this
        // dd/MM/yyyy string.
        today = dt.format(new Date());

        TextView planesQuote = rootView.findViewById(R.id.planesQuotes);
        planesQuote.setText(planesQuotesArray[new Random().nextInt(planesQuotesArray.length)]);

        // This runs once here so the sections start in the state that matches the current lists,
        // which also hides the loading panel immediately.
        setLayoutsVisibility();
        // mTareasDatabase is null without a signed-in user, so there is then no read to wait for.
        if (mTareasDatabase != null) hideSpinner();

        return rootView;
    }

    /**
     * A single read of the whole node triggers one more layout refresh after the initial data has
     * loaded. This matters for a user with no open tareas, because then no onChildAdded call ever
     * refreshes the layout. A cancelled read does nothing.
     */
    private void hideSpinner() {
        mTareasDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                setLayoutsVisibility();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }
        });
    }

    /**
     * Shows today's date in the header as zero-padded day/month/year. Calendar.MONTH is
     * zero-based, so day 5 of month index 2 prints as 05/03 followed by the four-digit year. The
     * today field is then replaced by DateUtil's string, and onCreateView replaces it once more.
     */
    private void setDays(){
        mDateUtil = new DateUtil(getActivity());

        Calendar now = Calendar.getInstance();

        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH); // Note: zero based!
        int day = now.get(Calendar.DAY_OF_MONTH);

        today = String.format(Locale.US,"%02d/%02d/%02d", day, month+1, year);
        tarea_fecha.setText(today);

        today = mDateUtil.getTodayString();
    }

    /**
     * Nothing is attached and mTareasDatabase stays null without a signed-in user. keepSynced
     * keeps this node cached locally. The lists are emptied first because the listener replays
     * every existing child through onChildAdded.
     */
    private void readTareas() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if (currentUser != null) {
            String uid = currentUser.getUid();

            mTareasDatabase = database.getReference("Tareas").child(uid);
            mTareasDatabase.keepSynced(true);

            mTareasList.clear();
            mTareasProximasList.clear();
            mTareasIncompletas.clear();

            tareasListener = new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    // Completed tareas, where getEstado is true, are never listed. Open tareas
                    // arrive in fecha order from the query, so appending with index -1 keeps each
                    // section sorted on first load.
                    Tareas tareas = dataSnapshot.getValue(Tareas.class);
                    //If tarea wasn't completed already...
                    if(!tareas.getEstado())
                        addTareaToList(tareas, -1, -1);

                    setLayoutsVisibility();
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    // The old index is reused only if the tarea's new date still maps to the same
                    // section; otherwise the tarea is appended to its new section. For example, a
                    // today tarea at index 2 moved to a later date ends up at the end of the
                    // upcoming list. Because onChildMoved is empty, a new date inside the same
                    // section keeps the old position.
                    Tareas tareas = dataSnapshot.getValue(Tareas.class);
                    // The three lists are searched in order: today, then overdue, then
                    // upcoming. A tarea is removed from the list it was found in and, unless it
                    // is done now, re-sorted by its new date; a reopened tarea is listed anew.
                    int index = getIndexForId(tareas.getTareasId(), mTareasList);
                    //If tarea not found in Today tareas
                    if (index == -1) {
                        index = getIndexForId(tareas.getTareasId(), mTareasIncompletas);
                        //If not found in incompletas either...
                        if (index == -1) {
                            index = getIndexForId(tareas.getTareasId(), mTareasProximasList);
                            if (index != -1) {
                                mTareasProximasList.remove(index);
                                mTareasProximasAdapter.notifyDataSetChanged();
                                if(!tareas.getEstado()) addTareaToList(tareas, index, 3);
                            } else if(!tareas.getEstado()) {
                                addTareaToList(tareas, -1, -1);
                            }
                        } else {
                            mTareasIncompletas.remove(index);
                            mTareasIncompletasAdapter.notifyDataSetChanged();
                            if(!tareas.getEstado()) addTareaToList(tareas, index, 2);
                        }
                    } else {
                        mTareasList.remove(index);
                        mTareasAdapter.notifyDataSetChanged();
                        if(!tareas.getEstado()) addTareaToList(tareas, index, 1);
                    }

                    setLayoutsVisibility();
                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                    // A removed tarea that was completed was never listed, so the search is
                    // skipped for it. An open tarea is deleted from whichever section holds it,
                    // and nothing changes if no section holds it.
                    Tareas tareas = dataSnapshot.getValue(Tareas.class);
                    // If it is already done, we don't show it
                    if(!tareas.getEstado()) {
                        int index = getIndexForId(tareas.getTareasId(), mTareasList);
                        //If tarea not found in Today tareas
                        if (index == -1) {
                            index = getIndexForId(tareas.getTareasId(), mTareasIncompletas);
                            //If not found in incompletas either...
                            if (index == -1) {
                                index = getIndexForId(tareas.getTareasId(), mTareasProximasList);
                                if (index != -1) {
                                    mTareasProximasList.remove(index);
                                    mTareasProximasAdapter.notifyDataSetChanged();
                                }
                            } else {
                                mTareasIncompletas.remove(index);
                                mTareasIncompletasAdapter.notifyDataSetChanged();
                            }
                        } else {
                            mTareasList.remove(index);
                            mTareasAdapter.notifyDataSetChanged();
                        }
                    }

                    setLayoutsVisibility();
                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {}
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {}
            };

            //Order tareas by date key
            Query mTareasQuery = mTareasDatabase.orderByChild("fecha");
            mTareasQuery.addChildEventListener(tareasListener);
        }
    }

    /**
     * Scans the list in order and returns the position of the first tarea whose id equals id. It
     * returns -1 when nothing matches, including when the list is empty.
     */
    private int getIndexForId(String id, ArrayList<Tareas> list){
        int count = 0;
        for(Tareas tareas: list){
            if(tareas.getTareasId().equals(id))
                return count;

            count++;
        }

        return -1;
    }

    /**
     * Routes a tarea by the day count between today and its fecha. Zero with a matching date
     * string goes to today, a negative count goes to overdue, and anything else goes to upcoming,
     * including a zero count whose string differs from today. index is used only when type names
     * the section chosen (1 today, 2 overdue, 3 upcoming); otherwise the tarea is appended, as it
     * always is for type -1.
     */
    private void addTareaToList(Tareas tareas, int index, int type){
        Date tareaDate = mDateUtil.convertMillisToDate(tareas.getFecha());
        Date todayDate = mDateUtil.getToday();

        int days = mDateUtil.daysBetween(todayDate, tareaDate);

        String tareaDateString = mDateUtil.convertMillisToStringDate(tareas.getFecha());

        if(days == 0 && tareaDateString.equals(today)){
            if(type==1)
                mTareasList.add(index, tareas);
            else
                mTareasList.add(tareas);

            mTareasAdapter.notifyDataSetChanged();
        }else{
            if(days < 0){
                if(type==2)
                    mTareasIncompletas.add(index, tareas);
                else
                    mTareasIncompletas.add(tareas);

                mTareasIncompletasAdapter.notifyDataSetChanged();
            }else{
                if(type==3)
                    mTareasProximasList.add(index, tareas);
                else
                    mTareasProximasList.add(tareas);

                mTareasProximasAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Everything here is recomputed from the list sizes alone, so the method can be called after
     * any change. The overdue header is anchored below the completed note when today is empty, and
     * below today's list otherwise, through a ConstraintSet cloned from parentLayout.
     */
    private void setLayoutsVisibility(){
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(parentLayout);
        if(mTareasList.size()==0){
            constraintSet.connect(R.id.incompletaTareaCL, ConstraintSet.TOP,
                    R.id.layoutCompletadosPlanesNote, ConstraintSet.BOTTOM);
        }else{
            constraintSet.connect(R.id.incompletaTareaCL, ConstraintSet.TOP,
                    R.id.tareasRecyclerView, ConstraintSet.BOTTOM);
        }
        constraintSet.applyTo(parentLayout);

        // Each count label shows its list's size, and a section with zero tareas is hidden
        // together with its header.
        incompletasCountLabel.setText(""+mTareasIncompletas.size());
        incompletasTareaCL.setVisibility(mTareasIncompletas.size()==0 ? View.GONE : View.VISIBLE);

        proximamementeLabelCount.setText(""+mTareasProximasList.size());
        proximamenteTareaCL.setVisibility(mTareasProximasList.size()==0 ? View.GONE : View.VISIBLE);

        // When today is empty, the date header gives way to the completed note.
        tarea_fecha.setVisibility(mTareasList.size()==0 ? View.GONE : View.VISIBLE);
        noteCompletadosPlanes.setVisibility(mTareasList.size()==0 ? View.VISIBLE : View.GONE);
        loadingPlanesCL.setVisibility(View.GONE);
    }

    /**
     * This is required by OnStartDragListener, and a drag starts nothing here.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) { }
}
