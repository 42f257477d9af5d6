package com.soldador

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.soldador.activity.Last7DaysActivity
import com.soldador.activity.MiningCurrenciesActivity
import com.soldador.activity.Top5OverallActivity
import com.soldador.activity.TotalEarnedActivity
import com.soldador.activity.YourOverallActivity
import com.soldador.model.VersionResponse
import com.soldador.network.ServiceHelper
import com.soldador.utils.SERVER_URL
import com.soldador.utils.dayFromTimestamp
import com.sun.net.httpserver.HttpServer
import org.eazegraph.lib.charts.StackedBarChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import retrofit2.Response
import server.Server
import java.net.InetSocketAddress
import java.util.Calendar

class ScreensTest : AppTest() {
    private val day = 24 * 60 * 60 * 1000L

    @Test
    fun miningCurrenciesShowEachImage() {
        logIn("tok-4821")
        val activity = Robolectric.buildActivity(MiningCurrenciesActivity::class.java).setup().get()
        val images = activity.findViewById<LinearLayout>(R.id.ll_images)
        waitFor { images.childCount == 3 && (0 until 3).all { (images.getChildAt(it) as ImageView).drawable != null } }
    }

    @Test
    fun top5ShowsNamesAndRankIcons() {
        logIn("tok-4821")
        val activity = Robolectric.buildActivity(Top5OverallActivity::class.java).setup().get()
        val names = listOf(R.id.tvName1, R.id.tvName2, R.id.tvName3, R.id.tvName4, R.id.tvName5).map { activity.findViewById<TextView>(it) }
        waitFor { names[0].visibility == View.VISIBLE }
        assertEquals(listOf("bruno.lima", "ana.souza", "diego.rocha", "carla.dias", "elisa.prado"), names.map { it.text.toString() })
        assertEquals(listOf(R.drawable.up, R.drawable.up, R.drawable.new_icon, R.drawable.down, R.drawable.down),
            names.map { shadowOf(it.compoundDrawables[0]).createdFromResId })
        // The listed users' tokens and passwords stay out of the device log.
        assertFalse(ShadowLog.getLogs().any { "tok-" in it.msg || "password" in it.msg })
    }

    @Test
    fun totalEarnedShowsThePoints() {
        logIn("tok-7310")
        val text = Robolectric.buildActivity(TotalEarnedActivity::class.java).setup().get().findViewById<TextView>(R.id.tvTotalEarned)
        waitFor { text.text.isNotEmpty() }
        assertEquals("1810", text.text.toString())
    }

    @Test
    fun last7DaysShowsEachDayFromRecords() {
        logIn("tok-4821")
        val now = System.currentTimeMillis()
        // Ana's goal is 2000 calories: 1900 is 95 %, 1100 is 55 %.
        server.records.add(Server.Record("u1", 1900.0, 9000.0, now - 3 * day))
        server.records.add(Server.Record("u1", 600.0, 3000.0, now))
        server.records.add(Server.Record("u1", 500.0, 2000.0, now))
        server.records.add(Server.Record("u2", 5000.0, 2000.0, now))
        val activity = Robolectric.buildActivity(Last7DaysActivity::class.java).setup().get()
        val chart = { id: Int -> activity.findViewById<StackedBarChart>(id) }
        waitFor { chart(R.id.barChartDay2).data.isNotEmpty() }
        assertEquals(dayFromTimestamp(now - 3 * day), activity.findViewById<TextView>(R.id.tvDay1).text.toString())
        assertEquals(dayFromTimestamp(now), activity.findViewById<TextView>(R.id.tvDay2).text.toString())
        val filled = listOf(R.id.barChartDay1, R.id.barChartDay2).map { id ->
            chart(id).data.single().bars.count { it.color != Color.TRANSPARENT }
        }
        assertEquals(listOf(9, 5), filled)
        assertEquals(0, chart(R.id.barChartDay3).data.size)
    }

    @Test
    fun yourOverallShowsEachWeek() {
        logIn("tok-4821")
        val now = System.currentTimeMillis()
        // Ana's week goal is 7 x 2000 calories.
        server.records.add(Server.Record("u1", 3500.0, 0.0, now - 7 * day))
        server.records.add(Server.Record("u1", 7000.5, 0.0, now))
        val activity = Robolectric.buildActivity(YourOverallActivity::class.java).setup().get()
        val text = { id: Int -> activity.findViewById<TextView>(id) }
        waitFor { text(R.id.tvCal2).visibility == View.VISIBLE }
        assertEquals(listOf("3500 calories", "25%", "7000.5 calories", "50%"),
            listOf(R.id.tvCal1, R.id.tvProgress1, R.id.tvCal2, R.id.tvProgress2).map { text(it).text.toString() })
        assertEquals(View.GONE, text(R.id.tvCal3).visibility)
    }

    @Test
    fun serverErrorsBecomeOneMessage() {
        val messages = ArrayList<String?>()
        val callback = object : ServiceHelper.OnResponse {
            override fun onSuccess(response: Response<*>) {
                messages.add((response.body() as VersionResponse).response.latestVersion)
            }

            override fun onFailure(message: String?) {
                messages.add(message)
            }
        }
        ServiceHelper.getPointsEarned(callback)
        waitFor { messages.size == 1 }
        // An error status whose body is not JSON.
        val plain = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        plain.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
        plain.start()
        SERVER_URL = "http://127.0.0.1:${plain.address.port}/"
        ServiceHelper.getVersion(callback)
        waitFor { messages.size == 2 }
        plain.stop(0)
        assertEquals(listOf("Unknown user, please log in again.", "Something went wrong."), messages)
    }
}
