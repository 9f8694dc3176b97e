/*
 * Ranks location accuracy from BAD to GOOD, with integer values rising from 0 to 2.
 */
package net.midemex.enums

enum class LocationAccuracy(val value: Int) {
    BAD(0),
    MEDIUM(1),
    GOOD(2),
}
