package net.midemex.model

/** The user's profile data shown by the profile screen. */
class PersonalDataModel(
    val dsURLFoto: String? = null,
    val dsNome: String? = null,
    val nrTelefone: String? = null,
    val cdPaisIdioma: String? = null,
    val dsTextoSenhaPortal: String? = null,
    val dsTextoSenhaAut: String? = null
)
