/*
 * Checks the map. The main screen follows a ride's driver by polling the backend for its position,
 * and polls again after an unknown position. A null answer is reported with a toast, and
 * MapActivity shows one point with the camera on it. Polls are counted in backend.calls by the
 * name ReqMotoPosicao. Time is moved on with the main looper's idleFor, so delayed polls fire
 * without real waiting.
 */
package net.midemex.main

import android.content.Intent
import android.os.Looper
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import java.time.Duration
import net.midemex.AppTest
import net.midemex.R
import net.midemex.model.GenericModel
import net.midemex.network.RetrofitGenerator
import net.midemex.ui.main.MainActivity
import net.midemex.ui.main.MainPresenterGetDriverPositionCallback
import net.midemex.ui.map.MapActivity
import net.midemex.ui.running.RunningActivity
import net.midemex.util.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Response

/** Issues 5 and 25: following the driver and showing a point on the map. */
class MapTest : AppTest() {

    private fun polls() = backend.calls.count { it == "ReqMotoPosicao" }

    @Test
    fun rideChosenInProgressHasItsDriverFollowed() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val running = Intent(main, RunningActivity::class.java)
        main.startActivityForResult(running, Constants.REQUEST_IN_PROGRESS_CODE)
        // Handing RESULT_IN_PROGRESS_CODE with idRide 5001 back to main starts following that
        // ride's driver.
        shadowOf(main).receiveResult(running, Constants.RESULT_IN_PROGRESS_CODE, Intent().putExtra("idRide", "5001"))
        val map = main.mapHelper.mMap
        waitFor { map.markers.any { it.position == LatLng(-23.5610, -46.6560) } }
        // The marker object itself is kept, so the test shows that the marker is moved, not
        // replaced, when the position changes.
        val driver = map.markers.single { it.position == LatLng(-23.5610, -46.6560) }

        // Vehicle 301's latitude is changed in its backend row, then 30 seconds of looper time
        // pass so that a later poll reads the new value.
        backend.rows("vehicles").single { it["cf"].asString == "301" }.addProperty("lat", -23.5600)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitFor { driver.position == LatLng(-23.5600, -46.6560) }
    }

    @Test
    fun unknownDriverPositionPollsAgainAfter15s() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.mMainPresenter.getDriverPosition("5002")
        waitFor { main.mapHelper.noDriverPosition }
        // After 14 s of looper time only the first poll has been made; 1.1 s more passes the 15 s
        // mark, and a second poll must follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14_000))
        assertEquals(1, polls())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_100))
        waitFor { polls() == 2 }
    }

    @Test
    fun nullAnswerReportsTheError() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The callback is built by hand and given Response.success(null), a success with no body,
        // which must still end in the Erro ao buscar táxis toast.
        MainPresenterGetDriverPositionCallback(main.mapHelper, main.mMainPresenter, "5001")
            .onResponse(RetrofitGenerator.getBaseInterfaceApi().requestWS(GenericModel().reqMotoPosicao(mapOf())), Response.success(null))
        assertTrue(ShadowToast.showedToast("Erro ao buscar táxis"))
    }

    @Test
    fun mapScreenShowsThePoint() {
        val intent = Intent(app, MapActivity::class.java).putExtra("lat", -23.56).putExtra("lng", -46.65)
        val screen = Robolectric.buildActivity(MapActivity::class.java, intent).setup().get()
        var map: GoogleMap? = null
        (screen.supportFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment).getMapAsync { map = it }
        waitFor { map != null }
        assertEquals(listOf(LatLng(-23.56, -46.65)), map!!.markers.map { it.position })
        assertEquals(LatLng(-23.56, -46.65), map!!.cameraTarget)
    }
}
