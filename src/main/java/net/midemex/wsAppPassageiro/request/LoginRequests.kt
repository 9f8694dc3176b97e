package net.midemex.wsAppPassageiro.request

class AuthValidarDadosRequest {
    var ddi: Int = 0
    var telefone: String = ""
}

class UsuarioLoginRequest {
    var ddi: Int = 0
    var senha: String = ""
    var telefone: String = ""
}

class UsuarioSalvarRequest {
    var ddi: Int = 0
    var telefone: String? = null
    var senha: String? = null
    var nome: String? = null
    var email: String? = null
}

/** A validation code: destino to send one, codigo to check one; tipo 1 phone, 3 email. */
class ValidacaoContaRequest(val tipo: Int, val destino: String = "", val codigo: String = "")

/** Forgot by phone: the phone, and the code when checking it. */
class EsqueceuSenhaRequest(val ddi: Int, val telefone: String, val codigo: String = "")

class NovaSenhaRequest(val senha: String)
