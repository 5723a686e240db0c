package com.zenvoro.focus.Adapters

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenvoro.focus.Elementos.Roles
import com.zenvoro.focus.R

/**
 * Rows of a role's name and a field for its main goal, bound both ways to Roles.mainGoal.
 */
class GoalsBuilderAdapter(
    private val roles: ArrayList<Roles>
) : RecyclerView.Adapter<GoalsBuilderAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.goals_builder_row, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val role = roles[position]
        // Unbound while the text is set, so a recycled row does not write into the role it showed before.
        holder.role = null
        holder.nombreTV.text = role.nombre
        holder.goalET.setText(role.mainGoal)
        holder.role = role
    }

    override fun getItemCount(): Int = roles.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nombreTV: TextView = view.findViewById(R.id.goals_builder_role)
        val goalET: EditText = view.findViewById(R.id.goals_builder_goal)
        var role: Roles? = null

        init {
            goalET.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    role?.mainGoal = s.toString()
                }

                override fun afterTextChanged(s: Editable) {}
            })
        }
    }
}
