package net.midemex.fragments

import net.midemex.util.Utils

/** Shows the loading state of the history tab before the ride's events are requested. */
fun onCreateMainWork(fragment: RideHistoricFragment) = Utils.loading(fragment.requireActivity())
