package com.zenvoro.focus.Adapters

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenvoro.focus.Elementos.QuestionnaireItems
import com.zenvoro.focus.R

/**
 * ViewPager2 pages of the mission builders: title, subtitle and an answer field per entry. Each
 * field starts with entry.description and writes back into it as the user types.
 */
class MissionViewPagerAdapter(
    private val mContext: Context,
    private val items: ArrayList<QuestionnaireItems>
) : RecyclerView.Adapter<MissionViewPagerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.mission_page_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.titleTV.text = item.title
        holder.subtitleTV.text = item.subtitle
        holder.subtitleTV.visibility = if (item.subtitle == "") View.GONE else View.VISIBLE

        // The fields are built again on every bind, so each one writes only into the entry it shows.
        holder.entriesLL.removeAllViews()
        for (entrie in item.entries) {
            // Entries with no question are extra answer slots of the question above them.
            if (entrie.question != "") {
                val questionTV = TextView(mContext)
                questionTV.text = entrie.question
                holder.entriesLL.addView(questionTV)
            }
            val answerET = EditText(mContext)
            answerET.hint = mContext.getString(R.string.tutorial_answer_hint)
            answerET.setText(entrie.description)
            answerET.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    entrie.description = s.toString()
                }

                override fun afterTextChanged(s: Editable) {}
            })
            holder.entriesLL.addView(answerET)
        }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTV: TextView = view.findViewById(R.id.mission_page_title)
        val subtitleTV: TextView = view.findViewById(R.id.mission_page_subtitle)
        val entriesLL: LinearLayout = view.findViewById(R.id.mission_page_entries)
    }
}
