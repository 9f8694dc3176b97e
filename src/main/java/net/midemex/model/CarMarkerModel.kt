package net.midemex.model

/** A vehicle on the map: cf vehicle code, lat/lng its position. */
class CarMarkerModel(map: Map<String, Any?>) {
    val lat: Double = map["lat"].toString().toDouble()
    val lng: Double = map["lng"].toString().toDouble()
    val cf: String = map["cf"]?.toString() ?: ""
}
