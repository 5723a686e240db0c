/*
 * Shows one habit's detail screen, keeping it live through a Firebase Realtime Database listener
 * on Habitos/<userId>/<habitId>. Each snapshot replaces the habit. updateHabitsData then rebuilds
 * strength, streaks, totals and the calendar marks from its timestamp-keyed checks map. If a
 * premium state is stored, retrieveHabitsChartData next refills shared lists and totals, which the
 * three AnyChart builders then read; otherwise an upgrade panel appears. The computed current and
 * best streak are staged in childUpdates and written back to the habit node only in onDestroyView.
 * A share button opens a dialog that pushes a Post under Posts/<userId>, with a level derived from
 * the streak.
 */
package com.zenvoro.focus.Interfaz.Extras;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zenvoro.focus.Elementos.Habitos;
import com.zenvoro.focus.Elementos.Post;
import com.zenvoro.focus.Elementos.Streak;
import com.zenvoro.focus.Interfaz.Extras.Edit.FragmentEditarHabitosCalendar;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.DateUtil;
import com.zenvoro.focus.Utils.MaterialCalendarView.HabitosDecorator;
import com.zenvoro.focus.Utils.Preferences.PreferencesUtil;
import com.anychart.APIlib;
import com.anychart.AnyChart;
import com.anychart.AnyChartView;
import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.chart.common.dataentry.SingleValueDataSet;
import com.anychart.chart.common.dataentry.ValueDataEntry;
import com.anychart.charts.Cartesian;
import com.anychart.charts.CircularGauge;
import com.anychart.charts.Pie;
import com.anychart.core.axes.Circular;
import com.anychart.core.gauge.pointers.Bar;
import com.anychart.data.Mapping;
import com.anychart.data.Set;
import com.anychart.enums.Align;
import com.anychart.enums.Anchor;
import com.anychart.enums.LegendLayout;
import com.anychart.enums.Orientation;
import com.anychart.enums.ScaleStackMode;
import com.anychart.graphics.vector.Fill;
import com.anychart.graphics.vector.SolidFill;
import com.anychart.graphics.vector.text.HAlign;
import com.anychart.graphics.vector.text.VAlign;
import com.anychart.scales.Linear;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

import org.threeten.bp.LocalDate;

/**
 * Requires arguments with a Habitos under "HABITO", because onCreateView reads its name for the
 * toolbar title before any database data arrives.
 */
public class FragmentHabitoSingle extends Fragment {

    /**
     * Starts as the habit from the arguments and is replaced by every non-null snapshot, so click
     * handlers reading this field see the latest data.
     */
    private Habitos habito;
    private TextView frecuenciaText;
    private TextView preguntaHabito;
    private TextView fuerzaHabito;
    private TextView mejorRacha;
    private TextView actualRacha;
    private TextView totalHabito;
    private String frecuenciaString;
    private MaterialCalendarView mMaterialCalendarView;
    /**
     * Days with a true check. They are drawn by the "true" HabitosDecorator, while
     * mCalendarDaysFalse holds days with a false check for the "false" decorator.
     */
    private final HashSet<CalendarDay> mCalendarDays = new HashSet<>();
    private final HashSet<CalendarDay> mCalendarDaysFalse = new HashSet<>();
    /**
     * Reused to turn each millisecond key into a year, month and day in the device's default time
     * zone.
     */
    private Calendar mCalendar;

    /**
     * Stays true only without arguments. With a bundle that lacks "EDIT_HABITO", getBoolean
     * returns false and the edit button is hidden.
     */
    private boolean editHabito = true;

    //charts
    private ConstraintLayout chartsCL;
    private Button premiumBtn;
    private ConstraintLayout freeUserCL;
    /**
     * Weekly progress points for the column and line chart, capped at 12 by
     * retrieveHabitsChartData.
     */
    private final List<DataEntry> habitProgress = new ArrayList<>();
    /**
     * Completed runs found by retrieveHabitsChartData. setUpStreakChart sorts, trims and reverses
     * this list in place.
     */
    private final List<Streak> streakList = new ArrayList<>();
    /**
     * Counts of true and false checks from the last retrieveHabitsChartData, read by the pie
     * chart.
     */
    private int totalHabitsCompleted;
    private int totalHabitsFailed;

    //firebase
    private DatabaseReference mHabitsDatabase;
    private DatabaseReference mPostReference;
    private ValueEventListener habitsListener;
    /**
     * Pending writes with paths relative to mHabitsDatabase. Later snapshots overwrite the same
     * two keys, so only the last computed values are sent in onDestroyView.
     */
    HashMap<String, Object> childUpdates = new HashMap<>();
    private String userId;

    //util
    private DateUtil dateUtil;
    private PreferencesUtil mPref;

    private TextView loadingQuote;
    private ConstraintLayout loadingLayout, mainLayout ;


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The toolbar up arrow, enabled in onCreateView, acts as back. The call still falls through to
     * the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            requireActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_habito_single, container, false);

        Bundle bundle = getArguments();
        if(bundle!=null){
            // The habit arrives as a Serializable and is shown until the first snapshot replaces
            // it.
            habito = (Habitos) bundle.getSerializable("HABITO");
            editHabito = bundle.getBoolean("EDIT_HABITO");
        }
        mPref = new PreferencesUtil(requireActivity());
        mCalendar = Calendar.getInstance();
        premiumBtn = rootView.findViewById(R.id.habitSinglePremiumBtn);
        chartsCL = rootView.findViewById(R.id.habitsChartView);
        freeUserCL = rootView.findViewById(R.id.habitFreeUserCL);
        // The title comes from the argument habit and is not refreshed when a snapshot changes the
        // name.
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(habito.getNombre());
        Objects.requireNonNull(((MainActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        dateUtil = new DateUtil(getActivity());
        Drawable up_arrow = ContextCompat.getDrawable(getActivity(),R.drawable.icons8_flexion_de_biceps_filled_50);
        up_arrow.setColorFilter(new PorterDuffColorFilter(1610612736, PorterDuff.Mode.MULTIPLY));

        Drawable trophy_arrow = ContextCompat.getDrawable(getActivity(),R.drawable.icons8_trofeo_30);
        trophy_arrow.setColorFilter(new PorterDuffColorFilter(1610612736, PorterDuff.Mode.MULTIPLY));

        Drawable star_arrow = ContextCompat.getDrawable(getActivity(),R.drawable.icons8_estrella_de_navidad_filled_50);
        star_arrow.setColorFilter(new PorterDuffColorFilter(1610612736, PorterDuff.Mode.MULTIPLY));

        Drawable tick_arrow = ContextCompat.getDrawable(getActivity(),R.drawable.icons8_marca_de_verificacion_26);
        tick_arrow.setColorFilter(new PorterDuffColorFilter(1610612736, PorterDuff.Mode.MULTIPLY));

        //hooks
        mMaterialCalendarView = rootView.findViewById(R.id.calendarView);
        fuerzaHabito = rootView.findViewById(R.id.fuerzaHabito);
        preguntaHabito = rootView.findViewById(R.id.preguntaHabito);
        mejorRacha = rootView.findViewById(R.id.mejorRacha);
        actualRacha = rootView.findViewById(R.id.rachaActual);
        frecuenciaText = rootView.findViewById(R.id.frecuenciaText);
        totalHabito = rootView.findViewById(R.id.totalHabito);
        Button editarBtn = rootView.findViewById(R.id.editarHabitosCalendarBtn);
        Button shareBtn = rootView.findViewById(R.id.shareHabitBtn);

        // The field is read at click time, so the dialog uses the stored current streak of the
        // latest snapshot, not the value from creation.
        shareBtn.setOnClickListener(v -> postRequestDialog(habito.getRachaActual(), habito));

        if(!editHabito){
            editarBtn.setVisibility(View.GONE);
        }

        // Opens the calendar editor with the current habit, replacing this fragment in
        // fragment_container. The back-stack entry lets back return here.
        editarBtn.setOnClickListener(view -> {
            AppCompatActivity activity = (AppCompatActivity) view.getContext();
            Fragment myFragment = new FragmentEditarHabitosCalendar();
            Bundle args = new Bundle();
            args.putSerializable("HABITO", habito);
            myFragment.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction().
                    setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).replace(R.id.fragment_container, myFragment)
                    .addToBackStack(null).commit();
        });

        // The loading layout with a random quote stays until updateHabitsData first runs and swaps
        // it for mainLayout.
        loadingLayout = rootView.findViewById(R.id.loadingLayoutSpecs);
        mainLayout = rootView.findViewById(R.id.mainLayouSpecs);
        loadingQuote = rootView.findViewById(R.id.loadingQuoteHabitos);
        String[] habitQuotes = getActivity().getResources().getStringArray(R.array.habitQuotes);
        String selectedQuote = habitQuotes[new Random().nextInt(habitQuotes.length)];
        loadingQuote.setText(selectedQuote);

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        // A signed-in user is needed here, since getUid is called on the current user without a
        // null check.
        userId = firebaseUser.getUid();
        mPostReference = firebaseDatabase.getReference("Posts").child(userId);

        // The listener attached here delivers the current value and then every change until
        // onDestroyView removes it.
        getHabits(rootView);

        return rootView;
    }

    /*Fetch the habits form the database*/
    public void getHabits(View rootView){
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser != null) {
            userId = firebaseUser.getUid();
            mHabitsDatabase = FirebaseDatabase.getInstance().getReference("Habitos").child(userId).child(habito.getHabitosId());
            habitsListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A missing node yields null, and then the previous UI is left as it is.
                    Habitos temp = dataSnapshot.getValue(Habitos.class);
                    if(temp!=null){
                        habito = temp;
                        updateHabitsData();
                        //show habits chart if isPremium != null
                        if(mPref.getPremiumState() != null){
                            chartsCL.setVisibility(View.VISIBLE);
                            retrieveHabitsChartData();
                            setUpProgressChart(rootView);
                            setUpStreakChart(rootView);
                            setUpCompletedFailedChart(rootView);
                        }else{
                            setFreeUserView();
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            };
            mHabitsDatabase.addValueEventListener(habitsListener);
        }
    }

    /* Show the free user view*/
    private void setFreeUserView() {
        freeUserCL.setVisibility(View.VISIBLE);
        premiumBtn.setOnClickListener(v -> {
            Fragment myFragment = SubscriptionsFragment.newInstance();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).replace(R.id.fragment_container, myFragment).addToBackStack(null).commit();
        });
    }

    /*Update the "UI" with the habits data*/
    private void updateHabitsData(){
        // Completed and missed days are rebuilt from scratch on each update.
        mCalendarDays.clear();
        mCalendarDaysFalse.clear();
        if(habito!= null){
            String pregunta = habito.getPregunta();
            int frecuencia = habito.getFrecuencia();
            frecuenciaString = dateUtil.switchFrecuencia(frecuencia);
            float fuerzaHabitoCount = 0;
            int actualRachaCount = 0;
            int mejorRachaGuardada = habito.getMejorRacha();
            int mejorRachaCount = 0;
            int totalHabitoCount = 0;
            // Keys are millisecond timestamps as strings, and values tell whether the habit was
            // done.
            Map<String, Boolean> mHabitosChecks = habito.getChecks();
            if(mHabitosChecks!=null){
                // A TreeMap orders the string keys lexicographically, which matches time order
                // while all keys have the same number of digits.
                Map<String, Boolean> treeMap =
                        new TreeMap<>(habito.getChecks());
                for (Map.Entry<String, Boolean> entry : treeMap.entrySet()) {
                    if(!entry.getValue()){
                        // Each miss subtracts 100/66, about 1.515, clamped at 0, and resets the
                        // current streak. From 0, sixty-six straight completions reach the 100
                        // cap.
                        fuerzaHabitoCount = fuerzaHabitoCount - (float) 100/66;
                        if(fuerzaHabitoCount<=0.0){
                            fuerzaHabitoCount=0;
                        }
                        actualRachaCount=0;
                        // A key that is not a number makes parseLong throw.
                        mCalendar.setTimeInMillis(Long.parseLong(entry.getKey()));
                        // Calendar months count from 0 while LocalDate months count from 1, hence
                        // the +1.
                        CalendarDay day = CalendarDay.from(LocalDate.of(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)+1, mCalendar.get(Calendar.DAY_OF_MONTH)));
                        mCalendarDaysFalse.add(day);
                    }else{
                        mCalendar.setTimeInMillis(Long.parseLong(entry.getKey()));
                        CalendarDay day = CalendarDay.from(LocalDate.of(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)+1, mCalendar.get(Calendar.DAY_OF_MONTH)));
                        mCalendarDays.add(day);
                        // Streaks count check entries, not calendar days, so gaps between keys do
                        // not break a streak.
                        actualRachaCount++;
                        totalHabitoCount++;
                        if(actualRachaCount>mejorRachaCount){
                            mejorRachaCount=actualRachaCount;
                        }
                        fuerzaHabitoCount = fuerzaHabitoCount + (float) 100/66;
                        if(fuerzaHabitoCount>=100.0){
                            fuerzaHabitoCount=100;
                        }
                    }
                }
            }

            loadingLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);

            // The computed best streak replaces the stored one whenever they differ, even when it
            // is lower, so the screen always shows the value derived from the checks.
            if(mejorRachaCount!=mejorRachaGuardada){
                habito.setMejorRacha(mejorRachaCount);
            }

            frecuenciaText.setText(frecuenciaString);
            preguntaHabito.setText(pregunta);
            fuerzaHabito.setText(Math.round(fuerzaHabitoCount) + " %");
            totalHabito.setText(totalHabitoCount+ "");
            mejorRacha.setText(habito.getMejorRacha()+ "");
            actualRacha.setText(actualRachaCount + "");

            // Missed days get the "false" decoration and completed days the "true" one;
            // invalidateDecorators redraws the calendar with them.
            mMaterialCalendarView.addDecorator(new HabitosDecorator(getActivity(), mCalendarDaysFalse, false));
            mMaterialCalendarView.addDecorator(new HabitosDecorator(getActivity(), mCalendarDays, true));
            mMaterialCalendarView.invalidateDecorators();

            //update actualracha y mejorracha
            childUpdates.put("/rachaActual", actualRachaCount);
            childUpdates.put("/mejorRacha", habito.getMejorRacha());
        }
    }

    /* Dialog to make a post for the user achieved habit*/
    private void postRequestDialog(int habitoRacha, Habitos habito) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        //PublicarPost Dialog
        @SuppressLint("InflateParams") View editView = inflater.inflate(R.layout.post_request, null);
        // build dialog
        AlertDialog.Builder alertEditBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        // title on top
        alertEditBuilder.setTitle(R.string.logro_completado);
        TextView postDescription = editView.findViewById(R.id.post_description);
        EditText postContent = editView.findViewById(R.id.postContent);
        String eventosString = getResources().getString(R.string.post_description, habitoRacha +"",  habito.getNombre());
        String eventosExplicacion = getResources().getString(R.string.habit_post_title, habitoRacha+"",  habito.getNombre());

        postDescription.setText(eventosString);

        // set view(alertDialogView)
        alertEditBuilder.setView(editView);
        alertEditBuilder.setCancelable(true)
                .setPositiveButton(R.string.publicar, (dialog, id) -> {
                    // push creates a new unique key on the client, used both as the child name and
                    // as the Post id.
                    String postId = mPostReference.push().getKey();
                    Long postTimeStamp = System.currentTimeMillis();
                    // Concatenation turns the Editable into a String.
                    String postText = postContent.getText() + "";
                    int nivel = rachaActualToNivel(habitoRacha);
                    Post post = new Post(postId, eventosExplicacion, postText, postTimeStamp, nivel, 0);
                    mPostReference.child(postId).setValue(post);
                });
        alertEditBuilder.setNegativeButton(R.string.cancelar,
                (dialog, id) -> {
                    dialog.cancel();
                });

        AlertDialog alertEditDialog = alertEditBuilder.create();
        alertEditDialog.show();
    }

    /* Retrieve data from the current habit to create charts */
    private void retrieveHabitsChartData(){
        // The points are rebuilt from all checks on each call. A habit with no checks yet has no
        // points or streaks to draw.
        habitProgress.clear();
        if (habito.getChecks() == null || habito.getChecks().isEmpty()) {
            return;
        }
        // As in updateHabitsData, keys are walked in string order.
        Map<String, Boolean> treeMap = new TreeMap<>(habito.getChecks());
        float totalHabitAverage = 0;
        int totalHabito = 0;
        int actualStreak = 0;
        int failedHabito = 0;

        streakList.clear();
        // The streak start, the unused second date and the label key of the first point all begin
        // at the earliest key.
        String streakFirstDate = treeMap.keySet().iterator().next();
        String streakSecondDate = treeMap.keySet().iterator().next();

        String previousKey = treeMap.keySet().iterator().next();
        int habitsInADay = 0;
        int completedInWeek = 0;
        // Every 7 entries become one point, labelled with the key that ends the previous block, or
        // the first key for the first point. For 20 entries two points are made and the last 6
        // entries give none.
        for (String key : treeMap.keySet()) {
            habitsInADay++;
            if (!Objects.requireNonNull(treeMap.get(key))) {
                // If the habit is not completed
                totalHabitAverage -= (float) 100 / 66;
                // A miss after completions closes a streak that runs from its first completed key
                // to this failing key. T, T, F, T, T gives (k1, k3, 2), and the final run (k4, k5,
                // 2) is added after the loop.
                if(actualStreak!=0){
                    //a streak has been ended, add to streakList
                    Streak streak = new Streak(streakFirstDate, key, actualStreak);
                    streakList.add(streak);
                    streakFirstDate = key;
                    actualStreak = 0;
                }
                failedHabito++;
            } else {
                if(actualStreak == 0){
                    streakFirstDate = key;
                }
                completedInWeek++;
                actualStreak++;
                totalHabito++;
                totalHabitAverage += (float) 100 / 66;
            }
            // Create a data point every 7 entries
            if(habitsInADay == 7 && habitProgress.size()<12 ){
                //check if the value gets out of bounds
                if (totalHabitAverage < 0){
                    totalHabitAverage = 0;
                }
                CustomDataEntry habitProgressEntry = new CustomDataEntry(dateUtil.convertMillisToStringDate(previousKey), totalHabitAverage, completedInWeek);
                habitProgress.add(habitProgressEntry);
                habitsInADay = 0;
                completedInWeek = 0;
                previousKey = key;
            }
        }
        //get the last entry from the current habit
        String lastHabitKey = new TreeMap<>(treeMap).descendingKeySet().iterator().next();
        boolean completedLastActivity = Objects.requireNonNull(treeMap.get(lastHabitKey));

        // A run still open at the end is only recorded here; if the last check was a miss, its run
        // was already closed in the loop.
        if(completedLastActivity){
            //the last day was completed, create a streak between the last streakDate and the current lastHabitKey
            Streak lastStreak = new Streak(streakFirstDate, lastHabitKey, actualStreak);
            streakList.add(lastStreak);
        }
        totalHabitsCompleted = totalHabito;
        totalHabitsFailed = failedHabito;
    }

    /* Function that sets up the progress chart. The y axis represents the percentage of completion and the x one the date*/
    private void setUpProgressChart(View rootView){
        AnyChartView anyChartView = rootView.findViewById(R.id.progressChartHabitos);
        // Makes the following chart-building calls target this view, which matters because three
        // charts are built one after another.
        APIlib.getInstance().setActiveAnyChartView(anyChartView);
        anyChartView.setProgressBar(rootView.findViewById(R.id.progress_progress_bar));
        anyChartView.setBackgroundColor(getResources().getColor(R.color.colorAccent));

        Cartesian cartesian = AnyChart.column();

        cartesian.animation(true);

        cartesian.title(getString(R.string.progreso));

        cartesian.yScale().stackMode(ScaleStackMode.VALUE);

        Linear yScale = Linear.instantiate();
        yScale.minimum(0d);
        yScale.maximum(100d);
        yScale.ticks("{ interval: 20 }");
        com.anychart.core.axes.Linear yAxis = cartesian.yAxis(1d);
        yAxis.orientation(Orientation.RIGHT).scale(yScale);
        yAxis.labels().padding(0d, 0d, 0d, 5d).format("{%Value}%");

        Set set = Set.instantiate();
        // With no points, the set stays without data and the chart draws empty.
        if(habitProgress.size()!= 0){
            set.data(habitProgress);
        }
        Mapping linedata = set.mapAs("{ x: 'x', value: 'value' }");
        Mapping barsdata = set.mapAs("{ x: 'x', value: 'value2' }");

        cartesian.column(barsdata);

        cartesian.crosshair(true);

        cartesian.line(linedata).yScale(yScale);

        anyChartView.setChart(cartesian);

    }

    /* Creates a custom entry in the chart with the date, the progress percentage and a second value*/
    private static class CustomDataEntry extends ValueDataEntry {

        CustomDataEntry(String x, Number value, Number value2) {
            super(x, value);
            setValue("value2", value2);
        }

    }


    /* Function that set up the gauge with the habit streak*/
    private void setUpStreakChart(View rootView){
        AnyChartView streakChart = rootView.findViewById(R.id.streakChartHabitos);
        APIlib.getInstance().setActiveAnyChartView(streakChart);
        streakChart.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        CircularGauge circularGauge = AnyChart.circular();
        String[] colors = { "#8dee84","#50c54c", "#67cc19", "#5bf656", "#78ff34", "yellow", "red"};
        // The list is sorted by length. With 5 or more streaks the shortest are dropped so exactly
        // 5 remain.
        //make sure the order by creating a comparator
        Collections.sort(streakList, (s1, s2) -> s1.getLength() - s2.getLength());
        if(streakList.size() >= 5){
            /* by default only show the biggest 5 streaks*/
            int delete = streakList.size() - 5 ;
            for(int i =0 ; i < delete ; i++){
                Streak tempStreak = streakList.remove(0);
                Log.d("Streak", tempStreak.getLength() + "/ /" + i);
            }
        }
        // Slots without a streak stay null when fewer than five streaks exist.
        String[] values = new String[5];
        // Label offsets go 100, 80, 60, 40, 20 percent, matching the ring radii of value bars 0 to
        // 4.
        int offset = 100;
        int j = 0;
        Collections.reverse(streakList);
        for(Streak streak : streakList){
            values[j] = streak.getLength() + "";
            circularGauge.label(j).text(dateUtil.convertMillisToStringDate(streak.getStartDate()) + " - " + dateUtil.convertMillisToStringDate(streak.getEndDate()) + ", " +(streak.getLength())).
                    hAlign(HAlign.CENTER).vAlign(VAlign.MIDDLE);
            circularGauge.label(j).anchor(Anchor.RIGHT_CENTER)
                    .padding(0d, 10d, 0d, 0d)
                    .height("8.5%")
                    .offsetY(offset + "%")
                    .offsetX(0d);
            offset = offset - 20;
            j++;
        }
        circularGauge.data(new SingleValueDataSet(values));
        circularGauge.fill("#fff")
                .stroke(null)
                .padding(0d, 0d, 0d, 0d)
                .margin(100d, 100d, 100d, 100d);

        circularGauge.startAngle(0d);
        circularGauge.sweepAngle(270d);

        // After the reverse, index 0 holds the longest streak; with no streaks the scale maximum
        // stays 0.
        int maximumStreak = 0;
        if(streakList.size()!= 0){
            //there is at least 1 streak
            maximumStreak = streakList.get(0).getLength();
        }
        Circular xAxis = circularGauge.axis(0)
                .radius(100d)
                .width(1d)
                .fill((Fill) null);

        xAxis.scale()
                .minimum(0d)
                .maximum(maximumStreak);

        xAxis.ticks("{ interval: 1 }")
                .minorTicks("{ interval: 1 }");
        xAxis.labels().enabled(false);
        xAxis.ticks().enabled(false);
        xAxis.minorTicks().enabled(false);

        // Each value bar i reads data index i and sits on a ring 20 units inside the previous one,
        // with zIndex 5 so it draws above its grey background bar (id 100+i, zIndex 4) at the same
        // radius.
        Bar valueBar0 = circularGauge.bar(0);
        valueBar0.dataIndex(0);
        valueBar0.radius(100d);
        valueBar0.width(17d);
        valueBar0.fill((new SolidFill(colors[0], 1d)));
        valueBar0.stroke(null);
        valueBar0.zIndex(5d);

        Bar backgroundBar0 = circularGauge.bar(100d);
        backgroundBar0.dataIndex(5d);
        backgroundBar0.radius(100d);
        backgroundBar0.width(17d);
        backgroundBar0.fill(new SolidFill("#F5F4F4", 1d));
        backgroundBar0.stroke("1 #e5e4e4");
        backgroundBar0.zIndex(4d);


        Bar valueBar1 = circularGauge.bar(1d);
        valueBar1.dataIndex(1d);
        valueBar1.radius(80d);
        valueBar1.width(17d);
        valueBar1.fill((new SolidFill(colors[1], 1d)));
        valueBar1.stroke(null);
        valueBar1.zIndex(5d);

        Bar backgroundBar1 = circularGauge.bar(101d);
        backgroundBar1.dataIndex(5d);
        backgroundBar1.radius(80d);
        backgroundBar1.width(17d);
        backgroundBar1.fill(new SolidFill("#F5F4F4", 1d));
        backgroundBar1.stroke("1 #e5e4e4");
        backgroundBar1.zIndex(4d);


        Bar valueBar2 = circularGauge.bar(2d);
        valueBar2.dataIndex(2d);
        valueBar2.radius(60d);
        valueBar2.width(17d);
        valueBar2.fill(new SolidFill(colors[2], 1d));
        valueBar2.stroke(null);
        valueBar2.zIndex(5d);

        Bar backgroundBar2 = circularGauge.bar(102d);
        backgroundBar2.dataIndex(5d);
        backgroundBar2.radius(60d);
        backgroundBar2.width(17d);
        backgroundBar2.fill(new SolidFill("#F5F4F4", 1d));
        backgroundBar2.stroke("1 #e5e4e4");
        backgroundBar2.zIndex(4d);

        Bar valueBar3 = circularGauge.bar(3d);
        valueBar3.dataIndex(3d);
        valueBar3.radius(40d);
        valueBar3.width(17d);
        valueBar3.fill((new SolidFill(colors[3], 1d)));
        valueBar3.stroke(null);
        valueBar3.zIndex(5d);

        Bar backgroundBar3 = circularGauge.bar(103d);
        backgroundBar3.dataIndex(5d);
        backgroundBar3.radius(40d);
        backgroundBar3.width(17d);
        backgroundBar3.fill(new SolidFill("#F5F4F4", 1d));
        backgroundBar3.stroke("1 #e5e4e4");
        backgroundBar3.zIndex(4d);

        Bar valueBar4 = circularGauge.bar(4d);
        valueBar4.dataIndex(4d);
        valueBar4.radius(20d);
        valueBar4.width(17d);
        valueBar4.fill((new SolidFill(colors[4], 1d)));
        valueBar4.stroke(null);
        valueBar4.zIndex(5d);

        Bar backgroundBar4 = circularGauge.bar(104d);
        backgroundBar4.dataIndex(5d);
        backgroundBar4.radius(20d);
        backgroundBar4.width(17d);
        backgroundBar4.fill(new SolidFill("#F5F4F4", 1d));
        backgroundBar4.stroke("1 #e5e4e4");
        backgroundBar4.zIndex(4d);

        circularGauge.margin(50d, 50d, 50d, 50d);

        circularGauge.title().text(getString(R.string.rachas));
        circularGauge.title().enabled(true);
        circularGauge.title().hAlign(HAlign.CENTER);
        circularGauge.title()
                .padding(0d, 0d, 0d, 0d)
                .margin(0d, 0d, 20d, 0d);


        streakChart.setChart(circularGauge);
    }


    /* Function that sets up the pie chart. The chart represents the number of habits completed vs failed*/
    private void setUpCompletedFailedChart(View rootView){
        AnyChartView anyChartView = rootView.findViewById(R.id.completedFailedChartHabitos);
        APIlib.getInstance().setActiveAnyChartView(anyChartView);
        anyChartView.setBackgroundColor(getResources().getColor(R.color.colorAccent));

        String [] colors = {"green", "red"};

        Pie pie = AnyChart.pie();
        pie.palette(colors);

        List<DataEntry> completedFailedEntry = new ArrayList<>();
        completedFailedEntry.add(new ValueDataEntry(getString(R.string.completado), totalHabitsCompleted));
        completedFailedEntry.add(new ValueDataEntry(getString(R.string.fallado), totalHabitsFailed));

        pie.data(completedFailedEntry);

        pie.title(getString(R.string.proporcion));

        pie.labels().position("outside");

        pie.legend().position("center-bottom").itemsLayout(LegendLayout.HORIZONTAL).align(Align.CENTER);
        anyChartView.setChart(pie);

    }


    /**
     * Without setHasOptionsMenu, onOptionsItemSelected would not receive the up-arrow item.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * The listener is removed before the staged streaks are written, so the write's own change
     * event does not run updateHabitsData on a destroyed view. updateChildren sets only
     * rachaActual and mejorRacha and leaves the habit's other fields as they are.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHabitsDatabase.removeEventListener(habitsListener);
        if(!childUpdates.isEmpty()){
            mHabitsDatabase.updateChildren(childUpdates);
            childUpdates.clear();
        }
        mHabitsDatabase.removeEventListener(habitsListener);
    }

    /**
     * Maps a streak to a level: 0 to 6 gives 0, 7 to 13 gives 1, 14 to 29 gives 2, 30 to 65 gives
     * 3, and 66 or more gives 4. For example, 20 gives 2, and negatives give 0.
     */
    private int rachaActualToNivel(int rachaActual){
        if(rachaActual < 7){
            return 0;
        }else if(rachaActual < 14){
            return 1;
        }else if(rachaActual < 30){
            return 2;
        }else if(rachaActual < 66){
            return 3;
        }
        return 4;
    }

}
