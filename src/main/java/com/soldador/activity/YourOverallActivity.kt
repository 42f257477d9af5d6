/*
 * Shows a ten-row weekly summary of calories and calorie progress fetched from the server. Opening
 * the screen inflates the layout and at once starts a weekly-data request through ServiceHelper,
 * with a loader shown while it runs. On success, the entry at each position in the response list
 * is routed to the matching numbered row of text views, and bindData reveals that row and fills
 * it. On failure, the loader is removed and the message is shown as a toast.
 */
package com.soldador.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.soldador.SoldaDor
import com.soldador.R
import com.soldador.model.WeeklyData
import com.soldador.model.WeeklyDataResponse
import com.soldador.network.ServiceHelper
import retrofit2.Response
import kotlin.math.roundToInt

class YourOverallActivity : AppCompatActivity() {


    companion object {
        /**
         * Starts this screen from the given activity with a plain intent carrying no extras, so
         * nothing has to be passed in.
         */
        fun open(activity: AppCompatActivity) {
            Intent(activity, YourOverallActivity::class.java).run {
                activity.startActivity(this)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_your_overall)

        setViews()

    }

    private fun setViews() {
        // The loader goes up before the request starts, and both callbacks hide it first, so it is
        // cleared whichever way the call ends.
        SoldaDor.showLoader(this)
        ServiceHelper.getWeeklyData(object : ServiceHelper.OnResponse {
            override fun onSuccess(response: Response<*>) {
                SoldaDor.hideLoader(this@YourOverallActivity)
                // The body is cast straight to WeeklyDataResponse; its response list drives which
                // rows get filled.
                val weeklyDataResponse = response.body() as WeeklyDataResponse
                // Each of the first ten entries fills its own row; further entries are ignored
                for ((index, data) in weeklyDataResponse.response.withIndex()) {
                    // List positions map one-to-one onto the numbered rows with an offset of one,
                    // so index 3 fills tvNo4, tvCal4 and tvProgress4.
                    when (index) {
                        0 -> {
                            bindData(
                                data,
                                findViewById(R.id.tvNo1),
                                findViewById(R.id.tvCal1),
                                findViewById(R.id.tvProgress1)
                            )
                        }
                        1 -> {
                            bindData(
                                data,
                                findViewById(R.id.tvNo2),
                                findViewById(R.id.tvCal2),
                                findViewById(R.id.tvProgress2)
                            )
                        }
                        2 -> {
                            bindData(
                                data,
                                findViewById(R.id.tvNo3),
                                findViewById(R.id.tvCal3),
                                findViewById(R.id.tvProgress3)
                            )
                        }
                        3 -> {
                            bindData(
                                data,
                                findViewById(R.id.tvNo4),
                                findViewById(R.id.tvCal4),
                                findViewById(R.id.tvProgress4)
                            )
                        }
                        4 -> {
                            bindData(
                                data,
                                findViewById(R.id.tvNo5),
                                findViewById(R.id.tvCal5),
                                findViewById(R.id.tvProgress5)
                            )
                        }
                        5 -> {
                            bindData(
                                data,
                                findViewById(R.id.tvNo6),
                                findViewById(R.id.tvCal6),
                                findViewById(R.id.tvProgress6)
                            )
                        }
                        6 -> {
                            bindData(
                                data,
                                findViewById(R.id.tvNo7),
                                findViewById(R.id.tvCal7),
                                findViewById(R.id.tvProgress7)
                            )
                        }
                        7 -> {
                            bindData(
                                data,
                                findViewById(R.id.tvNo8),
                                findViewById(R.id.tvCal8),
                                findViewById(R.id.tvProgress8)
                            )
                        }
                        8 -> {
                            bindData(
                                data,
                                findViewById(R.id.tvNo9),
                                findViewById(R.id.tvCal9),
                                findViewById(R.id.tvProgress9)
                            )
                        }
                        9 -> {
                            bindData(
                                data,
                                findViewById(R.id.tvNo10),
                                findViewById(R.id.tvCal10),
                                findViewById(R.id.tvProgress10)
                            )
                        }
                    }
                }
            }

            override fun onFailure(message: String?) {
                SoldaDor.hideLoader(this@YourOverallActivity)
                // Shows the failure message passed back by ServiceHelper as a long toast.
                Toast.makeText(this@YourOverallActivity, message, Toast.LENGTH_LONG)
                    .show()
            }

        })
    }

    /**
     * Reveals one row's three views and fills the calorie and progress texts from a single
     * WeeklyData; the week view is only made visible, and its text is never set here.
     */
    fun bindData(
        weeklyData: WeeklyData,
        tvWeek: TextView,
        tvCal: TextView,
        tvProgress: TextView
    ) {
        // Rows become visible only when an entry arrives for them, so with fewer than ten entries
        // the later rows keep whatever visibility the layout gives them.
        tvWeek.visibility = View.VISIBLE
        tvCal.visibility = View.VISIBLE
        tvProgress.visibility = View.VISIBLE

        // A total_calories of 1200, for example, displays as "1200 calories".
        tvCal.text = "${weeklyData.total_calories} calories"
        // The progress is rounded to the nearest whole number before the percent sign is added, so
        // 66.6 shows as "67%" and 12.5 shows as "13%".
        tvProgress.text = "${weeklyData.total_calories_progress.roundToInt()}%"
    }
}
