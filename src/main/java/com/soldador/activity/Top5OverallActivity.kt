/*
 * Shows a loader while ServiceHelper.getTopUsers runs, then fills up to five name and number text
 * view pairs in response order. Each name gets an icon from comparing the user's previous rank
 * with the current one. The loader is hidden in both callbacks, and a failure shows its message as
 * a toast.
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
import com.soldador.model.TopUser
import com.soldador.model.TopUserResponse
import com.soldador.network.ServiceHelper
import kotlinx.android.synthetic.main.activity_top5_overall.*
import retrofit2.Response

class Top5OverallActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top5_overall)
        setViews()
    }

    companion object {
        fun open(activity: AppCompatActivity) {
            val intent = Intent(activity, Top5OverallActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private fun setViews() {

        SoldaDor.showLoader(this)
        ServiceHelper.getTopUsers(object : ServiceHelper.OnResponse {
            override fun onSuccess(response: Response<*>) {
                SoldaDor.hideLoader(this@Top5OverallActivity)
                val topUserResponse = response.body() as TopUserResponse

                // List position gives the rank, so index 0 is rank 1. Entries past the fifth are
                // ignored, and with fewer than five users the remaining views are left untouched.
                for ((i, user) in topUserResponse.response.withIndex()) {
                    when (i) {
                        0 -> bindData(tvName1, tvNo1, user, i + 1)
                        1 -> bindData(tvName2, tvNo2, user, i + 1)
                        2 -> bindData(tvName3, tvNo3, user, i + 1)
                        3 -> bindData(tvName4, tvNo4, user, i + 1)
                        4 -> bindData(tvName5, tvNo5, user, i + 1)
                    }
                }
            }

            override fun onFailure(message: String?) {
                SoldaDor.hideLoader(this@Top5OverallActivity)
                Toast.makeText(this@Top5OverallActivity, message, Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * Views are made visible only here, so rows without a user keep the visibility the layout
     * gives them.
     */
    private fun bindData(tvName: TextView, tvNo: TextView, user: TopUser, rank : Int) {
        tvNo.visibility = View.VISIBLE
        tvName.visibility = View.VISIBLE
        tvName.text = user.userName
        // Users absent from the previous top 5 get the "new" icon
        var icon =
            if (user.previous_rank.toInt() <= 5 && user.previous_rank.toInt() != 0) {
                if(user.previous_rank.toInt() < rank) {
                    R.drawable.down
                }else {
                    R.drawable.up
                }
            } else {
                R.drawable.new_icon
            }

        // The icon is placed at the start of the name, and the zeros leave the other three sides
        // without a drawable.
        tvName.setCompoundDrawablesWithIntrinsicBounds(
            icon,
            0, 0, 0
        )

    }
}
