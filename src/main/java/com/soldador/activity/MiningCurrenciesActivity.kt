/*
 * Fetches the mining currency list from the server and shows one image per entry in the ll_images
 * container. A loader is shown before the request and hidden in both callbacks. On success each
 * entry's image is loaded into its own inflated view; on failure the message is shown in a long
 * toast.
 */
package com.soldador.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.soldador.SoldaDor
import com.soldador.R
import com.soldador.model.MiningCurrencyResponse
import com.soldador.network.ServiceHelper
import com.soldador.utils.SERVER_URL
import com.soldador.utils.convertDpToPixel
import com.squareup.picasso.Picasso
import retrofit2.Response
import kotlin.math.roundToInt

class MiningCurrenciesActivity : AppCompatActivity() {
    companion object {
        fun open(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, MiningCurrenciesActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mining_currencies)
        setViews()
    }

    private fun setViews() {
        SoldaDor.showLoader(this)
        ServiceHelper.getMiningCurrency(object : ServiceHelper.OnResponse {
            override fun onSuccess(response: Response<*>) {
                SoldaDor.hideLoader(this@MiningCurrenciesActivity)
                // The body is cast to MiningCurrencyResponse and its response list is walked; an
                // empty list adds no images.
                var data = response.body() as MiningCurrencyResponse
                data.response.forEach {
                    var layout = LayoutInflater.from(this@MiningCurrenciesActivity)
                        .inflate(R.layout.col_image, null)
                    // Width and height are both 100 dp converted to pixels and rounded to whole
                    // pixels.
                    layout.layoutParams = ViewGroup.LayoutParams(
                        convertDpToPixel(
                            100F,
                            this@MiningCurrenciesActivity
                        ).roundToInt(),
                        convertDpToPixel(
                            100F,
                            this@MiningCurrenciesActivity
                        ).roundToInt()
                    )
                    var imageView = layout.findViewById<ImageView>(R.id.image)
                    // The entry's image path is relative to the server's address.
                    Picasso.get().load(SERVER_URL + it.image).into(imageView)
                    // The view found by R.id.image is what gets appended to ll_images, in the
                    // order the entries arrive.
                    findViewById<LinearLayout>(R.id.ll_images).addView(imageView)
                }
            }

            override fun onFailure(message: String?) {
                SoldaDor.hideLoader(this@MiningCurrenciesActivity)
                // The message passed from ServiceHelper is shown as it is, and no retry is made.
                Toast.makeText(this@MiningCurrenciesActivity, message, Toast.LENGTH_LONG).show()
            }
        })
    }
}
