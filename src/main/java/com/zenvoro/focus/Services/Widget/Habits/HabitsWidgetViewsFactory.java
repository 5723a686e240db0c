/*
 * Feeds the habits widget's stack view with one row per habit stored under Habitos/<uid> in the
 * Firebase database. onCreate either disables the widget provider when no premium state is saved
 * or attaches a value listener. Each database change refills habitosList and broadcasts
 * ACTION_REFRESH, which makes the provider ask the system to read getCount and getViewAt again.
 * The listener callback and the widget calls share habitosList, so every access holds this
 * factory's monitor.
 */
package com.zenvoro.focus.Services.Widget.Habits;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zenvoro.focus.Elementos.Habitos;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.DateUtil;
import com.zenvoro.focus.Utils.Preferences.PreferencesUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Objects;

class HabitsWidgetViewsFactory implements  RemoteViewsService.RemoteViewsFactory{
    private Context context;
    /**
     * Read from the binding intent; INVALID_APPWIDGET_ID when absent. It is sent back with every
     * refresh and every row tap.
     */
    private int appWidgetId;

    private PreferencesUtil mPref;

    private ArrayList<Habitos> habitosList = new ArrayList<>();

    private ValueEventListener habitosListener;
    DatabaseReference habitosDatabase;
    String userId;

    public HabitsWidgetViewsFactory(Context c, Intent intent){
        mPref = new PreferencesUtil(c);
        this.context = c;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }


    @Override
    public void onCreate() {

        // With no saved premium state, the provider component is disabled and no listener is
        // attached, so the list stays empty and the empty view shows; with no signed-in user the
        // list stays empty as well.
        if(mPref.getPremiumState()==null){
            PackageManager pm  = context.getPackageManager();
            ComponentName cn = new ComponentName(context, HabitsWidgetProvider.class);
            pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            Toast.makeText(context,context.getString(R.string.subscribe_wiget),Toast.LENGTH_LONG).show();
        }else if(FirebaseAuth.getInstance().getCurrentUser()!=null){
            userId = Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid();
            habitosDatabase = FirebaseDatabase.getInstance().getReference("Habitos").child(userId);
            habitosListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Same monitor as the synchronized getCount and getViewAt, so the widget never
                    // reads a half-rebuilt list.
                    synchronized (HabitsWidgetViewsFactory.this) {
                        habitosList.clear();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            Habitos habit = snapshot.getValue(Habitos.class);
                            habitosList.add(habit);

                        }
                    }

                    Intent refresh = new Intent(context,HabitsWidgetProvider.class);
                    refresh.setAction(HabitsWidgetProvider.ACTION_REFRESH);
                    refresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    // The provider answers with notifyAppWidgetViewDataChanged, which leads the
                    // system back to getCount and getViewAt.
                    context.sendBroadcast(refresh);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            };
            getData();
        }

    }

    @Override
    public void onDataSetChanged() {

    }

    @Override
    public void onDestroy() {
        // Both stay null when onCreate took the premium branch or found no user.
        if(habitosListener!=null && habitosDatabase !=null){
            habitosDatabase.removeEventListener(habitosListener);
        }
    }

    @Override
    public synchronized int getCount() {
        return habitosList.size();
    }

    @Override
    public synchronized RemoteViews getViewAt(int position) {
        DateUtil dateUtil = new DateUtil();
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.habits_widget_item);
        // The list can shrink between getCount and this call; an out-of-range position returns a
        // blank row instead of throwing.
        if(position < habitosList.size()){
            String[] dateInMillis = dateUtil.getPreviousFiveDaysInMillis();
            // Element 0 of the DateUtil array is the key looked up in the habit's checks map and
            // sent along with the tap.
            String todayString = dateInMillis[0];

            // A habit with no entry for that key counts as not done.
            boolean todayCheck = false;
            if(habitosList.get(position).getChecks().containsKey(todayString)){
                todayCheck = habitosList.get(position).getChecks().get(todayString);
            }

            if(!todayCheck){
                rv.setInt(R.id.habits_widget_item_text, "setBackgroundResource", R.drawable.gradient_incomplete);

            }else{
                rv.setInt(R.id.habits_widget_item_text, "setBackgroundResource", R.drawable.gradient_complete);
            }
            rv.setTextViewText(R.id.habits_widget_item_text, habitosList.get(position).getNombre());

            // These extras are merged into the provider's ACTION_MARK template on tap;
            // appWidgetOptions carries the state shown, so the provider can write its opposite.
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
            fillInIntent.putExtra("hostId", habitosList.get(position).getHabitosId());
            fillInIntent.putExtra("appWidgetOptions", todayCheck);
            fillInIntent.putExtra("customExtras", todayString);

            rv.setOnClickFillInIntent(R.id.habits_widget_item_text, fillInIntent);
        }
        return rv;

    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the widget host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private void getData(){
        // Firebase delivers the current value once right after the listener is attached, then
        // again on each change, so the first fill needs no separate read.
        habitosDatabase.addValueEventListener(habitosListener);
    }
}
