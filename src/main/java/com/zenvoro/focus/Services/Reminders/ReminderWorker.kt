/*
 * Schedules a one-time background job that later posts a local notification about a plan or goal.
 * scheduleReminderWorker packs the reminder's text, type, icon, time, role and category into the
 * job's input data and sets its start delay from calculateDelay. When WorkManager runs the job,
 * doWork reads the same keys back, picks a title by type and posts through NotificationUtil. The
 * companion's key constants are the only link between writer and reader, so both sides must use
 * the same names.
 */
package com.zenvoro.focus.Services.Reminders

import android.content.Context
import android.util.Log
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zenvoro.focus.Elementos.Metas
import com.zenvoro.focus.R
import com.zenvoro.focus.Utils.Notification.NotificationUtil
import java.util.Date
import java.util.concurrent.TimeUnit

class ReminderWorker(val context: Context, params: WorkerParameters) :
    Worker(context, params) {

    companion object {
        private const val REMINDER_MESSAGE = "reminderMessage"
        private const val REMINDER_TYPE ="reminderType"
        private const val DRAWABLE_ID = "drawableID"
        private const val TIME_STRING = "timeString"
        private const val ROL_NAME = "rolName"
        private const val CATEGORY_STRING = "categoryString"

        @JvmStatic
        fun scheduleReminderWorker(timeDate: Long, context: Context, id: String, message: String, type:String, drawableId: Int, time:String, rol: String, category: String) {

            // Each request is tagged with the reminder id; enqueue is not unique, so scheduling
            // the same id twice queues two jobs.
            val workTag = "notificationWork$id"

            val data = Data.Builder()
                .putString(REMINDER_MESSAGE, message)
                .putString(REMINDER_TYPE, type)
                .putInt(DRAWABLE_ID, drawableId)
                .putString(TIME_STRING, time)
                .putString(ROL_NAME, rol)
                .putString(CATEGORY_STRING, category)
                .build()

            val workRequest = OneTimeWorkRequest.Builder(ReminderWorker::class.java)
                .setInitialDelay(calculateDelay(timeDate), TimeUnit.MILLISECONDS)
                .setInputData(data)
                .addTag(workTag)
                .build()

            WorkManager.getInstance(context).enqueue(workRequest)
        }

        private fun calculateDelay(toDateMillis: Long): Long {
            val nowMillis = Date().time
            // The delay aims one hour before the target: a target three hours away gives
            // 10,800,000 minus 3,600,000, so 7,200,000 ms; a target under an hour away yields zero
            // or a negative value.
            val delay = toDateMillis - nowMillis - 60*60*1000
            // aqui voy a poner para que se mande el aviso 1 hora antes. restandole una hora a toDateMillis

            Log.d("DelayMillis", "$toDateMillis - $nowMillis")
            Log.d("Delay", delay.toString())
            return delay
        }
    }

    override fun doWork(): Result {

        val reminderMessage = inputData.getString(REMINDER_MESSAGE)
        val reminderType = inputData.getString(REMINDER_TYPE)
        val timeString = inputData.getString(TIME_STRING)
        // If no icon was stored, the notification background drawable is used.
        val drawableID = inputData.getInt(DRAWABLE_ID, R.drawable.notification_bg)
        val categoryString = inputData.getString(CATEGORY_STRING)
        val rolName = inputData.getString(ROL_NAME)

        // Without a message nothing is posted, yet the job still reports success.
        if (reminderMessage != null) {
            // A null or unknown type falls to the generic reminder title; PLAN appends the raw
            // category, GOAL appends the category as converted by Metas.
            val titulo = if (reminderType.equals("PLAN")) {
                context.getString(R.string.plan_reminder_message)+categoryString
            } else if (reminderType.equals("GOAL")) {
                context.getString(R.string.you_have_new)+Metas.metasCatAbToString(categoryString)
            } else {
                context.getString(R.string.reminder)
            }

            val notificationUtil = NotificationUtil(context)
            // Null time or role values are concatenated into the body as the text null.
            notificationUtil.sendNotification(
                titulo,
                reminderMessage + context.getString(R.string.for_today)+ timeString+context.getString(R.string.in_the_rol)+rolName,
                drawableID
            )
        }

        return Result.success()
    }
}
