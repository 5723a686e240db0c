/*
 * Runs a paged questionnaire that builds a mission statement for the signed-in user and stores it
 * in Firebase Realtime Database. When the view is created, missionReference is pointed at the
 * user's node under the missionDBPath string and read once. Saved answers fill mList; otherwise
 * nine default pages are built, and then the pager adapter is told to refresh. Reaching the last
 * page reveals a button that hides the pager and turns the answers into text by fixed page and
 * entry positions. Two more taps write both the answers and the text back under the same node.
 */
package com.zenvoro.focus.Interfaz.Extras.Tutorial

import android.content.Context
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
import androidx.viewpager2.widget.ViewPager2
import com.zenvoro.focus.Adapters.MissionViewPagerAdapter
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

/**
 * A simple [Fragment] subclass.
 * Use the [MissionBuilderFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MissionBuilderFragment : Fragment() {
    /**
     * Loaded in onCreateView but attached to the button only when the summary is shown.
     */
    private lateinit var btnAnim: Animation
    private lateinit var tabIndicator: TabLayout
    private lateinit var btnGetStarted: Button
    private lateinit var screenPager: ViewPager2
    private lateinit var missionViewPagerAdapter: MissionViewPagerAdapter
    private lateinit var missionTitle: TextView
    private lateinit var missionSubtitle: TextView
    /**
     * Holds the default pages, one inner list per page, and is used only to build them into mList;
     * it is cleared on each read.
     */
    private val entriesList = ArrayList<ArrayList<QuestionnaireEntrie>>()
    /**
     * Holds the pages the pager shows, and is the only source that generateMission and
     * saveMissionToDB read; generateMission expects nine pages in the default order.
     */
    val mList = ArrayList<QuestionnaireItems>()
    var position: Int = 0
    /**
     * Set in onCreateView before getMissionEntries runs, so the read and the later writes go to
     * the same user node.
     */
    private lateinit var missionReference: DatabaseReference


    /**
     * The Up arrow is routed to the activity's back handling; super still runs, and its result is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment gets no onOptionsItemSelected calls, so the Up arrow enabled
        // in onCreateView would not reach the handler above.
        setHasOptionsMenu(true)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =inflater.inflate(R.layout.fragment_mission_builder, container, false)
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.mission)

        // The uid!! throws when no user is signed in, so this screen requires a signed-in user.
        missionReference =
            FirebaseDatabase.getInstance().getReference(getString(R.string.missionDBPath))
                .child(firebaseUser?.uid!!)
        // ini views
        tabIndicator = view.findViewById(R.id.missionTabIndicator)
        btnAnim = AnimationUtils.loadAnimation(activity as Context, R.anim.button_animation)
        btnGetStarted = view.findViewById(R.id.missionBtn_get_started)

        // This only starts the read; Firebase delivers the callback on the main thread after
        // onCreateView returns, and by then missionViewPagerAdapter has been assigned below.
        getMissionEntries()
        missionTitle = view.findViewById(R.id.mission_builder_title)
        missionSubtitle = view.findViewById(R.id.mission_builder_subtitle)
        screenPager = view.findViewById(R.id.mission_viewPager)
        // setup viewpager
        missionViewPagerAdapter = activity?.let { MissionViewPagerAdapter(it, mList) }!!
        screenPager.adapter = missionViewPagerAdapter

        screenPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Reaching the last page shows the button that replaces the pager with the summary,
                // so the last page can still be answered. With an empty mList the target is -1.
                if (position == mList.size - 1) {
                    btnGetStarted.text = getString(R.string.CONTINUE)
                    btnGetStarted.visibility = View.VISIBLE
                    btnGetStarted.setOnClickListener { loadLastScreen() }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }
        })


        // tab layout setup
        TabLayoutMediator(tabIndicator, screenPager) { tab, _ ->
            screenPager.setCurrentItem(tab.position, true)
        }.attach()

        return view
    }



    /**
     * Reads the node once, with no lasting listener, so database changes made while the screen is
     * open do not refresh the pages.
     */
    private fun getMissionEntries(){
        missionReference.addListenerForSingleValueEvent(object: ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The screen may be left before the answer comes; then there is nothing to fill.
                if (!isAdded) return
                // A rebuilt view reads the mission again, so the pages start over.
                mList.clear()
                entriesList.clear()
                // A stored Mission with a non-empty entries list replaces the defaults, so answers
                // written by saveMissionToDB come back as the starting pages; a missing node or an
                // empty list falls through to fillListScreen.
                var mission = dataSnapshot.getValue(Mission::class.java)
                if(mission!=null && mission.entries.size!=0){
                    for(items in mission.entries){
                        mList.add(items)
                    }

                }else{
                    fillListScreen()

                }
                missionViewPagerAdapter.notifyDataSetChanged()

            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        })

    }

    /**
     * Builds the nine default pages in the order generateMission depends on, with 2, 2, 1, 1, 1,
     * 1, 1, 3 and 6 entries. Every entry except the one on page 5 gets an empty second argument.
     */
    private fun fillListScreen() {


        //DESEMEÑO
        val momentos = ArrayList<QuestionnaireEntrie>()
        momentos.add(QuestionnaireEntrie(getString(R.string.mejor_momento), ""))
        momentos.add(QuestionnaireEntrie(getString(R.string.peor_momento), ""))

        //PASION
        val trabajoVida= ArrayList<QuestionnaireEntrie>()
        trabajoVida.add(QuestionnaireEntrie(getString(R.string.encanta_trabajo), ""))
        trabajoVida.add(QuestionnaireEntrie(getString(R.string.encanta_vida), ""))

        //TALENTOS
        val talentos= ArrayList<QuestionnaireEntrie>()
        talentos.add(QuestionnaireEntrie(getString(R.string.mis_talentos), ""))

        //IMAGINACION
        val gustos= ArrayList<QuestionnaireEntrie>()
        gustos.add(QuestionnaireEntrie(getString(R.string.me_gustatia), ""))

        //VISION
        val viaje= ArrayList<QuestionnaireEntrie>()
        viaje.add(QuestionnaireEntrie(getString(R.string.viaje_vida), ""))

        val cumpleanos= ArrayList<QuestionnaireEntrie>()
        cumpleanos.add(QuestionnaireEntrie(getString(R.string.imagina_cumpleaños80), getString(R.string.voy_ser)))

        val contribucion= ArrayList<QuestionnaireEntrie>()
        contribucion.add(QuestionnaireEntrie(getString(R.string.contibucion_pregunta), ""))

        val conciencia= ArrayList<QuestionnaireEntrie>()
        conciencia.add(QuestionnaireEntrie(getString(R.string.conciencia_pregunta),""))
        // These two entries have empty labels; together with the first one they give page 7 the
        // three slots generateMission reads.
        conciencia.add(QuestionnaireEntrie("",""))
        conciencia.add(QuestionnaireEntrie("",""))

        val atributos= ArrayList<QuestionnaireEntrie>()
        // The six entries alternate nombre and atributo labels; generateMission reads only the
        // nombre slots at 0, 2 and 4.
        atributos.add(QuestionnaireEntrie(getString(R.string.nombre),""))
        atributos.add(QuestionnaireEntrie(getString(R.string.atributo),""))
        atributos.add(QuestionnaireEntrie(getString(R.string.nombre),""))
        atributos.add(QuestionnaireEntrie(getString(R.string.atributo),""))
        atributos.add(QuestionnaireEntrie(getString(R.string.nombre),""))
        atributos.add(QuestionnaireEntrie(getString(R.string.atributo),""))

        entriesList.add(momentos)
        entriesList.add(trabajoVida)
        entriesList.add(talentos)
        entriesList.add(gustos)
        entriesList.add(viaje)
        entriesList.add(cumpleanos)
        entriesList.add(contribucion)
        entriesList.add(conciencia)
        entriesList.add(atributos)



        // The index picks the page's title and subtitle; only pages 3, 4 and 8 get a subtitle. The
        // when covers exactly 0 to 8, so each of the nine lists becomes one page, and any extra
        // list would stay null and be skipped.
        for ((index,entries) in entriesList.withIndex()){
            var item: QuestionnaireItems? = null
            when(index){
                0-> item=QuestionnaireItems(getString(R.string.desempeño),"",entries)
                1-> item=QuestionnaireItems(getString(R.string.pasion),"",entries)
                2-> item=QuestionnaireItems(getString(R.string.talentos),"",entries)
                3-> item=QuestionnaireItems(getString(R.string.imaginacion),getString(R.string.imaginacion_subtitle),entries)
                4-> item=QuestionnaireItems(getString(R.string.vision),getString(R.string.vision_subtitle),entries)
                5-> item=QuestionnaireItems(getString(R.string.caracter),"",entries)
                6-> item=QuestionnaireItems(getString(R.string.contribucion),"",entries)
                7-> item=QuestionnaireItems(getString(R.string.conciencia),"",entries)
                8-> item=QuestionnaireItems(getString(R.string.influencia),getString(R.string.influencia_descripcion),entries)
            }
            if (item != null) {
                mList.add(item)
            }
        }

    }

    /**
     * Replaces the pager with the summary layout and builds the mission text from the answers as
     * they stand when the button on the last page is tapped.
     */
    private fun loadLastScreen() {
        tabIndicator.visibility = View.INVISIBLE
        screenPager.visibility = View.GONE
        // The !! throws if the fragment has no view; mission_builder_layout is the summary shown
        // in place of the pager.
        view?.findViewById<View>(R.id.mission_builder_layout)!!.visibility = View.VISIBLE

        // creating mission sentence
        val mission = generateMission()
        missionTitle.text=getString(R.string.Your_Mission)
        missionSubtitle.text = mission
        btnGetStarted.text=getString(R.string.CONTINUE)
        btnGetStarted.animation = btnAnim
        btnGetStarted.visibility = View.VISIBLE
        // The button moves through stages by replacing its own listener: the first tap shows the
        // Live_Mission text, and the second goes back and saves. The mission is captured before
        // this, so the saved text is the one shown.
        btnGetStarted.setOnClickListener {
            missionTitle.text=getString(R.string.Live_Mission)
            missionSubtitle.text=getString(R.string.mission_subtitle)
            btnGetStarted.text=getString(R.string.guardar)
            btnGetStarted.setOnClickListener {
                // Back is triggered before the writes; the writes use the missionReference field,
                // not the view.
                activity?.onBackPressed()
                saveMissionToDB(mission )
            }
        }
    }

    /**
     * Joins one sentence per page, in page order, most of them prefixed by a string resource and
     * left out when the answer is empty. It requires pages 0 to 8 with the entry counts from
     * fillListScreen; saved data with fewer pages or entries throws IndexOutOfBoundsException.
     */
    private fun generateMission(): String {

        // Example: with answers "a" and "b" the result is estoy_mejor + "a" + prevenir_tiempos +
        // "b" + ". \n". Only the first answer decides, so a blank first answer drops the second
        // one as well.
        val mejora= if(mList[0].entries[0].description!=""){
            getString(R.string.estoy_mejor) + mList[0].entries[0].description + getString(R.string.prevenir_tiempos) + mList[0].entries[1].description+". \n"
        }else{
            ""
        }


        val disfrutarTrabajo= if(mList[1].entries[0].description!=""){
            getString(R.string.disfrutar_trabajo) + mList[1].entries[0].description+"."
        }else{
            ""
        }

        val disfrutarVida=if(mList[1].entries[1].description!=""){
            getString(R.string.disfrutar_vida) +mList[1].entries[1].description+".\n"
        }else{
            ""
        }

        val oportunidadesTalento=if(mList[2].entries[0].description!=""){
            getString(R.string.oportunidades_talentos) +  mList[2].entries[0].description + ".\n"
        }else{
            ""
        }

        // Unlike the other sections this one has no empty check, so hacer_propuesta and ".\n" are
        // always in the text.
        val hacerPropuesta= getString(R.string.hacer_propuesta) +  mList[3].entries[0].description + ".\n"


        val viajeMiMida=if(mList[4].entries[0].description!=""){
            getString(R.string.viaje_mi_mida) + mList[4].entries[0].description + ".\n"
        }else{
            ""
        }

        // No prefix string is added; the answer alone becomes a line.
        val soyYVoySer= if (mList[5].entries[0].description!="")
           mList[5].entries[0].description+ ".\n" else ""

        val mejorContribucion= if(mList[6].entries[0].description!=""){
            getString(R.string.mas_importante_contribucion) +  mList[6].entries[0].description + ".\n"
        }else{
            ""
        }

        // Page 7 is left out only when all three answers are empty; otherwise all three are
        // listed, each followed by ".\n".
        val requiereAtencion= if(mList[7].entries[0].description=="" && mList[7].entries[1].description=="" && mList[7].entries[2].description=="")
            ""
        else getString(R.string.dejar_procastinar) +  " \n" + mList[7].entries[0].description + ".\n" +  mList[7].entries[1].description + ".\n" +  mList[7].entries[2].description + ".\n"

       // Any one filled name slot brings in the whole block with all three slots.
       val atributos=if(mList[8].entries[0].description!="" || mList[8].entries[2].description!="" || mList[8].entries[4].description!="")
           getString(R.string.incorporar_atributos) +"\n" + mList[8].entries[0].description + ".\n" +  mList[8].entries[2].description + ".\n" +  mList[8].entries[4].description + ".\n"
        else ""



        // This order fixes the order of the sections, and an empty section adds "".
        return mejora + disfrutarTrabajo +disfrutarVida+ oportunidadesTalento+
                hacerPropuesta+ viajeMiMida+
                soyYVoySer+ mejorContribucion+ requiereAtencion + atributos

    }

    /**
     * Writes two separate children under the user node: entries holds the page list, which the
     * next getMissionEntries reads back through Mission, and mission holds the text.
     */
    private fun saveMissionToDB(mission : String) {
        missionReference.child("entries")
            .setValue(mList)
        missionReference.child("mission").setValue(mission)
    }


    companion object {

        /**
         * Takes no arguments and sets no state, so it gives the same result as calling the
         * constructor.
         */
        @JvmStatic
        fun newInstance() =
            MissionBuilderFragment().apply {

            }
    }
}
