package com.soldador

import com.soldador.activity.Last7DaysActivity
import com.soldador.activity.MenuActivity
import com.soldador.activity.MiningCurrenciesActivity
import com.soldador.activity.Top5OverallActivity
import com.soldador.activity.TotalEarnedActivity
import com.soldador.activity.YourGoalActivity
import com.soldador.activity.YourOverallActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MenuTest : AppTest() {
    @Test
    fun eachEntryOpensItsScreen() {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        val entries = listOf(
            R.id.tvMining to (MiningCurrenciesActivity::class.java to R.id.ll_images),
            R.id.tvTop5 to (Top5OverallActivity::class.java to R.id.tvName1),
            R.id.tvtotalEarned to (TotalEarnedActivity::class.java to R.id.tvTotalEarned),
            R.id.tvYourGoal to (YourGoalActivity::class.java to R.id.barChart),
            R.id.tvLast7Days to (Last7DaysActivity::class.java to R.id.barChartDay1),
            R.id.tvYourOverall to (YourOverallActivity::class.java to R.id.tvCal1)
        )
        for ((entry, screen) in entries) {
            menu.findViewById<android.view.View>(entry).performClick()
            val intent = shadowOf(menu).nextStartedActivity
            assertEquals(screen.first.name, intent.component!!.className)
            val opened = Robolectric.buildActivity(screen.first, intent).setup().get()
            assertNotNull(opened.findViewById(screen.second))
        }
    }
}
