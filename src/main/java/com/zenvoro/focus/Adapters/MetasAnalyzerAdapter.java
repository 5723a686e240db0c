/*
 * Fills an expandable list of goals grouped under string headers, where each header is the key for
 * a list of Metas in the child map and a second map turns role ids into role names. getChildType
 * picks the row layout for each group. The group at position 1 gets a row with a complete button
 * that writes the goal's estado as true in the Firebase Realtime Database under Metas/<user id>.
 * Every other group gets a read-only row with a category colour bar. In both kinds of row a long
 * press replaces the fragment_container content with FragmentEditMetas for that goal and adds it
 * to the back stack, so the context passed in must be an AppCompatActivity.
 */
package com.zenvoro.focus.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvoro.focus.Elementos.Metas;
import com.zenvoro.focus.Interfaz.Extras.Edit.FragmentEditMetas;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.DateUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class MetasAnalyzerAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Group titles in display order; a group's position here is also its id and decides its child
     * row type.
     */
    private List<String> metasListHeader;
    /**
     * Children keyed by header title; a header with no entry, or with an empty list, shows as a
     * group with zero children.
     */
    private HashMap<String, List<Metas>> metasListChild;
    /**
     * Role id to role name, used only to label each child row; the adapter keeps the caller's
     * lists and maps by reference, so later changes by the caller are read on the next call.
     */
    private HashMap<String, String> mRolesList;
    // Tipos de fila hija
    private final static int METAS_COMPLETADAS = 0;
    /**
     * These values also serve as view tags and must stay within 0 to getChildTypeCount() - 1,
     * because the list view keeps one pool of recycled rows per type.
     */
    private final static int METAS_INCOMPLETAS = 1;

    public MetasAnalyzerAdapter(Context context, List<String> metasListDataHeader, HashMap<String, List<Metas>> metasListDataChild, HashMap<String, String> rolesList) {
        this.mContext = context;
        this.metasListHeader = metasListDataHeader;
        this.metasListChild = metasListDataChild;
        this.mRolesList = rolesList;

    }

    @Override
    public int getGroupCount() {

        return this.metasListHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Looks the list up by the header at this position; a missing key gives null, which is
        // counted as zero children just like an empty list.
        List<Metas> taskList = this.metasListChild.get(this.metasListHeader.get(groupPosition));
        if((taskList == null) || (taskList.isEmpty())){

            return 0;

        }else{

            return taskList.size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.metasListHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Throws NullPointerException when the header has no list, and IndexOutOfBoundsException
        // for a child position past the end of the list.
        return Objects.requireNonNull(this.metasListChild.get(this.metasListHeader.get(groupPosition))).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {

        // Ids are plain positions, which is why hasStableIds returns false: after the data
        // changes, the same id may name a different group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        //Para agregar la cantidad de metas en la COLUMNA.
        String headerTitle = (String) getGroup(groupPosition);
        // Example: a header whose list holds 3 goals shows "3" beside its title, and a header with
        // no list shows "0".
        String headerSize = getChildrenCount(groupPosition) + "";

        // All header rows share one layout, so any recycled header view can be reused as it is.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.simple_expandable_list_header, null);
        }

        TextView lblListHeader = convertView
                .findViewById(R.id.lblListHeader);
        TextView calendarioListSize = convertView
                .findViewById(R.id.calendarioListSize);
        calendarioListSize.setText(headerSize);

        lblListHeader.setText(headerTitle);
        // Both branches set a colour, so a recycled header never keeps the previous group's
        // colour; expanded groups get the dark primary colour and collapsed ones the secondary
        // text colour.
        if(isExpanded) {
            lblListHeader.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        }else {
            lblListHeader.setTextColor(mContext.getResources().getColor(R.color.colorSecondaryText));
        }

        return convertView;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The type depends only on the group position, so all children of one group share one
        // layout.
        final Integer childType = getChildType(groupPosition, childPosition);

        LayoutInflater infalInflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DateUtil dateUtil = new DateUtil(mContext);

        // Reuses convertView only when its tag shows it was inflated for the same type; otherwise
        // the row is inflated anew, so that the findViewById calls below find ids that exist in
        // the chosen layout.
        if (null == convertView || convertView.getTag() != childType) {

            switch (childType) {
                case METAS_COMPLETADAS:
                    convertView = infalInflater.inflate(R.layout.metas_analyzer_row, null);
                    convertView.setTag(childType);
                    break;

                case METAS_INCOMPLETAS:
                    convertView = infalInflater.inflate(R.layout.metas_list_row, null);
                    convertView.setTag(childType);
                    break;

                default:
                    break;
            }
        }

        switch (childType){

            case METAS_COMPLETADAS:
                final Metas metasCompletadas = (Metas) getChild(groupPosition, childPosition);

                ConstraintLayout metasAnalyzerLayout = convertView.findViewById(R.id.metasAnalyzerLayout);
                TextView descripcionMetaAnalyzer = convertView.findViewById(R.id.descripcionMetaAnalyzer);
                TextView fechaMetaAnalyzer = convertView.findViewById(R.id.fechaMetaAnalyzer);
                LinearLayout metas_analyzer_categoriaLL = convertView.findViewById(R.id.metas_analyzer_categoriaLL);
                final TextView rolMetaAnalyzer = convertView.findViewById(R.id.rolMetaAnalyzer);

                // Picks the bar colour from the goal's category code and falls back to the dark
                // primary colour for any other code.
                switch (metasCompletadas.getCategoria()){

                    case "MALP":
                        metas_analyzer_categoriaLL.setBackgroundColor(mContext.getResources().getColor(R.color.MALP));
                        break;

                    case "MAMP":
                        metas_analyzer_categoriaLL.setBackgroundColor(mContext.getResources().getColor(R.color.MAMP));
                        break;

                    case "MACP":
                        metas_analyzer_categoriaLL.setBackgroundColor(mContext.getResources().getColor(R.color.MACP));
                        break;

                    default:
                        metas_analyzer_categoriaLL.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));

                }

                // The listener is set on every bind and replaces the one a recycled row had for
                // another goal, so a long press always edits the goal now shown.
                metasAnalyzerLayout.setOnLongClickListener(v -> {
                    String metasId = metasCompletadas.getMetasId();

                    // Reemplazar el fragment
                    AppCompatActivity activity = (AppCompatActivity) mContext;
                    FragmentEditMetas mFragmentEditMetas = new FragmentEditMetas();
                    Bundle args = new Bundle();
                    args.putString("METAS_ID", metasId);
                    mFragmentEditMetas.setArguments(args);
                    // replace removes the fragment now in the container, and addToBackStack(null)
                    // lets the back button bring it back.
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mFragmentEditMetas).addToBackStack(null).commit();
                    return true;
                });

                // Maps the goal's role id to the role's display name; an unknown id leaves the
                // label empty.
                String nombreRol = mRolesList.get(metasCompletadas.getRolesId());

                // Visibility is set in both branches so a recycled row does not keep the previous
                // goal's shown or hidden role label.
                if(metasCompletadas.getRolesInvisible()){
                    rolMetaAnalyzer.setVisibility(View.GONE);
                } else {
                    rolMetaAnalyzer.setVisibility(View.VISIBLE);
                }
                // For obtaining the role for this goal
                if (nombreRol != null) {
                    rolMetaAnalyzer.setText(nombreRol);
                } else {
                    rolMetaAnalyzer.setText("");
                }

                descripcionMetaAnalyzer.setText(metasCompletadas.getMeta());
                fechaMetaAnalyzer.setText(dateUtil.convertMillisToStringDate(metasCompletadas.getFecha()));

                break;

            case METAS_INCOMPLETAS:
                final Metas metasIncompletas = (Metas) getChild(groupPosition, childPosition);

                // The reference points at Metas/<signed-in user id> and is rebuilt on each bind of
                // an incomplete row.
                FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                String userId = FirebaseAuth.getInstance().getUid();
                DatabaseReference metasReference = firebaseDatabase.getReference("Metas").child(userId);

                TextView metasDescripcionCalendario = convertView.findViewById(R.id.metasDescripcionCalendario);
                TextView fechaMetaChild = convertView.findViewById(R.id.fechaMetaChild);
                ImageView completarMetasIV = convertView.findViewById(R.id.completarMetasIV);
                LinearLayout timeLeftLayout = convertView.findViewById(R.id.timeLeftLayout);
                final TextView rolesMetasRow = convertView.findViewById(R.id.rolesMetasRow);
                ConstraintLayout metasParentLayout = convertView.findViewById(R.id.metasParentLayout);

                //Hiding the time left because its not necessary in the calendar
                timeLeftLayout.setVisibility(View.GONE);

                metasParentLayout.setOnLongClickListener(v -> {
                    String metasId = metasIncompletas.getMetasId();

                    // Reemplazar el fragment
                    AppCompatActivity activity = (AppCompatActivity) mContext;
                    FragmentEditMetas mFragmentEditMetas = new FragmentEditMetas();
                    Bundle args = new Bundle();
                    args.putString("METAS_ID", metasId);
                    mFragmentEditMetas.setArguments(args);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mFragmentEditMetas).addToBackStack(null).commit();
                    return true;
                });

                completarMetasIV.setOnClickListener(v -> {
                    String metasKey = metasIncompletas.getMetasId();
                    // Only the database field changes here; the adapter's lists and this row stay
                    // as they are until the caller supplies new data.
                    metasReference.child(metasKey).child("estado").setValue(true);
                    Toast.makeText(mContext, R.string.meta_completada, Toast.LENGTH_LONG).show();
                });

                if(metasIncompletas.getRolesInvisible()){
                    rolesMetasRow.setVisibility(View.GONE);
                } else {
                    rolesMetasRow.setVisibility(View.VISIBLE);
                }
                // Same lookup as for completed rows: a role id missing from the map leaves the
                // label empty.
                String rol = mRolesList.get(metasIncompletas.getRolesId());

                if(rol != null){
                    rolesMetasRow.setText(rol);
                } else {
                    rolesMetasRow.setText("");
                }

                metasDescripcionCalendario.setText(metasIncompletas.getMeta());
                fechaMetaChild.setText(dateUtil.convertMillisToStringDate(metasIncompletas.getFecha()));

                break;

            default:
                break;

        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports as selectable, so the list view can deliver child clicks.
        return true;
    }

    @Override
    public int getChildTypeCount() {
        // Must equal the number of distinct values getChildType returns, here the two constants
        // above.
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Example: group 0 uses the completed-row layout and group 1 uses the row with the
        // complete button; group 2 or any later group also falls back to the completed-row layout.
        if (groupPosition == 0){
            return METAS_COMPLETADAS;
        } else if (groupPosition == 1){
            return METAS_INCOMPLETAS;
        } else {
            return METAS_COMPLETADAS;
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
