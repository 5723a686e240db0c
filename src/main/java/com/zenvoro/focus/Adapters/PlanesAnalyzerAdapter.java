/*
 * Feeds an expandable list of tasks: each header title keys the map to its list of Tareas, and the
 * header row shows the title with its child count. Group 0 is treated as completed tasks and every
 * other group as incomplete, through getChildType. getChildView uses one row layout for both and
 * wires them differently. Incomplete rows get a tick button that writes estado=true under the
 * signed-in user's "Tareas" node in Firebase Realtime Database. Both kinds open FragmentEditTareas
 * with the task id on long press.
 */
package com.zenvoro.focus.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvoro.focus.Elementos.Tareas;
import com.zenvoro.focus.Interfaz.Extras.Edit.FragmentEditTareas;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.DateUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class PlanesAnalyzerAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<String> mPlanesListHeader;
    /**
     * Keyed by header title. A header with no entry, or an empty list, counts as zero children in
     * getChildrenCount.
     */
    private HashMap<String, List<Tareas>> mPlanesListChild;
    /**
     * Reassigned on every incomplete-row bind. Tick listeners read this field only when clicked,
     * so they write under the user of the latest bind.
     */
    private DatabaseReference databaseReference;

    /**
     * These values serve both as getChildType results and as row view tags. They must stay within
     * 0..getChildTypeCount()-1, which here is 0 and 1.
     */
    private static final int CHILD_TYPE_PLANES_COMPLETADOS = 0;
    private static final int CHILD_TYPE_PLANES_INCOMPLETOS = 1;

    public PlanesAnalyzerAdapter(Context mContext, List<String> mPlanesListHeader, HashMap<String, List<Tareas>> mPlanesListChild) {
        this.mContext = mContext;
        this.mPlanesListHeader = mPlanesListHeader;
        this.mPlanesListChild =  mPlanesListChild;
    }

    @Override
    public int getGroupCount() {
        return mPlanesListHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The map lookup gives null when the header has no entry. That case is caught before
        // requireNonNull can throw.
        List<Tareas> childList = mPlanesListChild.get(mPlanesListHeader.get(groupPosition));

        if(childList == null || childList.isEmpty()){
            return 0;
        }
        // Reached only with a non-empty list, so requireNonNull never fails here.
        return Objects.requireNonNull(mPlanesListChild.get(mPlanesListHeader.get(groupPosition))).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mPlanesListHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount, this throws NullPointerException when the header has no map
        // entry.
        return Objects.requireNonNull(mPlanesListChild.get(mPlanesListHeader.get(groupPosition))).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. With hasStableIds false, the list does not rely on them staying
        // the same after the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only unique within one group: the first child of every group gets id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String headerTitle = (String) getGroup(groupPosition);
        // Example: a group whose list holds 3 tasks shows "3" next to its title.
        String size = "" + this.getChildrenCount(groupPosition);

        if (convertView == null) {

            LayoutInflater layoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent only when there is no recycled header view. Otherwise the
            // old view is reused and its texts are overwritten below.
            convertView = layoutInflater.inflate(R.layout.simple_expandable_list_header, null);
        }

        TextView listHeaderTextView = convertView.findViewById(R.id.lblListHeader);
        TextView calendarioListSize = convertView.findViewById(R.id.calendarioListSize);

        calendarioListSize.setText(size);
        listHeaderTextView.setText(headerTitle);

        // The expanded state picks the colour on every bind, so a recycled header never keeps the
        // colour of its earlier group.
        if(isExpanded){
            listHeaderTextView.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        }else {
            listHeaderTextView.setTextColor(mContext.getResources().getColor(R.color.colorSecondaryText));
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View v = null;

        // Decides which branch of the switch below wires the row.
        Integer type = getChildType(groupPosition, childPosition);

        // A new DateUtil is created per bind. It supplies both the priority tint and the date
        // text.
        DateUtil dateUtil = new DateUtil(mContext);

        LayoutInflater layoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled view is reused only when its tag matches this row's type. Otherwise a fresh
        // row is inflated and tagged with the type, so a later reuse can be matched.
        if(convertView == null || convertView.getTag() != type){

            v = layoutInflater.inflate(R.layout.tareas_analyzer_row, null);

            v.setTag(type);

        }else{

            v = convertView;

        }

        switch (type){
            case CHILD_TYPE_PLANES_INCOMPLETOS:

                Tareas tareasPlanesIncompletos = (Tareas) getChild(groupPosition, childPosition);

                TextView descripcionTextViewPlanesIncompletos = v.findViewById(R.id.descripcionPlanAnalyzerTV);
                TextView listaTextViewPlanesIncompletos = v.findViewById(R.id.listaAnalyzerTV);
                TextView prioridadTextViewPlanesIncompletos = v.findViewById(R.id.prioridadAnalyzerTV);
                TextView fechaTextViewPlanesIncompletos = v.findViewById(R.id.fechaAnalyzerTV);

                ImageView completar_tareaIV = v.findViewById(R.id.an_completarTareaIV);

                ConstraintLayout layout = v.findViewById(R.id.layoutPlanesAnalyzerRow);

                //inicializar referencia de databaseref

                FirebaseDatabase firebaseDatabase =  FirebaseDatabase.getInstance();
                FirebaseAuth firebaseAuth =  FirebaseAuth.getInstance();

                // Needs a signed-in user: getCurrentUser() returning null makes requireNonNull
                // throw while the row is being bound.
                String userID = Objects.requireNonNull(firebaseAuth.getCurrentUser()).getUid();

                // Points at Tareas/<uid>. The tick listener below appends the task id and
                // "estado".
                databaseReference =  firebaseDatabase.getReference("Tareas").child(userID);

                // The cast needs mContext to be an AppCompatActivity. The edit fragment replaces
                // fragment_container and is put on the back stack, so Back returns to this list.
                layout.setOnLongClickListener(view -> {

                    String tareaID = tareasPlanesIncompletos.getTareasId();

                    FragmentEditTareas fragmentEditTareas = new FragmentEditTareas();
                    AppCompatActivity activity = (AppCompatActivity) mContext;

                    Bundle args = new Bundle();

                    args.putString("TAREAS_ID", tareaID);
                    fragmentEditTareas.setArguments(args);

                    //mostrar fragmento de edición
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragmentEditTareas).addToBackStack(null).commit();

                    return true;
                });

                // Marks the in-memory task as completed and writes true to
                // Tareas/<uid>/<taskId>/estado. The row itself is not moved or removed by this
                // adapter.
                completar_tareaIV.setFocusable(true);
                completar_tareaIV.setOnClickListener(view -> {

                    tareasPlanesIncompletos.setEstado(true);
                    databaseReference.child(tareasPlanesIncompletos.getTareasId()).child("estado").setValue(true);

                    Toast.makeText(mContext, R.string.plan_completado, Toast.LENGTH_LONG).show();

                });

                // The date is always shown for incomplete rows.
                fechaTextViewPlanesIncompletos.setVisibility(View.VISIBLE);

                ImageView prioridadCircleImageView = v.findViewById(R.id.planesAnalyzerPrioridadCircle);
                // DateUtil.switchColor maps the priority value to the tint of the circle icon.
                prioridadCircleImageView.setColorFilter(dateUtil.switchColor(tareasPlanesIncompletos.getPrioridad()));

                fechaTextViewPlanesIncompletos.setText(dateUtil.convertMillisToStringDate(tareasPlanesIncompletos.getFecha()));
                descripcionTextViewPlanesIncompletos.setText(tareasPlanesIncompletos.getDescripcion());

                //setvisibility
                if(tareasPlanesIncompletos.getInvisibleRol()){

                    listaTextViewPlanesIncompletos.setVisibility(View.GONE);

                } else {

                    listaTextViewPlanesIncompletos.setVisibility(View.VISIBLE);

                }

                // A null role name becomes empty text, so a recycled row never shows the role of
                // an earlier task.
                if(tareasPlanesIncompletos.getNombreRol() != null){

                    listaTextViewPlanesIncompletos.setText(tareasPlanesIncompletos.getNombreRol());

                } else {

                    listaTextViewPlanesIncompletos.setText("");

                }
                // Concatenating with an empty string turns the priority into text before it is
                // shown.
                prioridadTextViewPlanesIncompletos.setText(tareasPlanesIncompletos.getPrioridad()+ "");

                break;

            case CHILD_TYPE_PLANES_COMPLETADOS:

                Tareas tareas = (Tareas) getChild(groupPosition, childPosition);

                TextView descripcionTextView = v.findViewById(R.id.descripcionPlanAnalyzerTV);
                TextView fechaTextView = v.findViewById(R.id.fechaAnalyzerTV);
                TextView listaTextView = v.findViewById(R.id.listaAnalyzerTV);
                TextView prioridadTextView = v.findViewById(R.id.prioridadAnalyzerTV);

                ImageView prioridadCircle = v.findViewById(R.id.planesAnalyzerPrioridadCircle);

                ImageView completarIv = v.findViewById(R.id.an_completarTareaIV);
                // Completed rows have no tick button. The same view id is hidden here, which is
                // why rows of the two types are not swapped through the tag check.
                completarIv.setVisibility(View.GONE);

                prioridadCircle.setColorFilter(dateUtil.switchColor(tareas.getPrioridad()));

                descripcionTextView.setText(tareas.getDescripcion());
                fechaTextView.setText(dateUtil.convertMillisToStringDate(tareas.getFecha()));

                //setvisibility
                if(tareas.getInvisibleRol()){

                    listaTextView.setVisibility(View.GONE);

                } else {

                    listaTextView.setVisibility(View.VISIBLE);

                }

                // The role name is set as is, with no null check unlike the incomplete branch.
                listaTextView.setText(tareas.getNombreRol());

                prioridadTextView.setText(tareas.getPrioridad()+ "");

                //long click
                ConstraintLayout layoutRow = v.findViewById(R.id.layoutPlanesAnalyzerRow);

                // Same edit flow as incomplete rows: the task id goes as TAREAS_ID to
                // FragmentEditTareas, which replaces fragment_container with a back-stack entry.
                layoutRow.setOnLongClickListener(view -> {

                    String tareaID = tareas.getTareasId();

                    FragmentEditTareas fragmentEditTareas = new FragmentEditTareas();
                    AppCompatActivity activity = (AppCompatActivity) mContext;

                    Bundle args = new Bundle();

                    args.putString("TAREAS_ID", tareaID);
                    fragmentEditTareas.setArguments(args);

                    //mostrar fragmento de edición

                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragmentEditTareas).addToBackStack(null).commit();

                    return true;
                });

                break;
        }

        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {

        // Example: a child in group 0 gets type 0 (COMPLETADOS), and a child in group 2 gets type
        // 1 (INCOMPLETOS).
        if(groupPosition == 0){

            return CHILD_TYPE_PLANES_COMPLETADOS;

        }else{

            return CHILD_TYPE_PLANES_INCOMPLETOS;

        }
    }

    @Override
    public int getChildTypeCount() {
        // Must equal the number of distinct values getChildType can return.
        return 2;
    }
}
