package com.soldador

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Looper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Subscription
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.orhanobut.hawk.Hawk
import com.soldador.activity.MenuActivity
import com.soldador.activity.YourGoalActivity
import com.soldador.network.ServiceHelper
import com.soldador.scheduler.SyncDataWorker
import com.soldador.utils.LAST_SENT
import org.eazegraph.lib.charts.StackedBarChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import java.util.Calendar

class FitTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun recording() = Fitness.getRecordingClient(app, GoogleSignIn.getAccountForExtension(app, FitnessOptions.builder().build()))

    private fun subscriptions(): List<Subscription> = recording().listSubscriptions().result

    private fun today(hour: Int) = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** The menu after the user grants Google Fit access (request 123). */
    private fun menuWithFitAccess(): MenuActivity {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        val request = shadowOf(menu).nextStartedActivityForResult
        assertEquals(123, request.requestCode)
        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        return menu
    }

    private fun syncRuns() = WorkManager.getInstance(app).getWorkInfosByTag(SyncDataWorker::class.java.name).get()

    /** Lets the replies to calls already sent arrive, by waiting for the answer to a later one. */
    private fun waitForALaterAnswer() {
        var answered = false
        ServiceHelper.getPointsEarned(object : ServiceHelper.OnResponse {
            override fun onSuccess(response: Response<*>) {
                answered = true
            }

            override fun onFailure(message: String?) {}
        })
        waitFor { answered }
    }

    @Test
    fun fitAccessThenLocationPermission() {
        val menu = menuWithFitAccess()
        val location = shadowOf(menu).lastRequestedPermission
        assertEquals(523, location.requestCode)
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), location.requestedPermissions.toList())

        menu.onRequestPermissionsResult(523, location.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Location permission denied!", ShadowToast.getTextOfLatestToast())
        assertEquals(0, subscriptions().size)

        menu.onRequestPermissionsResult(523, location.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitFor { subscriptions().size == 2 }
    }

    @Test
    fun firstSubscriptionSchedulesTheHourlySync() {
        logIn("tok-4821")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        Fitness.record(DataType.TYPE_STEP_COUNT_DELTA, today(0), today(1), 1200)
        Fitness.record(DataType.TYPE_STEP_COUNT_DELTA, today(1), today(2), 34)
        Fitness.record(DataType.TYPE_CALORIES_EXPENDED, today(0), today(1), 56.5f)
        menuWithFitAccess()
        waitFor { subscriptions().size == 2 }
        assertEquals(
            setOf(DataType.TYPE_STEP_COUNT_CUMULATIVE.name, DataType.TYPE_CALORIES_EXPENDED.name),
            subscriptions().map { it.dataType.name }.toSet()
        )
        // WorkManager runs SyncDataWorker: today's totals, posted as one record.
        waitFor { server.records.any { it.calories == 56.5 && it.footstep == 1234.0 } }
        waitFor { syncRuns().none { it.state == WorkInfo.State.RUNNING } }
    }

    @Test
    fun failedSyncUploadIsRetried() {
        logIn("tok-0000")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        menuWithFitAccess()
        // Back in the queue with its attempt still counted: a retry, where a success resets it.
        waitFor { syncRuns().any { it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount > 0 } }
    }

    @Test
    fun historyIsUploadedWhenLastSentIsOld() {
        logIn("tok-4821")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        recording().subscribe(DataType.TYPE_CALORIES_EXPENDED)
        Fitness.record(DataType.TYPE_STEP_COUNT_DELTA, today(0), today(1), 800)
        Fitness.record(DataType.TYPE_CALORIES_EXPENDED, today(0), today(1), 40f)

        menuWithFitAccess()
        // One record per data set of today's bucket; the two posts may arrive in either order.
        waitFor { server.records.size == 2 }
        assertEquals(setOf(40.0 to 0.0, 0.0 to 800.0), server.records.map { it.calories to it.footstep }.toSet())
        assertTrue(server.records.all { it.createdAt == today(0) })
        waitFor { Hawk.get<Long>(LAST_SENT) == today(0) }

        // Sent less than a day ago: nothing more, by the time a later call has its answer.
        menuWithFitAccess()
        shadowOf(Looper.getMainLooper()).idle()
        waitForALaterAnswer()
        assertEquals(2, server.records.size)
    }

    @Test
    fun dayWithNoPointsKeepsLastSent() {
        logIn("tok-4821")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        recording().subscribe(DataType.TYPE_CALORIES_EXPENDED)
        menuWithFitAccess()
        waitFor { server.records.size == 2 }
        waitForALaterAnswer()
        assertNull(Hawk.get<Long>(LAST_SENT))
    }

    @Test
    fun yourGoalShowsTodaysCaloriesAgainstTheGoal() {
        logIn("tok-4821")
        // 900 of Ana's 2000 calories: 45 %, four segments.
        Fitness.record(DataType.TYPE_CALORIES_EXPENDED, today(0), today(1), 500f)
        Fitness.record(DataType.TYPE_CALORIES_EXPENDED, today(1), today(2), 400f)
        val chart = Robolectric.buildActivity(YourGoalActivity::class.java).setup().get().findViewById<StackedBarChart>(R.id.barChart)
        waitFor { chart.data.isNotEmpty() }
        assertEquals(4, chart.data.single().bars.count { it.color != Color.TRANSPARENT })
    }
}
