package net.midemex.main

import android.content.Intent
import com.google.gson.JsonArray
import java.util.Date
import net.midemex.AppTest
import net.midemex.ui.main.MainActivity
import net.midemex.ui.schedule.ScheduleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Issue 4: addresses, categories, route value and scheduling. */
class RideSetupTest : AppTest() {

    private fun chooseAddress(main: MainActivity, initial: Boolean, name: String, lat: Double, lng: Double) {
        val content = main.activityMainBinding.appBarMain.contentMain
        shadowOf(main).clearNextStartedActivities()
        (if (initial) content.fieldInitial else content.fieldDestiny).binding.addressField.performClick()
        val search = shadowOf(main).nextStartedActivityForResult.intent
        val data = Intent().putExtra("completeAddress", name).putExtra("latitude", lat).putExtra("longitude", lng)
            .putExtra("additionalData", search.getSerializableExtra("additionalData"))
        shadowOf(main).receiveResult(search, 5, data)
    }

    private fun mainWithRoute(): MainActivity {
        waitFor { app.configService.isReady }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        chooseAddress(main, true, "Av. Paulista, 1000", -23.5613, -46.6565)
        chooseAddress(main, false, "Parque Ibirapuera", -23.5874, -46.6576)
        return main
    }

    @Test
    fun twoAddressesListTheCategoriesAndSelectTheFirst() {
        val main = mainWithRoute()
        val content = main.activityMainBinding.appBarMain.contentMain
        waitFor { content.textRouteValue.text.isNotEmpty() }
        assertEquals(3, content.recyclerCategories.adapter!!.itemCount)
        assertEquals("Executivo", content.selectedCategory.textCategorySelected.text.toString())
        assertEquals("Parque Ibirapuera", content.textDestination.text.toString())
        assertTrue(app.dataManager.historicAddress.any { it.contains("Parque Ibirapuera") })
    }

    @Test
    fun withoutCategoriesTheRouteValueShows() {
        backend.db["categories"] = JsonArray()
        val main = mainWithRoute()
        val content = main.activityMainBinding.appBarMain.contentMain
        waitFor { content.textRouteValue.text.isNotEmpty() }
        assertTrue(content.textRouteValue.text.startsWith("R$ "))
        assertFalse(app.attendanceService.hasCategories)
    }

    @Test
    fun futureTimeSchedulesAndRestartRequestsNow() {
        var schedule = Robolectric.buildActivity(ScheduleActivity::class.java).setup().get()
        schedule.binding.datePicker.setDefaultDate(Date(System.currentTimeMillis() + 3_600_000))
        schedule.binding.btnSchedule.performClick()
        assertEquals(9, shadowOf(schedule).resultCode)
        assertTrue(shadowOf(schedule).resultIntent.getBooleanExtra("schedule", false))

        schedule = Robolectric.buildActivity(ScheduleActivity::class.java).setup().get()
        schedule.binding.datePicker.setDefaultDate(Date(System.currentTimeMillis() + 3_600_000))
        schedule.binding.btnRestart.performClick()
        schedule.binding.btnSchedule.performClick()
        assertFalse(shadowOf(schedule).resultIntent.getBooleanExtra("schedule", true))
    }
}
