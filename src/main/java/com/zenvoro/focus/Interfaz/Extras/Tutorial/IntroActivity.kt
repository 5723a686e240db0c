/*
 * Full-screen host activity for the intro flow. It removes the title and status bars, sets its
 * layout and places IntroFragment in fragment_intro_container under the intro_fragment_tag tag. It
 * also implements CalendarPickerFragment's date callback.
 */
package com.zenvoro.focus.Interfaz.Extras.Tutorial

import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zenvoro.focus.R
import com.zenvoro.focus.Utils.Layouts.CalendarPickerFragment

class IntroActivity : AppCompatActivity(),CalendarPickerFragment.OnDateReceiveCallBack {



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_intro)

        val fragment = IntroFragment.newInstance()
        val fragmentTAG = this.getString(R.string.intro_fragment_tag)

        setUpFragment(fragment, fragmentTAG)

        supportActionBar?.hide()

    }

    override fun onDateReceive(dd: Int, mm: Int, yy: Int) {

    }

    private fun setUpFragment(newFragment : Fragment, fragmentTAG: String ){

        // replace removes whatever is in the container and adds newFragment under the tag, so it
        // can be found later by that tag. commit applies the change asynchronously.
        this.supportFragmentManager.beginTransaction().show(newFragment).replace(R.id.fragment_intro_container, newFragment, fragmentTAG).commit()

    }


}
