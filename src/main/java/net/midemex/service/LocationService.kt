/*
 * Runs a foreground service that answers position requests for a ride. Each start command checks
 * location permissions, reads the ride id from the intent and goes foreground with a notification
 * that opens MainActivity. For REQUEST_LOCATION it sends the most accurate cached fix, or starts a
 * one-shot high-accuracy request when no provider has one. Fixes go to
 * SolicitationService.replyPositionRequest with their accuracy mapped to GOOD, MEDIUM or BAD. A
 * main-looper timer stops the service 30 seconds after the latest start command, and onDestroy
 * cancels that timer and removes any pending location callbacks.
 */
package net.midemex.service

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.enums.LocationAccuracy
import net.midemex.ui.main.MainActivity
import net.midemex.util.Utils

class LocationService : Service() {

    private val TAG = "TAG_LOCATION_SERVICE"

    /**
     * Set in onCreate and used by requestLocation and onDestroy, so onCreate must run before
     * either of them.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Comes from the MvpApp application object; every fix leaves the service through it in
     * sendLocation.
     */
    private lateinit var solicitationService: SolicitationService
    /**
     * Holds the one-shot callbacks still waiting for a fix, so onDestroy can unregister them and
     * no fix arrives after the service stops.
     */
    private val locationCallbacks = mutableListOf<LocationCallback>()
    /**
     * Overwritten by every start command; it becomes "" when the intent or its "rideId" extra is
     * null.
     */
    private var rideId = "0"
    /**
     * The stop timer and the location callbacks both run on the main looper, the same thread as
     * onStartCommand, so the callback list is not touched concurrently.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Runs only when TIMEOUT_MS passes without another start command; it removes the notification
     * and ends the service.
     */
    private val stopRunnable = Runnable {
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onCreate() {
        super.onCreate()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        solicitationService = (application as MvpApp).solicitationService
        createNotificationChannel()
        // Arms the timer before any command arrives, so a service that is created but never told
        // what to do still stops after 30 seconds.
        resetStopTimeout()
    }

    override fun onBind(intent: Intent): IBinder = null!!

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Stops before going foreground, and START_NOT_STICKY keeps the system from recreating a
        // service that cannot read location.
        if (!Utils.hasAllLocationPermissions(this)) {
            stopSelf()
            return START_NOT_STICKY
        }

        rideId = intent?.getStringExtra("rideId") ?: ""

        // Must follow the rideId assignment, because the notification's open intent carries the
        // current ride id.
        startForeground(NOTIF_ID, buildNotification())

        // Each command restarts the 30-second window; commands at 0 s and 20 s stop the service at
        // 50 s.
        resetStopTimeout()

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stopSelf()
        }

        // Only this action produces a fix; any other action just keeps the service in the
        // foreground and extends the timer.
        when (intent?.action) {
            ACTION_REQUEST_LOCATION -> {
                // Já envia a última localização conhecida para resposta rápida
                val location = getLastKnownLocation()

                if (location == null)
                    requestLocation()
                else
                    sendLocation(location)
            }
        }

        // After a sticky restart the intent is null, so rideId becomes "" and no location is sent.
        return START_STICKY
    }


    private fun resetStopTimeout() {
        // Cancels the pending stop first, so only one stop is ever scheduled.
        handler.removeCallbacks(stopRunnable)
        handler.postDelayed(stopRunnable, TIMEOUT_MS)
    }

    /**
     * One-shot high-accuracy request: updates are removed after the first non-null fix, so later
     * results are not sent again. The fix goes to the ride of the command that asked for it.
     */
    private fun requestLocation() {
        // Copied now because later start commands overwrite the field before this request's fix
        // arrives.
        val requestRideId = rideId
        // Asks for updates every 1000 ms, accepts them as often as every 500 ms, and lets them be
        // batched for at most 1000 ms.
        val locationRequest = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            1000
        ).setMinUpdateIntervalMillis(500).setMaxUpdateDelayMillis(1000).build()

        val locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                val location = result.lastLocation
                if (location != null) {
                    sendLocation(location, requestRideId)
                    // Unregisters the callback from inside itself, so a single request sends at
                    // most one fix.
                    fusedLocationClient.removeLocationUpdates(this)
                    locationCallbacks.remove(this)
                }
            }

            override fun onLocationAvailability(availability: LocationAvailability) {
                // Availability changes are ignored
            }
        }

        locationCallbacks.add(locationCallback)
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(stopRunnable)
        // Unregisters only the callbacks still waiting; those that already delivered a fix removed
        // themselves.
        locationCallbacks.forEach { fusedLocationClient.removeLocationUpdates(it) }
    }

    private fun createNotificationChannel() {
        // Uses low importance, so the notification shows without sound. Creating the channel again
        // with the same id on each onCreate is allowed.
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Localização",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Notificação de localização em tempo real"
        }
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
    }


    private fun buildNotification(): Notification {

        val openMainIntent = Intent(this, MainActivity::class.java).apply {
            action = "net.midemex.taxisinvicta.OPEN_RIDE"
            putExtra("rideId", rideId)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        // Uses request code 0 with FLAG_UPDATE_CURRENT, so the single pending intent's extras are
        // replaced with the latest ride id each time the notification is built.
        val openMainPendingIntent = PendingIntent.getActivity(
            this,
            0,
            openMainIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notificationTitle = getString(R.string.location)
        val notificationDescription = getString(R.string.sharing_location_with_driver)

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(notificationTitle)
            .setContentText(notificationDescription)
            .setSmallIcon(R.drawable.logo_default)
            .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
            .setOngoing(true)
            .setContentIntent(openMainPendingIntent)
            .build()
    }

    /**
     * Picks the cached fix with the smallest accuracy radius among enabled providers. For example,
     * GPS at 8 m beats network at 35 m; on a tie the earlier provider wins, and the age of the fix
     * is not checked.
     */
    private fun getLastKnownLocation(): Location? {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = locationManager.getProviders(true)
        var bestLocation: Location? = null

        for (provider in providers) {
            val l: Location? = locationManager.getLastKnownLocation(provider ?: continue)
            if (l == null) continue
            if (bestLocation == null || l.accuracy < bestLocation.accuracy) {
                bestLocation = l
            }
        }

        if (bestLocation == null) {
            return null
        }
        return bestLocation
    }

    /**
     * Accuracy is a radius in meters: 20 gives GOOD, 20.5 and 50 give MEDIUM, and 51 gives BAD.
     */
    private fun mapAccuracyToStatus(accuracy: Float): LocationAccuracy {
        return when {
            accuracy <= 20 -> LocationAccuracy.GOOD
            accuracy <= 50 -> LocationAccuracy.MEDIUM
            else -> LocationAccuracy.BAD
        }
    }

    /**
     * Defaults to the field's current ride id; requestLocation passes the id it captured instead.
     */
    private fun sendLocation(location: Location, rideId: String = this.rideId) {
        solicitationService.replyPositionRequest(
            this,
            rideId,
            location.latitude,
            location.longitude,
            mapAccuracyToStatus(location.accuracy)
        ) { /* callback opcional */ }
    }

    companion object {
        const val ACTION_REQUEST_LOCATION = "REQUEST_LOCATION"

        private const val CHANNEL_ID = "location_channel"
        private const val NOTIF_ID = 42
        /**
         * Idle time in milliseconds before stopRunnable ends the service.
         */
        private const val TIMEOUT_MS = 30_000L
    }
}
