/*
 * Answer bodies that add login and profile data to BaseResponse's status and message. In
 * ResponseUsuarioLogin, idUsuario is lateinit and throws if read before it is set, while the two
 * other answers keep it nullable.
 */
package net.midemex.wsAppPassageiro.response

import java.util.UUID

class ResponseUsuarioLogin : BaseResponse() {
    lateinit var idUsuario: UUID
    var idUsuarioTemp: Int = 0
    var idJabber: String = ""
}

/** The user's profile (usuario/{id}). */
class ResponseUsuarioGetDados : BaseResponse() {
    var nome: String = ""
    var email: String = ""
    var ddi: Int = 0
    var telefone: String = ""
    var urlFotoPerfil: String = ""
}

class UsuarioSalvarResponse : BaseResponse() {
    var idUsuario: UUID? = null
}

class ResponseEsqueceuSenhaValidarCodigo : BaseResponse() {
    var idUsuario: UUID? = null
}
