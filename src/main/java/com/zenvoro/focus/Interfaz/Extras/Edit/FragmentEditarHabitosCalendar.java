/*
 * Shows one habit, passed as the serializable HABITO argument, on a month calendar and lets the
 * user flip a day's check. Two decorators read two day sets, done and failed; setCalendarDays
 * refills both from habito's checks and invalidates the decorators. A value listener on the
 * habit's node replaces habito on each change and redraws. toggleCheck writes one check, the total
 * and the strength through updateChildren. setCalendarDays uses the calendar view, so it may only
 * run once that view has been found.
 */
package com.zenvoro.focus.Interfaz.Extras.Edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zenvoro.focus.Elementos.Habitos;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.MaterialCalendarView.HabitosDecorator;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.threeten.bp.LocalDate;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Month calendar of a habit's check days. Tapping a day up to today toggles its check, stored
 * under checks/<day-start millis> as MainActivity.readHabitos keys it.
 */
public class FragmentEditarHabitosCalendar extends Fragment {

    private Habitos habito;
    /**
     * The decorators read these sets by reference, so they are cleared and refilled, never
     * replaced.
     */
    private final HashSet<CalendarDay> mCalendarDays = new HashSet<>();
    private final HashSet<CalendarDay> mCalendarDaysFalse = new HashSet<>();
    private MaterialCalendarView mMaterialCalendarView;
    private DatabaseReference mHabitoReference;
    private ValueEventListener habitoListener;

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
        View view = inflater.inflate(R.layout.fragment_editar_habitos_calendar, container, false);
        if (getArguments() != null) {
            habito = (Habitos) getArguments().getSerializable("HABITO");
        }
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(habito.getNombre());
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        mMaterialCalendarView = view.findViewById(R.id.editarHabitosCalendarView);
        mMaterialCalendarView.addDecorator(new HabitosDecorator(getActivity(), mCalendarDaysFalse, false));
        mMaterialCalendarView.addDecorator(new HabitosDecorator(getActivity(), mCalendarDays, true));
        // Draws the checks from the argument copy before the first database callback arrives.
        setCalendarDays();
        // Each date the user selects goes to toggleCheck.
        mMaterialCalendarView.setOnDateChangedListener((widget, date, selected) -> toggleCheck(date));

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            mHabitoReference = FirebaseDatabase.getInstance().getReference("Habitos")
                    .child(currentUser.getUid()).child(habito.getHabitosId());
            habitoListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Habitos temp = dataSnapshot.getValue(Habitos.class);
                    if (temp != null) {
                        // The stored copy replaces the argument, so later toggles build on the
                        // stored checks.
                        habito = temp;
                        setCalendarDays();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            };
            mHabitoReference.addValueEventListener(habitoListener);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHabitoReference != null && habitoListener != null) {
            mHabitoReference.removeEventListener(habitoListener);
        }
    }

    // Marca en el calendario los días cumplidos y los fallados.
    private void setCalendarDays() {
        mCalendarDays.clear();
        mCalendarDaysFalse.clear();
        if (habito.getChecks() != null) {
            Calendar calendar = Calendar.getInstance();
            for (Map.Entry<String, Boolean> entry : habito.getChecks().entrySet()) {
                // Keys are epoch millis as text; a key that is not a number makes parseLong throw.
                calendar.setTimeInMillis(Long.parseLong(entry.getKey()));
                // Calendar.MONTH is zero-based and LocalDate months start at 1, so a key falling
                // in March gives MONTH 2 and LocalDate month 3.
                CalendarDay day = CalendarDay.from(LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
                if (Boolean.TRUE.equals(entry.getValue())) {
                    mCalendarDays.add(day);
                } else {
                    mCalendarDaysFalse.add(day);
                }
            }
        }
        mMaterialCalendarView.invalidateDecorators();
    }

    private void toggleCheck(CalendarDay date) {
        Calendar calendar = Calendar.getInstance();
        // Builds local midnight of the tapped day, the day-start millis used as check keys, so a
        // tap finds an existing key; month 3 goes back to Calendar month 2.
        calendar.set(date.getYear(), date.getMonth() - 1, date.getDay(), 0, 0, 0);
        // set leaves the current time's milliseconds in place; without zeroing them the key would
        // not match.
        calendar.set(Calendar.MILLISECOND, 0);
        // Los días futuros aún no se pueden marcar.
        if (mHabitoReference == null || calendar.getTimeInMillis() > System.currentTimeMillis()) {
            return;
        }
        // Today passes the check above because its midnight already lies in the past.
        String key = calendar.getTimeInMillis() + "";
        // The checks are copied into a new sorted map that then replaces habito's.
        Map<String, Boolean> checks = new TreeMap<>();
        if (habito.getChecks() != null) {
            checks.putAll(habito.getChecks());
        }
        // A missing or false check becomes true and a true one becomes false, so a failed day
        // turns done on one tap.
        checks.put(key, !Boolean.TRUE.equals(checks.get(key)));
        habito.setChecks(checks);

        // Counts only true checks: true, false, true gives a total of 2.
        int total = 0;
        for (Boolean check : checks.values()) {
            if (Boolean.TRUE.equals(check)) total++;
        }
        // updateChildren writes only these three paths and leaves the habit's other fields as they
        // are; the slash makes the check a nested path.
        Map<String, Object> updates = new HashMap<>();
        updates.put("checks/" + key, checks.get(key));
        updates.put("total", total);
        // Computed after setChecks, so the strength includes the new value.
        updates.put("fuerzaHabito", habito.calculateHabitStrengthFromChecks());
        mHabitoReference.updateChildren(updates);
        // Redraws from the local copy without waiting for the listener.
        setCalendarDays();
    }
}
