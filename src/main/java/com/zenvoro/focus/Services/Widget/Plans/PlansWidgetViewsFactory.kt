/*
 * Supplies the rows of the plans widget's stack from the signed-in user's tasks for the current
 * day in Firebase. onCreate either disables the widget provider and shows a toast when no premium
 * state is stored, or, for a signed-in user, builds a query on Tareas/<uid> and attaches a
 * listener. Each snapshot replaces plansList under the factory's lock and then broadcasts
 * ACTION_UPDATE to PlansWidgetProvider. The host then re-reads getCount and getViewAt, which hold
 * the same lock, so they never see a half-filled list. onDestroy detaches the listener only if the
 * query was built.
 */
package com.zenvoro.focus.Services.Widget.Plans

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import android.widget.Toast
import com.zenvoro.focus.Elementos.Tareas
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

class PlansWidgetViewsFactory(val context: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Written on the Firebase callback thread and read on the widget binder thread, so every
     * access goes through the factory's monitor.
     */
    private val plansList:ArrayList<Tareas> = ArrayList()

    var planesDatabase: Query? = null
    /**
     * Initialized only in the premium, signed-in branch of onCreate; onDestroy touches it only
     * when planesDatabase is non-null, which is set in that same branch.
     */
    lateinit var planesListener: ValueEventListener

    private val mPref = PreferencesUtil(context)
    private val appWidgetId: Int = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
    lateinit var dateUtil: DateUtil
    var userId:String?=null

    override fun onCreate() {
        if (mPref.premiumState == null) {
            // Without a subscription the widget is disabled
            val packageManager = context.packageManager
            // The setting persists beyond this call, so the provider stays disabled until it is
            // enabled again; DONT_KILL_APP keeps the app process alive while the change is
            // applied.
            packageManager.setComponentEnabledSetting(ComponentName(context, PlansWidgetProvider::class.java),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)

            Toast.makeText(context, context.getString(R.string.subscribe_wiget), Toast.LENGTH_LONG).show()
        } else if (FirebaseAuth.getInstance().currentUser != null) {
            dateUtil = DateUtil()
            // equalTo matches exactly, so a task is listed only if its "fecha" equals this
            // millisecond value; one that differs by even one millisecond is left out.
            val currentDay = dateUtil.previousFiveDaysInMillis[0]
            userId = Objects.requireNonNull(FirebaseAuth.getInstance().currentUser)?.uid

            val reference = FirebaseDatabase.getInstance().getReference("Tareas")

            planesDatabase = reference.child(userId!!).orderByChild("fecha").equalTo(currentDay)
            planesListener = object : ValueEventListener{
                override fun onDataChange(snapshot: DataSnapshot) {
                    // Locks the factory itself, the same monitor used by the @Synchronized
                    // getCount and getViewAt.
                    synchronized(this@PlansWidgetViewsFactory) {
                        plansList.clear()
                        for (data in snapshot.children){
                            val plan = data.getValue(Tareas::class.java)!!
                            plansList.add(plan)
                            Log.d("Plan",plan.fecha)
                        }
                    }
                    // The broadcast is sent after the lock is released, and the provider's
                    // ACTION_UPDATE branch turns it into notifyAppWidgetViewDataChanged for this
                    // widget.
                    val intent = Intent(context, PlansWidgetProvider::class.java)
                    intent.action = ACTION_UPDATE
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    context.sendBroadcast(intent)
                }

                override fun onCancelled(error: DatabaseError) {
                }

            }
            getData()
        }
    }

    /**
     * Left empty because the listener already keeps plansList current, so a reload only needs to
     * re-read it.
     */
    override fun onDataSetChanged() {
        //no operation
    }

    override fun onDestroy() {
        if (planesDatabase != null) {
            planesDatabase!!.removeEventListener(planesListener)
        }
    }

    @Synchronized
    override fun getCount(): Int {
        return plansList.size
    }

    @Synchronized
    override fun getViewAt(position: Int): RemoteViews {
        val rv = RemoteViews(context.packageName, R.layout.plans_widget_item)
        // The list can shrink between the host's getCount and getViewAt calls; a stale position
        // then gets a blank row with no click intent.
        if (position < plansList.size){
            val estado = plansList[position].estado!!
            if (!estado)
                rv.setInt(R.id.plans_widget_item_text, "setBackgroundResource", R.drawable.gradient_incomplete)
            else
                rv.setInt(R.id.plans_widget_item_text, "setBackgroundResource", R.drawable.gradient_complete)

            rv.setTextViewText(R.id.plans_widget_item_text, plansList[position].descripcion)

            // The provider receives these extras through its pending-intent template and writes
            // the opposite of the state sent here.
            val extras = Intent()
            extras.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            extras.putExtra("hostId", plansList[position].tareasId)
            extras.putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, estado)
            rv.setOnClickFillInIntent(R.id.plans_widget_item_text, extras)
        }
        return rv
    }

    /**
     * Returning null lets the host use its default loading view.
     */
    override fun getLoadingView(): RemoteViews? {
        return null
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    private fun getData(){
        // The listener fires once with the current matching tasks and then on every change until
        // onDestroy removes it.
        planesDatabase!!.addValueEventListener(planesListener)
    }
}
