// Stand-in for the map of Google Play services (a host program on the device, not rebuilt here): a
// plain solid-colour area holding the markers and camera the app sets, with the members the app calls.
// Own code.
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}

/** The map's fragment: its view is the plain area; the map is ready once that view exists. */
class SupportMapFragment : Fragment() {
    private val map = GoogleMap()
    private val waiting = ArrayList<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context).apply { setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF)) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        waiting.forEach { ready(it) }
        waiting.clear()
    }

    /** onMapReady comes on the main thread once the view exists. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        if (view == null) waiting.add(callback) else ready(callback)
    }

    private fun ready(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}

class GoogleMap internal constructor() {
    internal val markerList = ArrayList<Marker>()
    val markers: List<Marker> get() = markerList
    var cameraTarget: LatLng? = null
        private set
    var cameraZoom = 0f
        private set

    fun addMarker(options: MarkerOptions): Marker? =
        Marker(this, requireNotNull(options.position) { "no position" }, options.icon).also { markerList.add(it) }

    fun moveCamera(update: CameraUpdate) {
        cameraTarget = update.target
        cameraZoom = update.zoom
    }

    /** Nothing is drawn on the plain area, so the padding moves nothing. */
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {}
}

class CameraUpdate internal constructor(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}
