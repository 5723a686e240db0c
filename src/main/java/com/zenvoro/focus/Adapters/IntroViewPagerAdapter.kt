/*
 * Supplies a ViewPager with one inflated page per list entry, showing its image, title and
 * description. instantiateItem builds the page, adds it to the container and returns that same
 * view as the page's key. isViewFromObject matches a view to that key by identity, and destroyItem
 * removes the view again.
 */
package com.zenvoro.focus.Adapters

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.zenvoro.focus.Elementos.ScreenItem
import com.zenvoro.focus.R

/**
 * One page per [ScreenItem]: image, title and description. Onboarding (true) centres its short
 * descriptions; the tutorial's longer ones start at the line's start.
 */
class IntroViewPagerAdapter(
    private val mContext: Context,
    private val mListScreen: List<ScreenItem>,
    private val onboarding: Boolean
) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with attachToRoot false because the page is added to the container by hand
        // below, exactly once.
        val layoutScreen = LayoutInflater.from(mContext).inflate(R.layout.intro_screen_item, container, false)
        val item = mListScreen[position]

        layoutScreen.findViewById<ImageView>(R.id.intro_img).setImageResource(item.screenImg)
        layoutScreen.findViewById<TextView>(R.id.intro_title).text = item.title
        val descriptionTV = layoutScreen.findViewById<TextView>(R.id.intro_description)
        descriptionTV.text = item.description
        descriptionTV.gravity = if (onboarding) Gravity.CENTER_HORIZONTAL else Gravity.START

        container.addView(layoutScreen)
        return layoutScreen
    }

    override fun getCount(): Int = mListScreen.size

    /**
     * The key handed out by instantiateItem is the page view itself, so a reference comparison is
     * enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
