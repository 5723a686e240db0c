/*
 * Walks the signed-in user through a pager of value questionnaires. The pages come from Firebase
 * Realtime Database, or are ten built-in pages when nothing is stored. onCreateView wires the
 * views, starts a one-shot read in getMissionEntries and registers a page callback that shows the
 * start button on the last page. The button works in two stages, tracked by a local counter. First
 * it collects every non-empty entry description into a list shown in a RecyclerView and hides the
 * pager. Second it joins those descriptions into text, writes mList back under "freeEntries" and
 * shows MissionFragment over this hidden fragment. mList is shared by the pager adapter, the
 * database listener and the save step.
 */
package com.zenvoro.focus.Interfaz.Extras.Tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.zenvoro.focus.Adapters.MissionViewPagerAdapter
import com.zenvoro.focus.Adapters.QuestionnaireAdapter
import com.zenvoro.focus.Elementos.Mission
import com.zenvoro.focus.Elementos.QuestionnaireEntrie
import com.zenvoro.focus.Elementos.QuestionnaireItems
import com.zenvoro.focus.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class FreeMissionBuilderFragment : Fragment() {

    private lateinit var missionViewPagerAdapter: MissionViewPagerAdapter
    private lateinit var screenPager: ViewPager2
    private lateinit var btnAnim: Animation
    private lateinit var tabIndicator: TabLayout
    private lateinit var btnGetStarted: Button
    private lateinit var missionReference: DatabaseReference
    private lateinit var missionBuilderList: RecyclerView
    private lateinit var missionBuilderTitle: TextView
    private lateinit var missionBuilderSubtitle: TextView

    /**
     * Holds one group of entries per built-in page. Only fillListScreen fills it, and it is
     * cleared on every load. Each inner list becomes the entries of one QuestionnaireItems in
     * mList.
     */
    private val entriesList = ArrayList<ArrayList<QuestionnaireEntrie>>()
    /**
     * The pages behind the pager. The adapter receives this same list, so changes appear after
     * notifyDataSetChanged. It is also the value written to the database on save.
     */
    val mList = ArrayList<QuestionnaireItems>()
    var position: Int = 0
    private lateinit var onPageChangeCallback: ViewPager2.OnPageChangeCallback

    /**
     * Forwards the up arrow to the activity's back handling, but still returns super's result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, the fragment's onOptionsItemSelected is not called for the up arrow.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_mission_builder, container, false)

        val auth = FirebaseAuth.getInstance()
        val currentUser = auth.currentUser

        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.mission)

        // A signed-in user is required: with none, the !! throws a NullPointerException.
        val userId = currentUser?.uid!!

        missionBuilderTitle = view.findViewById(R.id.mission_builder_title)
        missionBuilderSubtitle = view.findViewById(R.id.mission_builder_subtitle)

        missionBuilderList = view.findViewById(R.id.missionBuilderList)

        // The read in getMissionEntries and the write in saveEntriesToDB both use this per-user
        // node.
        missionReference = FirebaseDatabase.getInstance().getReference(getString(R.string.missionDBPath)).child(userId)

        // Cards / Options
        tabIndicator = view.findViewById(R.id.missionTabIndicator)
        btnAnim = AnimationUtils.loadAnimation(activity, R.anim.button_animation)
        btnGetStarted = view.findViewById(R.id.missionBtn_get_started)

        // This only starts the read. Its listener notifies missionViewPagerAdapter, which is
        // assigned below, when the result arrives.
        getMissionEntries()

        // Setup ViewPager
        screenPager = view.findViewById(R.id.mission_viewPager)
        // The !! throws if the fragment has no activity. The adapter shares mList, so it is not
        // copied.
        missionViewPagerAdapter = activity?.let { MissionViewPagerAdapter(it, mList) }!!
        screenPager.adapter = missionViewPagerAdapter

        // Show the start button when the last page is selected

        onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // Fires on the last index of mList, for example position 9 with the ten built-in
                // pages. Nothing hides the button again if the user pages back.
                if (position == mList.size - 1) {
                    loadLastScreen()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)

            }
        }

        screenPager.registerOnPageChangeCallback(onPageChangeCallback)

        // List of the values taken from the answers

        val entries = ArrayList<QuestionnaireEntrie>()
        // The adapter keeps this list, which starts empty and is filled by getAnswers on the first
        // click.
        val questionnaireAdapter = activity?.let { QuestionnaireAdapter(it, entries) }

        missionBuilderList.layoutManager = LinearLayoutManager(context)
        missionBuilderList.adapter = questionnaireAdapter
        missionBuilderList.itemAnimator = null

        // Stage counter captured by the click listener: 0 reveals the values, 1 writes the
        // mission. It is only incremented once, so later clicks repeat stage 1.
        var last = 0

        btnGetStarted.text = getString(R.string.descubre_valores)
        btnGetStarted.setOnClickListener {

            if (last == 0) {

                // Once the pager is hidden, its page changes should no longer call loadLastScreen.
                screenPager.unregisterOnPageChangeCallback(onPageChangeCallback)
                // getAnswers appends to the list the adapter holds, so a refresh is needed before
                // the new rows show.
                getAnswers(entries)
                questionnaireAdapter?.notifyDataSetChanged()

                // Only make the 'mission' entry visible
                this.view?.findViewById<View>(R.id.mission_builder_layout)!!.visibility = View.VISIBLE

                // Change the Title
                missionBuilderTitle.text = getString(R.string.valores_vida)
                missionBuilderSubtitle.text = getString(R.string.valores_vida_subtitle)

                screenPager.visibility = View.GONE

                btnGetStarted.text = getString(R.string.redacta_mision)

                last++

            }else if (last == 1){

                // For example, entries with descriptions "A" and "B" give "\nA\nB".
                val statements = getValuesStatements(entries)
                val missionFragment = MissionFragment.newInstance(statements)

                // Save the answers and show the MissionFragment over this one, which is hidden
                // as the profile is, so the profile keeps its view and shows the saved mission.
                saveEntriesToDB()
                // Hiding instead of replacing keeps this fragment and its view alive. Popping the
                // back stack shows it again.
                activity?.supportFragmentManager?.beginTransaction()?.hide(this)
                    ?.add(R.id.fragment_container, missionFragment, getString(R.string.fragment_mission_tag))
                    ?.addToBackStack(null)
                    ?.commit()

            }
        }

        // Builds the tab dots from the pager's pages and keeps them in step with the selected
        // page.
        TabLayoutMediator(tabIndicator, screenPager) { tab, position ->

            screenPager.setCurrentItem(tab.position, true)

        }.attach()

        return view
    }

    private fun getMissionEntries(){

        val valueListener: ValueEventListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                // The screen may be left before the answer comes; then there is nothing to fill.
                if (!isAdded) return
                // A rebuilt view reads the mission again, so the pages start over.
                mList.clear()
                entriesList.clear()

                // Maps the snapshot to a Mission, which is null when the user has no node yet.
                // Stored pages are used only when freeEntries is non-empty; otherwise the built-in
                // pages are generated.
                val mission = dataSnapshot.getValue(Mission::class.java)

                if(mission != null && mission.freeEntries.size != 0){

                    for (items in mission.freeEntries){

                        mList.add(items)
                    }

                } else {

                    fillListScreen()
                }

                // Runs after both branches, so the pager refreshes with either stored or built-in
                // pages.
                missionViewPagerAdapter.notifyDataSetChanged()

            }

            // A failed read leaves mList as it was, so the pager shows no new pages.
            override fun onCancelled(databaseError: DatabaseError) {
            }
        }

        missionReference.addListenerForSingleValueEvent(valueListener)
    }

    /**
     * Builds ten groups in a fixed order. The loop below gives each group its title by position,
     * so the two orders must match. Five groups carry a second blank entry, so their pages show
     * two rows instead of one.
     */
    private fun fillListScreen() {

        // Default questions for each value
        var listEntries = ArrayList<QuestionnaireEntrie>()

        listEntries.add(QuestionnaireEntrie(getString(R.string.confidence_question), ""))
        entriesList.add(listEntries)

        listEntries = ArrayList()

        listEntries.add(QuestionnaireEntrie(getString(R.string.influence_question), ""))
        listEntries.add(QuestionnaireEntrie("", ""))
        entriesList.add(listEntries)

        listEntries = ArrayList()

        listEntries.add(QuestionnaireEntrie(getString(R.string.character_question), ""))
        listEntries.add(QuestionnaireEntrie("", ""))
        entriesList.add(listEntries)

        listEntries = ArrayList()

        listEntries.add(QuestionnaireEntrie(getString(R.string.belief_question), ""))
        entriesList.add(listEntries)

        listEntries = ArrayList()

        listEntries.add(QuestionnaireEntrie(getString(R.string.ethics_question), ""))
        entriesList.add(listEntries)

        listEntries = ArrayList()

        listEntries.add(QuestionnaireEntrie(getString(R.string.partnership_question), ""))
        listEntries.add(QuestionnaireEntrie("", ""))
        entriesList.add(listEntries)

        listEntries = ArrayList()

        listEntries.add(QuestionnaireEntrie(getString(R.string.awareness_question), ""))
        entriesList.add(listEntries)

        listEntries = ArrayList()

        listEntries.add(QuestionnaireEntrie(getString(R.string.possibility_question), ""))
        entriesList.add(listEntries)

        listEntries = ArrayList()

        listEntries.add(QuestionnaireEntrie(getString(R.string.principle_question), ""))
        listEntries.add(QuestionnaireEntrie("", ""))
        entriesList.add(listEntries)

        listEntries = ArrayList()

        listEntries.add(QuestionnaireEntrie(getString(R.string.admiration_question), ""))
        listEntries.add(QuestionnaireEntrie("", ""))
        entriesList.add(listEntries)

        // Generate the ArrayList for the ViewPager
        var index = 0

        // index picks the title. A group beyond index 9 would match no branch and add no page.
        for (entries in entriesList){

            when(index){
                0 -> mList.add(QuestionnaireItems(getString(R.string.confidence), "", entries))
                1 -> mList.add(QuestionnaireItems(getString(R.string.influence), "", entries))
                2 -> mList.add(QuestionnaireItems(getString(R.string.character), "", entries))
                3 -> mList.add(QuestionnaireItems(getString(R.string.belief), "", entries))
                4 -> mList.add(QuestionnaireItems(getString(R.string.ethic), "", entries))
                5 -> mList.add(QuestionnaireItems(getString(R.string.partner), "", entries))
                6 -> mList.add(QuestionnaireItems(getString(R.string.conscience), "", entries))
                7 -> mList.add(QuestionnaireItems(getString(R.string.possibility), "", entries))
                8 -> mList.add(QuestionnaireItems(getString(R.string.principles), "", entries))
                9 -> mList.add(QuestionnaireItems(getString(R.string.admiration), "", entries))
            }

            index++
        }
    }

    /**
     * Called from onPageSelected on the last page. It hides the tab dots and shows the start
     * button with the loaded animation.
     */
    private fun loadLastScreen() {

        tabIndicator.visibility = View.INVISIBLE
        btnGetStarted.visibility = View.VISIBLE

        btnGetStarted.animation = btnAnim

    }

    /**
     * Appends one new entry, with a blank second field, for each non-empty description on the
     * pages. values is not cleared first. The index check admits pages 0 to 10, so with the ten
     * built-in pages every page is read. With twelve stored pages, the last one is skipped.
     */
    private fun getAnswers(values: ArrayList<QuestionnaireEntrie>){

        var index = 0

        for (entries in mList){

            if (index <= 10){

                for (entrie in entries.entries){

                    if (entrie.description != ""){
                        values.add(QuestionnaireEntrie(entrie.description, ""))
                    }
                }
            }

            index++
        }
    }

    /**
     * Skips blank descriptions and puts a newline before each kept one. The result is therefore
     * empty when nothing was answered, and otherwise starts with "\n".
     */
    private fun getValuesStatements(entries: ArrayList<QuestionnaireEntrie>): String {

        var messages = ""

        for (lines in entries){

            if(lines.description != ""){
                messages += "\n" + lines.description
            }
        }

        return messages

    }

    /**
     * Replaces the stored freeEntries with the whole current mList. The next getMissionEntries
     * read loads these pages instead of the built-in ones. The write's outcome is not observed
     * here.
     */
    private fun saveEntriesToDB(){

        missionReference.child("freeEntries").setValue(mList)

    }

    companion object {
        /**
         * Takes no arguments, since the fragment reads everything it needs from the database and
         * the signed-in user.
         */
        @JvmStatic
        fun newInstance() =
            FreeMissionBuilderFragment()
    }
}
