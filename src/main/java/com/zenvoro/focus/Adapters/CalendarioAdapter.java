/*
 * Feeds an expandable calendar list in which each header string is a key into a map of child rows,
 * and each child is a Metas goal or a Tareas plan. getChildrenCount, getChild and the view methods
 * all go through the header list to find that key, and getChildType picks the row layout from the
 * child's class. Group views show the header with its child count. Child views inflate one of two
 * row layouts and reuse a recycled view only when its tag holds the same type. Goal rows need the
 * context to be a MainActivity, whose roles list supplies the role name.
 */
package com.zenvoro.focus.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvoro.focus.Elementos.Metas;
import com.zenvoro.focus.Elementos.Roles;
import com.zenvoro.focus.Elementos.Tareas;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.DateUtil;

import java.util.HashMap;
import java.util.List;

public class CalendarioAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Sets the group order; each entry is also the lookup key into mCalendarioListChild, so a
     * header with no entry there shows as a group with zero children.
     */
    private List<String> mCalendarioListHeader;
    /**
     * Each value list mixes Metas and Tareas objects; any other class makes getChildType throw
     * when that row is drawn.
     */
    private HashMap<String, List<Object>> mCalendarioListChild;

    /**
     * These values are what getChildType returns and what gets stored as the tag of inflated child
     * views; they must stay within 0 and getChildTypeCount() minus one.
     */
    private static final int CHILD_TYPE_META = 0;
    private static final int CHILD_TYPE_PLANES = 1;

    public CalendarioAdapter(Context context, List<String> calendarioListHeader, HashMap<String, List<Object>> calendarioListChild) {
        mContext = context;
        mCalendarioListHeader = calendarioListHeader;
        mCalendarioListChild = calendarioListChild;
    }

    @Override
    public int getGroupCount() {
        return mCalendarioListHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A key missing from the map gives null here, which counts as zero children rather than an
        // error.
        String key = mCalendarioListHeader.get(groupPosition);
        List<Object> childList = mCalendarioListChild.get(key);
        int childCount;
        if (childList == null || childList.isEmpty()){
            childCount = 0;
        }else {
            childCount = childList.size();
        }
        return childCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCalendarioListHeader.get(groupPosition);
    }

    /**
     * childPosition must be below the child list's size. For a missing or empty list this returns
     * the Integer 0, which getChildType rejects with an exception.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String key = mCalendarioListHeader.get(groupPosition);
        List<Object> childList = mCalendarioListChild.get(key);
        Object object;
        if (childList == null || childList.isEmpty()){
            object = 0;
        }else {
            object = childList.get(childPosition);
        }
        return object;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they shift whenever the lists change; hasStableIds returns
        // false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is not unique across groups: the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }



    @SuppressLint({"ResourceAsColor", "InflateParams"})
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        // The count text comes from getChildrenCount, so a header with no list shows "0".
        String listSize = "" + getChildrenCount(groupPosition);
        // Inflates only when no recycled header is offered; a reused view is fully overwritten by
        // the two setText calls below.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.simple_expandable_list_header, null);
        }

        TextView headerTextView = convertView.findViewById(R.id.lblListHeader);
        TextView listSizeTextView = convertView.findViewById(R.id.calendarioListSize);
        listSizeTextView.setText(listSize);
        headerTextView.setText(headerTitle);

        // An expanded header is drawn in colorPrimaryDark and a collapsed one in
        // colorSecondaryText, so the color flips each time the group opens or closes.
        if (isExpanded) {
            headerTextView.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        } else {
            headerTextView.setTextColor(mContext.getResources().getColor(R.color.colorSecondaryText));
        }

        return convertView;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // getChildType throws for any child that is neither Metas nor Tareas, so a bad entry fails
        // here before anything is inflated.
        Integer type = getChildType(groupPosition, childPosition);
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The tag is compared by reference on boxed Integers; the values 0 and 1 come from the
        // Integer cache, so a view inflated for the same type matches. A view with no tag, such as
        // the blank view returned for a finished goal, always gets a fresh inflation.
        if (convertView == null || convertView.getTag() != type){
            switch (type){
                case CHILD_TYPE_META:
                    convertView = layoutInflater.inflate(R.layout.metas_list_calendario_row, null);
                    convertView.setTag(type);
                    break;
                case CHILD_TYPE_PLANES:
                    convertView = layoutInflater.inflate(R.layout.planes_metas_row, null);
                    convertView.setTag(type);
                    break;
            }
        }

        switch (type){
            case CHILD_TYPE_META:

                Metas metas = (Metas) getChild(groupPosition, childPosition);
                // A goal already done gets an empty row of no height instead of its row.
                if (metas.getEstado()){
                    return new View(mContext);
                }

                // The cast requires mContext to be a MainActivity; any other context throws
                // ClassCastException here.
                List<Roles> rolesList = ((MainActivity) mContext).rolesList;

                LinearLayout metasType = convertView.findViewById(R.id.metasColorTypeLinearLayoutCalendario);
                TextView descripcionMetas = convertView.findViewById(R.id.metasDescripcionCalendario);
                TextView fechaMetas = convertView.findViewById(R.id.fechaMetaCalendario);
                TextView lista = convertView.findViewById(R.id.nombre_rol_calendario);
                ImageView calendarImageView = convertView.findViewById(R.id.calendarImageView);

                calendarImageView.setVisibility(View.GONE);

                // Cleared first because a recycled row may still hold the previous goal's role
                // name. If several roles share the id, the last match wins; with no match, the
                // text stays empty.
                lista.setText("");
                for (Roles roles : rolesList) {
                    if (roles.getRolesId().equals(metas.getRolesId())){
                        lista.setText(roles.getNombre());
                    }
                }

                // The category string picks the color strip: MALP, MAMP and MACP each have their
                // own color, and anything else falls back to colorPrimaryDark. A null category
                // makes this string switch throw NullPointerException.
                switch (metas.getCategoria()) {
                    case "MALP":
                        metasType.setBackgroundColor(mContext.getResources().getColor(R.color.MALP));
                        break;
                    case "MAMP":
                        metasType.setBackgroundColor(mContext.getResources().getColor(R.color.MAMP));
                        break;
                    case "MACP":
                        metasType.setBackgroundColor(mContext.getResources().getColor(R.color.MACP));
                        break;
                    default:
                        metasType.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                }

                descripcionMetas.setText(metas.getMeta());
                // In this list the date view and the calendar icon above are both hidden, so a
                // goal row shows only its color strip, description and role.
                fechaMetas.setVisibility(View.GONE);


                break;
            case CHILD_TYPE_PLANES:

                DateUtil dateUtil = new DateUtil(mContext);

                Tareas tareas = (Tareas) getChild(groupPosition, childPosition);

                TextView descripcionPlanesTextView = convertView.findViewById(R.id.descripcionPlanes);
                TextView nombreRolPlanesTextView = convertView.findViewById(R.id.fechaPlanes);
                TextView prioridadPlanesTextView = convertView.findViewById(R.id.prioridadPlanesTV);
                ImageView prioridadPlanesImageView = convertView.findViewById(R.id.planesPrioridadCircle);

                // The role name goes into the view with id fechaPlanes. The priority appears
                // twice: as a tint chosen by DateUtil.switchColor and as text.
                nombreRolPlanesTextView.setText(tareas.getNombreRol());
                prioridadPlanesImageView.setColorFilter(dateUtil.switchColor(tareas.getPrioridad()));
                descripcionPlanesTextView.setText(tareas.getDescripcion());
                prioridadPlanesTextView.setText( tareas.getPrioridad()+"");

                break;
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    @Override
    public int getChildTypeCount() {
        // Must cover every value getChildType can return (CHILD_TYPE_META and CHILD_TYPE_PLANES),
        // so that recycling keeps the two row layouts apart.
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition){
        Object object = getChild(groupPosition, childPosition);

        if (object instanceof Metas){
            return CHILD_TYPE_META;
        }else if(object instanceof Tareas){
            return CHILD_TYPE_PLANES;
        }else{
            throw new RuntimeException("only classes Metas and Tareas permitted");
        }

    }

}
