package net.midemex.adapter

/** Kind of a row of the address list: a place to detail, the not-found row, or a full address. */
enum class AddressType { PLACES, SEARCH, ADDRESS }
