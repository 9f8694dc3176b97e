package net.midemex.model

/** One ride of the ride lists (completed, in progress, scheduled). */
class RidesModel(
    val cdCorrida: Int = 0,
    val nrCodCorrida: String? = null,
    val stSituacao: String? = null,
    val dsSituacao: String? = null,
    val dsData: String? = null,
    val dsEnderecoOrigem: String? = null,
    val dsEnderecoDestino: String? = null,
    val vlCorrida: String? = null
)
