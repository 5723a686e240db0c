/*
 * Shows the signed-in user's Posts and Diario entries in one live list, fed from two Realtime
 * Database branches keyed by the user's uid. onCreate attaches a child listener to each branch.
 * Each listener appends, replaces or removes items in the shared mObjectList and then tells the
 * adapter to redraw. The listeners are attached in onCreate and removed only in onDestroy, so the
 * list outlives any one view, and onCreateView builds a new adapter over that same list. A
 * one-shot read of the Posts branch hides the loading spinner and settles the empty note.
 */
package com.zenvoro.focus.Interfaz.Main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.Adapters.PostAdapter;
import com.zenvoro.focus.Elementos.Diario;
import com.zenvoro.focus.Elementos.Post;
import com.zenvoro.focus.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FragmentActividad extends Fragment {

    // references to our Firebase database
    public DatabaseReference mPostReference;
    /**
     * Set only when a user is signed in during onCreate, as is mPostReference above; otherwise
     * both stay null, which onDestroy and onCreateView check.
     */
    private DatabaseReference mDiarioRef;

    // define child event listener for our firebase database
    private ChildEventListener postListener;
    /**
     * Both listeners are created together in setUpListeners and stay null if no user was signed in
     * then.
     */
    private ChildEventListener diarioListener;

    private PostAdapter mPostAdapter;
    /**
     * Mixed list of Post and Diario objects, in the order their add events arrive. Both listeners
     * write to it, and every PostAdapter this fragment builds reads it, so it is only mutated and
     * never replaced.
     */
    private List<Object> mObjectList = new ArrayList<>();
    private ConstraintLayout postEmptyNote;
    /**
     * Hidden by hideSpinner once the Posts branch has been read.
     */
    private ProgressBar loadingPost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attaching here rather than in onCreateView means the listeners run once per fragment
        // instance and keep filling mObjectList while the view is torn down and rebuilt.
        setUpListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the attach in setUpListeners; detaching stops the callbacks from touching the
        // list and views after the fragment is gone.
        if (mPostReference != null && postListener != null) {

            mPostReference.removeEventListener(postListener);
        }

        if (mDiarioRef != null && diarioListener != null) {
            mDiarioRef.removeEventListener(diarioListener);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_diario_rv, null);

        RecyclerView detailedRecyclerView = rootView.findViewById(R.id.diarioRV);
        postEmptyNote = rootView.findViewById(R.id.emptyDiarioNote);
        loadingPost = rootView.findViewById(R.id.loadingDiario);

        TextView noteTv = rootView.findViewById(R.id.emptyNoteDiarioTV);
        noteTv.setText(R.string.activity_empty_note);

        ImageView actEmptyNote = rootView.findViewById(R.id.emptyDiarioIV);
        // requireNonNull fails at once with NullPointerException if the fragment is not attached
        // to an activity.
        actEmptyNote.setImageDrawable(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.proactivity_96));

        // A fresh adapter for each view, over the same mObjectList, so items gathered before this
        // view existed show at once.
        mPostAdapter = new PostAdapter(getActivity(), mObjectList);

        detailedRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        detailedRecyclerView.setItemAnimator(new DefaultItemAnimator());
        detailedRecyclerView.setAdapter(mPostAdapter);

        // Only when setUpListeners found a signed-in user; without one the spinner keeps the
        // visibility the layout gives it.
        if (mPostReference != null) hideSpinner();

        return rootView;
    }

    private void setUpListeners() {

        // Get the current user
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // With no signed-in user nothing is attached and the list stays empty.
        if (firebaseUser != null) {

            //Get unique ide to current user
            String userID = firebaseUser.getUid();
            // connect to the Firebase database
            FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
            // specify what branch of your database to read from
            mPostReference = mFirebaseDatabase.getReference("Posts").child(userID);
            // keepSynced keeps a local copy of this branch up to date, so its data is also
            // available from the cache.
            mPostReference.keepSynced(true);

            mDiarioRef = mFirebaseDatabase.getReference("Diario").child(userID);
            mDiarioRef.keepSynced(true);

            // clear current list
            mObjectList.clear();

            postListener = new ChildEventListener() {

                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String prevChildId) {

                    // retrive our Actividad
                    Post post = dataSnapshot.getValue(Post.class);

                    mObjectList.add(post);

                    // notifyDataSetChanged redraws the whole list. Right after an add the list is
                    // non-empty, so the check below always hides the note here; only
                    // onChildRemoved and hideSpinner can show it.
                    mPostAdapter.notifyDataSetChanged();

                    // if the list is empty (size==0) and show an EmptyNote
                    // else hide the EmptyNote
                    postEmptyNote.setVisibility(mObjectList.size() == 0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String prevChildId) {

                    // Replaces, at the same index, the Post whose getPostId equals the snapshot's
                    // getPostId. Diario entries are skipped by the instanceof check.
                    for (int i = 0; i < mObjectList.size(); i++) {
                        if (mObjectList.get(i) instanceof Post) {

                            // The snapshot is deserialized again for each Post compared; if it
                            // holds no value, requireNonNull throws NullPointerException.
                            if (((Post) mObjectList.get(i)).getPostId().equals(Objects.requireNonNull(dataSnapshot.getValue(Post.class)).getPostId())) {
                                // Removing and then inserting at the same i keeps the item's
                                // place, so the order set by the add events is unchanged.
                                mObjectList.remove(i);
                                mObjectList.add(i, dataSnapshot.getValue(Post.class));
                            }

                            mPostAdapter.notifyDataSetChanged();
                        }
                    }

                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                    // List.remove(Object) drops the first element that equals this newly read
                    // Post, as decided by Post's equals; if none is equal, the list is left
                    // unchanged.
                    Post post = dataSnapshot.getValue(Post.class);

                    // for items in our activity list
                    mObjectList.remove(post);

                    mPostAdapter.notifyDataSetChanged();

                    // if the list is empty (size==0) and show an EmptyNote
                    // else hide the EmptyNote
                    postEmptyNote.setVisibility(mObjectList.size() == 0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }
            };

            // Ordering by the timestamp child makes the existing children arrive in ascending
            // timestamp order, so Posts are appended oldest first.
            mPostReference.orderByChild("timestamp").addChildEventListener(postListener);

            // Mirrors postListener for the Diario branch and matches entries by getDiarioId. Both
            // listeners append to the same list, so Posts and Diario entries interleave by arrival
            // and not by one shared timestamp order.
            diarioListener = new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    // retrive our Actividad
                    Diario diario = dataSnapshot.getValue(Diario.class);

                    mObjectList.add(diario);

                    mPostAdapter.notifyDataSetChanged();

                    // if the list is empty (size==0) and show an EmptyNote
                    // else hide the EmptyNote
                    postEmptyNote.setVisibility(mObjectList.size() == 0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                    Diario actividad = dataSnapshot.getValue(Diario.class);

                    for (int i = 0; i < mObjectList.size(); i++) {
                        if (mObjectList.get(i) instanceof Diario) {

                            if (((Diario) mObjectList.get(i)).getDiarioId().equals(Objects.requireNonNull(actividad.getDiarioId()))) {
                                mObjectList.remove(i);
                                mObjectList.add(i, dataSnapshot.getValue(Diario.class));
                            }

                            mPostAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                    // Same equals-based removal as for Posts; an entry with no equal element stays
                    // in the list.
                    Diario actividad = dataSnapshot.getValue(Diario.class);

                    // for items in our activity list
                    mObjectList.remove(actividad);

                    mPostAdapter.notifyDataSetChanged();

                    // if the list is empty (size==0) and show an EmptyNote
                    // else hide the EmptyNote
                    postEmptyNote.setVisibility(mObjectList.size() == 0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }

            };

            // Attached after the Posts listener; the two branches are read independently of each
            // other.
            mDiarioRef.orderByChild("timestamp").addChildEventListener(diarioListener);
        }
    }

    /**
     * A single-value read on the Posts branch fires once, carrying that branch's current contents,
     * and is then dropped. The spinner is hidden at that moment, and the empty note is set from
     * whatever mObjectList holds then, Posts and Diario entries alike. The Diario branch is not
     * read here.
     */
    private void hideSpinner() {
        mPostReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                loadingPost.setVisibility(View.GONE);
                // if the list is empty (size==0) and show an EmptyNote
                // else hide the EmptyNote
                postEmptyNote.setVisibility(mObjectList.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
