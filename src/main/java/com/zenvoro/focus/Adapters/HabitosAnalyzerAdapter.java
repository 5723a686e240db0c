/*
 * Lists habits with their name, total and strength as a whole percent, read only from the Habitos
 * objects, with no database access. A click opens the habit's detail with EDIT_HABITO false, and a
 * long click opens the edit fragment with the habit's id. Both replace what is in
 * fragment_container and add the change to the back stack.
 */
package com.zenvoro.focus.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.Elementos.Habitos;
import com.zenvoro.focus.Interfaz.Extras.Edit.FragmentEditHabitos;
import com.zenvoro.focus.Interfaz.Extras.FragmentHabitoSingle;
import com.zenvoro.focus.R;

import java.util.List;

public class HabitosAnalyzerAdapter extends RecyclerView.Adapter<HabitosAnalyzerAdapter.ViewHolder>{

    /**
     * Must not be null, because getItemCount calls size on it directly.
     */
    private List<Habitos> mHabitosList;
    private Context mContext;

    public HabitosAnalyzerAdapter(Context context, List<Habitos> habitosList){
        this.mContext = context;
        this.mHabitosList = habitosList;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.habitos_analyzer_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Habitos habitos = mHabitosList.get(position);
        holder.nombreHabito.setText(mHabitosList.get(position).getNombre());
        int total = habitos.getTotal();
        float fuerza = habitos.getFuerzaHabito();
        // Concatenating with "" turns the int into text for setText.
        holder.totalHabito.setText(total + "");
        // Math.round rounds half up, so a strength of 66.5 shows as "67%".
        holder.fuerzaHabito.setText(Math.round(fuerza) + "%");
    }

    @Override
    public int getItemCount() {
        return mHabitosList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView nombreHabito;
        TextView fuerzaHabito;
        TextView totalHabito;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            nombreHabito = itemView.findViewById(R.id.nombreHabitoAnalyzer);
            fuerzaHabito = itemView.findViewById(R.id.fuerzaHabitoAnalyzer);
            totalHabito = itemView.findViewById(R.id.totalHabitoAnalyzer);

            // Replaces the current screen and passes the habit's id, as HabitosAdapter does.
            itemView.setOnLongClickListener(v -> {
                // The position is read when the click happens, to find the habit now shown in this
                // row.
                int position = getLayoutPosition();
                Habitos habitos = mHabitosList.get(position);
                // The adapter must be built with an AppCompatActivity context, or this cast
                // throws.
                AppCompatActivity activity = (AppCompatActivity) mContext;
                FragmentEditHabitos fragmentEditHabitos = new FragmentEditHabitos();
                Bundle bundle = new Bundle();
                bundle.putString("HABITOS_ID", habitos.getHabitosId());
                fragmentEditHabitos.setArguments(bundle);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragmentEditHabitos)
                        .addToBackStack(null).commit();
                return true;
            });

            itemView.setOnClickListener(v -> {
                int position = getLayoutPosition();
                Habitos habitos = mHabitosList.get(position);
                AppCompatActivity activity = (AppCompatActivity) v.getContext();
                FragmentHabitoSingle fragmentHabitoSingle = new FragmentHabitoSingle();
                Bundle bundle = new Bundle();
                bundle.putSerializable("HABITO", habitos);
                // False here, while HabitosAdapter's row click passes true. Unlike that adapter,
                // these clicks queue no database writes first.
                bundle.putBoolean("EDIT_HABITO", false);
                fragmentHabitoSingle.setArguments(bundle);
                activity.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down, R.anim.slide_in_up, R.anim.slide_out_down)
                        .replace(R.id.fragment_container, fragmentHabitoSingle)
                        .addToBackStack(null).commit();
            });
        }
    }
}
