/*
 * Shows the signed-in user's profile screen: three progress bars for goals, tasks and habit
 * strength, a mission text that can be toggled open, a floating button menu that opens journal and
 * mission dialogs, and a one-time tutorial. setUpListeners, run from onCreate, attaches Firebase
 * value listeners to per-user nodes. Each listener refills a shared list and calls the matching
 * set*Porcentaje method, which writes the bar and label. Those writes use views and the DateUtil
 * bound in onCreateView, so the callbacks rely on onCreateView having run. onDestroy detaches the
 * same listener objects from the same references.
 */
package com.zenvoro.focus.Interfaz.Main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zenvoro.focus.Elementos.Habitos;
import com.zenvoro.focus.Elementos.Metas;
import com.zenvoro.focus.Elementos.Mission;
import com.zenvoro.focus.Elementos.Tareas;
import com.zenvoro.focus.Interfaz.Extras.Analyzer.FragmentHabitosAnalyzer;
import com.zenvoro.focus.Interfaz.Extras.Analyzer.FragmentMetasAnalyzer;
import com.zenvoro.focus.Interfaz.Extras.Analyzer.FragmentTareasAnalyzer;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.DateUtil;
import com.zenvoro.focus.Utils.Dialogs.DialogCreator;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;

/**
 * Profile tab fragment; MainActivity finds it by the tag "fragment_perfil" when an analyzer screen
 * is pushed over it.
 */
public class FragmentPerfil extends Fragment {
    /**
     * Per-user child references, assigned only in setUpListeners and only when a user is signed
     * in; otherwise they all stay null.
     */
    private DatabaseReference mHabitosDatabase, mJournalDatabase, mPlanesDatabase, mMetasDatabase, missionReference;
    private ProgressBar progressMetas, progressPlanes, progressHabitos;
    private TextView progressTareas, progressMetasLabel, habitosPorcentajeTV, missionTitle, missionTV;
    /**
     * Only the sizes of these lists are read, to form the completed/total counts; the ids and goal
     * names stored in them are not shown.
     */
    private List<String> tareasIncompletasList = new ArrayList<>(), tareasCompletasList = new ArrayList<>(), metasCompletadas = new ArrayList<>(), metasIncompletas = new ArrayList<>();
    /**
     * One strength value per habit; setHabitosPorcentaje displays their mean.
     */
    private List<Float> habitosFuerzaList = new ArrayList<>();
    private Animation FabOpen, FabClose, FabClockwise, FabAntiClockWise;
    /**
     * isOpen tracks whether the two mini buttons are expanded; isMissionOpen tracks whether the
     * mission text is shown.
     */
    private boolean isOpen = false , isMissionOpen = false;
    private FloatingActionButton plusFAB, journalFAB, missionFAB;
    private DateUtil mDateUtil;
    /**
     * Kept as fields so onDestroy can pass the exact same instances to removeEventListener.
     */
    private ValueEventListener metasListener, planesListener, habitosListener, missionListener;

    public static Fragment newInstance() {
        return new FragmentPerfil();
    }

    /**
     * The analyzer transactions hide this fragment instead of replacing it, so when it is shown
     * again the action bar title and up arrow are set back here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            ActionBar actionBar = (((AppCompatActivity) requireActivity()).getSupportActionBar());
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(R.string.perfil);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Listeners are attached once per fragment instance, not once per view, so recreating the
        // view does not stack duplicate listeners.
        setUpListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // All four references are assigned together in setUpListeners, so one null check covers
        // the signed-out case, in which no listener was ever attached.
        if (mMetasDatabase != null) {
            mMetasDatabase.removeEventListener(metasListener);
            mPlanesDatabase.removeEventListener(planesListener);
            missionReference.removeEventListener(missionListener);
            mHabitosDatabase.removeEventListener(habitosListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params come from the container the
        // fragment manager places it in.
        View view = inflater.inflate(R.layout.fragment_perfil, null);

        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        Objects.requireNonNull(((MainActivity) getActivity()).getSupportActionBar()).setTitle(R.string.perfil);

        setMissionView(view);
        // The task and goal listeners call mDateUtil in their callbacks, so it has to exist before
        // their first delivery.
        mDateUtil = new DateUtil();
        setUpOfProgressBars(view);
        setUpActividadFragment();
        setUpFab(view);
        startFancyShowCase();

        // Draws from whatever the lists hold now; on first creation they are empty, so the labels
        // read "0/0" and both bars show 100 until data arrives.
        setPlanesPorcentaje();
        setMetasPorcentaje();
        return view;
    }

    /**
     * Toggles the mission text on each tap of its title and swaps the title colour to match the
     * open or closed state.
     */
    public void setMissionView(View view){
        missionTitle = (view.findViewById(R.id.missionTitle));
        missionTV = (view.findViewById(R.id.missionTV));

        missionTV.setVisibility(View.GONE);
        missionTitle.setOnClickListener(v -> {
            if(isMissionOpen){
                missionTitle.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                missionTV.setVisibility(View.GONE);
                isMissionOpen = false;
            }else{
                missionTitle.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                missionTV.setVisibility(View.VISIBLE);
                // Tapping the visible mission text opens the same add-mission dialog as the
                // mission button; the text itself is filled by missionListener.
                missionTV.setOnClickListener(v1 -> {
                    DialogCreator createDialog = new DialogCreator((AppCompatActivity) getActivity());
                    createDialog.AddMission();
                });
                isMissionOpen = true;
            }
        });
    }

    /**
     * Embeds the activity fragment in this view's container through the child manager, so it lives
     * and dies with this fragment.
     */
    private void setUpActividadFragment() {
        FragmentActividad actividadFragment = new FragmentActividad();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.actividadFragment, actividadFragment)
                .commit();
    }

    private void setUpFab(View view) {
        journalFAB = view.findViewById(R.id.fab_journal);
        missionFAB = view.findViewById(R.id.fab_mission);
        plusFAB = view.findViewById(R.id.fab_perfil_plus);

        // set up animations
        FabOpen = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open);
        FabClose = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_close);
        FabClockwise = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_clockwise);
        FabAntiClockWise = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anticlockwise);

        // One dialog creator is shared by both mini buttons, and both lambdas capture it.
        DialogCreator createDialog = new DialogCreator((AppCompatActivity) getActivity());

        // Each tap flips the menu: it runs the open or close animation on both mini buttons and
        // rotates the plus button the matching way.
        plusFAB.setOnClickListener(v -> {
            if (isOpen) {
                journalFAB.startAnimation(FabClose);
                missionFAB.startAnimation(FabClose);
                plusFAB.startAnimation(FabAntiClockWise);
                // After the close animation the buttons are made unclickable so taps on the
                // collapsed area do nothing.
                journalFAB.setClickable(false);
                missionFAB.setClickable(false);
                isOpen = false;
            } else {
                journalFAB.startAnimation(FabOpen);
                missionFAB.startAnimation(FabOpen);
                plusFAB.startAnimation(FabClockwise);
                journalFAB.setClickable(true);
                // The click listeners are set again on every open; each call replaces the previous
                // listener rather than adding another.
                journalFAB.setOnClickListener(v1 -> {
                    createDialog.AddJournal();
                });
                missionFAB.setClickable(true);
                missionFAB.setOnClickListener(v1 -> {
                    createDialog.AddMission();
                });
                isOpen = true;
            }
        });

    }

    private void hideFABonScoll(View view) {
        ScrollView scrollView = view.findViewById(R.id.nestedScrollViewPerfil);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                if (scrollY > oldScrollY) {
                    plusFAB.hide();
                } else {
                    plusFAB.show();
                }
            });
        }
    }


    private void setUpOfProgressBars(View view) {
        //progress bar metas
        progressMetasLabel = view.findViewById(R.id.metasP);
        progressMetas = view.findViewById(R.id.progressBarMetas);

        // Pushes the goals analyzer over this fragment: it hides the fragment tagged
        // "fragment_perfil", adds the analyzer to the activity container and puts the step on the
        // back stack, so Back pops it and shows this fragment again. requireNonNull throws if no
        // fragment carries that tag.
        progressMetasLabel.setOnClickListener(v -> {
            AppCompatActivity activity = (AppCompatActivity) v.getContext();
            Fragment metasAnalizerFragment = new FragmentMetasAnalyzer();
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                    .hide(Objects.requireNonNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_perfil")))
                    .add(R.id.fragment_container, metasAnalizerFragment)
                    .addToBackStack(null)
                    .commit();
        });

        //progress bar habitos
        habitosPorcentajeTV = view.findViewById(R.id.habitosProgressText);
        progressHabitos = view.findViewById(R.id.progressBarHabitos);

        // Same pattern as the goals label, opening the habits analyzer from a tap on the habit
        // bar.
        progressHabitos.setOnClickListener(v -> {
            AppCompatActivity activity = (AppCompatActivity) v.getContext();
            Fragment habitosAnalizerFragment = new FragmentHabitosAnalyzer();
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                    .hide(Objects.requireNonNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_perfil")))
                    .add(R.id.fragment_container, habitosAnalizerFragment)
                    .addToBackStack(null)
                    .commit();
        });

        //progress bar tareas
        progressTareas = view.findViewById(R.id.planesProgressText);
        progressPlanes = view.findViewById(R.id.progressBarPlanes);

        // Same pattern for tasks, but with the enter and exit animations mirrored, so this screen
        // slides in from the other side.
        progressPlanes.setOnClickListener(v -> {
            AppCompatActivity activity = (AppCompatActivity) v.getContext();
            Fragment tareasAnalizerFragment = new FragmentTareasAnalyzer();
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left)
                    .hide(Objects.requireNonNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_perfil")))
                    .add(R.id.fragment_container, tareasAnalizerFragment)
                    .addToBackStack(null)
                    .commit();
        });
    }

    /**
     * Shows completed tasks over counted tasks. Example: 3 completed and 1 incomplete give 3/4 =
     * 0.75, times 100 gives a bar of 75 and the label "3/4". With no tasks the division is 0/0 and
     * gives NaN, so the zero check sets the bar to 100 instead.
     */
    private void setPlanesPorcentaje() {
        float noOfCompletedPlanes = tareasCompletasList.size();
        float noOfTotalPlanes = tareasIncompletasList.size() + noOfCompletedPlanes;
        float progress = (noOfCompletedPlanes / noOfTotalPlanes) * 100;

        int completedTareas = (int) noOfCompletedPlanes, totalPlanes = (int) noOfTotalPlanes;
        String text = completedTareas + "/" + totalPlanes;

        progressTareas.setText(text);

        if (noOfTotalPlanes == 0) {
            progressPlanes.setProgress(100);
        } else {
            progressPlanes.setProgress((int) progress);
        }
    }

    /**
     * Same computation for goals: 2 completed and 3 incomplete give the label "2/5" and a bar of
     * 40, and the zero check fills the bar when there are no goals.
     */
    private void setMetasPorcentaje() {
        float noOfCompletedMetas = metasCompletadas.size();
        float noOfTotalMetas = metasIncompletas.size() + noOfCompletedMetas;
        float progress = (noOfCompletedMetas / noOfTotalMetas) * 100;

        int completedMetas = (int) noOfCompletedMetas, totalMetas = (int) noOfTotalMetas;
        String metasText = completedMetas + "/" + totalMetas;

        progressMetasLabel.setText(metasText);

        if (noOfTotalMetas == 0) {
            progressMetas.setProgress(100);
        } else {
            progressMetas.setProgress((int) progress);
        }
    }


    /**
     * Shows the mean of all habit strengths. Example: strengths 40 and 81 sum to 121, the mean is
     * 60.5, the label reads "61 %" and the bar, truncated, is set to 60.
     */
    private void setHabitosPorcentaje() {
        float total = 0;
        for (int i = 0 ; i < habitosFuerzaList.size() ; i++){
            total += habitosFuerzaList.get(i);
        }

        // An empty list makes this 0/0, which is NaN. Math.round(NaN) is 0 and (int) NaN is 0, so
        // the label reads "0 %" and the bar is set to 0.
        float force =  total / habitosFuerzaList.size();
        Log.d("Habitos" , total + " / / " + force);

        habitosPorcentajeTV.setText(Math.round(force) + " %");

        // Any mean below 1 truncates to 0 here; the bar then shows the figure the label reads.
        if((int) force == 0){
            progressHabitos.setProgress(Math.round(force));
        }else{
            progressHabitos.setProgress((int) force);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Does nothing when no user is signed in, so no reference or listener is created and onDestroy
     * skips its cleanup.
     */
    private void setUpListeners() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if (currentUser != null) {
            FirebaseDatabase database =  FirebaseDatabase.getInstance();
            String userID = currentUser.getUid();

            mMetasDatabase = database.getReference(getString(R.string.metasDBPath)).child(userID);
            // keepSynced keeps a local copy of the goals, tasks and habits nodes current, so their
            // listeners can fire from the cache while offline.
            mMetasDatabase.keepSynced(true);

            mJournalDatabase = database.getReference(getString(R.string.diarioDBPath)).child(userID);

            mPlanesDatabase = database.getReference(getString(R.string.tareasDBPath)).child(userID);
            mPlanesDatabase.keepSynced(true);

            // The habits path is the literal "Habitos", while the other paths come from string
            // resources.
            mHabitosDatabase = database.getReference("Habitos").child(userID);
            mHabitosDatabase.keepSynced(true);
            
            missionReference = database.getReference(getString(R.string.missionDBPath)).child(userID);

            habitosListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Each onDataChange carries the whole node, so the list is rebuilt from
                    // scratch to avoid counting a habit twice.
                    habitosFuerzaList.clear();

                    for (DataSnapshot child: snapshot.getChildren()){
                        Habitos data = child.getValue(Habitos.class);

                        if (data != null) {
                            // The strength comes from the Habitos model itself; this fragment only
                            // collects and averages it.
                            float strengthFromChecks = data.calculateHabitStrengthFromChecks();
                            Log.d("HabitStr" , strengthFromChecks + "");

                            habitosFuerzaList.add(strengthFromChecks);
                        }
                    }
                    setHabitosPorcentaje();
                }

                // Read errors are ignored here, so the bar keeps whatever it last showed.
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            };

            mHabitosDatabase.addValueEventListener(habitosListener);

            planesListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Both lists are cleared first because the snapshot holds every task of the
                    // user.
                    tareasCompletasList.clear();
                    tareasIncompletasList.clear();

                    for (DataSnapshot child : snapshot.getChildren()) {
                        Tareas data = child.getValue(Tareas.class);

                        // requireNonNull throws when a child maps to a null Tareas.
                        Date date = mDateUtil.convertMillisToDate(Objects.requireNonNull(data).getFecha());
                        Date today = mDateUtil.getToday();
                        int daysBetween = mDateUtil.daysBetween(today, date);

                        // A completed task counts whatever its date is. An unfinished task counts
                        // only when daysBetween(today, date) is zero or less; any other unfinished
                        // task stays out of both the numerator and the total.
                        if (data.getEstado()) { //if the task is completed
                            tareasCompletasList.add(data.getTareasId());
                        } else if (!data.getEstado() && daysBetween <= 0) {
                            tareasIncompletasList.add(data.getTareasId());
                        }
                    }
                    setPlanesPorcentaje();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            };

            mPlanesDatabase.addValueEventListener(planesListener);

            metasListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    metasIncompletas.clear();
                    metasCompletadas.clear();

                    for (DataSnapshot child : snapshot.getChildren()) {
                        // Goals follow the same rule as tasks, except that a goal with no date is
                        // skipped entirely.
                        Metas data = child.getValue(Metas.class);

                        // A goal without a date is not counted. A null child value throws here.
                        if (Objects.requireNonNull(data).getFecha() == null) {
                            continue;
                        } else {
                            Date date = mDateUtil.convertMillisToDate(Objects.requireNonNull(data).getFecha());
                            Date today = mDateUtil.getToday();
                            int daysBetween = mDateUtil.daysBetween(today, date);

                            if (data.getEstado()) { //if the goal is completed
                                metasCompletadas.add(data.getMeta());
                            } else if (!data.getEstado() && daysBetween <= 0) {
                                metasIncompletas.add(data.getMeta());
                            }
                        }
                    }
                    setMetasPorcentaje();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            };

            mMetasDatabase.addValueEventListener(metasListener);

            missionListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // The mission is stored directly on the user's node, not as a list of
                    // children, so the whole snapshot is read as one Mission.
                    Mission mission = snapshot.getValue(Mission.class);
                    if(mission != null){
                        // A null mission leaves the previous text in place; missionTV is bound in
                        // onCreateView.
                        missionTV.setText(mission.getMission());
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            };

            missionReference.addValueEventListener(missionListener);
        }
    }

    /**
     * Runs the tutorial only on the first visit. The flag in the "Tutorial" preferences is cleared
     * right after the queue starts, and commit writes it synchronously.
     */
    private void startFancyShowCase() {
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("Tutorial", Context.MODE_PRIVATE);
        boolean run = sharedPreferences.getBoolean("firstRunPerfil", true);

        if (run){
            runFancyShowCase();
            sharedPreferences.edit().putBoolean("firstRunPerfil", false).commit();
        }
    }

    /**
     * Each step focuses on a view bound in setUpFab or setUpOfProgressBars, so this has to run
     * after both of them.
     */
    private void runFancyShowCase() {
        FancyShowCaseView showCaseJournal = new FancyShowCaseView.Builder(getActivity())
                .closeOnTouch(true)
                .title(getString(R.string.reflexiona))
                .focusOn(journalFAB)
                .build();

        FancyShowCaseView showCaseHabitos = new FancyShowCaseView.Builder(getActivity())
                .closeOnTouch(true)
                .title(getString(R.string.visualiza_fuerza_habito))
                .focusOn(progressHabitos)
                .build();

        FancyShowCaseView showCaseTareas = new FancyShowCaseView.Builder(getActivity())
                .closeOnTouch(true)
                .title(getString(R.string.visualiza_planes))
                .focusOn(progressPlanes)
                .build();

        FancyShowCaseView showCaseMetas = new FancyShowCaseView.Builder(getActivity())
                .closeOnTouch(true)
                .title(getString(R.string.visualiza_metas))
                .focusOn(progressMetas)
                .build();

        // The queue shows the steps one after another in the order they were added; each step
        // closes on touch, which moves on to the next.
        new FancyShowCaseQueue()
                .add(showCaseJournal)
                .add(showCaseHabitos)
                .add(showCaseTareas)
                .add(showCaseMetas)
                .show();
    }
}
