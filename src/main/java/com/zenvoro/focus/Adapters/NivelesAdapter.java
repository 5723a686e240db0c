/*
 * Binds a list of Niveles to RecyclerView rows inflated from niveles_list_row, each row showing an
 * image, a level and the experience that level requires. The ViewHolder looks up the three views
 * once per row view, and onBindViewHolder copies the values of the item at the given position into
 * them.
 */
package com.zenvoro.focus.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.Elementos.Niveles;
import com.zenvoro.focus.R;

import java.util.List;

public class NivelesAdapter extends RecyclerView.Adapter<NivelesAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Held by reference, so getItemCount reads the caller's current list size each time it is
     * asked.
     */
    List<Niveles> mNivelesList;

    public NivelesAdapter(Context mContext, List<Niveles> mNivelesList) {
        this.mContext = mContext;
        this.mNivelesList = mNivelesList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView expImage;
        TextView nivel, expReq;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            expImage = itemView.findViewById(R.id.imagenExp);
            nivel = itemView.findViewById(R.id.nivel);
            expReq = itemView.findViewById(R.id.expReq);

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.niveles_list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        Niveles niveles = mNivelesList.get(position);

        holder.expImage.setImageDrawable(niveles.getImagen());
        holder.nivel.setText(niveles.getNivel());
        holder.expReq.setText(niveles.getRequerimientoExp());

    }

    @Override
    public int getItemCount() {
        return mNivelesList.size();
    }
}
