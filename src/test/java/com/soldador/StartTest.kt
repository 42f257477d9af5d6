package com.soldador

import android.content.Intent
import android.os.Build
import android.widget.EditText
import android.widget.TextView
import com.orhanobut.hawk.Hawk
import com.soldador.activity.EnterCodeActivity
import com.soldador.activity.MenuActivity
import com.soldador.activity.SplashActivity
import com.soldador.model.UserDetails
import com.soldador.utils.SERVER_URL
import com.soldador.utils.USER
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

class StartTest : AppTest() {
    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /** The screen the splash opens once the version check has answered and its delay passed. */
    private fun next(activity: SplashActivity): Intent {
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun latestVersionOpensCodeEntryOrMenu() {
        val first = splash()
        assertEquals(EnterCodeActivity::class.java.name, next(first).component!!.className)
        assertTrue(first.isFinishing)

        logIn("tok-4821")
        assertEquals(MenuActivity::class.java.name, next(splash()).component!!.className)
    }

    @Test
    fun outdatedInstallOpensTheUpdatePage() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.9"
        val activity = splash()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun serverErrorIsToastedAndTheAppGoesOn() {
        SERVER_URL += "missing/"
        val activity = splash()
        waitFor { ShadowToast.shownToastCount() > 0 }
        assertEquals("Unknown user, please log in again.", ShadowToast.getTextOfLatestToast())
        assertEquals(EnterCodeActivity::class.java.name, next(activity).component!!.className)
    }

    private fun submit(code: String): EnterCodeActivity {
        val activity = Robolectric.buildActivity(EnterCodeActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_code).setText(code)
        activity.findViewById<TextView>(R.id.tvSubmit).performClick()
        return activity
    }

    @Test
    fun knownCodeLogsIn() {
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "SoldaDor")
        val activity = submit(" GOLD-4821 ")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitFor { activity.isFinishing }
        assertEquals("tok-4821", Hawk.get<UserDetails>(USER).access_token)
        assertEquals(MenuActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun refusedLogins() {
        submit("GOLD-4821")
        assertEquals("Please buy a SoldaDor watch to login.", ShadowToast.getTextOfLatestToast())

        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "HopeLite")
        submit("   ")
        assertEquals("Please enter code to login.", ShadowToast.getTextOfLatestToast())

        val activity = submit("GOLD-0000")
        waitFor { ShadowToast.shownToastCount() == 3 }
        assertEquals("Wrong login code.", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(activity.isFinishing)
        assertNull(Hawk.get<UserDetails>(USER))
    }
}
