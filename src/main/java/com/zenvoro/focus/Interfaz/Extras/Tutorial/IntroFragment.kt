package com.zenvoro.focus.Interfaz.Extras.Tutorial

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.zenvoro.focus.Adapters.IntroViewPagerAdapter
import com.zenvoro.focus.Elementos.ScreenItem
import com.zenvoro.focus.Interfaz.Extras.Coach.CoachFormFragment
import com.zenvoro.focus.Interfaz.MainActivity
import com.zenvoro.focus.R
import com.google.android.material.tabs.TabLayout

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [IntroFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class IntroFragment : Fragment() {
    private var param1: String? = null

    /*variable position de tipo entero.*/
    var position : Int = 0

    /**
     * The order of items here sets the page order. The indexes used in setListener and the
     * last-page checks depend on it.
     */
    val mList: MutableList<ScreenItem> = ArrayList()
    /*variable screenPager de tipo ViewPager.*/
    private lateinit var screenPager: ViewPager
    /*variable introViewPagerAdapter de tipo IntroViewPagerAdapter.*/
    private lateinit var introViewPagerAdapter: IntroViewPagerAdapter
    /*variable tabIndicator de tipo TabLayout.*/
    private lateinit var tabIndicator: TabLayout
    /*variable btnNext de tipo Button.*/
    private lateinit var btnNext: Button

    /*Variable para animar el botón "Empezar".*/
    private lateinit var btnAnim: Animation
    /*variable btnGetStarted de tipo Button.*/
    /*variable btnGetStarted es botón para poner de siguiente pantalla.*/
    private lateinit var btnGetStarted: Button
    /*variable btnCoach de tipo Button.*/
    private lateinit var btnCoach : Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_intro, container, false)
        // Programar el botón
        btnNext = view.findViewById(R.id.btn_next)
        // btnGetStarted is used on every page: setListener swaps its label and click handler to
        // match the current page.
        btnGetStarted = view.findViewById(R.id.btn_get_started)
        tabIndicator = view.findViewById(R.id.tab_indicator)

        // animación para el botón
        btnAnim = AnimationUtils.loadAnimation(activity, R.anim.button_animation)
        btnCoach = view.findViewById(R.id.btn_coach)

        // preparar las filas de datos (the view can be rebuilt, e.g. after a builder replaces the container)
        mList.clear()
        mList.add(ScreenItem(getString(R.string.mision_vida), getString(R.string.mission_description), R.drawable.mission_100))
        mList.add(ScreenItem(getString(R.string.dfine_roles), getString(R.string.rol_description), R.drawable.hero_male_100))
        mList.add(ScreenItem(getString(R.string.set_goals), getString(R.string.goal_description), R.drawable.goal_100))
        mList.add(ScreenItem(getString(R.string.plan_priorities), getString(R.string.plan_description), R.drawable.wish_list100))
        mList.add(ScreenItem(getString(R.string.build_habits), getString(R.string.habit_description), R.drawable.habit_128))
        // The four parts are joined with no separator, so any spacing has to be inside the strings
        // themselves.
        val packageDescription = String.format(
            "%s%s%s%s",
            getString(R.string.fulfill_purpose_description_1), getString(R.string.fulfill_purpose_description_2),
            getString(R.string.fulfill_purpose_description_3),getString(R.string.fulfill_purpose_description_4)
        )
        mList.add(ScreenItem(getString(R.string.fulfill_purpose), packageDescription, R.drawable.logo_focus_seleccion))

        // configurar viewPager 'screenpager'
        screenPager = view.findViewById(R.id.screen_viewpager)
        introViewPagerAdapter = activity?.let {
            // The third argument is passed as false to the adapter.
            IntroViewPagerAdapter(
                it, mList,false
            )
        }!!
        /*screenpager adapta el adaptador (View pager adapter variable).*/
        screenPager.adapter = introViewPagerAdapter

        // configurar setup del tabLayout con screen pager
        tabIndicator.setupWithViewPager(screenPager)
        // Sets the label and handler for page 0 directly, so btnGetStarted is usable before any
        // tab event arrives.
        setListener(0)
        // botón siguiente click
        /*btnNext es botón siguiente.*/
        /*btnNext da click en un listener, y establece una función updateToNextStep() (para ver info sobre qué es (fun) dirigirse a abajo del código).*/
        btnNext.setOnClickListener { view: View? ->
            updateToNextStep()
        }

        // agregar un listener 'addOnTabSelectedListener' de cuando se selecciona una tab
        /*variable tabIndicator, agrega un escuchador "on tab selected" y se sobreescriben los métodos*/
        tabIndicator.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // si la tab es la última de la lista, entonces cargar lastscreen
                /*Si la posición de la tab es igual al tamaño de la lista (mList es una lista de rows de información) - 1.*/
                if (tab.position == mList.size - 1) {
                    /*establecer el layout a la última pantalla*/
                    loadLastScreen()
                }
                /*variable position es tab.position*/
                position = tab.position
                setListener(position)
            }

            // Fires when the current tab is tapped again, and repeats the same checks so the
            // buttons match the page.
            override fun onTabReselected(tab: TabLayout.Tab) {
                position = tab.position
                if (tab.position == mList.size - 1) {
                    loadLastScreen()
                }
                setListener(position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })

        return view
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment IntroFragment.
         */
        @JvmStatic
        fun newInstance() = IntroFragment()
    }

    // update to next screen button method
    private fun updateToNextStep() {
        // Reads the pager's current page first, because a swipe can change pages without updating
        // position.
        position = screenPager.currentItem

        if (position < mList.size - 1) {
            position++
            screenPager.currentItem = position
        }

        // Moving from index 4 to 5 (mList.size - 1) reaches the final page, so the last-screen
        // buttons are shown.
        if (position == mList.size - 1) { // when screen at the end
            loadLastScreen()
        }
    }

    private fun setListener(pos: Int) {
        when (pos) {
            0 -> {
                btnGetStarted.text = getString(R.string.btn_mission)
                btnGetStarted.setOnClickListener {
val missionFragmentTag = getString(R.string.mission_builder_tag)
                    // Reuses a fragment already registered under this tag rather than creating a
                    // second instance.
                    val newFragment = activity?.supportFragmentManager?.findFragmentByTag(missionFragmentTag)
                        ?: MissionBuilderFragment.newInstance()

                    setUpFragment(newFragment, missionFragmentTag)

                updateToNextStep()
                }
            }
            1 -> {
                // set roles lets go listener
                btnGetStarted.text = getString(R.string.btn_roles)
                btnGetStarted.setOnClickListener {
                    // change fragment roles
                    val rolesFragmentTag = getString(R.string.roles_builder_tag)
                    val newFragment = activity?.supportFragmentManager?.findFragmentByTag(rolesFragmentTag)
                        ?: RolesBuilderFragment.newInstance()
                    setUpFragment(newFragment, rolesFragmentTag)
                    updateToNextStep()
                }
            }
            2 -> {
                // set goals lets go listener
                btnGetStarted.text = getString(R.string.btn_goals)
                btnGetStarted.setOnClickListener {
                    // change fragment goals
                    val goalsFragmentTag = getString(R.string.goals_builder_tag)
                    val newFragment = activity?.supportFragmentManager?.findFragmentByTag(goalsFragmentTag)
                        ?: GoalsBuilderFragment.newInstance()
                    setUpFragment(newFragment, goalsFragmentTag)
                    updateToNextStep()
                }
            }
            3 -> {
                // set priority lets go listener
                btnGetStarted.text = getString(R.string.btn_priorities)
                btnGetStarted.setOnClickListener {
                    // change fragment plantilla semanal
                    val plansFragmentTag = getString(R.string.plans_builder_tag)
                    val newFragment = activity?.supportFragmentManager?.findFragmentByTag(plansFragmentTag)
                        ?: WeeklyPlannerBuilderFragment.newInstance()
                    setUpFragment(newFragment, plansFragmentTag)
                    updateToNextStep()
                }
            }
            // Unlike the earlier pages, this handler opens the habits builder without advancing
            // the pager.
            4 -> {
                // set habitos lets go listener
                btnGetStarted.text = getString(R.string.btn_habits)
                btnGetStarted.setOnClickListener {
                    // change fragment habits
                    val habitsFragmentTag = getString(R.string.habits_builder_tag)
                    val newFragment = activity?.supportFragmentManager?.findFragmentByTag(habitsFragmentTag)
                        ?: HabitsBuilderFragment.newInstance()
                    setUpFragment(newFragment, habitsFragmentTag)
                }
            }
        }
    }

    /**
     * Nothing happens unless a fragment with the intro tag is found. The intro is hidden rather
     * than replaced, so its page and buttons survive. Because the transaction is on the back
     * stack, going back shows the intro again.
     */
    private fun setUpFragment(newFragment: Fragment, fragmentTAG: String) {
        val introFragmentTag = getString(R.string.intro_fragment_tag) // to find
        // Hide the intro fragment and add the new one on top
        activity?.supportFragmentManager?.findFragmentByTag(introFragmentTag)?.let {
            activity?.supportFragmentManager?.beginTransaction()?.hide(
                it
            )?.add(R.id.fragment_intro_container, newFragment, fragmentTAG)?.addToBackStack(null)?.commit()
        }
    }

    // last screen layout method
    // implementación de pantalla de "iniciar" la app y mostrar coach opciones
    private fun loadLastScreen() {
        // hide the indicator and the next button
        /*Esconder el botón btnNext.*/
        btnNext.visibility = View.INVISIBLE
        /*Mostrar el btnGetStarted*/
        btnGetStarted.visibility = View.VISIBLE
        /*Mostrar el btnCoach*/
        btnCoach.visibility = View.VISIBLE
        /*Esconder el tabIndicator*/
        tabIndicator.visibility = View.INVISIBLE

        // set the animation to the button
        btnGetStarted.animation = btnAnim
        // These new params replace the button's existing ones, so any earlier constraints are
        // dropped. The button is centred horizontally and pinned to the bottom of introActivityCL.
        val params =
            ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.endToEnd = R.id.introActivityCL
        params.startToStart = R.id.introActivityCL
        params.bottomToBottom = R.id.introActivityCL
        // Layout margins are in pixels, so 18 is not scaled for screen density.
        params.topMargin = 18
        btnGetStarted.layoutParams = params

        // Set up the button to open main activity
        btnGetStarted.setText(getString(R.string.start_now))
        // Starts MainActivity and stores the intro-opened flag before finishing this activity, so
        // the flag is written before it closes.
        btnGetStarted.setOnClickListener { view: View? ->
            val startActivity = Intent(activity, MainActivity::class.java)
            startActivity(startActivity)

            savePrefsData()

            activity?.finish()
        }

        // Set up the button to open coach form
        btnCoach.setOnClickListener {
            val coachFormFragmentTag = getString(R.string.coach_form_tag)
            val newFragment = activity?.supportFragmentManager?.findFragmentByTag(coachFormFragmentTag)
                ?: CoachFormFragment.newInstance()
            // Like the page buttons, the coach button opens its fragment over the intro and then
            // advances the pager.
            newFragment.let { setUpFragment(it, coachFormFragmentTag) }
            updateToNextStep()
        }
    }

    //checkpoint para saber si has abierto las instrucciones
    private fun savePrefsData() {
        // Key and file names come from string resources, so the code that reads this flag must use
        // the same resources.
        val pref: SharedPreferences? =
            activity?.getSharedPreferences(
                getString(R.string.IntroPreference),
                Context.MODE_PRIVATE
            )
        val editor: SharedPreferences.Editor? = pref?.edit()
        // store an boolean value at key IntroOpened
        editor?.putBoolean(
            getString(R.string.IntroOpened),
            true
        )
        // commit() writes synchronously. If the fragment has no activity, pref is null and nothing
        // is stored.
        editor?.commit()
    }
}
