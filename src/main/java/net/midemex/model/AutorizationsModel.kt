package net.midemex.model

/** One company authorization of the user (listaPessoaAutorizacao); empty when removing one. */
class AutorizationsModel(
    val cdPessoaCliente: String? = null,
    val cdPerfil: String? = null,
    val cdPessoaAutorizado: String? = null,
    val dsNomeCliente: String? = null,
    val dsPerfil: String? = null,
    val cdFilial: String? = null
)
