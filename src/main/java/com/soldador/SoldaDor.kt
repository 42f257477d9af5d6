/*
 * Application subclass that exposes itself statically so activities share one Loading dialog, and
 * initialises Hawk before any activity stores data.
 */
package com.soldador

import android.app.Activity
import android.app.Application
import android.os.StrictMode
import com.orhanobut.hawk.Hawk
import com.soldador.utils.Loading

class SoldaDor: Application() {

    companion object{
        /**
         * Assigned in onCreate; showLoader or hideLoader called before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: SoldaDor
        fun showLoader(activity: Activity) {
            instance.loadDialog.show(activity)
        }
        fun hideLoader(activity: Activity) {
            instance.loadDialog.hide(activity)
        }
    }

    private var loadDialog = Loading()

    override fun onCreate() {
        super.onCreate()
        instance = this
        val policy = StrictMode.VmPolicy.Builder().build()
        StrictMode.setVmPolicy(policy)
        Hawk.init(this).build()
    }
}
