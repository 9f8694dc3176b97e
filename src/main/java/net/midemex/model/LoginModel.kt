/*
 * Mutable record of the signed-in user and the chosen authorization, saved as JSON by DataManager.
 * A new instance serves as the empty, logged-out value.
 */
package net.midemex.model

import java.util.UUID

/** The logged-in user and the authorization in use; empty when logged out. */
class LoginModel {
    /**
     * Set by saveId for anonymous sessions.
     */
    var id: String? = null
    var uuid: UUID = UUID(0, 0)
    var nome: String = ""
    var email: String = ""
    var celular: String = ""
    var pais: String = ""
    var recibo: String? = null
    var tipoLogin: String = ""
    var urlFotoPerfil: String = ""
    var perfil: String? = null
    var perfil_padrao: String? = null
    var pessoaCliente: String? = null
    var pessoaAutorizado: String? = null
    var nomeCliente: String? = null
    var nomePerfil: String? = null
    var filialContrato: String? = null
    var emailAutorizacao: String = ""
    var emailAutorizacaoConfirmado: Boolean = false
}
