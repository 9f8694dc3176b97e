package net.midemex.components

/** Role of an address field: origin, destination, stop, or a bare search field. */
enum class AddressType { INITIAL, DESTINY, POINTS, NONE }
