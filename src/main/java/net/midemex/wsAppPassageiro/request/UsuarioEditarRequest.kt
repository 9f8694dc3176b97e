/*
 * Name, ddi and phone for a user edit, with ddi kept as a String here.
 */
package net.midemex.wsAppPassageiro.request

class UsuarioEditarRequest {
    var nome: String = ""
    var ddi: String = ""
    var telefone: String = ""
}
