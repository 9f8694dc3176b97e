/*
 * Checks ride setup on the main screen. It covers picking origin and destination, the category
 * list and price, and a stop added then removed. It also covers the vehicles shown per category,
 * an empty or failing category answer, and the schedule picker. chooseAddress taps an address
 * field, takes the search screen the tap started and hands it a result. mainWithRoute does this
 * for origin and destination once the config is ready. newPrice waits until the shown value
 * differs from the previous one, so each route change is seen to bring its own price.
 */
package net.midemex.main

import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonArray
import java.text.SimpleDateFormat
import java.util.Date
import net.midemex.AppTest
import net.midemex.components.ComponentAddressField
import net.midemex.databinding.ContentMainBinding
import net.midemex.ui.main.MainActivity
import net.midemex.ui.schedule.ScheduleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Issues 4 and 27: addresses, categories, route value, vehicles on the map and scheduling. */
class RideSetupTest : AppTest() {

    /** One real tap (touch down and up) on the field's text box opens the search; its answer is name. */
    private fun chooseAddress(main: MainActivity, field: ComponentAddressField, name: String, lat: Double, lng: Double) {
        // Old starts are cleared, so the search started by this tap is the one read next.
        shadowOf(main).clearNextStartedActivities()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
            .forEach { field.binding.addressField.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }
        shadowOf(Looper.getMainLooper()).idle()
        val search = shadowOf(main).nextStartedActivityForResult.intent
        val data = Intent().putExtra("completeAddress", name).putExtra("latitude", lat).putExtra("longitude", lng)
            .putExtra("additionalData", search.getSerializableExtra("additionalData"))
        shadowOf(main).receiveResult(search, 5, data)
    }

    private fun mainWithRoute(): MainActivity {
        waitFor { app.configService.isReady }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val content = main.activityMainBinding.appBarMain.contentMain
        chooseAddress(main, content.fieldInitial, "Av. Paulista, 1000", -23.5613, -46.6565)
        chooseAddress(main, content.fieldDestiny, "Parque Ibirapuera", -23.5874, -46.6576)
        return main
    }

    @Test
    fun twoAddressesListTheCategoriesAndAPickedOneStaysThroughRouteChanges() {
        val main = mainWithRoute()
        val content = main.activityMainBinding.appBarMain.contentMain
        waitFor { content.textRouteValue.text.isNotEmpty() }
        // Three categories are expected, with Executivo picked before any tap.
        assertEquals(3, content.recyclerCategories.adapter!!.itemCount)
        assertEquals("Executivo", content.selectedCategory.textCategorySelected.text.toString())
        assertEquals("Parque Ibirapuera", content.textDestination.text.toString())
        // The destination must also be saved in the address history.
        assertTrue(app.dataManager.historicAddress.any { it.contains("Parque Ibirapuera") })
        // The price shows whole in the collapsed sheet.
        shadowOf(Looper.getMainLooper()).idle()
        val shown = Rect()
        // getGlobalVisibleRect returns false when nothing of the view shows, and the visible
        // height must equal the full height, so a clipped price fails.
        assertTrue(content.textRouteValue.getGlobalVisibleRect(shown) && shown.height() == content.textRouteValue.height)

        // The picked category stays through route changes, each with its new price.
        content.recyclerCategories.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val direct = newPrice(content, "")
        // The destination's action adds a stop, which appears as main.points[0] and is given Rua
        // Augusta; its own action then removes it, and the direct price must come back exactly.
        content.fieldDestiny.binding.addressAction.performClick()
        chooseAddress(main, main.points[0], "Rua Augusta, 1500", -23.5569, -46.6600)
        val withStop = newPrice(content, direct)
        assertEquals("Moto", content.selectedCategory.textCategorySelected.text.toString())
        main.points[0].binding.addressAction.performClick()
        assertEquals(direct, newPrice(content, withStop))
    }

    private fun newPrice(content: ContentMainBinding, old: String): String {
        // The wait ends only on a non-empty text that differs from old; for example, with old set
        // to the direct price it lasts until the price with the stop replaces it.
        waitFor { content.textRouteValue.text.isNotEmpty() && content.textRouteValue.text.toString() != old }
        return content.textRouteValue.text.toString()
    }

    @Test
    fun vehiclesOfTheChosenCategoryNearTheOriginAreOnTheMap() {
        val main = mainWithRoute()
        val content = main.activityMainBinding.appBarMain.contentMain
        val map = main.mapHelper.mMap
        waitFor { content.textRouteValue.text.isNotEmpty() }
        // Before any category is picked, two vehicles are shown; the sets are compared, so their
        // order doesn't matter. Picking position 1 must leave only the one at (-23.5630,
        // -46.6530).
        waitFor { map.markers.map { it.position }.toSet() == setOf(LatLng(-23.5610, -46.6560), LatLng(-23.5580, -46.6600)) }
        content.recyclerCategories.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { map.markers.map { it.position } == listOf(LatLng(-23.5630, -46.6530)) }
    }

    @Test
    fun withoutCategoriesTheRouteValueShows() {
        // The categories table is emptied before the screen starts, so the route value must still
        // show in R$ and hasCategories be false.
        backend.db["categories"] = JsonArray()
        val main = mainWithRoute()
        val content = main.activityMainBinding.appBarMain.contentMain
        waitFor { content.textRouteValue.text.isNotEmpty() }
        assertTrue(content.textRouteValue.text.startsWith("R$ "))
        assertFalse(app.attendanceService.hasCategories)
    }

    @Test
    fun anErrorAnswerToTheCategoriesEndsTheLoadingWithoutAskingAgain() {
        val main = mainWithRoute()
        val content = main.activityMainBinding.appBarMain.contentMain
        waitFor { content.textRouteValue.text.isNotEmpty() }
        // The destination change asks for categories again under a 500 answer. After the progress
        // bar hides, 300 ms of real time and a looper idle leave room for any repeated request,
        // and asked must hold only one getAtendimentoCategoria call.
        val asked = backendAnswering(500) {
            chooseAddress(main, content.fieldDestiny, "Rua Augusta, 1500", -23.5569, -46.6600)
            waitFor { content.progressBar.visibility == View.GONE }
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(View.GONE, content.progressBar.visibility)
        assertEquals(1, asked.count { "getAtendimentoCategoria" in it })
    }

    @Test
    fun futureTimeSchedulesAndRestartRequestsNow() {
        // now formats the current time as weekday with day/month, hour and minute, split into the
        // three wheel texts. It is read both before and after the wheels, so a minute turning over
        // in between still passes.
        val now = { SimpleDateFormat("EEE dd/MM|HH|mm").format(Date()).split("|") }
        val opened = now()
        var schedule = Robolectric.buildActivity(ScheduleActivity::class.java).setup().get()
        // Every wheel shows its chosen value, at the current time.
        val wheels = (0..2).map { ((schedule.binding.datePicker.getChildAt(it) as ViewGroup).getChildAt(0) as TextView).text.toString() }
        assertTrue(wheels == opened || wheels == now())
        // One hour ahead is set as the chosen time; Schedule must finish with result code 9 and
        // schedule true.
        schedule.binding.datePicker.setDefaultDate(Date(System.currentTimeMillis() + 3_600_000))
        schedule.binding.btnSchedule.performClick()
        assertEquals(9, shadowOf(schedule).resultCode)
        assertTrue(shadowOf(schedule).resultIntent.getBooleanExtra("schedule", false))

        schedule = Robolectric.buildActivity(ScheduleActivity::class.java).setup().get()
        schedule.binding.datePicker.setDefaultDate(Date(System.currentTimeMillis() + 3_600_000))
        // A new screen gets the same future time, but Restart before Schedule must leave schedule
        // false; the default true makes a missing extra fail too.
        schedule.binding.btnRestart.performClick()
        schedule.binding.btnSchedule.performClick()
        assertFalse(shadowOf(schedule).resultIntent.getBooleanExtra("schedule", true))
    }
}
