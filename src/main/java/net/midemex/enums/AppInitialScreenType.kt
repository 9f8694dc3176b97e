/*
 * Pairs each initial screen choice with the string code standing for it.
 */
package net.midemex.enums

enum class AppInitialScreenType(val type: String) {
    MAP("1"),
    LOGIN("2")
}
