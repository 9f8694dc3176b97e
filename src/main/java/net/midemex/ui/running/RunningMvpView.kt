/*
 * View contract for running rides, with one callback taking a message and a ride id.
 */
package net.midemex.ui.running

interface RunningMvpView {
    fun closeRunnig(msg: String, idRide: Int)
}
