/*
 * View contract with a single closeAuth call taking a message.
 */
package net.midemex.ui.authorization

interface AuthorizationMvpView {
    fun closeAuth(msg: String)
}
