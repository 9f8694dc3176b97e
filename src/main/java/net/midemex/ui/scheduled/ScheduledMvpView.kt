/*
 * View contract for scheduled rides, with one callback taking a message and a ride id.
 */
package net.midemex.ui.scheduled

interface ScheduledMvpView {
    fun closeRunnig(msg: String, idRide: Int)
}
