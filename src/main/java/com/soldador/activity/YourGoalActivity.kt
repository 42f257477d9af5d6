/*
 * Reads today's total calories expended from the Google Fit history client, stores it, and only
 * then requests the calorie goal from ServiceHelper.getGoal. This order matters because the goal
 * callback reads the stored calories. On success it draws a nine-segment stacked bar showing
 * progress toward the goal. The loader shown in setViews is hidden when the Fit read fails or when
 * the goal request completes.
 */
package com.soldador.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.soldador.SoldaDor
import com.soldador.R
import com.soldador.model.GoalResponse
import com.soldador.network.ServiceHelper
import kotlinx.android.synthetic.main.activity_your_goal.*
import org.eazegraph.lib.charts.StackedBarChart
import org.eazegraph.lib.models.BarModel
import org.eazegraph.lib.models.StackedBarModel
import retrofit2.Response

class YourGoalActivity : AppCompatActivity() {
    /**
     * This stays null until the Fit read succeeds. getGoalApi is only called from that success
     * listener, so the value is set before bindData reads it.
     */
    private var calories: Float? = null


    companion object {
        fun open(activity: AppCompatActivity) {
            val intent = Intent(activity, YourGoalActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_your_goal)
        setViews()
    }

    private fun setViews() {

        SoldaDor.showLoader(this)
        readCaloriesData()
    }

    /**
     * These are read-only options for raw and aggregate step and calorie types. They are passed to
     * getAccountForExtension to get the account the history client reads with.
     */
    private var fitnessOptions: FitnessOptions = FitnessOptions.builder()
        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
        .build()

    private fun readCaloriesData() {
        // readDailyTotal yields one aggregated data set for the current day. An empty set counts
        // as 0 calories; otherwise the calories field of the first data point is used.
        Fitness.getHistoryClient(this, GoogleSignIn.getAccountForExtension(this, fitnessOptions))
            .readDailyTotal(DataType.TYPE_CALORIES_EXPENDED)
            .addOnSuccessListener { dataSet ->
                val total = when {
                    dataSet.isEmpty -> 0f
                    else -> dataSet.dataPoints[0].getValue(Field.FIELD_CALORIES).asFloat()
                }
                Log.i("MenuActivity", "Total calories burned: $total")
                calories = total
                getGoalApi()

            }
            .addOnFailureListener { e ->
                SoldaDor.hideLoader(this)
                // After a failed read no goal request is made, so the chart stays empty and only a
                // log entry records the error.
                Log.w("MenuActivity", "There was a problem getting the calories burned.", e)
            }
    }

    private fun getGoalApi() {
        ServiceHelper.getGoal(object : ServiceHelper.OnResponse {
            override fun onSuccess(response: Response<*>) {
                SoldaDor.hideLoader(this@YourGoalActivity)
                val goalResponse = response.body() as GoalResponse
                // The goal is converted to Float so the percentage in bindData is computed in
                // floating point.
                bindData(calories!!, goalResponse.response.calories_goal.toFloat(), barChart)
            }

            override fun onFailure(message: String?) {
                SoldaDor.hideLoader(this@YourGoalActivity)
                Toast.makeText(this@YourGoalActivity, message, Toast.LENGTH_LONG).show()
            }


        })
    }

    // Nine stacked segments; each one is coloured once the goal percentage passes its 10% step
    private fun bindData(calories: Float, goal: Float, barChart: StackedBarChart) {
        // For example, 450 burned against a goal of 1000 gives 45%. The first three segments
        // become red, the fourth yellow because 45 > 40, and the remaining five stay blank. The
        // thresholds are strict, so exactly 30% leaves the third segment blank.
        val percent = (calories / goal) * 100
        val stack = StackedBarModel("")
        // Every segment, blank or coloured, has the same value of 2. The fully transparent blank
        // keeps unfilled segments occupying space, so the stack always has nine equal parts.
        val valueBlank = BarModel(2f, Color.parseColor("#00000000"))
        valueBlank.setShowValue(false)
        val valueRed = BarModel(2f, Color.parseColor("#fe330a"))
        valueRed.setShowValue(false)
        if (percent > 10) stack.addBar(valueRed) else stack.addBar(valueBlank)
        if (percent > 20) stack.addBar(valueRed) else stack.addBar(valueBlank)
        if (percent > 30) stack.addBar(valueRed) else stack.addBar(valueBlank)
        val valueYellow = BarModel(2f, Color.parseColor("#f2f91c"))
        valueYellow.setShowValue(false)
        if (percent > 40) stack.addBar(valueYellow) else stack.addBar(valueBlank)
        if (percent > 50) stack.addBar(valueYellow) else stack.addBar(valueBlank)
        if (percent > 60) stack.addBar(valueYellow) else stack.addBar(valueBlank)
        val valueGreen = BarModel(2f, Color.parseColor("#80c41c"))
        valueGreen.setShowValue(false)
        if (percent > 70) stack.addBar(valueGreen) else stack.addBar(valueBlank)
        if (percent > 80) stack.addBar(valueGreen) else stack.addBar(valueBlank)
        if (percent > 90) stack.addBar(valueGreen) else stack.addBar(valueBlank)
        // A stack is added each time a goal response succeeds. startAnimation then animates the
        // bar into view.
        barChart.addBar(stack)
        barChart.startAnimation()
    }
}
