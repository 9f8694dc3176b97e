package net.midemex.enums

/**
 * The channel a validation code goes by, as the backend's cdTipoValidacao.
 */
enum class AccountValidationType(val type: Int) {
    SMS(1),
    EMAIL(3),
}
