/*
 * Maps email and phone authentication to the string codes v1 and v2.
 */
package net.midemex.enums

enum class UserAuthModel(val type: String) {
    EMAIL("v1"),
    PHONE("v2"),
}
