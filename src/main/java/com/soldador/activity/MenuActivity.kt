/*
 * Shows the menu screen that opens the other screens and, once Google Fit access and fine location
 * permission are both granted, sets up step and calorie recording and uploads daily totals.
 * onCreate either asks for Fit access (request code 123) or checks location permission. The
 * answers come back through onActivityResult and onRequestPermissionsResult, and both lead to
 * subscribe. When no recording subscription exists, subscribe creates them and schedules an hourly
 * worker. Otherwise it calls sendAllData when the stored LAST_SENT time is missing or over a day
 * old, and each data set read is posted by displayDataSet, whose successful response updates
 * LAST_SENT.
 */
package com.soldador.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.DataReadRequest
import com.orhanobut.hawk.Hawk
import com.soldador.R
import com.soldador.model.AddRecordRequest
import com.soldador.model.Record
import com.soldador.network.ServiceHelper
import com.soldador.scheduler.SyncDataWorker
import com.soldador.utils.ANCRegularTextView
import com.soldador.utils.LAST_SENT
import com.soldador.utils.setDayEndTime
import com.soldador.utils.setDayStartTime
import retrofit2.Response
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class MenuActivity : AppCompatActivity() {
    companion object {
        fun open(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, MenuActivity::class.java))
        }

        /**
         * Log tag used by subscribe and by the failure listener in sendAllData.
         */
        const val TAG = "MenuActivity"
    }

    /**
     * Read access to raw and aggregated step and calorie types; the same object is passed to every
     * account lookup and permission check, so the scopes checked match the aggregates read in
     * getReadDataRequestBuilderAggregated.
     */
    private var fitnessOptions = FitnessOptions.builder()
        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)

        .build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)
        // Google Fit connection logic
        if (!GoogleSignIn.hasPermissions(
                GoogleSignIn.getAccountForExtension(this, fitnessOptions),
                fitnessOptions
            )
        ) {
            // Request code 123 is matched in onActivityResult, which continues to the location
            // check only on RESULT_OK.
            GoogleSignIn.requestPermissions(
                this,
                123,
                GoogleSignIn.getAccountForExtension(this, fitnessOptions),
                fitnessOptions
            )
        } else {
            // When location is not yet granted this returns false after starting the system
            // request, and subscribe is reached later from onRequestPermissionsResult instead.
            if (checkRequestPermissionLocation(this)) {
                subscribe()
            }
        }
        // Runs whatever the permission state, so the menu buttons work while requests are still
        // pending.
        setViews()
    }

    private fun setViews() {
        findViewById<ANCRegularTextView>(R.id.tvMining).setOnClickListener {
            MiningCurrenciesActivity.open(this);
        }
        findViewById<ANCRegularTextView>(R.id.tvTop5).setOnClickListener {
            Top5OverallActivity.open(this)
        }
        findViewById<ANCRegularTextView>(R.id.tvtotalEarned).setOnClickListener {
            TotalEarnedActivity.open(this)
        }
        findViewById<ANCRegularTextView>(R.id.tvYourGoal).setOnClickListener {
            YourGoalActivity.open(this)
        }
        findViewById<ANCRegularTextView>(R.id.tvLast7Days).setOnClickListener {
            Last7DaysActivity.open(this)
        }
        findViewById<ANCRegularTextView>(R.id.tvYourOverall).setOnClickListener {
            YourOverallActivity.open(this)
        }
    }

    /**
     * Handles the Fit access dialog; a result other than RESULT_OK does nothing, so recording is
     * not set up until onCreate runs again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                123 -> {
                    if (checkRequestPermissionLocation(this)) {
                        subscribe()
                    }
                }
            }
        }
    }

    /**
     * Handles code 523 from checkRequestPermissionLocation; only the first result is read because
     * exactly one permission is asked for, and an empty array, as from an interrupted request,
     * counts as denied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 523) {
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Location permission denied!", Toast.LENGTH_LONG).show()
            } else {
                subscribe()
            }
        }
    }

    /**
     * Any existing subscription is taken as a sign that setup already happened: an empty list
     * creates both subscriptions, otherwise history is uploaded. The branches exclude each other,
     * so a first run subscribes but uploads nothing.
     */
    private fun subscribe() {
        // To create a subscription, invoke the Recording API. As soon as the subscription is
        // active, fitness data will start recording.
        Fitness.getRecordingClient(
            this,
            GoogleSignIn.getAccountForExtension(this, fitnessOptions)
        )
            .listSubscriptions()
            .addOnSuccessListener { subscriptions ->
                if (subscriptions.isEmpty()) {
                    // The step subscription's outcome is only logged; it does not decide whether
                    // the worker is scheduled.
                    Fitness.getRecordingClient(
                        this,
                        GoogleSignIn.getAccountForExtension(
                            this,
                            fitnessOptions
                        )
                    )
                        .subscribe(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                Log.i(TAG, "Successfully subscribed to step count!")
                            } else {
                                Log.w(TAG, "There was a problem subscribing.", task.exception)
                            }
                        }

                    Fitness.getRecordingClient(
                        this,
                        GoogleSignIn.getAccountForExtension(
                            this,
                            fitnessOptions
                        )
                    )
                        .subscribe(DataType.TYPE_CALORIES_EXPENDED)
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                Log.i(TAG, "Successfully subscribed to calories!")
                                // Scheduling hangs on the calorie subscription alone; if it fails,
                                // no periodic worker is enqueued by this path.
                                scheduleTask()
                            } else {
                                Log.w(TAG, "There was a problem subscribing.", task.exception)
                            }
                        }
                } else {
                    if (Hawk.contains(LAST_SENT)) {
                        // Milliseconds since the last upload whose server response succeeded.
                        var timeDiff = Date().getTime() - Hawk.get<Long>(LAST_SENT)
                        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; an upload 23 hours ago
                        // gives 82,800,000, so nothing is sent.
                        if (timeDiff > 24 * 60 * 60 * 1000) {
                            sendAllData()
                        }
                    } else {
                        sendAllData()
                    }
                }
            }
    }

    /**
     * Builds a periodic request for SyncDataWorker with a one-hour interval and hands it to
     * WorkManager, which runs it apart from this activity.
     */
    internal fun scheduleTask() {
        val uploadWorkRequest =
            PeriodicWorkRequest.Builder(SyncDataWorker::class.java, 1, TimeUnit.HOURS)
                .build()

        WorkManager.getInstance(this).enqueue(uploadWorkRequest)
    }

    /**
     * Returns true when fine location is already granted; otherwise starts the system request with
     * code 523 and returns false, leaving the follow-up to onRequestPermissionsResult.
     */
    private fun checkRequestPermissionLocation(activity: Activity): Boolean {
        val permissionLocation =
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        val listPermissionsNeeded = ArrayList<String>()
        if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(
                activity,
                listPermissionsNeeded.toTypedArray(),
                523
            )
            return false
        }
        return true
    }

    /**
     * Reads from the stored LAST_SENT up to now, or from now when nothing is stored, and gives up
     * silently when no read request can be built.
     */
    internal fun sendAllData() {
        var date: Date? = null
        if (Hawk.contains(LAST_SENT) && Hawk.get<Long>(LAST_SENT) != null) {
            date = Date(Hawk.get<Long>(LAST_SENT))
        }
        // Read from the last sent time, or from today when nothing was sent yet.
        date = if (date != null) date else Date()
        // The builder returns null only when the computed start lies after the end, so nothing is
        // read in that case.
        val readRequest = getReadDataRequestBuilderAggregated(date, Date()) ?: return

        Fitness.getHistoryClient(
            this,
            GoogleSignIn.getAccountForExtension(this, fitnessOptions)
        )
            .readData(readRequest)
            .addOnSuccessListener { response ->
                for (bucket in response.buckets) {
                    Log.e("History", "Data returned for Data type: " + bucket.dataSets)
                    for (dataSet in bucket.dataSets) {
                        // A data set holds one data type, so each posted record carries a real
                        // value for only one of calories or steps and leaves the other at its zero
                        // default.
                        displayDataSet(dataSet)
                    }
                }
            }
            .addOnFailureListener { e ->
                Log.w(MenuActivity.TAG, "There was a problem getting the calories burned.", e)
            }
    }

    /**
     * Passes the start date through setDayStartTime and the end through setDayEndTime, then asks
     * for calorie and step aggregates in 24-hour buckets over that range, with server queries
     * enabled so the read is not limited to data stored on the device.
     */
    private fun getReadDataRequestBuilderAggregated(startDate: Date?, endDate: Date?): DataReadRequest? {
        val calendar = Calendar.getInstance()
        calendar.time = startDate?.setDayStartTime()
        val startTime = calendar.timeInMillis
        calendar.time = endDate?.setDayEndTime()
        val endTime = calendar.timeInMillis

        // Null when start is after end, for example when the stored LAST_SENT lies after the
        // current time.
        if (startTime > endTime) {
            return null
        }
        // Create a read request object with details about the time range
        // and the desired aggregation buckets
        return DataReadRequest.Builder()
            .aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
            .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
            .bucketByTime(24, TimeUnit.HOURS)
            .enableServerQueries()
            .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * Logs each point and posts one record for the whole data set to the server.
     */
    private fun displayDataSet(dataSet: DataSet) {
        val dateFormat = DateFormat.getDateInstance()
        val timeFormat = DateFormat.getTimeInstance()

        // These defaults are sent as they are when no point matches. An empty data set posts zeros
        // and keeps the stored lastSent.
        var calories = 0f
        var steps = 0
        var tillDate = 0L
        // Each point overwrites calories, steps and tillDate, so with several points only the last
        // one's values are posted.
        for (dp in dataSet.dataPoints) {
            Log.e("History", "Data point:")
            Log.e("History", "\tType: " + dp.dataType.name)
            Log.e(
                "History",
                "\tStart: ${dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS))} ${timeFormat.format(
                    dp.getStartTime(
                        TimeUnit.MILLISECONDS
                    )
                )}"
            )
            Log.e(
                "History",
                "\tEnd: ${dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS))} ${timeFormat.format(
                    dp.getEndTime(
                        TimeUnit.MILLISECONDS
                    )
                )}"
            )
            Log.e(
                "History",
                "\tField: " + dp.dataType.fields[0].name +
                        " Value: " + dp.getValue(dp.dataType.fields[0])
            )

            // Only the type's first field is inspected; its name decides whether the value is read
            // as calories or as steps.
            if (dp.dataType.fields[0].name == "calories") {
                calories = dp.getValue(dp.dataType.fields[0]).asFloat()
            }

            if (dp.dataType.fields[0].name == "steps") {
                steps = dp.getValue(dp.dataType.fields[0]).asInt()
            }
            // Start of the last point; once stored it becomes the start of the next sendAllData
            // read.
            tillDate = dp.getStartTime(TimeUnit.MILLISECONDS)
        }
        // A single Record with every value sent as a string.
        var records = ArrayList<Record>()
        records.add(
            Record(calories.toString(), steps.toString(), tillDate.toString())
        )
        ServiceHelper.addRecord(AddRecordRequest(records), object : ServiceHelper.OnResponse {
            override fun onSuccess(response: Response<*>) {
                // LAST_SENT is written only after the server accepts the record, so a failed post
                // leaves the old value and the same range is read again next time.
                if (tillDate != 0L) Hawk.put(LAST_SENT, tillDate)
            }

            // Failure is ignored: nothing is stored and nothing is retried from here.
            override fun onFailure(message: String?) {

            }
        })
    }
}
