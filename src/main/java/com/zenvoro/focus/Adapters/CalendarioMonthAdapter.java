/*
 * Binds a flat month list of goals (Metas) and plans (Tareas) into a RecyclerView, choosing one of
 * two row layouts per item by its class. getItemViewType decides the type, and onCreateViewHolder
 * inflates the matching layout into a holder that looks up its views once. onBindViewHolder then
 * fills that holder from the item at the position. Role names for goals come from a map of role id
 * to name passed in. A long press on either kind of row opens the matching edit fragment in the
 * activity's fragment container, with the item's id as argument.
 */
package com.zenvoro.focus.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.Elementos.Metas;
import com.zenvoro.focus.Elementos.Tareas;
import com.zenvoro.focus.Interfaz.Extras.Edit.FragmentEditMetas;
import com.zenvoro.focus.Interfaz.Extras.Edit.FragmentEditTareas;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.DateUtil;

import java.util.HashMap;
import java.util.List;

public class CalendarioMonthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    /**
     * May hold only Metas and Tareas; any other class makes getItemViewType throw when the list is
     * laid out.
     */
    private List<Object> mObjectList;
    private static final int CHILD_TYPE_META = 0;
    private static final int CHILD_TYPE_PLANES = 1;
    /**
     * Maps a goal's rolesId to the role name shown on its row.
     */
    private HashMap<String, String> mRolesList;

    public CalendarioMonthAdapter(Context mContext, List<Object> mObjectList, HashMap<String, String> rolesList) {
        this.mContext = mContext;
        this.mObjectList = mObjectList;
        this.mRolesList = rolesList;
    }

    @Override
    public int getItemViewType(int position) {

        Object object = mObjectList.get(position);

        // The item's class alone fixes the row layout, so a Metas and a Tareas at adjacent
        // positions get different holders.
        if (object instanceof Metas){
            return CHILD_TYPE_META;
        }else if(object instanceof Tareas){
            return CHILD_TYPE_PLANES;
        }else{
            throw new RuntimeException("only classes Metas and Tareas permitted");
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        switch (viewType){
            case CHILD_TYPE_META:
                // Inflated against the parent but not attached, so the parent's layout params
                // apply and RecyclerView adds the view itself.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.metas_list_calendario_row, parent, false);
                view.setTag(CHILD_TYPE_META);
                return new MetasViewHolder(view);
            case CHILD_TYPE_PLANES:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.planes_metas_row, parent, false);
                view.setTag(CHILD_TYPE_PLANES);
                return new TareasViewHolder(view);
            // Falls back to the plan row with a bare ViewHolder; onBindViewHolder has no case for
            // that type, so such a row is left unfilled.
            default:
                Toast.makeText(mContext, "Error.", Toast.LENGTH_SHORT).show();
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.planes_metas_row, parent, false);
                return new ViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The holder's own view type is used, so each cast below matches the holder class that
        // onCreateViewHolder built for that type.
        int type = holder.getItemViewType();

        switch (type){
            case CHILD_TYPE_META:

                MetasViewHolder metasViewHolder = (MetasViewHolder) holder;

                Metas metas = (Metas) mObjectList.get(position);

                // A role id missing from the map gives null, which TextView shows as empty text.
                metasViewHolder.listaMeta.setText(mRolesList.get(metas.getRolesId()));

                metasViewHolder.calendarImageView.setVisibility(View.GONE);

                // The listener is set again on every bind, so a recycled holder always edits the
                // goal currently bound to it rather than an earlier one.
                metasViewHolder.mView.setOnLongClickListener(view -> {

                    // view.getContext() must be an AppCompatActivity, otherwise this cast throws
                    // ClassCastException.
                    final AppCompatActivity activity = (AppCompatActivity) view.getContext();
                    Fragment fragment = new FragmentEditMetas();
                    Bundle bundle = new Bundle();
                    bundle.putString("METAS_ID", metas.getMetasId());
                    fragment.setArguments(bundle);
                    // Replacing the container and adding the transaction to the back stack lets
                    // Back return to this list after editing.
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, fragment)
                            .addToBackStack(null)
                            .commit();

                    return true;
                });

                // Follows the same rule as the expandable calendar: MALP, MAMP and MACP each get
                // their own color, anything else gets colorPrimaryDark, and a null category throws
                // NullPointerException.
                switch (metas.getCategoria()) {
                    case "MALP":
                        metasViewHolder.metasType.setBackgroundColor(mContext.getResources().getColor(R.color.MALP));
                        break;
                    case "MAMP":
                        metasViewHolder.metasType.setBackgroundColor(mContext.getResources().getColor(R.color.MAMP));
                        break;
                    case "MACP":
                        metasViewHolder.metasType.setBackgroundColor(mContext.getResources().getColor(R.color.MACP));
                        break;
                    default:
                        metasViewHolder.metasType.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                }

                metasViewHolder.descripcionMeta.setText(metas.getMeta());
                // categoriaMeta is the view with id fechaMetaCalendario, and it is hidden here.
                // Goals are shown whatever their getEstado value, unlike CalendarioAdapter, which
                // blanks finished goals.
                metasViewHolder.categoriaMeta.setVisibility(View.GONE);

                break;
            case CHILD_TYPE_PLANES:

                TareasViewHolder tareasViewHolder = (TareasViewHolder) holder;

                final Tareas tareas = (Tareas) mObjectList.get(position);

                // A new DateUtil is built on every bind, only to map the priority to a tint color.
                DateUtil dateUtil = new DateUtil(mContext);

                tareasViewHolder.mView.setOnLongClickListener(view -> {

                    final AppCompatActivity activity = (AppCompatActivity) view.getContext();
                    Fragment fragment = new FragmentEditTareas();
                    Bundle bundle = new Bundle();
                    // The edit fragment identifies the plan by this TAREAS_ID string argument.
                    bundle.putString("TAREAS_ID", tareas.getTareasId());
                    fragment.setArguments(bundle);
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, fragment)
                            .addToBackStack(null)
                            .commit();

                    return true;
                });

                tareasViewHolder.descripcionPlanes.setText(tareas.getDescripcion());
                // listaPlanes is the view with id fechaPlanes, and it shows the plan's role name.
                tareasViewHolder.listaPlanes.setText(tareas.getNombreRol());
                tareasViewHolder.prioridadCircle.setColorFilter(dateUtil.switchColor(tareas.getPrioridad()));
                tareasViewHolder.prioridadPlanes.setText(tareas.getPrioridad()+"");

                break;

        }
    }

    @Override
    public int getItemCount() {
        return mObjectList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Keeps the root row view so onBindViewHolder can attach long-press listeners to the whole
         * row.
         */
        View mView;
        public ViewHolder(View v) {
            super(v);
            mView = v;
        }
    }

    /**
     * Resolves the goal row's child views once, when the holder is created, so binding only sets
     * values.
     */
    static class MetasViewHolder extends ViewHolder {
        ImageView calendarImageView;
        LinearLayout metasType;
        TextView descripcionMeta;
        TextView categoriaMeta;
        TextView listaMeta;

        public MetasViewHolder(View view) {
            super(view);
            calendarImageView = view.findViewById(R.id.calendarImageView);
            metasType = view.findViewById(R.id.metasColorTypeLinearLayoutCalendario);
            descripcionMeta = view.findViewById(R.id.metasDescripcionCalendario);
            categoriaMeta = view.findViewById(R.id.fechaMetaCalendario);
            listaMeta = view.findViewById(R.id.nombre_rol_calendario);
        }
    }

    static class TareasViewHolder extends ViewHolder {
        TextView descripcionPlanes;
        TextView listaPlanes;
        TextView prioridadPlanes;
        ImageView prioridadCircle;

        public TareasViewHolder(View view) {
            super(view);
            descripcionPlanes = view.findViewById(R.id.descripcionPlanes);
            listaPlanes = view.findViewById(R.id.fechaPlanes);
            prioridadPlanes = view.findViewById(R.id.prioridadPlanesTV);
            prioridadCircle = view.findViewById(R.id.planesPrioridadCircle);
        }
    }

}
