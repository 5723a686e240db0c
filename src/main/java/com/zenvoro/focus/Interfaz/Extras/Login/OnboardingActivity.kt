/*
 * Shows the onboarding screen full screen, with no title bar and the action bar hidden, and places
 * a new OnboardingFragment in its container under a tag read from string resources.
 */
package com.zenvoro.focus.Interfaz.Extras.Login

import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zenvoro.focus.R

class OnboardingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_onboarding)

        val fragment: Fragment = OnboardingFragment.newInstance()
        val fragmentTag: String = getString(R.string.onboarding_fragment_tag)

        setUpFragment(fragment, fragmentTag)

        supportActionBar?.hide()
    }

    /**
     * Because replace swaps out whatever the container holds, a recreated activity ends up with
     * the fresh fragment rather than a second one stacked on top.
     */
    private fun setUpFragment(newFragment: Fragment, fragmentTAG: String) {
        //Creamos el fragmento con la información recibida
        this.supportFragmentManager.beginTransaction().show(newFragment)
            .replace(R.id.fragment_onboarding_container, newFragment, fragmentTAG).commit()
    }
}
