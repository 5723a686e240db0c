/*
 * Shows a fixed list of three proposed features in a RecyclerView and, when one is tapped, hides
 * the list and shows a note layout in its place. The column count comes from the arguments bundle
 * written by newInstance, and onCreateView uses it to pick a linear or grid layout manager.
 * onCreate enables the options menu so that the Up arrow, turned on in onCreateView, reaches
 * onOptionsItemSelected, which turns it into a back press.
 */
package com.zenvoro.focus.Interfaz.Extras.Configuracion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvoro.focus.Adapters.VoteRecyclerViewAdapter
import com.zenvoro.focus.Elementos.NewFunction
import com.zenvoro.focus.Interfaz.MainActivity
import com.zenvoro.focus.R

/**
 * A fragment representing a list of Items.
 */
class VoteFragment : Fragment() {

    /**
     * Stays 1 when there are no arguments; if the bundle lacks the key, getInt gives 0, and any
     * value up to 1 selects a single-column linear list.
     */
    private var columnCount = 1

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The Up arrow behaves like the system back button; the returned result still comes
            // from super.
            requireActivity().onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_vote_list, container, false)

        (requireActivity() as MainActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val voteList: RecyclerView? = view.findViewById(R.id.voteList)
        val voteNote = view.findViewById<ConstraintLayout>(R.id.voteLayoutNote)

        val aFunctions: MutableList<NewFunction> = ArrayList()
        aFunctions.add(NewFunction("Calendar", "Google Calendar"))
        aFunctions.add(NewFunction("Coach", "Sesiones con Entrenadores de Enfoque"))
        aFunctions.add(NewFunction("Friends", "Comparte con tus amigos y conoce nuevas personas"))

        // Set the adapter
        if (voteList != null) {
            with(voteList) {
                layoutManager = when {
                    // For example, newInstance(3) yields a GridLayoutManager with three spans,
                    // while 0 or 1 gives a LinearLayoutManager.
                    columnCount <= 1 -> LinearLayoutManager(
                        view.context
                    )
                    else -> GridLayoutManager(view.context, columnCount)
                }

                //Seteamos el ClickListener al adapter
                val adapter: VoteRecyclerViewAdapter? = activity?.let {
                    // The adapter is built only while the fragment has an activity; otherwise it
                    // is null and the list gets no items.
                    VoteRecyclerViewAdapter(
                        aFunctions,
                        it
                    )
                }
                this.adapter = adapter
                // Tapping any item swaps the list for the note, and nothing in this fragment makes
                // the list visible again.
                adapter?.onItemClick = {
                    voteNote.visibility = View.VISIBLE
                    voteList.visibility = View.GONE
                }


            }
        }
        return view
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int) =
            VoteFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }
}
