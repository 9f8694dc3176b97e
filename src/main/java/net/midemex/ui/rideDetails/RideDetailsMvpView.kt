/*
 * Marker interface for the ride details screen's view, with no methods.
 */
package net.midemex.ui.rideDetails

interface RideDetailsMvpView
