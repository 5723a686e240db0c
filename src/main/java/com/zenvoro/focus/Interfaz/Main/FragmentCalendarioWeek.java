/*
 * Shows the signed-in user's unfinished metas and tareas for the seven days after today as an
 * expandable list with one group per day. getDays computes each day's header text and its local
 * midnight in milliseconds, and prepareListData binds the seven day lists to those headers. Only
 * then does diasListeners attach Realtime Database child listeners, which add, move or remove
 * entries by comparing an item's fecha with a day's millisecond string. The seven day lists are
 * shared by the listeners and the adapter, so each change is followed by notifyDataSetChanged, and
 * both listeners are detached in onDestroyView.
 */
package com.zenvoro.focus.Interfaz.Main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.zenvoro.focus.Adapters.CalendarioAdapter;
import com.zenvoro.focus.Elementos.Metas;
import com.zenvoro.focus.Elementos.Tareas;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.EditorUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class FragmentCalendarioWeek extends Fragment {

    private ExpandableListView expListView; //El view que contiene los días
    private List<String> listDataHeader;    //Llista on trobem els dies (el llistat pare)
                                            //que contenen la llista de tareas
    private HashMap<String, List<Object>> listDataChild; //Mapa que conte cada un dels dies ja ordenats
                                                        //amb tots els objectes
    private CalendarioAdapter listAdapter;

    /**
     * One list per day, with the first list holding tomorrow. These same list objects are the
     * values of listDataChild, so the listeners change what the adapter shows just by adding to or
     * removing from them. The lists live as long as the fragment instance, not the view, which is
     * why diasListeners clears them first.
     */
    private List<Object> dia1List = new ArrayList<>();
    private List<Object> dia2List = new ArrayList<>();
    private List<Object> dia3List = new ArrayList<>();
    private List<Object> dia4List = new ArrayList<>();
    private List<Object> dia5List = new ArrayList<>();
    private List<Object> dia6List = new ArrayList<>();
    private List<Object> dia7List = new ArrayList<>();

    /**
     * Parallel arrays of seven, filled by getDays: the header text, the dd/MM/yyyy text, and the
     * day's local midnight as epoch milliseconds in decimal string form. An item belongs to day i
     * only when its fecha string equals dateInMillis[i] exactly.
     */
    private String[] diasText, fechaText, dateInMillis;

    private ChildEventListener metasListener, tareasListener;
    private DatabaseReference mTareasDatabase, mMetasDatabase;

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Removes any items already placed in the menu, so this screen shows no options of its
        // own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both references stay null when no user was signed in at onCreateView, hence the checks.
        if (mTareasDatabase != null && tareasListener != null){
            mTareasDatabase.removeEventListener(tareasListener);
        }
        if (mMetasDatabase != null && metasListener != null){
            mMetasDatabase.removeEventListener(metasListener);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.calendario_fragment, container, false);


        // The cast requires the host to be MainActivity, and requireNonNull throws if the fragment
        // is not attached to an activity.
        ActionBar actionBar = ((MainActivity) Objects.requireNonNull(getActivity())).getSupportActionBar();

        actionBar.setTitle(R.string.Calendario);
        actionBar.setDisplayHomeAsUpEnabled(false);
        // getDays must run before prepareListData, which reads diasText to build the group
        // headers, and before the listeners, which read dateInMillis.
        getDays();

        prepareListData();

        expListView = rootView.findViewById(R.id.calendarioExpandable);
        // The adapter receives the header list and the map holding the live day lists, so items
        // the listeners add later reach it without building a new adapter.
        listAdapter = new CalendarioAdapter(getActivity(), listDataHeader, listDataChild);
        //Referencia al adapter
        expListView.setAdapter(listAdapter);
        expListView.setOnItemLongClickListener((parent, v, position, id) -> {
            // The id given to this listener is the row's packed position, so group, child and row
            // type are unpacked from it. Group header rows skip the block below and return false,
            // leaving the long click unhandled.
            final int groupPosition = ExpandableListView.getPackedPositionGroup(id);
            final int childPosition = ExpandableListView.getPackedPositionChild(id);
            final int itemType = ExpandableListView.getPackedPositionType(id);
            if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                Object o = listAdapter.getChild(groupPosition, childPosition);


                EditorUtil edit = new EditorUtil(getActivity());
                // The editor is chosen by the runtime type of the row's object, and its return
                // value decides whether the long click counts as consumed.
                if (o instanceof Metas){
                    return edit.editarMetas(id, listAdapter);

                } else if (o instanceof Tareas){
                    return edit.editarPlanes(id, listAdapter);
                } else {
                    return false;
                }
            }
            return false;
        });
        // Listeners are attached once dateInMillis, expListView and listAdapter are set, and
        // removed with the view; each new view attaches fresh ones.
        diasListeners();
        return rootView;
    }

    private void diasListeners(){
        FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
        FirebaseUser mUsuario = FirebaseAuth.getInstance().getCurrentUser();

        // Without a signed-in user no reference or listener is created, and every day stays empty.
        if (mUsuario != null) {
            String uid = mUsuario.getUid();
            mTareasDatabase = mDatabase.getReference("Tareas").child(uid);
            // keepSynced keeps the local cache of this user's node up to date, so the week can
            // also be filled from the cache.
            mTareasDatabase.keepSynced(true);

            mMetasDatabase = mDatabase.getReference("Metas").child(uid);
            mMetasDatabase.keepSynced(true);


            // A child listener replays every existing child through onChildAdded when it is
            // attached. Lists left over from an earlier view of this fragment are therefore
            // emptied first, so no item is listed twice.
            resetDayLists();
            //RealTime Database

            //Listener Changed and Added
            metasListener = new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildName) {
                    Metas newMeta = snapshot.getValue(Metas.class); //Deserialize
                    //Si la meta noe estar feta, es mira a quina llista pertany
                    // i s'afegeix
                    for (int i = 0; i < 7; i++){
                        // A meta without fecha ends the loop at once by setting i past 7.
                        // Otherwise each of the seven days is compared, and at most one can match,
                        // because every dateInMillis value is a different midnight.
                        if (newMeta.getFecha() != null){
                            if (newMeta.getFecha().equals(dateInMillis[i]) && !newMeta.getEstado()) {

                                // Day index i maps to dia(i+1)List and group i. For example, a
                                // fecha equal to dateInMillis[2], the third day from today, goes
                                // to dia3List and expands group 2 so the new entry is visible.
                                switch (i) {
                                    case 0:
                                        dia1List.add(newMeta);
                                        expListView.expandGroup(0);
                                        break;
                                    case 1:
                                        dia2List.add(newMeta);
                                        expListView.expandGroup(1);
                                        break;
                                    case 2:
                                        dia3List.add(newMeta);
                                        expListView.expandGroup(2);
                                        break;
                                    case 3:
                                        dia4List.add(newMeta);
                                        expListView.expandGroup(3);
                                        break;
                                    case 4:
                                        dia5List.add(newMeta);
                                        expListView.expandGroup(4);
                                        break;
                                    case 5:
                                        dia6List.add(newMeta);
                                        expListView.expandGroup(5);
                                        break;
                                    case 6:
                                        dia7List.add(newMeta);
                                        expListView.expandGroup(6);
                                        break;
                                    default:
                                        Log.d("FechNull", "Fecha null");
                                        break;
                                }

                                listAdapter.notifyDataSetChanged();
                            }
                        } else {
                            i = 8;
                        }

                    }

                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildName) {
                    Metas metaChanged= snapshot.getValue(Metas.class);
                    // The old copy goes first, wherever it is listed; the loop below lists the new
                    // one again if it still belongs to the week.
                    deleteObjectFromDaysList(1, metaChanged);
                    // The list is notified right after the removal, so the view matches the lists
                    // even when the meta no longer belongs to any day and the loop below adds
                    // nothing.
                    listAdapter.notifyDataSetChanged();
                    // For example, a meta moved from the second day to the fifth is dropped from
                    // dia2List by the search above and added here to dia5List, expanding group 4.
                    // A meta now marked done, with getEstado true, is only dropped.
                    for (int i = 0; i < 7; i++){
                        // A meta without fecha, which onChildAdded allows, matches no day.
                        if (dateInMillis[i].equals(metaChanged.getFecha()) && !metaChanged.getEstado()){
                            switch (i){
                                case 0:
                                    dia1List.add(metaChanged);
                                    expListView.expandGroup(0);
                                    break;
                                case 1:
                                    dia2List.add(metaChanged);
                                    expListView.expandGroup(1);
                                    break;
                                case 2:
                                    dia3List.add(metaChanged);
                                    expListView.expandGroup(2);
                                    break;
                                case 3:
                                    dia4List.add(metaChanged);
                                    expListView.expandGroup(3);
                                    break;
                                case 4:
                                    dia5List.add(metaChanged);
                                    expListView.expandGroup(4);
                                    break;
                                case 5:
                                    dia6List.add(metaChanged);
                                    expListView.expandGroup(5);
                                    break;
                                case 6:
                                    dia7List.add(metaChanged);
                                    expListView.expandGroup(6);
                                    break;
                                default:
                                    Log.d("FechNull", "Fecha null");
                                    break;
                            }

                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                    Metas metaRemoved = snapshot.getValue(Metas.class);
                    // Only a meta that could have been listed, meaning pending and dated on one of
                    // the seven days, is searched for. The search starts at that day's list, and
                    // deleteObjectFromDaysList goes on to later days only if the id is not found
                    // there.
                    for (int i = 0; i < 7; i++){
                        if (dateInMillis[i].equals(metaRemoved.getFecha()) && !metaRemoved.getEstado()){
                            // Case i passes i+1 because deleteObjectFromDaysList numbers the days
                            // from 1 to 7.
                            switch (i){
                                case 0:
                                    deleteObjectFromDaysList(1, metaRemoved);
                                    break;
                                case 1:
                                    deleteObjectFromDaysList(2, metaRemoved);
                                    break;
                                case 2:
                                    deleteObjectFromDaysList(3, metaRemoved);
                                    break;
                                case 3:
                                    deleteObjectFromDaysList(4, metaRemoved);
                                    break;
                                case 4:
                                    deleteObjectFromDaysList(5, metaRemoved);
                                    break;
                                case 5:
                                    deleteObjectFromDaysList(6, metaRemoved);
                                    break;
                                case 6:
                                    deleteObjectFromDaysList(7, metaRemoved);
                                    break;
                                default:
                                    Log.d("FechNull", "Fecha null");
                                    break;
                            }

                            listAdapter.notifyDataSetChanged();
                        }
                    }

                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildName) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            };

            // Registered in onCreateView and removed in onDestroyView, so the listener lives as
            // long as the view.
            mMetasDatabase.addChildEventListener(metasListener);

            tareasListener = new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildName) {
                    Tareas newPlan = snapshot.getValue(Tareas.class); //Deserialize
                    //Si la tarea noe estar feta, es mira a quina llista pertany
                    // i s'afegeix
                    for (int i = 0; i < 7; i++) {
                        if (newPlan.getFecha().equals(dateInMillis[i]) && !newPlan.getEstado()) {
                            switch (i) {
                                case 0:
                                    dia1List.add(newPlan);
                                    expListView.expandGroup(0);
                                    break;
                                case 1:
                                    dia2List.add(newPlan);
                                    expListView.expandGroup(1);
                                    break;
                                case 2:
                                    dia3List.add(newPlan);
                                    expListView.expandGroup(2);
                                    break;
                                case 3:
                                    dia4List.add(newPlan);
                                    expListView.expandGroup(3);
                                    break;
                                case 4:
                                    dia5List.add(newPlan);
                                    expListView.expandGroup(4);
                                    break;
                                case 5:
                                    dia6List.add(newPlan);
                                    expListView.expandGroup(5);
                                    break;
                                case 6:
                                    dia7List.add(newPlan);
                                    expListView.expandGroup(6);
                                    break;
                                default:
                                    Log.d("FechNull", "Fecha null");
                                    break;
                            }

                            listAdapter.notifyDataSetChanged();
                        }

                    }

                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildName) {
                    Tareas planChanged= snapshot.getValue(Tareas.class);
                    // The snapshot carries only the new values. Searching from day 1 lets the old
                    // copy be found on any of the seven days, whatever its previous fecha was.
                    deleteObjectFromDaysList(1, planChanged);
                    listAdapter.notifyDataSetChanged();

                    for (int i = 0; i < 7; i++){
                        if (planChanged.getFecha().equals(dateInMillis[i]) && !planChanged.getEstado()){
                            switch (i) {
                                case 0:
                                    dia1List.add(planChanged);
                                    expListView.expandGroup(0);
                                    break;
                                case 1:
                                    dia2List.add(planChanged);
                                    expListView.expandGroup(1);
                                    break;
                                case 2:
                                    dia3List.add(planChanged);
                                    expListView.expandGroup(2);
                                    break;
                                case 3:
                                    dia4List.add(planChanged);
                                    expListView.expandGroup(3);
                                    break;
                                case 4:
                                    dia5List.add(planChanged);
                                    expListView.expandGroup(4);
                                    break;
                                case 5:
                                    dia6List.add(planChanged);
                                    expListView.expandGroup(5);
                                    break;
                                case 6:
                                    dia7List.add(planChanged);
                                    expListView.expandGroup(6);
                                    break;
                                default:
                                    Log.d("FechNull", "Fecha null");
                                    break;
                            }

                            listAdapter.notifyDataSetChanged();
                        }
                    }

                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                    Tareas planRemoved= snapshot.getValue(Tareas.class);

                    // As with metas, removal is tried only for a pending tarea dated on one of the
                    // seven days, starting at that day's list.
                    for (int i = 0; i < 7; i++){
                        if (planRemoved.getFecha().equals(dateInMillis[i]) && !planRemoved.getEstado()){
                            switch (i) {
                                case 0:
                                    deleteObjectFromDaysList(1, planRemoved);
                                    break;
                                case 1:
                                    deleteObjectFromDaysList(2,  planRemoved);
                                    break;
                                case 2:
                                    deleteObjectFromDaysList(3,  planRemoved);
                                    break;
                                case 3:
                                    deleteObjectFromDaysList(4,  planRemoved);
                                    break;
                                case 4:
                                    deleteObjectFromDaysList(5,  planRemoved);
                                    break;
                                case 5:
                                    deleteObjectFromDaysList(6, planRemoved);
                                    break;
                                case 6:
                                    deleteObjectFromDaysList(7, planRemoved);
                                    break;
                                default:
                                    Log.d("FechNull", "Fecha null");
                                    break;
                            }

                            listAdapter.notifyDataSetChanged();
                        }
                    }

                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildName) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            };

            // Same lifetime as metasListener: it is added here and removed in onDestroyView.
            mTareasDatabase.addChildEventListener(tareasListener);
        }


    }

    /*
    * Funció que s'encarrega d'esborrar l'item apuntat a través
    * d'un int en un rang de 1-7
    * Conté una funció recursiva per si l'objecte s'ha de cercar depèn de la
    * resposta, es crida a ella mateix amb el dia incrementat
     */
    private void deleteObjectFromDaysList(Integer elementIndex, Object o){
        List<Object> dayList;
        // Indexes outside 1 to 7 select a new empty list, so nothing is removed for them.
        switch (elementIndex){
            case 1:
                dayList = dia1List;
                break;
            case 2:
                dayList = dia2List;
                break;
            case 3:
                dayList = dia3List;
                break;
            case 4:
                dayList = dia4List;
                break;
            case 5:
                dayList = dia5List;
                break;
            case 6:
                dayList = dia6List;
                break;
            case 7:
                dayList = dia7List;
                break;
            default:
                dayList = new ArrayList<>();
                break;
        }
        // Matching is by id, not by reference, because each snapshot deserializes a new object. A
        // Tareas entry matches only a Tareas with the same getTareasId, and any other entry is
        // treated as a Metas and compared by getMetasId. Only the first match is removed.
        boolean dayListChecked = false;
        Iterator<Object> iterator = dayList.iterator();
        while (iterator.hasNext()){
            Object objectAtDay = iterator.next();
            if (objectAtDay instanceof Tareas) {
                if (o instanceof Tareas && ((Tareas) objectAtDay).getTareasId().equals(((Tareas) o).getTareasId())) {
                    iterator.remove();
                    dayListChecked = true;
                    break;
                }
            } else {
                if (o instanceof Metas && ((Metas) objectAtDay).getMetasId().equals(((Metas) o).getMetasId())) {
                    iterator.remove();
                    dayListChecked = true;
                    break;
                }
            }
        }
        // If nothing was removed, the search continues on the next day, up to day 7. For example,
        // an item on day 3 searched from day 1 checks days 1 and 2, is removed from day 3 and
        // stops. An item on no day makes calls for days 1 to 7 and ends when the index reaches 8.
        elementIndex++;
        if (!dayListChecked && elementIndex <= 7) deleteObjectFromDaysList(elementIndex, o);
    }

    private void resetDayLists(){
        // clear keeps the same list objects, so listDataChild and the adapter still point at them.
        dia1List.clear();
        dia2List.clear();
        dia3List.clear();
        dia4List.clear();
        dia5List.clear();
        dia6List.clear();
        dia7List.clear();
    }

    private void getDays(){

        // The header uses the device configuration's locale for day and month names. The
        // dd/MM/yyyy formatter uses the JVM default locale.
        Locale current = Objects.requireNonNull(getActivity()).getResources().getConfiguration().locale;
        SimpleDateFormat dt = new SimpleDateFormat("EEEE dd-MMMM", current);
        SimpleDateFormat fecha = new SimpleDateFormat("dd/MM/yyyy");
        diasText = new String[7];
        fechaText = new String[7];
        dateInMillis = new String[7];

        //Els set dies següents a avui, a les 00:00
        for (int i = 0; i < 7; i++) {
            // Each day starts from the current moment, adds i+1 days and is set to 00:00:00.000
            // local time. Index 0 is therefore tomorrow and index 6 is seven days ahead, so today
            // itself is not part of the week.
            Calendar c = new GregorianCalendar();
            c.add(Calendar.DATE, i+1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            Date filled = c.getTime();
            String diaSemana = dt.format(filled);
            diasText[i] = "" + diaSemana;
            fechaText[i] = fecha.format(filled);
            // Stored as the decimal string of epoch milliseconds because fecha values are compared
            // as strings with equals. An item saved with any other time on that day does not
            // match.
            dateInMillis[i] = c.getTimeInMillis()+"";
        }
    }

    /*
     * Prepara les llistes que despres s'iran omplin a partir de les dades rebudes
     */
    private void prepareListData() {
        // A new header list and map are made on each call, but the map values are the long-lived
        // day lists rather than new ones.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        //Afegim elements a la llista del títol
        listDataHeader.add(diasText[0]);
        listDataHeader.add(diasText[1]);
        listDataHeader.add(diasText[2]);
        listDataHeader.add(diasText[3]);
        listDataHeader.add(diasText[4]);
        listDataHeader.add(diasText[5]);
        listDataHeader.add(diasText[6]);

        //Afegim els elements que correspone a cada dia
        listDataChild.put(listDataHeader.get(0), dia1List);
        listDataChild.put(listDataHeader.get(1), dia2List);
        listDataChild.put(listDataHeader.get(2), dia3List);
        listDataChild.put(listDataHeader.get(3), dia4List);
        listDataChild.put(listDataHeader.get(4), dia5List);
        listDataChild.put(listDataHeader.get(5), dia6List);
        listDataChild.put(listDataHeader.get(6), dia7List);
    }
}
