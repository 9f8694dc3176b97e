/*
 * Carries one nullable field, the authorization email, for an edit.
 */
package net.midemex.wsAppPassageiro.request

class UsuarioDadoEditarRequest {
    var emailAutorizacao: String? = null
}
