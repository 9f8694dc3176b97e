/*
 * Marker interface for the map screen's view; it declares no methods.
 */
package net.midemex.ui.map

interface MapMvpView
