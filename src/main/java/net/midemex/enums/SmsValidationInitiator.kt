/*
 * Ties each flow that can start SMS validation to an integer code from 1 to 5.
 */
package net.midemex.enums

enum class SmsValidationInitiator(val type: Int) {
    LOGIN(1),
    REGISTER(2),
    PROFILE(3),
    NEW_RIDE(4),
    FORGOT_PASSWORD(5),
}
