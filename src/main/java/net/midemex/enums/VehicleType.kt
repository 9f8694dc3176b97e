package net.midemex.enums

/** Vehicle types with a marker icon of their own; any other type uses the car icon. */
enum class VehicleType(val type: String) {
    MOTORCYCLE("2"),
    TOW_TRUCK("3")
}
