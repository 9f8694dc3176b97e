/*
 * View contract whose closeRunnig takes a message and a ride id.
 */
package net.midemex.ui.completed

interface CompletedMvpView {
    fun closeRunnig(msg: String, idRide: Int)
}
