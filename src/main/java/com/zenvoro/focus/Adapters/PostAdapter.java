/*
 * Shows a mixed feed of Post and Diario objects in one RecyclerView, choosing the row layout by
 * each object's class. Post rows show the description, date, user id, title and a level badge
 * whose icon or tint depends on tipo and nivel. Diario rows show their text and date. A long press
 * on either row opens a dialog that saves edited text or deletes the entry, under the signed-in
 * user's posts path or "Diario" node. The database references and the DateUtil are fields set by
 * the Viewholder base constructor, so binding needs at least one holder to have been created.
 */
package com.zenvoro.focus.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.Elementos.Diario;
import com.zenvoro.focus.Elementos.Post;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.DateUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;
import java.util.Objects;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.Viewholder> {

    /**
     * Should hold only Post and Diario objects: getItemViewType throws for any other class.
     */
    private List<Object> mObjectList;
    private Context context;
    /**
     * Post tipo values: 0 marks habit posts and 1 marks goal posts. They are separate from the
     * view types below.
     */
    private static final int TIPO_HABITOS = 0;
    private static final int TIPO_METAS = 1;
    /**
     * View types for the two row classes. They are also stored as the row view's tag in
     * onCreateViewHolder.
     */
    private static final int TYPE_POST = 100;
    private static final int TYPE_DIARIO = 101;

    /**
     * Set by every Viewholder constructor and shared by all holders. They point at the current
     * user's posts and Diario nodes.
     */
    private DatabaseReference mPostReference;
    private DatabaseReference mDiarioReference;
    private DateUtil dateUtil;

    @Override

    public int getItemViewType(int position){

        // The class check decides the layout: a Post gives TYPE_POST, a Diario gives TYPE_DIARIO,
        // and anything else throws at bind time.
        Object object = mObjectList.get(position);
        if(object instanceof Post){
            return TYPE_POST;
        }else if(object instanceof Diario){
            return TYPE_DIARIO;
        }else{
            throw new RuntimeException("only classes Post and Diario permitted");
        }

    }

    public PostAdapter(Context context, List<Object> objectList) {

        this.mObjectList = objectList;
        this.context = context;

    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any view type other than TYPE_DIARIO falls through to the post layout.
        if(viewType == TYPE_DIARIO){
            View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.diario_list_row, parent, false);
            v.setTag(TYPE_DIARIO);
            return  new DiarioViewHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_list_row, parent, false);
        v.setTag(TYPE_POST);
        return new PostViewHolder(v);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, int position) {

        // The holder's type comes from getItemViewType at creation, so the cast below matches the
        // object at this position.
        switch (holder.getItemViewType()) {

            case TYPE_POST:
                PostViewHolder postViewHolder = (PostViewHolder) holder;

                Post post = (Post) mObjectList.get(position);

                postViewHolder.descripcionTextView.setText(post.getDescription());

                // The timestamp is turned into a string by concatenation before DateUtil formats
                // it as a date.
                String stringDate = dateUtil.convertMillisToStringDate(post.getTimestamp() + "");

                postViewHolder.createdAtTV.setText(stringDate);

                postViewHolder.userName.setText(post.getUserId());

                postViewHolder.postTitle.setText(post.getTitle());

                //switch nivel

                if (post.getTipo() == TIPO_HABITOS) {

                    //habitos completados

                    Drawable nivelDrawable = context.getResources().getDrawable(R.drawable.repeat_48_green);
                    // Example: nivel 2 picks repeat_48_silver, and nivel 7 matches no case and
                    // keeps the green icon.
                    int nivel = post.getNivel();

                    switch (nivel) {
                        case 0:

                            //zero

                            context.getResources().getDrawable(R.drawable.repeat_48_green);
                            break;

                        case 1:

                            nivelDrawable = context.getResources().getDrawable(R.drawable.repeat_48_bronze);

                            break;


                        case 2:

                            nivelDrawable = context.getResources().getDrawable(R.drawable.repeat_48_silver);

                            break;

                        case 3:

                            nivelDrawable = context.getResources().getDrawable(R.drawable.repeat_48_yellow);

                            break;
                        case 4:

                            nivelDrawable = context.getResources().getDrawable(R.drawable.repeat_48_purple);

                            break;

                    }

                    postViewHolder.nivelImageView.setImageDrawable(nivelDrawable);

                } else if (post.getTipo() == TIPO_METAS) {

                    //metas completadas

                    // mutate() gives this row its own drawable state, so its tint does not reach
                    // the other rows' goal icons.
                    Drawable nivelDrawable = context.getResources().getDrawable(R.drawable.goal_50).mutate();
                    // Levels 0 to 3 each tint the icon with their own colour. The default branch
                    // covers 4, higher values and negatives; for example, nivel 9 gets the last
                    // colour.
                    int nivel = post.getNivel();

                    switch (nivel) {
                        case 0:

                            // Passing the same colour as both multiply and add value pushes the
                            // icon strongly toward that colour.
                            nivelDrawable.setColorFilter(new LightingColorFilter(Color.GREEN, Color.GREEN));
                            break;

                        case 1:

                            nivelDrawable.setColorFilter(new LightingColorFilter(Color.parseColor("#CD8032"), Color.parseColor("#CD8032")));

                            break;


                        case 2:

                            nivelDrawable.setColorFilter(new LightingColorFilter(Color.parseColor("#C0C0C0"), Color.parseColor("#C0C0C0")));

                            break;

                        case 3:

                            nivelDrawable.setColorFilter(new LightingColorFilter(Color.parseColor("#FFD700"), Color.parseColor("#FFD700")));


                            break;
                        default:

                            nivelDrawable.setColorFilter(new LightingColorFilter(Color.parseColor("#316EFE"), Color.parseColor("#316EFE")));

                            break;

                    }

                    postViewHolder.nivelImageView.setImageDrawable(nivelDrawable);

                }

                break;
            case TYPE_DIARIO:

                Diario diario = (Diario) mObjectList.get(position);

                DiarioViewHolder diarioViewHolder = (DiarioViewHolder) holder;

                diarioViewHolder.diarioText.setText(diario.getDiarioText());

                String diarioDateString = dateUtil.convertMillisToStringDate(diario.getTimestamp() + "");

                diarioViewHolder.date.setText(diarioDateString);

                break;

        }

    }

    @Override
    public int getItemCount() {
        return mObjectList.size();
    }

    /**
     * The long-press listener is attached once per holder. It reads the current position only at
     * press time, through getLayoutPosition.
     */
    class PostViewHolder extends Viewholder {

        CardView postCard;
        TextView descripcionTextView;
        TextView createdAtTV;
        TextView userName;
        ImageView nivelImageView;
        TextView postTitle;

        public PostViewHolder(View itemView) {
            super(itemView);

            descripcionTextView = itemView.findViewById(R.id.post_description_text);
            createdAtTV = itemView.findViewById(R.id.publishedAtTV);
            userName = itemView.findViewById(R.id.user_nameTV);
            nivelImageView = itemView.findViewById(R.id.nivel_IV);
            postTitle = itemView.findViewById(R.id.post_title);

            postCard = itemView.findViewById(R.id.post_card_view);

            //long click listener

            postCard.setOnLongClickListener(view -> {

                int position = getLayoutPosition();

                // The cast holds because this holder is only created for TYPE_POST rows.
                Post post = (Post) mObjectList.get(position);

                String postTexto = post.getDescription();
                // Captured before the dialog opens. The dialog buttons use this id even if the
                // list changes while the dialog is shown.
                String postId = post.getPostId();

                //mostrar dialogo
                LayoutInflater inflater = LayoutInflater.from(context);
                View alertView = inflater.inflate(R.layout.simple_alert_dialog, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));

                builder.setView(alertView);

                EditText editText = alertView.findViewById(R.id.simpleET);

                editText.setText(postTexto);
                builder.setTitle(R.string.edit_activity);
                builder.setCancelable(true).setPositiveButton(R.string.guardar, (dialogInterface, i) -> {

                    String nuevoTexto = editText.getText().toString();

                    // Writes the new text to <postsDBPath>/<uid>/<postId>/description. The
                    // in-memory Post is left unchanged.
                    mPostReference.child(postId).child("description").setValue(nuevoTexto);

                });

                builder.setNegativeButton(R.string.cancelar, (dialogInterface, i) -> dialogInterface.cancel());

                //eliminar actividad
                builder.setNeutralButton(R.string.eliminar, (dialogInterface, i) -> {

                    // The row is removed locally first so the list animates out, then the database
                    // node is deleted. The position is the one captured at long press.
                    mObjectList.remove(position);
                    notifyItemRemoved(position);

                    mPostReference.child(postId).removeValue();

                    Toast.makeText(context, context.getString(R.string.activity_deleted), Toast.LENGTH_SHORT).show();

                });

                builder.create().show();



                return true;

            });

        }
    }

    public class DiarioViewHolder extends Viewholder{

        TextView diarioText;
        TextView date;

        public DiarioViewHolder(View itemView) {
            super(itemView);

            diarioText = itemView.findViewById(R.id.diarioText);
            date = itemView.findViewById(R.id.diarioDate);

            // Here the whole row listens for the long press, not just an inner card.
            itemView.setOnLongClickListener(v -> {

                int position = getLayoutPosition();
                Diario diario = (Diario) mObjectList.get(position);
                String diarioTextString = diario.getDiarioText();
                String diarioId = diario.getDiarioId();

                LayoutInflater inflater = LayoutInflater.from(context);
                View alertView = inflater.inflate(R.layout.simple_alert_dialog, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));

                builder.setView(alertView);

                EditText editText = alertView.findViewById(R.id.simpleET);

                editText.setText(diarioTextString);
                builder.setTitle(R.string.edit_diario);
                builder.setCancelable(true).setPositiveButton(R.string.confirmar, (dialogInterface, i) -> {

                    String nuevoTexto = editText.getText().toString();

                    // Writes the edited text to Diario/<uid>/<diarioId>/diarioText.
                    mDiarioReference.child(diarioId).child("diarioText").setValue(nuevoTexto);

                });

                builder.setNegativeButton(R.string.cancelar, (dialogInterface, i) -> dialogInterface.cancel());

                //eliminar diario
                builder.setNeutralButton(R.string.eliminar, (dialogInterface, i) -> {

                    // Same order as for posts: local removal and notify, then the database node is
                    // deleted.
                    mObjectList.remove(position);
                    notifyItemRemoved(position);

                    mDiarioReference.child(diarioId).removeValue();

                    Toast.makeText(context, context.getString(R.string.diario_eliminado), Toast.LENGTH_SHORT).show();

                });

                builder.create().show();

                return true;

            });

        }
    }

    /**
     * Base holder for both row types. Each construction also resets the adapter-wide database
     * references and the DateUtil.
     */
    public class Viewholder extends RecyclerView.ViewHolder {

        View mView;

        public Viewholder(View itemView) {
            super(itemView);

            mView = itemView;

            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            // Needs a signed-in user: a null current user makes requireNonNull throw when the
            // holder is created.
            String userID = Objects.requireNonNull(firebaseAuth.getCurrentUser()).getUid();

            // The posts root path comes from a string resource, while the diary path is the fixed
            // "Diario".
            mPostReference = firebaseDatabase.getReference(context.getString(R.string.postsDBPath)).child(userID);
            mDiarioReference = firebaseDatabase.getReference("Diario").child(userID);
            dateUtil =  new DateUtil(context);

        }



    }
}
