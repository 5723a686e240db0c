/*
 * newInstance packs the statements into the arguments bundle, onCreate reads them back, and
 * onCreateView shows them trimmed above an edit box. The save button accepts any non-empty text
 * and writes it to missionDBPath/<uid>/mission, replacing whatever was there. It then pops two
 * entries off the activity's back stack. Empty text only shows a toast.
 */
package com.zenvoro.focus.Interfaz.Extras.Tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.zenvoro.focus.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

/**
 * Bundle key shared by newInstance and onCreate.
 */
private const val ARG_STATEMENTS = "statements"

/**
 * Last step of the free mission: shows the user's value statements and saves the mission text
 * written from them at missionDBPath/<uid>/mission.
 */
class MissionFragment : Fragment() {
    /**
     * Stays null if the fragment was made without newInstance; the statements view then shows no
     * text.
     */
    private var statements: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onOptionsItemSelected to receive the action bar's up arrow, which is then
        // handled as a back press.
        setHasOptionsMenu(true)
        arguments?.let {
            statements = it.getString(ARG_STATEMENTS)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_mission, container, false)

        // The statements come joined with a leading newline each.
        view.findViewById<TextView>(R.id.mission_statements).text = statements?.trim()
        val missionET = view.findViewById<EditText>(R.id.mission_text)

        view.findViewById<Button>(R.id.mission_save).setOnClickListener {
            // Not trimmed: a text of only spaces is not equal to the empty string, so it is saved.
            val mission = missionET.text.toString()
            if (mission != "") {
                // Requires a signed-in user; the non-null assertion throws otherwise.
                val uid = FirebaseAuth.getInstance().currentUser?.uid!!
                FirebaseDatabase.getInstance().getReference(getString(R.string.missionDBPath)).child(uid)
                    .child("mission").setValue(mission)
                // Pops this screen and the free mission builder beneath it, back to the profile
                // that shows the mission.
                activity?.supportFragmentManager?.popBackStack()
                activity?.supportFragmentManager?.popBackStack()
            } else {
                Toast.makeText(activity, R.string.campos_incompletos, Toast.LENGTH_SHORT).show()
            }
        }

        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(statements: String) =
            MissionFragment().apply {
                // The system keeps the arguments and hands them back when it recreates the
                // fragment, so the statements survive that.
                arguments = Bundle().apply {
                    putString(ARG_STATEMENTS, statements)
                }
            }
    }
}
