/*
 * Builds a swipeable weekly planning flow with one page per role, read from the Firebase Realtime
 * Database under the signed-in user's id. onCreateView wires the ViewPager, the tabs and an
 * empty-state note, then starts two independent single-shot reads. getRoles fills screenItems and
 * getMetas fills the shared mid- and long-term goal lists; each callback notifies the adapter.
 * Selecting the last tab reveals a continue button that writes the entered short-term goals and
 * planned tasks back and then navigates back. With no roles, the empty note instead offers to open
 * the roles builder.
 */
package com.zenvoro.focus.Interfaz.Extras.Tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.zenvoro.focus.Adapters.WeeklyPlannerViewPagerAdapter
import com.zenvoro.focus.Elementos.Metas
import com.zenvoro.focus.Elementos.Roles
import com.zenvoro.focus.Elementos.Tareas
import com.zenvoro.focus.R
import com.zenvoro.focus.Utils.DateUtil
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [WeeklyPlannerBuilderFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class WeeklyPlannerBuilderFragment : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Assigned in onCreateView before getRoles and getMetas run, since both read its uid.
     */
    private lateinit var user: FirebaseUser

    /**
     * The same two list instances go into every page item in getRoles and are cleared and refilled
     * in place by getMetas, so they must never be reassigned.
     */
    private val midTermGoals = ArrayList<Metas>()
    private val longTermGoals = ArrayList<Metas>()
    /**
     * One entry per role; the adapter is built over this list and the tab listener compares tab
     * positions to its size.
     */
    private val screenItems = ArrayList<WeekPlannerScreenItem>()

    private lateinit var weeklyPlannerViewPagerAdapter: WeeklyPlannerViewPagerAdapter

    private lateinit var tabIndicator: TabLayout
    private lateinit var continueBtn: Button
    private lateinit var emptyNote: ConstraintLayout
    private lateinit var emptyText: TextView
    private lateinit var emptyActionBtn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        // Needed for onOptionsItemSelected to receive the up arrow enabled in onCreateView.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId){
            android.R.id.home -> {
                // The up arrow behaves like the system back button.
                activity?.onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_weekly_planner_builder, container, false)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.plan_week)
        val weeklyPlannerScreen = view.findViewById<ViewPager>(R.id.weekly_planner_viewpager)
        tabIndicator = view.findViewById(R.id.weekly_planner_tabinidicator)
        initializeEmptyLayout(view)
        continueBtn = view.findViewById(R.id.weekly_planner_continue)
        // Needs an attached activity, or the non-null assertion throws; the adapter gets
        // screenItems itself, so later notifyDataSetChanged calls show its new contents.
        weeklyPlannerViewPagerAdapter = activity?.let { WeeklyPlannerViewPagerAdapter(it, screenItems) }!!
        weeklyPlannerScreen.adapter = weeklyPlannerViewPagerAdapter
        tabIndicator.setupWithViewPager(weeklyPlannerScreen)
        tabIndicator.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab) {
                // With three roles the last tab is position 2, and selecting it shows the continue
                // button; with no roles, size-1 is -1, which no tab matches.
                if (tab.position == screenItems.size-1){
                    loadLastScreen()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}

        })
        user = FirebaseAuth.getInstance().currentUser!!
        getRoles()
        getMetas()
        // The reads above finish later, so this reflects only what screenItems already holds
        // (empty on first creation); getRoles sets the final visibility.
        emptyNote.visibility = if (screenItems.size != 0){
            View.GONE
        } else View.VISIBLE

        return view
    }

    companion object {

        fun newInstance() = WeeklyPlannerBuilderFragment()
    }

    private fun getRoles(){
        val database = FirebaseDatabase.getInstance()
        val ref = database.getReference(getString(R.string.rolesDBPath))
        val rolesRef = ref.child(user.uid)
        rolesRef.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A rebuilt view reads the roles again, so the pages start over.
                screenItems.clear()
                for (postSnapshot in dataSnapshot.children) {
                    postSnapshot.getValue(Roles::class.java)?.let {
                        // An absent main goal becomes an empty string, so page items never get
                        // null here.
                        if (it.mainGoal == null){
                            it.mainGoal = ""
                        }
                        // Each page starts with an empty short-term goal and no plans;
                        // saveDataToDB treats the empty string as nothing entered.
                        screenItems.add(WeekPlannerScreenItem(it, longTermGoals, midTermGoals, "", arrayListOf()))
                    }
                }
                emptyNote.visibility = if (screenItems.size == 0){
                    View.VISIBLE
                } else View.GONE
                weeklyPlannerViewPagerAdapter.notifyDataSetChanged()
            }
            override fun onCancelled(databaseError: DatabaseError) {}
        })
    }
    private fun getMetas(){
        val database = FirebaseDatabase.getInstance()
        val ref = database.getReference(getString(R.string.metasDBPath))
        val metasRef = ref.child(user.uid)
        metasRef.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A rebuilt view reads the goals again into the same two lists the pages share.
                midTermGoals.clear()
                longTermGoals.clear()
                for (postSnapshot in dataSnapshot.children) {
                    postSnapshot.getValue(Metas::class.java)?.let {
                        if (it.categoria != null) {
                            // Only "MAMP" (mid-term) and "MALP" (long-term) goals are kept; any
                            // other category is dropped.
                            if (it.categoria == "MAMP") {
                                midTermGoals.add(it)
                            } else if (it.categoria == "MALP") {
                                longTermGoals.add(it)
                            }
                        }
                    }
                }
                // The two reads may finish in either order, so each one refreshes the pages
                // itself.
                weeklyPlannerViewPagerAdapter.notifyDataSetChanged()
            }
            override fun onCancelled(databaseError: DatabaseError) {}
        })
    }
    private fun loadLastScreen(){
        // Runs on every selection of the last tab, and each run replaces the button's click
        // listener.
        tabIndicator.visibility = TabLayout.INVISIBLE
        continueBtn.visibility = View.VISIBLE
        continueBtn.animation = AnimationUtils.loadAnimation(activity, R.anim.button_animation)
        continueBtn.setOnClickListener {
            // The writes are started but not awaited before leaving the screen.
            saveDataToDB()
            activity?.onBackPressed()
        }
    }
    private fun saveDataToDB(){
        val updateRecords = mutableMapOf<String,Any>()
        val database = FirebaseDatabase.getInstance()
        val user = FirebaseAuth.getInstance().currentUser
        val tareasRef = database.getReference(getString(R.string.tareasDBPath)).child(user!!.uid)
        val metasRef = database.getReference(getString(R.string.metasDBPath)).child(user.uid)
        // The fallback date for new goals, and for tasks whose plan has no fecha.
        val dateChosen = DateUtil().millisFromOneWeek.toString()
        for (item in screenItems){
            // Each entered short-term goal is saved on its own, under a new push key, and linked
            // to the role by rolesId.
            if (item.shortTermGoal != ""){
                val metaId = metasRef.push().key
                val newMeta = Metas(metaId, item.shortTermGoal, item.rol.rolesId, getString(R.string.MetaCortoPlazoAbv), dateChosen)
                if (metaId != null) {
                    metasRef.child(metaId).setValue(newMeta)
                }
            }
            for (plan in item.plans){
                var fechaDeTarea = dateChosen
                // Plans without a description produce no task.
                if (plan.descripcion != null){
                    if (plan.fecha != null) {
                        fechaDeTarea = plan.fecha!!
                    }
                    val tareaId = tareasRef.push().key
                    // Tasks are tied to the role by its nombre, whereas goals use rolesId.
                    val newTarea = Tareas(tareaId, 3,plan.descripcion, item.rol.nombre, fechaDeTarea)
                    if (plan.hora != null){
                        newTarea.hora = plan.hora
                    }
                    if (tareaId != null) {
                        // Tasks are gathered into one map so they are written with a single
                        // updateChildren call; a null push key skips the task.
                        updateRecords[tareaId] = newTarea
                    }
                }
            }
        }
        tareasRef.updateChildren(updateRecords)
    }
    private fun initializeEmptyLayout(view: View){
        emptyNote = view.findViewById(R.id.emptyLayoutCL)
        emptyText = view.findViewById(R.id.emptyLayoutTV)
        emptyText.text = getString(R.string.empty_role)
        emptyActionBtn = view.findViewById(R.id.emptyLayoutActionBtn)
        emptyActionBtn.text = getString(R.string.agrega_un_nuevo_rol)
        emptyActionBtn.setOnClickListener {
            val mainAct = activity?.javaClass?.name
            // The host activity's class name picks the container: MainActivity uses
            // fragment_container, and any other host uses fragment_intro_container; addToBackStack
            // lets back return to this planner.
            val fragmentContainer = if (mainAct == "com.zenvoro.focus.Interfaz.MainActivity"){
                R.id.fragment_container
            } else R.id.fragment_intro_container
            activity?.supportFragmentManager?.beginTransaction()
                ?.replace(fragmentContainer,
                    RolesBuilderFragment.newInstance(),
                    getString(R.string.roles_builder_tag))
                ?.addToBackStack(null)
                ?.commit()
        }
    }

}
