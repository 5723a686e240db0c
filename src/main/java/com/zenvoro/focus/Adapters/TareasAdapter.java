/*
 * Shows the user's plan items in a RecyclerView and lets the user edit or complete them. Each
 * holder, when created, points the adapter-wide databaseReference at the signed-in user's node
 * under PLANS_REF. A long press opens FragmentEditTareas for that item's id. Tapping the complete
 * icon writes estado = true, removes the item from the shared list and notifies the removal.
 * Binding shows the description, role name and priority with a matching color, plus either the
 * time for today's items or the date for others. A row animates only when its position is higher
 * than any bound before.
 */
package com.zenvoro.focus.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.Elementos.Tareas;
import com.zenvoro.focus.Interfaz.Extras.Edit.FragmentEditTareas;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.DateUtil;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;
import java.util.Objects;

import static com.zenvoro.focus.Constants.DatabaseConstants.PLANS_REF;

public class TareasAdapter extends RecyclerView.Adapter<TareasAdapter.MyViewHolder> {

    public Context context;
    private List<Tareas> tareasList;
    /**
     * Highest position animated so far. It starts at -1 so that position 0 animates on first bind.
     */
    private int lastPosition = -1;

    /**
     * Id of the item last long-pressed; it is passed to the edit fragment as "TAREAS_ID".
     */
    private String TareasId;

    /**
     * Every MyViewHolder constructor sets this to the same user path, so its value depends only on
     * who was signed in when rows were created.
     */
    private DatabaseReference databaseReference;
    private DateUtil mDateUtil;

    public TareasAdapter(Context context, List<Tareas> tareasList) {
        this.context = context;
        this.tareasList = tareasList;
        this.mDateUtil = new DateUtil(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tareas_list_row, parent,false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Tareas tareas = tareasList.get(position);

        setAnimation(holder.itemView, position);

        holder.descripcion.setText(tareas.getDescripcion());
        holder.lista.setText(tareas.getNombreRol());
        // Concatenating with "" turns the int into text, so setText(CharSequence) is called
        // instead of the resource-id overload that takes an int.
        holder.prioridad.setText(""+tareas.getPrioridad());
        int colorDrawable = new DateUtil(context).switchColor(tareas.getPrioridad());

        String date = mDateUtil.convertMillisToStringDate(tareas.getFecha());

        // Items dated today show their time, or an empty label when no time is set; items on any
        // other day show the formatted date. A row never shows both.
        if (date.equals(mDateUtil.getTodayString())) {
            if (tareas.getHora() != null)
                holder.hora.setText(tareas.getHora());
            else holder.hora.setText("");
        } else holder.hora.setText(date);

        holder.circlePrioridad.setColorFilter(colorDrawable);
    }

    /**
     * Here is the key method to apply the animation
     */
    private void setAnimation(View viewToAnimate, int position) {
        // Only positions above lastPosition animate. For example, binding 0, 1 and 2 animates all
        // three, but rebinding 1 after scrolling back up does not.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.item_animation_fall_down);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }



    @Override
    public int getItemCount() {
        return tareasList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView descripcion;
        private TextView lista;
        private TextView prioridad;
        private ConstraintLayout viewForeground;
        private ImageView circlePrioridad;
        private TextView hora;

        MyViewHolder(View view) {
            super(view);
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            // getCurrentUser() must be non-null, so rows can only be created while a user is
            // signed in; otherwise the constructor throws NullPointerException.
            final String currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            databaseReference = database.getReference(PLANS_REF).child(currentUserId);

            descripcion = view.findViewById(R.id.descripcionTareaTV);
            prioridad = view.findViewById(R.id.prioridadLabel);
            lista = view.findViewById(R.id.listaTareaText);
            viewForeground = view.findViewById(R.id.view_foreground);
            ImageView completar_tarea = view.findViewById(R.id.completarTareaIV);
            circlePrioridad = view.findViewById(R.id.tareasPrioridadCircle);
            hora = view.findViewById(R.id.horaPlanRowTV);

            CardView cardView = view.findViewById(R.id.tareas_card_view);
            cardView.setOnLongClickListener(v -> {
                int position = getAdapterPosition();
                // A row already removed (its removal still animating) has no position.
                if (position == RecyclerView.NO_POSITION) return false;
                TareasId = tareasList.get(position).getTareasId();


                AppCompatActivity activity = (AppCompatActivity) context;
                Fragment fragment = new FragmentEditTareas();
                Bundle args = new Bundle();
                args.putString("TAREAS_ID", TareasId);
                fragment.setArguments(args);
                // Hides the fragment tagged "fragment_inicio" rather than replacing it, and adds
                // the edit fragment to the back stack so Back returns to the list. requireNonNull
                // throws if no fragment has that tag.
                activity.getSupportFragmentManager().beginTransaction().hide(Objects.requireNonNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_inicio"))).add(R.id.fragment_container, fragment).addToBackStack(null).commit();
                return true;
            });

            completar_tarea.setFocusable(true);
            completar_tarea.setOnClickListener(view1 -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                String tareasId = tareasList.get(position).getTareasId();
                // Only the estado child is written, so the item's other stored fields stay
                // unchanged.
                databaseReference.child(tareasId).child("estado").setValue(true);

                // The Snackbar is built before the list changes and is anchored to this row's
                // foreground view.
                Snackbar snackbar = Snackbar.make(viewForeground, R.string.plan_completado, Snackbar.LENGTH_LONG);
                // Removes the item from the caller's list itself, so the owner of that list sees
                // the change; notifyItemRemoved shifts the positions of later rows to match.
                tareasList.remove(position);
                notifyItemRemoved(position);
                snackbar.show();
            });

        }
    }
}
