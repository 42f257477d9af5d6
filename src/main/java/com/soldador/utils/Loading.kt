/*
 * Manages one transparent, untitled loader dialog for an Activity. Each show call builds a new
 * dialog, and hide dismisses it only while it is visible.
 */
package com.soldador.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window

import com.soldador.R

class Loading {

    /**
     * This stays null until the first show, so calling hide before then does nothing.
     */
    private var dialog: Dialog? = null
    private var iActivity: Activity? = null
    fun show(activity: Activity) {
        iActivity = activity
        // One loader at a time: a second show replaces the first.
        dialog?.dismiss()
        dialog = Dialog(activity)
        val inflater: LayoutInflater = activity.layoutInflater
        val view: View = inflater.inflate(R.layout.dialog_loader, null)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(view)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Only touches outside the dialog are blocked here, because setCancelable is left
        // unchanged.
        dialog?.setCanceledOnTouchOutside(false)
        // A newly built Dialog is not showing yet, so this check always passes.
        if(dialog?.isShowing == false) {
            dialog?.show()
        }
    }

    fun hide(activity: Activity) {
        iActivity = activity

        // iActivity was set just above, so this block always runs, and the dismissal depends only
        // on whether the dialog is showing.
        iActivity?.let {
            if (dialog?.isShowing == true) {
                dialog?.dismiss()
            }
        }
    }
}
