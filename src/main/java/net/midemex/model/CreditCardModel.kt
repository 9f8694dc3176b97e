package net.midemex.model

import java.io.Serializable

/** A card of the user: status 24 active, 27 awaiting authorization. */
class CreditCardModel(
    val cdCartaoCredito: Int = 0,
    val cdStatus: Int = 0,
    val cdTipoOperadoraCredito: Int = 0
) : Serializable
