/*
 * Shows a four-item questionnaire, one item per habit category, and saves each answered item as a
 * new habit under the current user. onCreateView fills entries with four QuestionnaireEntrie
 * objects in a fixed category order and hands the list to QuestionnaireAdapter. The continue
 * button then runs saveHabits and goes back. saveHabits relies on that order: it maps each entry's
 * position to a category string and sends all new habits in one updateChildren call.
 */
package com.zenvoro.focus.Interfaz.Extras.Tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvoro.focus.Adapters.QuestionnaireAdapter
import com.zenvoro.focus.Elementos.Habitos
import com.zenvoro.focus.Elementos.QuestionnaireEntrie
import com.zenvoro.focus.R
import com.zenvoro.focus.Utils.DateUtil
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import kotlin.jvm.JvmStatic

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class HabitsBuilderFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Holds the four entries in the order fisica, spiritual, mental, socioemocional. Position in
     * this list decides the category that saveHabits stores.
     */
    private val entries = ArrayList<QuestionnaireEntrie>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home){
            activity?.onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_habits_builder, container, false)

        val questionnaireList = view.findViewById<RecyclerView>(R.id.habits_builder_list)

        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.habitos)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        questionnaireList.layoutManager = LinearLayoutManager(activity)
        questionnaireList.setHasFixedSize(true)

        val categoryOne = getString(R.string.fisica)
        val entrieOne = QuestionnaireEntrie(categoryOne, "") // Categoria - Habito

        val categoryTwo = getString(R.string.spiritual)
        val entrieTwo = QuestionnaireEntrie(categoryTwo, "")

        val categoryThree = getString(R.string.mental)
        val entrieThree = QuestionnaireEntrie(categoryThree, "")

        val categoryFour = getString(R.string.socioemocional)
        val entrieFour = QuestionnaireEntrie(categoryFour, "")

        entries.add(entrieOne)
        entries.add(entrieTwo)
        entries.add(entrieThree)
        entries.add(entrieFour)

        // The adapter is created only when the fragment is attached to an activity; otherwise the
        // list gets no adapter.
        questionnaireList.adapter = activity?.let {QuestionnaireAdapter(it, entries)}

        view.findViewById<Button>(R.id.habits_builderContinueBtn).setOnClickListener {
            saveHabits()
            returnHome()
        }

        return view
    }

    private fun saveHabits(){

        val user = FirebaseAuth.getInstance().currentUser
        val database = FirebaseDatabase.getInstance()
        val habitsReference = database.getReference(getString(R.string.habitosDBPath))
        // A signed-in user is required here; with no current user the !! throws.
        val usrHabitsReference = habitsReference.child(user?.uid!!)

        // Each filled-in entry becomes a new habit under the current user

        val entriesToSaveInDB = HashMap<String, Any>()
        // Starting check map: each of the five dates from previousFiveDaysInMillis is set to
        // false. builderDates needs at least five items, or the indexing below throws.
        val dateMap = HashMap<String, Boolean>()
        val builderDates = DateUtil(activity).previousFiveDaysInMillis
        for (i in 0..4){

            dateMap[builderDates[i]] = false

        }

        // Counts every entry, blank or not, so it always equals the entry's position. For example,
        // if entry 1 (spiritual) is blank and entry 2 (mental) is filled, counter is 2 at that
        // entry and the habit is saved as mental.
        var counter = 0

        for(entrie in entries){

            if (entrie.description != ""){

                // Generar la key correspondiente....

                val key = usrHabitsReference.push().key

                var descriptiveCategory = ""

                if (key != null){

                    if (counter == 0){
                        descriptiveCategory = getString(R.string.fisica)
                    } else if(counter == 1){
                        descriptiveCategory = getString(R.string.spiritual)
                    } else if(counter == 2){
                        descriptiveCategory = getString(R.string.mental)
                    } else if(counter == 3) {
                        descriptiveCategory = getString(R.string.socioemocional)
                    }

                    // Every new habit is given 0 and the same dateMap of five unchecked days.
                    val modHabit = Habitos(key, descriptiveCategory , 0, entrie.description)
                    modHabit.checks = dateMap
                    entriesToSaveInDB[key] = modHabit

                    }

            }

            counter++

        }

        // A single updateChildren call writes all the new habits together as one multi-path update
        // under the user's node.
        usrHabitsReference.updateChildren(entriesToSaveInDB)

    }

    private fun returnHome(){
        activity?.onBackPressed()
    }

    companion object {

        @JvmStatic
        fun newInstance() =
            HabitsBuilderFragment()
    }
}
