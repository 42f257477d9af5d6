/*
 * Plays an intro animation, then checks whether the installed version name matches the latest
 * version reported by ServiceHelper.getVersion. A match, a failed request, or an exception while
 * reading the package info all lead to openNextActivity. A mismatch opens the update page in a
 * browser and does not advance past the splash. openNextActivity waits three seconds, then opens
 * MenuActivity when Hawk holds USER and EnterCodeActivity otherwise, and finishes the splash.
 */
package com.soldador.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.github.florent37.viewanimator.AnimationListener
import com.github.florent37.viewanimator.ViewAnimator
import com.orhanobut.hawk.Hawk
import com.soldador.R
import com.soldador.model.VersionResponse
import com.soldador.network.ServiceHelper
import com.soldador.utils.USER
import kotlinx.android.synthetic.main.activity_splash.*
import retrofit2.Response

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // The image fades in over 700 ms and repeats once. The text is hidden at that start, so it
        // only appears when the chained stand-up animation on it begins, 300 ms after its turn
        // comes.
        ViewAnimator.animate(findViewById<View>(R.id.image)).alpha(0f, 1f).duration(700).repeatCount(1)
            .onStart(object : AnimationListener.Start {
                override fun onStart() {
                    text.visibility = View.INVISIBLE
                }
            })
            .thenAnimate(text)
            .onStart(object : AnimationListener.Start {
                override fun onStart() {
                    text.visibility = View.VISIBLE

                }
            })
            .standUp().duration(700).startDelay(300)
            .start()

        // The try wraps both the package lookup and the request call, so any exception thrown
        // there skips the version check entirely.
        try {
            val packageInfo = this.packageManager.getPackageInfo(packageName, 0)
            val version = packageInfo.versionName

            ServiceHelper.getVersion(object : ServiceHelper.OnResponse {
                override fun onSuccess(response: Response<*>) {
                    val versionResponse = response.body() as VersionResponse
                    // An outdated install is sent to the update page instead of continuing
                    if (versionResponse.response.latestVersion.equals(version)) {
                        openNextActivity()
                    } else {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://download.example/latest")))
                    }
                }

                override fun onFailure(message: String?) {
                    Toast.makeText(this@SplashActivity, message, Toast.LENGTH_LONG).show()
                    // As when the installed version cannot be read, the check is skipped.
                    openNextActivity()
                }

            })
        }catch (e : Exception){
            openNextActivity()
        }


    }

    private fun openNextActivity(){
        // finish() runs inside the delayed block, so the splash stays visible for the full 3000 ms
        // and is then removed from the back stack.
        Handler().postDelayed({
            if (Hawk.contains(USER)) {
                MenuActivity.open(this@SplashActivity)
            } else {
                EnterCodeActivity.open(this@SplashActivity)
            }
            finish()
        }, 3000)
    }
}
