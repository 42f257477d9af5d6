/*
 * Shows a loader, requests the user's earned points through ServiceHelper.getPointsEarned, and
 * hides the loader on either outcome. On success the points value goes into tvTotalEarned. On
 * failure the message is shown as a toast.
 */
package com.soldador.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.soldador.SoldaDor
import com.soldador.R
import com.soldador.model.PointsEarnedResponse
import com.soldador.network.ServiceHelper
import kotlinx.android.synthetic.main.activity_total_earned.*
import retrofit2.Response

class TotalEarnedActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_total_earned)
        setViews()
    }

    companion object {
        /**
         * Launches this screen on top of the calling activity without finishing it.
         */
        fun open(activity: AppCompatActivity) {
            val intent = Intent(activity, TotalEarnedActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private fun setViews() {
        SoldaDor.showLoader(this)
        ServiceHelper.getPointsEarned(object : ServiceHelper.OnResponse {
            override fun onSuccess(response: Response<*>) {
                SoldaDor.hideLoader(this@TotalEarnedActivity)
                val pointsEarnedResponse = response.body() as PointsEarnedResponse
                // The points are shown through toString, so no number formatting or separators are
                // applied.
                tvTotalEarned.text = pointsEarnedResponse.response.points.toString()
            }

            override fun onFailure(message: String?) {
                SoldaDor.hideLoader(this@TotalEarnedActivity)
                Toast.makeText(this@TotalEarnedActivity, message, Toast.LENGTH_LONG).show()
            }

        })
    }


}
