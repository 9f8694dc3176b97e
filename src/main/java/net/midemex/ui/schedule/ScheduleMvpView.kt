/*
 * Marker interface for the schedule screen's view, with no methods.
 */
package net.midemex.ui.schedule

interface ScheduleMvpView
