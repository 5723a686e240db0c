/*
 * Lets the signed-in user write one long-term goal per role and stores those goals in the Realtime
 * Database. onCreateView builds the list with an adapter over rolesList and then calls getRoles,
 * which reads the user's roles once and fills that same list, so the rows appear when the read
 * returns. The continue button runs saveGoals, which walks those same Roles objects and writes a
 * Metas record for each role with a non-empty mainGoal, then goes back. The toolbar up arrow also
 * goes back, without saving.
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
import com.zenvoro.focus.Adapters.GoalsBuilderAdapter
import com.zenvoro.focus.Elementos.Metas
import com.zenvoro.focus.Elementos.Roles
import com.zenvoro.focus.R
import com.zenvoro.focus.Utils.DateUtil
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.JvmStatic

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class GoalsBuilderFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Must be created before getRoles runs, because the read callback calls notifyDataSetChanged
     * on it.
     */
    private lateinit var goalsAdapter: GoalsBuilderAdapter
    /**
     * The adapter receives this same list instance, so saveGoals reads the Roles objects the
     * adapter displays.
     */
    private val rolesList = ArrayList<Roles>()
    private lateinit var rolesReference: DatabaseReference


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

       // The up arrow goes back, but the item is still passed to super and its result is returned
       // rather than true.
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
        val view =  inflater.inflate(R.layout.fragment_goals_builder, container, false)

        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.mission)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        goalsAdapter = GoalsBuilderAdapter(rolesList)

        val goalBuilderList = view.findViewById<RecyclerView>(R.id.goalBuilderList)

        goalBuilderList.layoutManager = LinearLayoutManager(activity)
        goalBuilderList.adapter = goalsAdapter

        view.findViewById<Button>(R.id.goalsBtn_continue).setOnClickListener {

            saveGoals()

            activity?.onBackPressed()

        }

        getRoles()

        return view
    }

    private fun getRoles(){

        val user = FirebaseAuth.getInstance().currentUser
        val db = FirebaseDatabase.getInstance()

        val rolesRef = db.getReference(getString(R.string.rolesDBPath))
        // A signed-in user is required here; with no current user the !! throws. Roles are read
        // from the rolesDBPath node, under a child named by the user's uid.
        rolesReference = rolesRef.child(user?.uid!!)

        val rolesListener = object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {

                for (snap in snapshot.children){

                    val role = snap.getValue(Roles::class.java)

                    if (role != null){

                        // Missing goals become empty strings, so the check in saveGoals skips
                        // roles that have no goal.
                        if (role.mainGoal == null){
                            role.mainGoal = ""
                        }

                        rolesList.add(role)

                    }

                }

                goalsAdapter.notifyDataSetChanged()

            }

            override fun onCancelled(error: DatabaseError) {}

        }

        // A single-value read: the result arrives once and asynchronously, and later database
        // changes do not update the list.
        rolesReference.addListenerForSingleValueEvent(rolesListener)

    }

    private fun saveGoals(){

        val user = FirebaseAuth.getInstance().currentUser
        val db = FirebaseDatabase.getInstance()

        val goalsRef = db.getReference(getString(R.string.metasDBPath))
        val userGoalRef = goalsRef.child(user?.uid!!)

        for (role in rolesList){

            // A null goal never reaches this check, because getRoles already turned it into an
            // empty string.
            if (role.mainGoal != ""){

                // push().key creates a new unique child key on the client, so every save adds new
                // goals instead of overwriting earlier ones.
                val metaId = userGoalRef.push().key

                //Calcular 5 años en milisegundos....
                    val limit = DateUtil(activity).millisFromFiveYears

                // Each goal is linked to its role through rolesId, tagged with the
                // MetaLargoPlazoAbv string, and stores the limit as a string.
                val meta = Metas(metaId, role.mainGoal, role.rolesId, getString(R.string.MetaLargoPlazoAbv), limit.toString() )

                if (metaId != null){
                    // Each goal is written with its own setValue call, so these are independent
                    // writes rather than one batch.
                    userGoalRef.child(metaId).setValue(meta)
                }

                }

            }

        }


    companion object {


        @JvmStatic
        fun newInstance() =
            GoalsBuilderFragment()
    }
}
