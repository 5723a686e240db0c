/*
 * Shows a list of question entries in a RecyclerView, one row each with the question text and an
 * editable answer. Each ViewHolder installs one text watcher when it is created and points it at
 * whichever entry is currently bound, so typing writes straight into that entry's description. The
 * adapter keeps the caller's list rather than its own, so the answers land in the caller's
 * objects.
 */
package com.zenvoro.focus.Adapters

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenvoro.focus.Elementos.QuestionnaireEntrie
import com.zenvoro.focus.R

/**
 * Rows of a question label and an answer field bound both ways to the entry's description.
 */
class QuestionnaireAdapter(
    private val mContext: Context,
    private val entries: ArrayList<QuestionnaireEntrie>
) : RecyclerView.Adapter<QuestionnaireAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.questionnaire_row, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entrie = entries[position]
        // Unbound while the text is set, so a recycled row does not write into the entry it showed before.
        holder.entrie = null
        holder.questionTV.text = entrie.question
        // setText fires onTextChanged; entrie is null at that moment, so the watcher writes
        // nothing back.
        holder.answerET.setText(entrie.description)
        holder.entrie = entrie
    }

    override fun getItemCount(): Int = entries.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val questionTV: TextView = view.findViewById(R.id.questionnaire_question)
        val answerET: EditText = view.findViewById(R.id.questionnaire_answer)
        /**
         * Null only before the first bind and during each bind while the text is set.
         */
        var entrie: QuestionnaireEntrie? = null

        init {
            answerET.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    entrie?.description = s.toString()
                }

                override fun afterTextChanged(s: Editable) {}
            })
        }
    }
}
