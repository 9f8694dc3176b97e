/*
 * Marker interface for the network contact screen's view, with no methods.
 */
package net.midemex.ui.networkContact

interface NetworkContactMvpView
