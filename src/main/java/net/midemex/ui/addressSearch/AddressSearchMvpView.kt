/*
 * Marker contract for the address search view; declares no methods.
 */
package net.midemex.ui.addressSearch

interface AddressSearchMvpView
