/*
 * Fetches the last seven days of data when the screen opens and draws each day as a stacked bar of
 * nine equal segments in its own chart, labelled with a day derived from the entry's timestamp.
 * setViews requests the data, and the success callback walks the list in order, handing each entry
 * with its fixed chart and label to bindData, which picks a colour for each segment from the
 * rounded calories progress. A failure hides the loader and shows the message as a toast.
 */
package com.soldador.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.soldador.SoldaDor
import com.soldador.R
import com.soldador.model.DayResponse
import com.soldador.model.Last7DaysResponse
import com.soldador.network.ServiceHelper
import com.soldador.utils.dayFromTimestamp
import kotlinx.android.synthetic.main.activity_last7_days.*
import org.eazegraph.lib.charts.StackedBarChart
import org.eazegraph.lib.models.BarModel
import org.eazegraph.lib.models.StackedBarModel
import retrofit2.Response
import kotlin.math.roundToInt

class Last7DaysActivity : AppCompatActivity() {

    companion object {
        fun open(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, Last7DaysActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_last7_days)
        setViews()
    }

    private fun setViews() {
        ServiceHelper.getLastSevenDaysData(object : ServiceHelper.OnResponse {
            override fun onSuccess(response: Response<*>) {
                SoldaDor.hideLoader(this@Last7DaysActivity)
                val lastSevenDaysResponse = response.body() as Last7DaysResponse
                // The position in the response maps each entry to one of seven fixed chart and
                // label pairs.
                var position = 0
                // Entries past the seventh match no branch and are dropped; with fewer than seven
                // entries, the remaining charts and labels stay as laid out.
                for (dayData in lastSevenDaysResponse.response) {
                    when (position) {
                        0 -> {
                            bindData(dayData, barChartDay1, tvDay1)
                        }
                        1 -> {
                            bindData(dayData, barChartDay2, tvDay2)
                        }
                        2 -> {
                            bindData(dayData, barChartDay3, tvDay3)
                        }
                        3 -> {
                            bindData(dayData, barChartDay4, tvDay4)
                        }
                        4 -> {
                            bindData(dayData, barChartDay5, tvDay5)
                        }
                        5 -> {
                            bindData(dayData, barChartDay6, tvDay6)
                        }
                        6 -> {
                            bindData(dayData, barChartDay7, tvDay7)
                        }
                    }
                    position++
                }

            }

            override fun onFailure(message: String?) {
                SoldaDor.hideLoader(this@Last7DaysActivity)
                Toast.makeText(this@Last7DaysActivity, message, Toast.LENGTH_LONG).show()
            }

        })
    }

    private fun bindData(dayResponse: DayResponse, barChart: StackedBarChart, tvDay: TextView) {
        tvDay.text = dayFromTimestamp(dayResponse.created_at.toLong())
        // Rounded to the nearest whole number, so 54.6 becomes 55 before it is compared against
        // the thresholds below.
        val total = dayResponse.calories_progress.toFloat().roundToInt()
        val stack = StackedBarModel("")
        // Every segment has height 2, so the stack always holds nine equal parts, and a fully
        // transparent blank segment keeps the place of an unreached step.
        val valueBlank = BarModel(2f, Color.parseColor("#00000000"))
        valueBlank.setShowValue(false)
        val valueRed = BarModel(2f, Color.parseColor("#fe330a"))
        valueRed.setShowValue(false)
        // Each test is strictly greater, so a total of exactly 10 adds no red segment; the steps
        // of 10 up to 90 fill the stack, with the lowest threshold added first.
        if (total > 10) {
            stack.addBar(valueRed)
        } else {
            stack.addBar(valueBlank)
        }
        if (total > 20) {
            stack.addBar(valueRed)
        } else {
            stack.addBar(valueBlank)
        }
        if (total > 30) {
            stack.addBar(valueRed)
        } else {
            stack.addBar(valueBlank)
        }
        // Trace for a total of 55: all three red tests pass, 40 and 50 add yellow, and 60 through
        // 90 add blanks, giving three red, two yellow and four blank segments.
        val valueYellow = BarModel(2f, Color.parseColor("#f2f91c"))
        valueYellow.setShowValue(false)
        if (total > 40) {
            stack.addBar(valueYellow)
        } else {
            stack.addBar(valueBlank)
        }
        if (total > 50) {
            stack.addBar(valueYellow)
        } else {
            stack.addBar(valueBlank)
        }
        if (total > 60) {
            stack.addBar(valueYellow)
        } else {
            stack.addBar(valueBlank)
        }

        // Only totals of 91 or more light all three green segments; anything above 90 looks the
        // same, so 150 draws like 91.
        val valueGreen = BarModel(2f, Color.parseColor("#80c41c"))
        valueGreen.setShowValue(false)
        if (total > 70) {
            stack.addBar(valueGreen)
        } else {
            stack.addBar(valueBlank)
        }
        if (total > 80) {
            stack.addBar(valueGreen)
        } else {
            stack.addBar(valueBlank)
        }
        if (total > 90) {
            stack.addBar(valueGreen)
        } else {
            stack.addBar(valueBlank)
        }

        // The finished stack is added as this day's single bar before the chart is animated.
        barChart.addBar(stack)
        barChart.startAnimation()
    }

}
