/*
 * Feeds an expandable list in which each header string is also a key into mListDataChild, whose
 * list holds that group's rows. The group at position 3 shows Tareas as plan rows, with a priority
 * color and number. All other groups show Metas as goal rows with a deadline and a days-left text.
 * A long press on a goal opens its edit fragment. A tap on its image sets estado to true on the
 * object and under Metas/<uid>/<id> in Firebase.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvoro.focus.Elementos.Metas;
import com.zenvoro.focus.Elementos.Tareas;
import com.zenvoro.focus.Interfaz.Extras.Edit.FragmentEditMetas;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.DateUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class MetasAdapter extends BaseExpandableListAdapter {

    /**
     * Header order sets the group positions: group n is the header at index n.
     */
    private List<String> mListDataHeader;
    /**
     * Row lists keyed by header text. The list for one header may hold Metas or Tareas, depending
     * on which group it belongs to.
     */
    private HashMap<String, List<Object>> mListDataChild;
    private Context context;
    private FirebaseDatabase mDatabase;
    private DatabaseReference metasReference;
    /**
     * Holds the deadline of the goal bound most recently; it is overwritten on every goal bind.
     */
    private Date fechaLimite;


    /**
     * View type codes returned by getChildType, also stored as the tag on inflated row views so a
     * recycled view can be checked before reuse.
     */
    private static final int
    CHILD_TYPE_META = 0,
    CHILD_TYPE_TEXT = 1,
    CHILD_TYPE_PLANES = 2;

    public MetasAdapter(Context context, List<String> listDataHeader, HashMap<String, List<Object>> listChildData) {
        this.context = context;;
        this.mListDataHeader = listDataHeader;
        this.mListDataChild = listChildData;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no list, or an empty one, counts as zero children.
        List<Object> childList = mListDataChild.get(mListDataHeader.get(groupPosition));
        if (childList == null || childList.isEmpty())
            return 0;
        else
            return childList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListDataHeader.get(groupPosition);
    }



    @Override
    public Object getChild(int groupPosition, int childPosition){
        // requireNonNull throws for a header with no list, but the list view asks only for
        // positions below getChildrenCount, which is 0 in that case.
        return Objects.requireNonNull(mListDataChild.get(mListDataHeader.get(groupPosition))).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, and hasStableIds reports false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds(){
        return false;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Get the header title via groupPosition
        String headerTitle = (String) getGroup(groupPosition);


        // Get list child size via groupPosition
        String sizeString = "" + getChildrenCount(groupPosition);

        // Check if convertView is null, which means this view is not yet created
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.metas_list_header, null);
        }

        TextView metasListSize = convertView.findViewById(R.id.metasListSize);
        metasListSize.setText(sizeString);

        TextView metasListHeader = convertView.findViewById(R.id.metasListHeader);
        metasListHeader.setText(headerTitle);
        // When expanded, groups 0, 1 and 2 get MALP, MAMP and MACP, and any other group gets
        // colorPrimaryDark. When collapsed, every header uses colorSecondaryText. For example,
        // group 3 expanded shows colorPrimaryDark.
        if (isExpanded) {
            switch (groupPosition) {
                case 0:
                    metasListHeader.setTextColor(context.getResources().getColor(R.color.MALP));
                    break;
                case 1:
                    metasListHeader.setTextColor(context.getResources().getColor(R.color.MAMP));
                    break;
                case 2:
                    metasListHeader.setTextColor(context.getResources().getColor(R.color.MACP));
                    break;
                default:
                    metasListHeader.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            }
        } else {
            metasListHeader.setTextColor(context.getResources().getColor(R.color.colorSecondaryText));
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent){

        // Decided only by group position; see getChildType.
        final Integer type = getChildType(groupPosition, childPosition);
        DateUtil dateUtil = new DateUtil(context);
        Date today = dateUtil.getToday();

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled view is reused only if its tag matches this row's type. Otherwise the layout
        // for that type is inflated and tagged.
        if (convertView == null || convertView.getTag() != type) {

            switch (type) {
                case CHILD_TYPE_META:
                    convertView = layoutInflater.inflate(R.layout.metas_list_row, null);
                    convertView.setTag(type);
                    break;
                case CHILD_TYPE_TEXT:
                    convertView = layoutInflater.inflate(R.layout.simple_tv_row, null);
                    convertView.setTag(type);
                    break;
                case CHILD_TYPE_PLANES:
                    convertView = layoutInflater.inflate(R.layout.planes_metas_row, null);
                    convertView.setTag(type);
                    break;
            }
        }

        switch (type) {
            case CHILD_TYPE_META:
                final Metas meta = (Metas) getChild(groupPosition, childPosition);

                // Rebuilt on each goal bind to point at Metas/<uid>. The tap listener below uses
                // this shared field when it writes.
                mDatabase = FirebaseDatabase.getInstance();
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                String userId = mAuth.getUid();
                metasReference = mDatabase.getReference("Metas").child(userId);

                final ConstraintLayout constraintLayout = convertView.findViewById(R.id.metasParentLayout);
                final TextView metaDescripcion = convertView.findViewById(R.id.metasDescripcionCalendario);
                TextView metaFecha = convertView.findViewById(R.id.fechaMetaChild);
                TextView timeLeft = convertView.findViewById(R.id.timeLeftMetas);
                final ImageView completeMeta = convertView.findViewById(R.id.completarMetasIV);

                completeMeta.setFocusable(true);

                // Opens FragmentEditMetas for this goal's id, replacing fragment_container and
                // adding the change to the back stack.
                constraintLayout.setOnLongClickListener(view -> {
                    String idMeta = meta.getMetasId();
                    AppCompatActivity activity = (AppCompatActivity) context;
                    FragmentEditMetas fragmentEditMetas = new FragmentEditMetas();
                    Bundle bundle = new Bundle();
                    bundle.putString("METAS_ID", idMeta);
                    fragmentEditMetas.setArguments(bundle);
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, fragmentEditMetas)
                            .addToBackStack(null).commit();
                    return true;
                });
                // The goal is marked done both on the local object and in the database, at
                // <id>/estado.
                completeMeta.setOnClickListener(view -> {
                    mListDataChild.remove(meta);
                    String metaId = meta.getMetasId();
                    meta.setEstado(true);
                    metasReference.child(metaId).child("estado").setValue(true);
                });

                // The days-left text is the result of daysBetween from today to the deadline,
                // followed by " días"; the date comes from the stored millis.
                fechaLimite = dateUtil.convertMillisToDate(meta.getFecha());

                timeLeft.setText(dateUtil.daysBetween(today, fechaLimite) + " días");
                metaDescripcion.setText(meta.getMeta());
                metaFecha.setText(dateUtil.convertMillisToStringDate(meta.getFecha()));
                break;
            case CHILD_TYPE_TEXT:
                String string = (String) getChild(groupPosition, childPosition);
                TextView textView = convertView.findViewById(R.id.simpleTextView);
                textView.setText(string);
                break;
            case CHILD_TYPE_PLANES:
                // Plan rows tint the circle with the color DateUtil.switchColor gives for the
                // priority, and also show the priority as a number.
                Tareas tarea = (Tareas) getChild(groupPosition, childPosition);
                TextView descPlanes = convertView.findViewById(R.id.descripcionPlanes);
                TextView fPlanes = convertView.findViewById(R.id.fechaPlanes);
                TextView prioridadPlan = convertView.findViewById(R.id.prioridadPlanesTV);
                ImageView prioridadPlanesCircle = convertView.findViewById(R.id.planesPrioridadCircle);
                prioridadPlanesCircle.setColorFilter(dateUtil.switchColor(tarea.getPrioridad()));

                descPlanes.setText(tarea.getDescripcion());
                fPlanes.setText(dateUtil.convertMillisToStringDate(tarea.getFecha()));
                prioridadPlan.setText(tarea.getPrioridad() + "");
        }
        return convertView;
    }

    @Override
    public int getChildTypeCount() {
        // Three types let the list keep a separate pool of recycled views for each row layout.
        return 3;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Only the group at position 3 uses the plan layout; every other group uses the goal
        // layout.
        if (groupPosition == 3){
            return CHILD_TYPE_PLANES;
        } else {
            return CHILD_TYPE_META;
        }
    }

    @Override
    public int getGroupCount() {
        return mListDataHeader.size();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every row can be selected, so the list view handles clicks on it.
        return true;
    }

}
