/*
 * Shows goals as cards in a RecyclerView and lets the user complete, edit or share them.
 * onBindViewHolder fills each card and rebuilds the Firebase references to Metas/<user id> and
 * Posts/<user id> in shared fields, which the complete button and postRequestDialog then use.
 * Completing a goal drops it from the list, writes estado as true to the database and opens a
 * dialog that can push a Post built from the goal, with a level taken from metasCatToNivel. A long
 * press on a card hides the fragment tagged fragment_inicio and adds FragmentEditMetas for that
 * goal. The context must be a MainActivity, since role names come from its rolesList.
 */
package com.zenvoro.focus.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.Elementos.Metas;
import com.zenvoro.focus.Elementos.Post;
import com.zenvoro.focus.Elementos.Roles;
import com.zenvoro.focus.Interfaz.Extras.Edit.FragmentEditMetas;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.DateUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;
import java.util.Objects;

public class MetasRVAdapter extends RecyclerView.Adapter<MetasRVAdapter.ViewHolder> {

    private Context mContext;
    private List<Metas> mMetasList;

    /**
     * These shared fields are reassigned on every bind from the signed-in user, and
     * postRequestDialog reads mPostReference as the latest bind left it.
     */
    private FirebaseDatabase mDatabase;
    private String nombreRol;
    private DatabaseReference metasReference, mPostReference;
    private String userId;
    private DateUtil dateUtil;
    /**
     * Set from the card's list position just before the edit fragment is opened.
     */
    private String metasId;


    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView descripcion, fecha, nombreLista;
        ImageView tiempoFaltanteIV;
        ImageView completarImageView;
        CardView metasCard;
        LinearLayout metasTypeLL;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            completarImageView = itemView.findViewById(R.id.rv_completarMetasIV);
            descripcion = itemView.findViewById(R.id.rv_metasDescripcionCalendario);
            fecha = itemView.findViewById(R.id.rv_fechaMetaChild);
            nombreLista = itemView.findViewById(R.id.rv_timeLeftMetas);
            metasTypeLL = itemView.findViewById(R.id.metasColorType);
            tiempoFaltanteIV = itemView.findViewById(R.id.rv_tiempoMetasImageView);
            metasCard = itemView.findViewById(R.id.metas_card_view);
            metasCard.setOnLongClickListener(v -> {
                // getLayoutPosition is read when the press happens, so the goal chosen is the one
                // the holder shows at that moment, even after recycling.
                int position = getLayoutPosition();

                metasId = mMetasList.get(position).getMetasId();

                // Reemplazar el fragment
                AppCompatActivity activity = (AppCompatActivity) mContext;
                FragmentEditMetas mFragmentEditMetas = new FragmentEditMetas();
                Bundle args = new Bundle();
                args.putString("METAS_ID", metasId);
                mFragmentEditMetas.setArguments(args);
                // hide plus add keeps the start fragment alive under the editor instead of
                // removing it; if no fragment is tagged fragment_inicio, requireNonNull throws
                // NullPointerException.
                activity.getSupportFragmentManager().beginTransaction().hide(Objects.requireNonNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_inicio"))).add(R.id.fragment_container, mFragmentEditMetas).addToBackStack(null).commit();
                return true;
            });
        }
    }

    public MetasRVAdapter(Context context, List<Metas> metas){
        mContext = context;
        mMetasList = metas;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.metas_rv_list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final Metas metas = mMetasList.get(position);

        //Firebase
        FirebaseAuth auth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance();
        userId = auth.getUid();
        metasReference = mDatabase.getReference("Metas").child(userId);
        mPostReference = mDatabase.getReference("Posts").child(userId);
        dateUtil = new DateUtil(mContext);
        holder.descripcion.setText(metas.getMeta());
        //Ocultando tiempo faltante
        holder.tiempoFaltanteIV.setVisibility(View.GONE);

        holder.fecha.setText(dateUtil.convertMillisToStringDate(metas.getFecha()));

        // Seteando el color al layout de acuerdo a la categoria
        switch (metas.getCategoria()) {

            case "MALP":
                holder.metasTypeLL.setBackgroundColor(mContext.getResources().getColor(R.color.MALP));
                break;
            case "MAMP":
                holder.metasTypeLL.setBackgroundColor(mContext.getResources().getColor(R.color.MAMP));
                break;
            case "MACP":
                holder.metasTypeLL.setBackgroundColor(mContext.getResources().getColor(R.color.MACP));
                break;
            default:
                holder.metasTypeLL.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));

        }

        //Obteniendo el nombre del rol
        List<Roles> rolesList = ((MainActivity) mContext).rolesList;
        // Clearing first means a goal whose role id matches no role shows an empty label rather
        // than a recycled row's old name; the loop stops at the first match.
        holder.nombreLista.setText("");
        for(Roles roles : rolesList){
            if(roles.getRolesId().equals(metas.getRolesId())){
                nombreRol = roles.getNombre();
                holder.nombreLista.setText(nombreRol);
                break;
            }
        }

        holder.completarImageView.setOnClickListener(v -> {

            //Actualizar el adapter cuando se elimina una meta
            mMetasList.remove(position);
            metas.setEstado(true);
            String key = metas.getMetasId();
            metasReference.child(key).child("estado").setValue(true);
            Toast.makeText(mContext, R.string.meta_completada, Toast.LENGTH_SHORT).show();
            // Redraws the whole list so the rows after the removed one move up.
            notifyDataSetChanged();
            // Passes the role label text as it is shown, which is empty when no role matched.
            postRequestDialog(metas, holder.nombreLista.getText().toString());
        });
    }

    @Override
    public int getItemCount() {
        return mMetasList.size();
    }

    // Dialog for posting the goal
    @SuppressLint("InflateParams")
    private void postRequestDialog(final Metas meta, String rol){
        View mView = LayoutInflater.from(mContext).inflate(R.layout.post_request, null);

        // Prompt to add the goal to the feed
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom));
        builder.setTitle(R.string.logro_completado);

        TextView postDescription = mView.findViewById(R.id.post_description);
        final EditText postContent = mView.findViewById(R.id.postContent);

        // Message for the activity
        String postMeta = mContext.getResources().getString(R.string.meta_post_description, meta.getMeta() + "", rol);

        postDescription.setText(postMeta);

        builder.setView(mView);

        // If confirmed, add the activity to the feed
        builder.setCancelable(true).setPositiveButton(R.string.publicar, (dialog, which) -> {

            // push().getKey() creates a new unique key under Posts/<user id>, so each post gets
            // its own child and no earlier post is overwritten.
            String uidPost = mPostReference.push().getKey();
            Long fecha = System.currentTimeMillis();
            String postContentText = postContent.getText() + "";
            String tipo = meta.getMeta();
            int nivel = metasCatToNivel(meta);
            int type = 1;

            Post post = new Post(uidPost, tipo, postContentText, fecha, nivel, type);

            mPostReference.child(uidPost).setValue(post);

            Toast.makeText(mContext, R.string.actividad_agregada, Toast.LENGTH_SHORT).show();
        });

        // If cancelled, close the dialog
        builder.setNegativeButton(R.string.cancelar, (dialog, which) -> dialog.cancel());

        builder.create().show();
    }

    /**
     * Example: a goal in category MALP gives level 3, MAMP gives 2, MACP gives 1, and any other
     * category gives 0.
     */
    private int metasCatToNivel(Metas meta){

        int retorno = 0;

        switch (meta.getCategoria()) {

            case "MALP":
                retorno = 3;
                break;
            case "MAMP":
                retorno = 2;
                break;
            case "MACP":
                retorno = 1;
                break;
            default:
                retorno = 0;

        }
        return retorno;
    }
}
