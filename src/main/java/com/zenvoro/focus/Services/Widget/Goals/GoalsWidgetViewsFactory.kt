/*
 * Supplies the rows of the goals widget's list from the signed-in user's Firebase Metas node.
 * onCreate either disables the provider when no premium state is stored or, for a signed-in user,
 * listens to goals whose fecha equals the first day value from DateUtil. Each database change
 * refills goalsList under the factory's lock and broadcasts ACTION_GOAL_UPDATE to
 * GoalsWidgetProvider, which makes the host re-read getCount and getViewAt under the same lock.
 * onDestroy detaches the listener.
 */
package com.zenvoro.focus.Services.Widget.Goals

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import android.widget.Toast
import com.zenvoro.focus.Elementos.Metas
import com.zenvoro.focus.R
import com.zenvoro.focus.Utils.DateUtil
import com.zenvoro.focus.Utils.Preferences.PreferencesUtil
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import java.util.Objects

class GoalsWidgetViewsFactory(val context: Context, intent: Intent) :
    RemoteViewsService.RemoteViewsFactory {

    /**
     * Shared by the database callback and the host's row requests; each access holds the factory's
     * monitor.
     */
    private val goalsList = ArrayList<Metas>()

    // Firebase database reference
    var goalsDatabase: Query? = null

    lateinit var goalListener: ValueEventListener

    lateinit var dateUtil: DateUtil

    private val mPref: PreferencesUtil = PreferencesUtil(context)

    /**
     * Read once from the service intent so update broadcasts and taps target the widget owning
     * this factory.
     */
    private val appWidgetId: Int = intent.getIntExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID,
        AppWidgetManager.INVALID_APPWIDGET_ID
    )

    var userId: String? = null

    override fun onCreate() {

        // In this branch no listener is attached, so the list stays empty.
        if (mPref.getPremiumState() == null){
            // getting the ComponentName of the widget
            val componentName = ComponentName (context, GoalsWidgetProvider::class.java)

            // getting PackageManager
            val pm = context.packageManager

            // disabling the component
            pm.setComponentEnabledSetting(
                componentName,

                // setting new state of the component
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,

                // lets application to enable/disable component without
                // killing the entire application
                PackageManager.DONT_KILL_APP
            )

            Toast.makeText(context,context.getString(R.string.subscribe_wiget),Toast.LENGTH_LONG).show()

        } else if (FirebaseAuth.getInstance().currentUser != null) {
            dateUtil = DateUtil()

            val currentDay = dateUtil.getPreviousFiveDaysInMillis()[0]

            val authUsuario = FirebaseAuth.getInstance()
            val currentUser = Objects.requireNonNull(authUsuario.currentUser)
            userId = currentUser?.uid

            Log.d("CurrentDay",currentDay)

            goalsDatabase = FirebaseDatabase.getInstance().getReference("Metas").child(userId!!)
                .orderByChild("fecha").equalTo(currentDay)


            goalListener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // Locks the factory itself, the monitor @Synchronized uses for getCount and
                    // getViewAt, so the host never reads a half-refilled list.
                    synchronized(this@GoalsWidgetViewsFactory) {
                        goalsList.clear()

                        for (snapshot: DataSnapshot in dataSnapshot.children) {
                            val goal = snapshot.getValue(Metas::class.java)
                            goalsList.add(goal!!)
                            Log.d("Goal", goal.fecha.toString())
                        }
                    }

                    // Now update the widget
                    val intent = Intent(context, GoalsWidgetProvider::class.java)
                    // Going through the provider lets it call notifyAppWidgetViewDataChanged for
                    // this widget id.
                    intent.action = ACTION_GOAL_UPDATE
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    context.sendBroadcast(intent)
                }

                override fun onCancelled(databaseError: DatabaseError) {}
            }

            getData()
        }


    }

    /**
     * Left empty because the listener keeps goalsList current.
     */
    override fun onDataSetChanged() {
    }

    override fun onDestroy() {
        // goalListener is set in the same branch as goalsDatabase, so this check also keeps the
        // lateinit listener from being read unset.
        if (goalsDatabase != null) {
            goalsDatabase!!.removeEventListener(goalListener)
        }
    }

    @Synchronized
    override fun getCount(): Int {
        return goalsList.size
    }

    @Synchronized
    override fun getViewAt(position: Int): RemoteViews {

        val rv = RemoteViews(context.packageName, R.layout.goals_widget_item)
        var goalState = false
        // Returns a blank row if the list shrank after getCount was read.
        if (position < goalsList.size) {

            val meta = goalsList[position]

            val goalCat = meta.categoria

            goalState = meta.estado

            // Incomplete goals get the incomplete gradient; completed ones get their category's
            // background.
            if (!goalState){
                rv.setInt(R.id.goals_widget_item_text, "setBackgroundResource", R.drawable.gradient_incomplete)
            } else {
                rv.setInt(R.id.goals_widget_item_text, "setBackgroundResource", meta.colorFromCategory)
            }

            rv.setTextViewText(R.id.goals_widget_item_text, goalsList[position].meta)

            // These extras merge into the provider's template on tap; the provider then writes the
            // negation of goalState.
            val extras = Intent().apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                putExtra("hostId", goalsList[position].metasId)
                putExtra("appWidgetOptions", goalState)
            }

            rv.setOnClickFillInIntent(R.id.goals_widget_item_text, extras)


        }
        return rv
    }

    private fun getData() {
        // Must run after goalsDatabase and goalListener are set, as onCreate does.
        goalsDatabase!!.addValueEventListener(goalListener)
    }

    override fun getLoadingView(): RemoteViews? {
        return null
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * Ids are positions, so they stay stable only while the list order does not change.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

}
