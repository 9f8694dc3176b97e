package net.midemex.model

/** A vehicle on the map: cf vehicle code, cp driver code, lat/lng its position. */
class CarMarkerModel(map: Map<String, Any?>) {
    val lat: Double = map["lat"].toString().toDouble()
    val lng: Double = map["lng"].toString().toDouble()
    val cp: String = map["cp"]?.toString() ?: ""
    val cf: String = map["cf"]?.toString() ?: ""
    val cs: Any? = map["cs"]
    val fx: Any? = map["fx"]
    val tv: Any? = map["tv"]
    val statusType: Any? = map["statusType"]
}
