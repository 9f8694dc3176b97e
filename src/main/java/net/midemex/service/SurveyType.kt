package net.midemex.service

/** The action kinds of survey items (CdTipoEnqueteAcao). */
enum class SurveyType(val id: Int) {
    NOTIFICATION(1),
}
