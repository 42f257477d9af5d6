/*
 * Login screen: on submit it accepts only devices whose Build.BRAND matches one of two string
 * resources, then sends the trimmed code to ServiceHelper.login while the shared loader is shown.
 * A successful reply stores the user under the USER key in Hawk and replaces this screen with
 * MenuActivity, while a failure hides the loader and shows the returned message as a toast.
 */
package com.soldador.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.orhanobut.hawk.Hawk
import com.soldador.SoldaDor
import com.soldador.R
import com.soldador.model.LoginRequest
import com.soldador.model.LoginResponse
import com.soldador.network.ServiceHelper
import com.soldador.utils.USER
import kotlinx.android.synthetic.main.activity_enter_code.*
import retrofit2.Response

class EnterCodeActivity : AppCompatActivity() {

    companion object {
        fun open(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, EnterCodeActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_code)
        setViews()
    }

    private fun setViews() {
        tvSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The brand is checked before the code, so on any other device the empty-code
                // message never appears and no request is sent.
                if (Build.BRAND != null && (Build.BRAND == getString(R.string.brand) || Build.BRAND == getString(R.string.hope_lite))) {
                    if (et_code.text.toString().trim().isNotEmpty()) {
                        SoldaDor.showLoader(this@EnterCodeActivity)
                        // The code is trimmed both for the emptiness test and for the request, so
                        // " 123 " is sent as "123" and an entry of only spaces is rejected.
                        ServiceHelper.login(LoginRequest(et_code.text.toString().trim()), object : ServiceHelper.OnResponse {
                            override fun onSuccess(response: Response<*>) {
                                SoldaDor.hideLoader(this@EnterCodeActivity)
                                val loginResponse = response.body() as LoginResponse
                                Hawk.put(USER, loginResponse.response)
                                MenuActivity.open(this@EnterCodeActivity)
                                // Finishing removes this screen from the back stack, so Back from
                                // MenuActivity does not return to the login screen.
                                finish()
                            }

                            override fun onFailure(message: String?) {
                                SoldaDor.hideLoader(this@EnterCodeActivity)
                                Toast.makeText(this@EnterCodeActivity, message, Toast.LENGTH_LONG).show()
                            }

                        })
                    } else {
                        Toast.makeText(this@EnterCodeActivity, "Please enter code to login.", Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(this@EnterCodeActivity, "Please buy a SoldaDor watch to login.", Toast.LENGTH_LONG).show()
                }

            }

        })
    }

}
