/*
 * Runs as a WorkManager job that chains two Google Fit daily-total reads and one server upload
 * through callbacks, while doWork blocks on a one-count latch until one of those callbacks ends
 * the chain. The steps, calories and result fields are written by the callbacks and read later, so
 * the order matters: readStepData stores steps before it starts readCaloriesData, which stores
 * calories before sendToServer builds the record.
 */
package com.soldador.scheduler

import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.soldador.model.AddRecordRequest
import com.soldador.model.Record
import com.soldador.network.ServiceHelper

import retrofit2.Response
import java.util.concurrent.CountDownLatch

/**
 * Reads today's step and calorie totals from Google Fit and uploads them as one record. Each step
 * runs from the previous one's success listener, so a failed read stops the chain and nothing is
 * sent. doWork waits for the chain to end, and asks to be retried unless the record was posted.
 */
class SyncDataWorker(private val appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    private var steps: Long? = null
    private var calories: Double? = null
    /**
     * Only the server's onSuccess replaces this value, so a failed step read, a failed calorie
     * read or a failed upload all return retry.
     */
    private var result: Result = Result.retry()
    /**
     * Each path through the chain ends in exactly one countDown: step failure, calorie failure,
     * upload success or upload failure.
     */
    private val done = CountDownLatch(1)
    /**
     * The same options pick the signed-in account for both reads, and they ask for read access to
     * the raw and aggregate step and calorie types.
     */
    private var fitnessOptions: FitnessOptions = FitnessOptions.builder()
        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
        .build()

    override fun doWork(): Result {
        Log.d("Sync", "Sync Worker Started!!!")
        readStepData()
        // Without this wait, doWork would return the initial retry before any read had finished.
        done.await()
        return result
    }

    private fun readStepData() {
        Fitness.getHistoryClient(
            appContext, GoogleSignIn.getAccountForExtension(appContext, fitnessOptions)
        ).readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA).addOnSuccessListener { dataSet ->
            val total = if (dataSet.isEmpty)
                // An empty data set means nothing was recorded today, so it counts as 0 steps
                // rather than as a failure.
                0L
            else
                dataSet.dataPoints[0].getValue(Field.FIELD_STEPS).asInt().toLong()
            Log.i("MenuActivity", "Total steps: $total")
            steps = total
            // Calories are read only after steps is set, so sendToServer always sees both values.
            readCaloriesData()
        }.addOnFailureListener { e ->
            Log.w(
                "MenuActivity",
                "There was a problem getting the step count.", e
            )
            // Ending here skips the calorie read and the upload, so result stays retry.
            done.countDown()
        }
    }

    private fun readCaloriesData() {
        Fitness.getHistoryClient(
            this.appContext,
            GoogleSignIn.getAccountForExtension(this.appContext, fitnessOptions)
        )
            .readDailyTotal(DataType.TYPE_CALORIES_EXPENDED)
            .addOnSuccessListener { dataSet ->
                val total = if (dataSet.isEmpty) {
                    // Using 0f keeps both branches Float, so total has a single type.
                    0f
                } else {
                    dataSet.dataPoints[0].getValue(Field.FIELD_CALORIES).asFloat()
                }
                Log.i("MenuActivity", "Total calories burned: $total")
                // The Float is widened to Double, so 1834.5f becomes 1834.5.
                calories = total.toDouble()
                sendToServer()
            }
            .addOnFailureListener { e ->
                Log.w("MenuActivity", "There was a problem getting the calories burned.", e)
                done.countDown()
            }
    }

    private fun sendToServer() {
        val list = ArrayList<Record>().apply {
            // Every value is sent as text in the order calories, steps, time. For example, 1834.5
            // calories, 4200 steps and the current epoch millis become "1834.5", "4200" and a
            // millis string.
            add(Record(calories.toString(), steps.toString(), System.currentTimeMillis().toString()))
        }
        ServiceHelper.addRecord(
            AddRecordRequest(
                list
            ), object : ServiceHelper.OnResponse {
                override fun onSuccess(response: Response<*>) {
                    // The result is set before countDown, and the latch makes this write visible
                    // to the doWork thread once await returns.
                    result = Result.success()
                    done.countDown()
                }

                override fun onFailure(message: String?) {
                    // The failure message is dropped, and result stays retry.
                    done.countDown()
                }

            })
    }
}
