/*
 * Tests the passenger side of a location request: a push whose action is REQUEST_LOCATION must
 * start LocationService with the ride id, and the service must write a simulated fix into that
 * ride's passengerPosition row in the backend. Three helpers read a ride's stored position, grant
 * the location permissions and feed one fixed GPS position through Robolectric's LocationManager
 * shadow. Each test grants the permissions before it builds the service. The tests cover one ride
 * with a position already known, two queued rides sharing a fix that arrives later, removal of
 * every location request when the service is destroyed, and a push without an action that reaches
 * the screens.
 */
package net.midemex.services

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import com.google.firebase.messaging.RemoteMessage
import net.midemex.AppTest
import net.midemex.enums.LocationAccuracy
import net.midemex.model.ReturnModel
import net.midemex.service.FirebaseService
import net.midemex.service.LocationService
import net.midemex.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Issue 20: the driver's location request, from the push message to the ride in the backend. */
class LocationPushTest : AppTest() {
    /**
     * Gives null while the ride has no passengerPosition yet; single throws unless exactly one row
     * has that cdCorrida, so only ride ids held by the backend may be passed.
     */
    private fun position(ride: Int) = backend.rows("rides").single { it["cdCorrida"].asInt == ride }["passengerPosition"]?.asJsonObject

    private fun grantLocation() = shadowOf(app).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION
    )

    /**
     * The first test expects this 30 m accuracy to be stored as LocationAccuracy.MEDIUM, and the
     * coordinates -23.56 and -46.65 are read back as lat and lng.
     */
    private fun fix() = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -23.56; longitude = -46.65; accuracy = 30f })

    @Test
    fun pushAskingForLocationStartsTheServiceWhichSendsThePosition() {
        grantLocation()
        // The fix is simulated before the service exists, so the service can only find it as an
        // already known position, unlike the second test, where the fix comes after both requests.
        fix()

        val push = Robolectric.buildService(FirebaseService::class.java).create().get()
        push.onMessageReceived(RemoteMessage.Builder("passageiro@fcm").addData("action", "REQUEST_LOCATION").addData("rideId", "501").build())
        // Read at once without waiting, so onMessageReceived must start the service before it
        // returns.
        val started = shadowOf(app).nextStartedService
        assertEquals(LocationService::class.java.name, started.component!!.className)
        assertEquals("501", started.getStringExtra("rideId"))

        // Built from the captured intent, so the service gets the same rideId extra that the push
        // put there.
        val service = Robolectric.buildService(LocationService::class.java, started).create().startCommand(0, 1).get()
        waitFor { position(501) != null }
        assertEquals(-23.56, position(501)!!["lat"].asDouble, 0.0)
        assertEquals(LocationAccuracy.MEDIUM.value, position(501)!!["accuracy"].asInt)
        // Tapping the foreground notification must lead back to the same ride, so its pending
        // intent carries rideId 501.
        val open = shadowOf(shadowOf(service).lastForegroundNotification.contentIntent).savedIntent
        assertEquals("501", open.getStringExtra("rideId"))
    }

    private fun request(ride: String) = Intent(app, LocationService::class.java).setAction(LocationService.ACTION_REQUEST_LOCATION).putExtra("rideId", ride)

    @Test
    fun withoutCachedFixTheNextFixGoesToEachWaitingRide() {
        grantLocation()
        val service = Robolectric.buildService(LocationService::class.java, request("502")).create().startCommand(0, 1)
        // A second start command for another ride, with startId 2, while the first is still
        // waiting; the single fix below must answer both rides.
        service.withIntent(request("503")).startCommand(0, 2)
        // No fix exists yet, so nothing may be written before fix() runs.
        assertNull(position(502))
        fix()
        waitFor { position(502) != null && position(503) != null }
        assertEquals(-46.65, position(502)!!["lng"].asDouble, 0.0)
    }

    @Test
    fun destroyedServiceStopsEveryWaitingRequest() {
        grantLocation()
        val service = Robolectric.buildService(LocationService::class.java, request("502")).create().startCommand(0, 1)
        service.withIntent(request("503")).startCommand(0, 2).destroy()
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Zero GPS requests left means the listeners for both waiting rides were removed, not only
        // the one for the last request.
        assertEquals(0, shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size)
    }

    @Test
    fun otherPushGoesToTheScreensAndUnknownRideFails() {
        start(MainActivity::class.java)
        val push = Robolectric.buildService(FirebaseService::class.java).create().get()
        push.onMessageReceived(RemoteMessage.Builder("passageiro@fcm").addData("texto", "Promoção de domingo").build())
        // A push with no action is rebroadcast under this action and shown in a dialog on the open
        // main screen.
        assertEquals("net.midemex.update.pushmessage", shadowOf(app).broadcastIntents.last().action)
        dialogSays("Promoção de domingo")

        var r: ReturnModel? = null
        // Ride 999 is not in the backend, so the reply must fail with the backend's message.
        app.solicitationService.replyPositionRequest(app, "999", 1.0, 2.0, LocationAccuracy.GOOD) { r = it }
        waitFor { r != null }
        assertFalse(r!!.success)
        assertEquals("Corrida não encontrada", r!!.message)
    }
}
