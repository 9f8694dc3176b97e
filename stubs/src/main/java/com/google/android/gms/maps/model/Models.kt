// Stand-in for the map's model classes of Google Play services (see ../Maps.kt). Own code.
package com.google.android.gms.maps.model

import android.graphics.Bitmap
import com.google.android.gms.maps.GoogleMap

data class LatLng(val latitude: Double, val longitude: Double)

class BitmapDescriptor internal constructor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(image: Bitmap) = BitmapDescriptor(image)
}

class MarkerOptions {
    var position: LatLng? = null
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun position(latLng: LatLng) = apply { position = latLng }

    fun icon(descriptor: BitmapDescriptor?) = apply { icon = descriptor }
}

/** A marker on its map until removed. */
class Marker internal constructor(private val map: GoogleMap, var position: LatLng, val icon: BitmapDescriptor?) {
    fun remove() {
        map.markerList.remove(this)
    }
}
