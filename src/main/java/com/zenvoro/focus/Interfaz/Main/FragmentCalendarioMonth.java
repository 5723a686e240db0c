/*
 * Shows a month calendar for the signed-in user that marks days holding an open Meta in grey and
 * an open Tarea in the primary dark colour, and lists the items dated on the day the user taps.
 * onCreateView builds the view and attaches child listeners to the user's Metas and Tareas
 * branches. These listeners keep mMetasList, mPlanesList and the day sets behind the decorators in
 * step as children are added or removed. onDateSelected filters those two lists into mObjectList
 * for the adapter, while onResume re-selects the remembered day and empties that list.
 * onDestroyView removes the listeners that onCreateView attached.
 */
package com.zenvoro.focus.Interfaz.Main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.Adapters.CalendarioMonthAdapter;
import com.zenvoro.focus.Elementos.Metas;
import com.zenvoro.focus.Elementos.Roles;
import com.zenvoro.focus.Elementos.Tareas;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.MaterialCalendarView.MetasDecorator;
import com.zenvoro.focus.Utils.MaterialCalendarView.PlanesDecorator;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.threeten.bp.LocalDate;

public class FragmentCalendarioMonth extends Fragment implements OnDateSelectedListener {

    private MaterialCalendarView mMaterialCalendarView;
    /**
     * Days with at least one listed Meta. It is passed to every MetasDecorator built and is
     * refilled when a Meta is removed.
     */
    private HashSet<CalendarDay> mCalendarDaysMetas = new HashSet<>();
    /**
     * The same for Tareas, used by PlanesDecorator.
     */
    private HashSet<CalendarDay> mCalendarDaysPlanes = new HashSet<>();
    /**
     * The day to select: today until the user chooses one in onDateSelected; onResume selects it.
     */
    private Calendar mCalendar;
    private CalendarioMonthAdapter mCalendarioMonthAdapter;
    /**
     * What the list under the calendar shows: the selected day's Metas followed by its Tareas,
     * refilled on each selection.
     */
    private List<Object> mObjectList = new ArrayList<>();
    /**
     * Tareas whose estado is false, as delivered by the Tareas listener; onDateSelected filters
     * this pool.
     */
    private List<Tareas> mPlanesList = new ArrayList<>();
    /**
     * Metas whose estado is false and whose fecha is non-null, so every entry has a fecha for the
     * rebuild and the day filter.
     */
    private List<Metas> mMetasList = new ArrayList<>();
    private ChildEventListener metasListener;
    private ChildEventListener tareasListener;
    /**
     * Set only when a user is signed in; onDestroyView checks for null before detaching.
     */
    private DatabaseReference mMetasReference;
    private DatabaseReference mPlanesReference;

    /**
     * The system needs a public no-argument constructor to recreate a fragment.
     */
    public FragmentCalendarioMonth() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detached here because they are attached in onCreateView, which attaches them again if
        // the view is rebuilt.
        if (mPlanesReference != null && tareasListener != null) {

            mPlanesReference.removeEventListener(tareasListener);
        }
        if (mMetasReference != null && metasListener != null) {

            mMetasReference.removeEventListener(metasListener);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.calendario_month_fragment, container, false);

        ((MainActivity) Objects.requireNonNull(getActivity())).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        mMaterialCalendarView = rootView.findViewById(R.id.calendario30MaterialCalendarView);
        mMaterialCalendarView.setOnDateChangedListener(this);

        // Each new view starts again from the current moment, dropping any day chosen before.
        mCalendar = Calendar.getInstance();

        RecyclerView calendarioMonthRV = rootView.findViewById(R.id.calendarioMonthRV);
        calendarioMonthRV.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Maps each role id to its nombre, taken from MainActivity's rolesList as it stands now;
        // the map is built once per view.
        HashMap<String, String> rolesMap = new HashMap<>();
        for (Roles rol : ((MainActivity) getActivity()).rolesList) {
            rolesMap.put(rol.getRolesId(), rol.getNombre());
        }
        mCalendarioMonthAdapter = new CalendarioMonthAdapter(getActivity(), mObjectList, rolesMap);
        calendarioMonthRV.setAdapter(mCalendarioMonthAdapter);


        // Runs after the adapter exists, because the removal callbacks notify it.
        setUpCalendarioMonthListeners();

        return rootView;
    }

    /**
     * getUid and getActivity are annotated nullable. Here they are non-null after the signed-in
     * user check and the requireNonNull below.
     */
    @SuppressWarnings("ConstantConditions")
    private void setUpCalendarioMonthListeners() {

        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
        FirebaseAuth auth = FirebaseAuth.getInstance();

        // With no signed-in user no references or listeners are set, and the calendar stays
        // unmarked.
        if (auth.getCurrentUser() != null) {

            String userId = auth.getUid();

            // Colours are read once and captured by the listeners for every decorator they create.
            int grey = Objects.requireNonNull(getActivity()).getResources().getColor(R.color.grey);
            int primaryColor = getActivity().getResources().getColor(R.color.colorPrimaryDark);
            // The listeners' own scratch calendar, so that they leave the day to select alone.
            Calendar calendar = Calendar.getInstance();

            // keepSynced keeps a local, up-to-date copy of each branch.
            mMetasReference = mFirebaseDatabase.getReference("Metas").child(userId);
            mMetasReference.keepSynced(true);
            mPlanesReference = mFirebaseDatabase.getReference("Tareas").child(userId);
            mPlanesReference.keepSynced(true);

            metasListener = new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                    Metas meta = dataSnapshot.getValue(Metas.class);

                    // Only items whose estado is false and that carry a fecha mark the calendar
                    // and become selectable.
                    if (!meta.getEstado() && meta.getFecha() != null) {

                        // fecha holds epoch milliseconds as a string and is read in the device's
                        // time zone. Calendar months count from 0 and LocalDate months from 1,
                        // hence the +1. For example, 14:30 on 5 March gives MONTH 2, so LocalDate
                        // gets month 3 and day 5.
                        calendar.setTimeInMillis(Long.parseLong(meta.getFecha()));

                        CalendarDay calendarDay = CalendarDay.from(LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));

                        // The set ignores a second Meta on an already marked day, but that Meta is
                        // still listed.
                        mCalendarDaysMetas.add(calendarDay);
                        mMetasList.add(meta);

                        // Add decorators
                        mMaterialCalendarView.addDecorator(new MetasDecorator(mCalendarDaysMetas, grey));
                    }
                }

                // Edits to an existing Meta do not change the lists or the marks.
                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                    Metas meta = dataSnapshot.getValue(Metas.class);

                    // Matched by id, as the snapshot is a new object. The marks are rebuilt from the
                    // Metas left, so a day keeps its mark only while another Meta is dated on it.
                    mCalendarDaysMetas.clear();
                    Iterator<Metas> iterator = mMetasList.iterator();
                    while (iterator.hasNext()) {
                        Metas listed = iterator.next();
                        // A removed Meta that was never listed, because its estado was true or it
                        // had no fecha, matches nothing, yet the marks are still rebuilt from the
                        // rest.
                        if (listed.getMetasId().equals(meta.getMetasId())) {
                            iterator.remove();
                            mObjectList.remove(listed);
                        } else {
                            calendar.setTimeInMillis(Long.parseLong(listed.getFecha()));
                            mCalendarDaysMetas.add(CalendarDay.from(LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))));
                        }
                    }
                    // Makes the calendar run its decorators again after the day set changed.
                    mMaterialCalendarView.invalidateDecorators();
                    mCalendarioMonthAdapter.notifyDataSetChanged();

                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            };

            // Cleared before attaching because attaching replays every existing child through
            // onChildAdded; a rebuilt view would otherwise list and count each item twice.
            mCalendarDaysMetas.clear();
            mMetasList.clear();
            mMetasReference.addChildEventListener(metasListener);

            // Same reason as above, for the Tareas state.
            mCalendarDaysPlanes.clear();
            mPlanesList.clear();

            // Works like metasListener, but only estado decides whether a Tarea is listed, so
            // every open Tarea must carry a fecha; a missing one makes Long.parseLong throw
            // NumberFormatException.
            tareasListener = new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                    Tareas tarea = dataSnapshot.getValue(Tareas.class);

                    if (!tarea.getEstado()) {

                        calendar.setTimeInMillis(Long.parseLong(tarea.getFecha()));

                        CalendarDay calendarDay = CalendarDay.from(LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));

                        mCalendarDaysPlanes.add(calendarDay);
                        mPlanesList.add(tarea);

                        // Add decorators
                        mMaterialCalendarView.addDecorator(new PlanesDecorator(mCalendarDaysPlanes, primaryColor));
                    }
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                    Tareas tarea = dataSnapshot.getValue(Tareas.class);

                    // Same as for Metas: matched by id, and the marks rebuilt from the Tareas left.
                    mCalendarDaysPlanes.clear();
                    Iterator<Tareas> iterator = mPlanesList.iterator();
                    while (iterator.hasNext()) {
                        Tareas listed = iterator.next();
                        if (listed.getTareasId().equals(tarea.getTareasId())) {
                            iterator.remove();
                            mObjectList.remove(listed);
                        } else {
                            calendar.setTimeInMillis(Long.parseLong(listed.getFecha()));
                            mCalendarDaysPlanes.add(CalendarDay.from(LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))));
                        }
                    }
                    mMaterialCalendarView.invalidateDecorators();
                    mCalendarioMonthAdapter.notifyDataSetChanged();

                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            };

            // Neither branch is ordered, so items enter each list in the branch's key order.
            mPlanesReference.addChildEventListener(tareasListener);

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Same zero-based to one-based month shift as in the listeners.
        CalendarDay calendarDay = CalendarDay.from(LocalDate.of(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH)));

        // Highlights the remembered day: today, or the last one tapped since this view was built.
        mMaterialCalendarView.setSelectedDate(calendarDay);

        // The day's list is emptied here and refilled by onDateSelected.
        mObjectList.clear();
        mCalendarioMonthAdapter.notifyDataSetChanged();
    }

    // When user selects a day
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Only a selection refills the list; a deselect event leaves it as it was.
        if (selected) {

            mObjectList.clear();
            // The chosen day runs from its local midnight to the next one, so every item dated
            // at any time of that day is listed, as its mark shows. mCalendar keeps the midnight.
            mCalendar.set(date.getYear(), date.getMonth() - 1, date.getDay(), 0, 0, 0);
            // set with hours, minutes and seconds leaves the milliseconds unchanged, so they are
            // zeroed separately to get an exact midnight.
            mCalendar.set(Calendar.MILLISECOND, 0);
            long dayStart = mCalendar.getTimeInMillis();
            // Adding one calendar day, rather than 24 hours, reaches the next local midnight even
            // across a month end or a daylight-saving change. For example, 31 January gives dayEnd
            // at midnight on 1 February.
            mCalendar.add(Calendar.DATE, 1);
            long dayEnd = mCalendar.getTimeInMillis();
            // Steps back so mCalendar again holds the chosen midnight for onResume to re-select.
            mCalendar.add(Calendar.DATE, -1);
            for (Metas meta : mMetasList) {
                long fecha = Long.parseLong(meta.getFecha());
                // Half-open range: an item at 23:59:59.999 counts for this day, while one at the
                // next midnight belongs to the next day.
                if (fecha >= dayStart && fecha < dayEnd) {
                    mObjectList.add(meta);
                }
            }
            for (Tareas tarea : mPlanesList) {
                long fecha = Long.parseLong(tarea.getFecha());
                if (fecha >= dayStart && fecha < dayEnd) {
                    mObjectList.add(tarea);
                }
            }

            // Metas come before Tareas, each in its own list order.
            mCalendarioMonthAdapter.notifyDataSetChanged();

        }
    }

}
