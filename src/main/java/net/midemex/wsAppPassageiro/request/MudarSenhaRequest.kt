/*
 * Carries the current password and the new password entered twice.
 */
package net.midemex.wsAppPassageiro.request

class MudarSenhaRequest {
    var senhaAtual: String = ""
    var novaSenha: String = ""
    var novaSenhaRepetida: String = ""
}
