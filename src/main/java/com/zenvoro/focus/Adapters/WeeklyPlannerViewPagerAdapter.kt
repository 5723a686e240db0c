/*
 * Builds one pager page for each WeekPlannerScreenItem. Each page shows a role's name, an editable
 * short-term goal, a growing list of plan entries (description, date, time) and the long- and
 * mid-term goals that belong to that role. Every edit is written straight back into the matching
 * item. The items list is therefore the state that outlives the pages and that the caller reads
 * afterwards. instantiateItem rebuilds a page from its item. createNewPlanEntrie appends a Tareas
 * and its input widgets, and each widget finds its plan again through a 1-based index kept in the
 * description field's tag.
 */
package com.zenvoro.focus.Adapters

import android.app.TimePickerDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import com.zenvoro.focus.Elementos.Metas
import com.zenvoro.focus.Elementos.Tareas
import com.zenvoro.focus.Interfaz.Extras.Tutorial.WeekPlannerScreenItem
import com.zenvoro.focus.R
import com.zenvoro.focus.Utils.DateUtil
import com.zenvoro.focus.Utils.Layouts.CalendarPickerFragment

import java.util.Locale

class WeeklyPlannerViewPagerAdapter(mContext: Context, items: List<WeekPlannerScreenItem>) :
    PagerAdapter() {

    var mContext: Context = mContext
    val items: List<WeekPlannerScreenItem> = items

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater: LayoutInflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with a null parent means the container's layout params are not applied at this
        // point; the view is attached to the container further down.
        val layoutScreen: View =
            layoutInflater.inflate(R.layout.weekly_planner_section_screen, null)


        val planTV: TextView = layoutScreen.findViewById(R.id.planner_section_title)
        val longTermGoalsTitleTV: TextView = layoutScreen.findViewById(R.id.longTermGoalsTitleTV)
        val midTermGoalsTitleTV: TextView = layoutScreen.findViewById(R.id.midTermGoalsTitleTV)
        val longTermGoalsLL: LinearLayout = layoutScreen.findViewById(R.id.longTermGoalsLL)
        val midTermGoalsLL: LinearLayout = layoutScreen.findViewById(R.id.midTermGoalsLL)
        val createPlanBtn: ImageButton =
            layoutScreen.findViewById(R.id.weekly_planner_section_addBtn)



        val shortGoalET: EditText =
            layoutScreen.findViewById(R.id.weekly_planner_shortGoal_ET)


        // The saved text is filled in before the watcher is attached, so this initial fill does
        // not trigger a write-back.
        shortGoalET.setText(items.get(position).shortTermGoal)
        shortGoalET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Every keystroke overwrites the item's shortTermGoal; the position captured here is
            // this page's index in items.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val shortTermGoal: String = s.toString()
                items.get(position).shortTermGoal = shortTermGoal
            }
        })


        val weekly_planner_tasksLL: LinearLayout =
            layoutScreen.findViewById(R.id.weekly_planner_tasksLL)

        // A rebuilt page shows again the plans typed earlier for it; a new page starts with one
        // empty plan entry, and the button appends more.
        val plans = items.get(position).plans
        // The list is emptied first because createNewPlanEntrie appends each plan it is given.
        // Without this, a rebuilt page would hold every plan twice, and the tags would not match
        // the indexes. For example, two saved plans are cleared and re-added and get tags 1 and 2.
        items.get(position).plans = ArrayList()
        for (plan in plans.ifEmpty { listOf(Tareas()) }) createNewPlanEntrie(position, weekly_planner_tasksLL, plan)

        // Each tap appends a blank Tareas to this page's plans, with its own set of fields.
        createPlanBtn.setOnClickListener {

            createNewPlanEntrie(position, weekly_planner_tasksLL)

        }

        // Only goals whose rolesId equals this page's role are shown; goals of other roles are
        // skipped.
        val longTermGoalsList = mutableListOf<Metas>()

        for (longGoal: Metas in items.get(position).longTermGoals) {
            if (longGoal.rolesId == items.get(position).rol.rolesId) {
                longTermGoalsList.add(longGoal)
            }
        }

        val midTermGoalsList = mutableListOf<Metas>()

        for (midGoal: Metas in items.get(position).midTermGoals) {
            if (midGoal.rolesId == items.get(position).rol.rolesId) {
                midTermGoalsList.add(midGoal)
            }
        }




        planTV.text = items.get(position).rol.nombre


        // A section with no matching goal is hidden together with its title; otherwise one
        // TextView per goal is added below.
        if (longTermGoalsList.size == 0) {
            longTermGoalsLL.visibility = View.GONE
            longTermGoalsTitleTV.visibility = View.GONE
        }

        if (midTermGoalsList.size == 0) {
            midTermGoalsLL.visibility = View.GONE
            midTermGoalsTitleTV.visibility = View.GONE
        }

        for (goal in longTermGoalsList) {
            val longTermGoalTV: TextView = TextView(mContext)
            longTermGoalTV.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            longTermGoalTV.text = goal.meta
            longTermGoalsLL.addView(longTermGoalTV)
        }

        for (goal in midTermGoalsList) {
            val midTermGoalTV: TextView = TextView(mContext)

            midTermGoalTV.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            midTermGoalTV.text = goal.meta

            midTermGoalsLL.addView(midTermGoalTV)
        }



        // The same view is added to the container and returned as the page's key, which
        // isViewFromObject then compares by identity.
        container.addView(layoutScreen)
        return layoutScreen
    }


    override fun getCount(): Int {
        return items.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * Returning POSITION_NONE makes the pager destroy and rebuild every page on
     * notifyDataSetChanged. Typed data survives this because it lives in items, not in the views.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Only the view is removed; the page's data stays in items for the next instantiateItem.
        container.removeView(`object` as View)
    }

    /**
     * Appends the plan to the page's list, then adds a label, a description field, a date field
     * and a time field. The default argument creates a blank plan when called from the add button.
     */
    private fun createNewPlanEntrie(position: Int, layout: LinearLayout, plan: Tareas = Tareas()) {
        val layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        // These margin values are in pixels.
        layoutParams.setMargins(8, 8, 8, 2)

        items.get(position).plans.add(plan)

        val numberPlanTV: TextView = TextView(mContext)

        numberPlanTV.layoutParams = layoutParams
        numberPlanTV.text = mContext.getString(R.string.nuevo_plan)
        numberPlanTV.setTextColor(
            ContextCompat.getColor(
                mContext,
                R.color.colorThirdText
            )
        )
        layout.addView(numberPlanTV)

        layoutParams.setMargins(8, 2, 8, 2)
        val planET: EditText = EditText(mContext)
        planET.layoutParams = layoutParams
        planET.hint = mContext.getString(R.string.write_activity)
        // The tag holds the 1-based index of this entry's plan
        planET.tag = items.get(position).plans.size

        // The description is set before the watcher is attached, so restoring text does not
        // rewrite the plan.
        planET.setText(plan.descripcion)
        planET.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    val planDescription: String = s.toString()
                    // The tag minus one gives the list index. For example, the third entry has tag
                    // 3 and edits plans[2]. The date and time listeners use the same lookup.
                    items.get(position).plans.get(planET.tag as Int - 1)
                        .descripcion = planDescription
                }

                override fun afterTextChanged(s: Editable) {

                }
            }
        )
        layout.addView(planET)

        val dateET: EditText = EditText(mContext)
        dateET.layoutParams = layoutParams
        // The field is not focusable, so no keyboard opens and a tap only opens the picker.
        dateET.isFocusable = false
        dateET.hint = mContext.getString(R.string.select_date)
        dateET.setOnClickListener {
            val newFragment =
                CalendarPickerFragment.getInstance { year, month, day ->
                        val selectedDate: String = String.format(
                            Locale.US,
                            "%02d/%02d/%02d",
                            day,
                            month + 1,
                            year
                        )
                        dateET.setText(selectedDate)
                        // The field shows the formatted text, but the plan stores that text
                        // converted to a millisecond value, kept as a string.
                        val dateInMillis: String = "${
                            DateUtil(
                                mContext
                            ).convertStringToDateInMillis(
                                selectedDate
                            )
                        }"

                        items.get(position).plans.get(planET.tag as Int - 1)
                            .fecha = dateInMillis

                    }
            // This cast requires the context passed to the adapter to be an AppCompatActivity.
            newFragment.show(
                (mContext as AppCompatActivity).supportFragmentManager,
                "DatePicker"
            )

        }

        // A stored millisecond value is turned back into display text; a null fecha leaves the
        // field empty so only the hint shows.
        dateET.setText(plan.fecha?.let { DateUtil(mContext).convertMillisToStringDate(it) })
        layout.addView(dateET)

        val timeET: EditText = EditText(mContext)
        timeET.layoutParams = layoutParams
        timeET.isFocusable = false
        timeET.hint = mContext.getString(R.string.select_time)
        timeET.setOnClickListener({
            // The dialog opens at 0:00, and the final false argument puts it in 12-hour mode.
            val timePickerDialog: TimePickerDialog = TimePickerDialog(
                mContext,
                R.style.DatePicker,
                TimePickerDialog.OnTimeSetListener { view, hour, minute ->
                    var formattedTime: String? = null
                    var formattedHour: String? = null;
                    var formattedMinute: String? = null;
                    // Single-digit values get a leading zero. For example, hour 9 and minute 5
                    // give "09:05 a.m.". The hour itself is never reduced, so hour 14 gives "14:05
                    // p.m.".
                    if (hour < 10) {
                        formattedHour = "0" + hour.toString()
                    } else {
                        formattedHour = hour.toString()
                    }
                    if (minute < 10) {
                        formattedMinute = "0" + minute.toString()
                    } else {
                        formattedMinute = minute.toString()
                    }
                    if (hour < 12) {
                        formattedTime =
                            "${formattedHour}:${formattedMinute} ${"a.m."}"
                    } else {
                        formattedTime =
                            "${formattedHour}:${formattedMinute} ${"p.m."}"
                    }

                    timeET.setText(formattedTime)

                    // The time is stored exactly as displayed, unlike the date, which is stored in
                    // milliseconds.
                    items.get(position).plans.get(planET.tag as Int - 1)
                        .hora = formattedTime

                },
                0,
                0,
                false
            )

            timePickerDialog.show()
        })
        // A restored plan's saved time text is put back in the field; a new plan has none, so the
        // hint shows.
        timeET.setText(plan.hora)
        layout.addView(timeET)
    }




}
