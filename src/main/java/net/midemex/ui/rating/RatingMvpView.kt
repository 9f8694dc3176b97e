/*
 * Marker interface for the rating screen's view, with no methods.
 */
package net.midemex.ui.rating

interface RatingMvpView
