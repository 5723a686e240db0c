/*
 * Shows journal entries (Diario) in a RecyclerView, each row with its text and its timestamp
 * formatted by DateUtil. A long press opens a dialog prefilled with the entry's text, offering to
 * save an edit, delete the entry, or cancel. Saving and deleting both write to the signed-in
 * user's Diario node in Firebase Realtime Database. The database reference those buttons use is
 * set in onBindViewHolder, so a row has been bound before any long press can reach it.
 */
package com.zenvoro.focus.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.Elementos.Diario;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.DateUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;
import java.util.Objects;

public class DiarioAdapter extends RecyclerView.Adapter<DiarioAdapter.MyViewHolder>{

    private Context mContext;
    /**
     * Points at Diario/<uid> for the current user; it is reassigned on each bind and read by the
     * dialog's buttons.
     */
    private DatabaseReference mDiarioReference;
    private List<Diario> mDiarioList;

    public DiarioAdapter(Context mContext, List<Diario> mDiarioList) {
        this.mContext = mContext;
        this.mDiarioList = mDiarioList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.diario_list_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {

        Diario diario = mDiarioList.get(position);

        DateUtil dateUtil = new DateUtil(mContext);

        // requireNonNull throws NullPointerException when no user is signed in, so binding needs
        // an authenticated FirebaseAuth session.
        String mUid = Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid();
        mDiarioReference = FirebaseDatabase.getInstance().getReference("Diario").child(mUid);


        myViewHolder.diarioText.setText(diario.getDiarioText());
        // The timestamp is turned into a string of its millis before DateUtil formats it; for
        // example, a timestamp of 1000 is passed as "1000".
        String finalTimeString =  dateUtil.convertMillisToStringDate((diario.getTimestamp()+""));
        myViewHolder.date.setText(finalTimeString);
    }

    @Override
    public int getItemCount() {
        return mDiarioList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView diarioText;
        TextView date;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            diarioText = itemView.findViewById(R.id.diarioText);
            date = itemView.findViewById(R.id.diarioDate);


            // The listener is set once per holder and looks the entry up by getLayoutPosition at
            // press time, so a recycled holder acts on whichever entry it currently shows.
            itemView.setOnLongClickListener(v -> {

                int layoutPosition = getLayoutPosition();
                String diarioTextString = mDiarioList.get(layoutPosition).getDiarioText();
                final String id = mDiarioList.get(layoutPosition).getDiarioId();

                LayoutInflater inflater = LayoutInflater.from(mContext);
                v = inflater.inflate(R.layout.simple_alert_dialog, null);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom));
                dialogBuilder.setView(v);

                final EditText simpleEditText = v.findViewById(R.id.simpleET);

                simpleEditText.setText(diarioTextString);

                dialogBuilder.setTitle(R.string.edit_diario);
                // Saving writes only the diarioText field under Diario/<uid>/<id>; mDiarioList is
                // not changed here.
                dialogBuilder.setCancelable(true).setPositiveButton(R.string.confirmar, (dialog, which) -> {
                    final String nuevoTexto = simpleEditText.getText().toString();
                    mDiarioReference.child(id).child("diarioText").setValue(nuevoTexto);
                });
                dialogBuilder.setNegativeButton(R.string.cancelar, (dialog, which) -> dialog.cancel());
                // Deleting first removes the entry at the position read on long press from the
                // local list, then notifies the adapter so the row animates out, and only then
                // deletes the node in the database.
                dialogBuilder.setNeutralButton(R.string.eliminar, (dialog, which) -> {
                    mDiarioList.remove(layoutPosition);
                    notifyItemRemoved(layoutPosition);
                    mDiarioReference.child(id).removeValue();
                    Toast.makeText(mContext, mContext.getString(R.string.diario_eliminado), Toast.LENGTH_SHORT).show();
                });

                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();

                return true;
            });

        }
    }
}
