/*
 * Builds the onboarding pager. It has five pages, each with a title, a short description and an
 * image from resources, shown through IntroViewPagerAdapter with a TabLayout as the page
 * indicator. Two buttons leave onboarding: one opens the login activity and the other the
 * registration activity, and each finishes the host activity. The lateinit view fields are
 * assigned in onCreateView and cannot be read before it runs.
 */
package com.zenvoro.focus.Interfaz.Extras.Login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.zenvoro.focus.Adapters.IntroViewPagerAdapter
import com.zenvoro.focus.Elementos.ScreenItem
import com.zenvoro.focus.R
import com.google.android.material.tabs.TabLayout

/**
 * This bundle key is read in onCreate, but newInstance sets no arguments, so param1 stays null
 * unless a caller supplies a bundle itself.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [OnboardingFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class OnboardingFragment : Fragment() {
    private var param1: String? = null

    private lateinit var btnSignIn: Button
    private lateinit var btnSignUp: Button
    private lateinit var tabIndicator: TabLayout
    private lateinit var btnAnim: Animation
    private lateinit var screenPager: ViewPager
    private lateinit var introViewPagerAdapter: IntroViewPagerAdapter
    var position = 0
    /**
     * Holds the pages in display order; onCreateView appends to this list and then hands it to the
     * adapter.
     */
    val mList: MutableList<ScreenItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val mView: View = inflater.inflate(R.layout.fragment_onboarding, container, false)

        btnSignIn = mView.findViewById(R.id.onboarding_signin)
        btnSignUp = mView.findViewById(R.id.onboarding_signup)
        tabIndicator = mView.findViewById(R.id.onboarding_tab_indicator)

        // setup animation
        btnAnim = AnimationUtils.loadAnimation(activity, R.anim.button_animation)

        //Cargamos la lista de imagenes+texto+texto
        val stringMission: String = getString(R.string.mision_vida)
        val stringDescriptionMission: String = getString(R.string.short_mission_description)
        // The order of these adds sets the page order: mission, roles, goals, plans, then habits,
        // giving five pages and five tabs.
        mList.add(ScreenItem(stringMission, stringDescriptionMission, R.drawable.mission_100))

        val stringRoles: String = getString(R.string.dfine_roles)
        val stringDescriptionRoles: String = getString(R.string.short_roles_description)
        mList.add(ScreenItem(stringRoles, stringDescriptionRoles, R.drawable.hero_male_100))

        val stringGoals: String = getString(R.string.set_goals)
        val stringDescriptionGoal: String =  getString(R.string.short_goals_description)
        mList.add(ScreenItem(stringGoals,stringDescriptionGoal, R.drawable.goal_100))

        val stringPlans: String = getString(R.string.plan_priorities)
        val stringDescriptionPlan: String = getString(R.string.short_plans_description)
        mList.add(ScreenItem(stringPlans, stringDescriptionPlan, R.drawable.wish_list100))

        val stringHabits: String = getString(R.string.build_habits)
        val stringDescriptionHabit: String = getString(R.string.short_habits_description)
        mList.add(ScreenItem(stringHabits, stringDescriptionHabit, R.drawable.habit_128))

        // setup viewpager
        screenPager = mView.findViewById(R.id.onboarding_screen_viewpager)
        // Requires an attached activity; if activity is null, the let yields null and the !!
        // throws.
        introViewPagerAdapter = activity?.let { IntroViewPagerAdapter(it, mList, true) }!!

        screenPager.adapter = introViewPagerAdapter

        // setup TabLayout with viewpager
        tabIndicator.setupWithViewPager(screenPager)

        btnSignIn.setOnClickListener {
            startActivity(Intent(activity, LoginActivity::class.java))
            // Finishing the host removes the onboarding activity from the task, so pressing Back
            // on the login screen does not return here.
            requireActivity().finish()
        }

        btnSignUp.setOnClickListener {
            startActivity(Intent(activity, RegisterActivity::class.java))
            // Same exit path as sign-in, but it leads to registration.
            requireActivity().finish()
        }

        return mView
    }

   private fun setUpFragment(newFragment: Fragment, fragmentTAG: String) {
        this.activity?.let {
            it.supportFragmentManager?.findFragmentByTag(getString(R.string.onboarding_fragment_tag))
                ?.let { fragmentToHide ->
                    activity?.supportFragmentManager?.beginTransaction()?.hide(fragmentToHide)
                        ?.add(R.id.fragment_intro_container, newFragment, fragmentTAG)
                        ?.addToBackStack(null)?.commit()
                }
        }
    }

    private fun savePrefsData() {
        val sharedPreferences =
            activity?.getSharedPreferences(
                getString(R.string.default_shared_preferences),
                Context.MODE_PRIVATE
            )
        val editor = sharedPreferences?.edit()
        editor?.putBoolean(getString(R.string.onboarded), true)
        editor?.commit()
    }

    companion object {
        @JvmStatic
        fun newInstance(): OnboardingFragment {
            return OnboardingFragment()
        }
    }
}
