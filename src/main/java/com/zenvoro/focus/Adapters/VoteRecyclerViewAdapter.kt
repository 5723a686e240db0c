/*
 * Shows each NewFunction's name in a list and turns a tap on a row into a vote. On a tap the
 * holder calls the optional onItemClick callback. It then writes the function's id under the
 * signed-in user's uid in the database, saves the id as the first vote in preferences, and shows a
 * confirmation toast.
 */
package com.zenvoro.focus.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.zenvoro.focus.Elementos.NewFunction
import com.zenvoro.focus.R
import com.zenvoro.focus.Utils.Preferences.PreferencesUtil
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

/**
 * [RecyclerView.Adapter] that can display a [NewFunction].
 */
class VoteRecyclerViewAdapter(
    private val values: List<NewFunction>,
    private val context: Context
) : RecyclerView.Adapter<VoteRecyclerViewAdapter.ViewHolder>() {

    /**
     * Set by the owner of the list and called with the tapped item before the vote is stored; when
     * it is null the vote is still recorded.
     */
    var onItemClick: ((NewFunction) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val adapterLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_vote_item, parent, false)


        return ViewHolder(adapterLayout)


    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]
        holder.contentView.text = item.name
    }

    override fun getItemCount(): Int = values.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val contentView: TextView = view.findViewById(R.id.content)

        init {
            itemView.setOnClickListener {
                val util = PreferencesUtil(this@VoteRecyclerViewAdapter.context)
                // The position is read when the click happens rather than captured at bind time,
                // so the id belongs to whatever item this recycled holder shows now.
                val votedFunctionId: String = values[adapterPosition].id
                onItemClick?.invoke(values[adapterPosition])
                // The database write needs a signed-in user, but the preference save and toast run
                // either way. Each user has a single node under the vote path, so a later vote
                // replaces the earlier id.
                FirebaseAuth.getInstance().currentUser?.uid?.let { currentUserId ->
                    FirebaseDatabase.getInstance().getReference().child(context.getString(R.string.DBPATH_VOTE)).child(
                        currentUserId
                    ).setValue(
                        votedFunctionId
                    )
                }
                util.setFirstVote(votedFunctionId)
                Toast.makeText(context, context.getString(R.string.vote_registered), Toast.LENGTH_LONG).show()
            }
        }

        override fun toString(): String {
            return super.toString() + " '" + contentView.text + "'"
        }
    }

}
