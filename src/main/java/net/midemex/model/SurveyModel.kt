package net.midemex.model

/** A survey item; response holds the passenger's answer. */
class SurveyModel(
    val CdEnqueteItem: Int = 0,
    val CdTipoEnqueteAcao: Int = 0,
    val DsEnqueteItem: String = ""
) {
    var response: Any? = null
}
