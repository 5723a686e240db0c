/*
 * Lists the user's roles by name in a RecyclerView. Tapping a card opens FragmentRolesMetas with
 * the role's id and name, hiding the fragment tagged "fragment_inicio". A long press opens a
 * dialog that renames or deletes the role under Roles/<uid>/<rolesId>. The database reference, the
 * user id and the selected role id are adapter fields that holders set, and the dialog buttons
 * read them.
 */
package com.zenvoro.focus.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.Elementos.Roles;
import com.zenvoro.focus.Interfaz.Extras.FragmentRolesMetas;
import com.zenvoro.focus.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;
import java.util.Objects;

public class RolesAdapter extends RecyclerView.Adapter<RolesAdapter.MyViewHolder> {

    private Context mContext;
    private List<Roles> mRolesList;
    private DatabaseReference mDatabaseReference;
    /**
     * Set only when a user is signed in at holder creation, otherwise it stays null.
     */
    private String userId;

    /**
     * Overwritten on each long press. The dialog buttons read it when pressed, so they act on the
     * role of the latest long press.
     */
    private String rolesId;

    public RolesAdapter(Context context, List<Roles> rolesList) {

        this.mContext = context;
        this.mRolesList = rolesList;

    }

    @Override
    public RolesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.roles_list_row, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RolesAdapter.MyViewHolder holder, int position) {

        Roles roles = mRolesList.get(position);

        holder.nombreRol.setText(roles.getNombre());
    }

    @Override
    public int getItemCount() {
        return mRolesList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView nombreRol;
        LinearLayout parentLayout;
        CardView rolesCard;

        MyViewHolder(final View itemView) {
            super(itemView);

            nombreRol = itemView.findViewById(R.id.nombreRol);
            parentLayout = itemView.findViewById(R.id.parentLayout);
            rolesCard = itemView.findViewById(R.id.roles_card_view);

            // Every holder reassigns the same "Roles" root reference. The user id and role id are
            // appended per action.
            mDatabaseReference = FirebaseDatabase.getInstance().getReference("Roles");

            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

            if (firebaseUser != null) {

                userId = firebaseUser.getUid();

            }

            //setonlong click listener

            rolesCard.setOnLongClickListener(view -> {

                // Read at press time, so it matches the row's current place in the list.
                int position = getLayoutPosition();

                Roles currentrol = mRolesList.get(position);
                rolesId = currentrol.getRolesId();

                LayoutInflater inflater = LayoutInflater.from(mContext);
                View v = inflater.inflate(R.layout.simple_alert_dialog, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom));

                //editTextDialog
                builder.setView(v);

                EditText editText = v.findViewById(R.id.simpleET);
                editText.setText(currentrol.getNombre());

                builder.setTitle(R.string.editar_rol);
                // Delete removes the role locally and notifies, then removes Roles/<uid>/<rolesId>
                // from the database.
                builder.setCancelable(true).setNeutralButton(R.string.eliminar, (dialogInterface, i) -> {

                    mRolesList.remove(position);

                    notifyItemRemoved(position);

                    mDatabaseReference.child(userId).child(rolesId).removeValue();
                    Toast.makeText(mContext, R.string.rol_eliminado, Toast.LENGTH_SHORT).show();


                });

                builder.setNegativeButton(R.string.cancelar, (dialog, which) -> dialog.cancel());
                // Save writes only the database nombre field. The in-memory Roles object keeps its
                // old name.
                builder.setPositiveButton(R.string.guardar, (dialog, which) -> {

                    mDatabaseReference.child(userId).child(rolesId).child("nombre")
                            .setValue(editText.getText().toString());

                });

                builder.create().show();

                return true;

            });

            rolesCard.setOnClickListener(v -> {

                int position = getLayoutPosition();

                // The view's context must be an AppCompatActivity for this cast.
                AppCompatActivity activity =  (AppCompatActivity) v.getContext();

                FragmentRolesMetas fragmentRolesMetas = new FragmentRolesMetas();

                Bundle args = new Bundle();
                args.putString("ROLES_ID", mRolesList.get(position).getRolesId());
                args.putString("ROLES_NOMBRE", mRolesList.get(position).getNombre());

                fragmentRolesMetas.setArguments(args);

                // Slide animations cover both enter and pop. "fragment_inicio" is hidden, not
                // replaced, and requireNonNull throws if no fragment has that tag. Back pops the
                // new fragment.
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                R.anim.enter_from_left, R.anim.exit_to_right)
                        .hide(Objects.requireNonNull(activity.getSupportFragmentManager()
                        .findFragmentByTag("fragment_inicio")))
                        .add(R.id.fragment_container, fragmentRolesMetas)
                        .addToBackStack(null)
                        .commit();

            });
        }

    }
}
