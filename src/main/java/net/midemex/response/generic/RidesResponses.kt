/*
 * Gson targets for the ride lists, ride details, ride history, cancellation and rating answers.
 * The completed, in-progress and scheduled lists all hold RidesModel rows. Cancellation and saving
 * a rating both answer a ReturnModel.
 */
package net.midemex.response.generic

import net.midemex.model.ReturnModel
import net.midemex.model.RideDetailModel
import net.midemex.model.RidesModel

class CompletedResponse(val completedResult: List<RidesModel>)
class RidesResponse(val ridesResult: List<RidesModel>)
class ScheduledRidesResponse(val scheduledRidesResult: List<RidesModel>)
class RideDetailsResponse(val rideDetailsResult: RideDetailModel)

/** One event of a ride's history (listaCorridaAtividade). */
class RideActivityModel(val dsData: String? = null, val dsAtividade: String? = null, val dsUsuario: String? = null)
class RideActivityResponse(val rideActivityResult: List<RideActivityModel>)
class CancelRideResponse(val cancelRideResult: ReturnModel)

/** The rating of one star level: its name, question and answer options. */
class RatingOptionModel(val nrNota: Int = 0, val dsNivel: String? = null, val dsPergunta: String? = null, val dsOpcoes: List<String> = listOf())
/**
 * RatingOptionModel has a default for every parameter, which gives it a no-argument constructor.
 * Gson can therefore use it, and keys missing from the JSON keep those defaults.
 */
class RatingOptionsResponse(val ratingOptionsResult: List<RatingOptionModel>)
class SaveRatingResponse(val saveRatingResult: ReturnModel)
