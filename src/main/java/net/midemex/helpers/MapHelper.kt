package net.midemex.helpers

import com.google.android.gms.maps.GoogleMap

/** Holds the main screen's map once it is ready, and whether the driver's position is unknown. */
class MapHelper {
    lateinit var mMap: GoogleMap
    var noDriverPosition = false

    val isReady: Boolean get() = ::mMap.isInitialized
}
