// Stand-in for the fused location provider of Google Play services (a host program on the device, not
// rebuilt here): it hands requests on to Android's LocationManager, with the members the app calls. Own code.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
}

class LocationRequest private constructor(val priority: Int, val minUpdateIntervalMillis: Long) {
    class Builder(private val priority: Int, intervalMillis: Long) {
        private var minUpdateIntervalMillis = intervalMillis

        fun setMinUpdateIntervalMillis(millis: Long) = apply { minUpdateIntervalMillis = millis }

        /** Fixes are handed on as they come, never batched, so there is no delay to bound. */
        fun setMaxUpdateDelayMillis(millis: Long) = this

        fun build() = LocationRequest(priority, minUpdateIntervalMillis)
    }
}

class LocationResult internal constructor(val lastLocation: Location?)

class LocationAvailability

open class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}

    open fun onLocationAvailability(availability: LocationAvailability) {}
}

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

class FusedLocationProviderClient internal constructor(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    /** High accuracy asks the GPS, anything else the network; each fix comes to callback on looper. */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper) {
        val listener = LocationListener { callback.onLocationResult(LocationResult(it)) }
        listeners.put(callback, listener)?.let { manager.removeUpdates(it) }
        val provider = if (request.priority == Priority.PRIORITY_HIGH_ACCURACY) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
        manager.requestLocationUpdates(provider, request.minUpdateIntervalMillis, 0f, listener, looper)
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        listeners.remove(callback)?.let { manager.removeUpdates(it) }
    }
}
