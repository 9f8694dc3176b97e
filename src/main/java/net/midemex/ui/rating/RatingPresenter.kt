/*
 * Drives a ride-rating form on a set of bound views. Five stars set the note, up to six option
 * toggles collect answers, and a send button posts the rating. getRatingOptions wires the
 * listeners, then fetches the levels. Each level holds a note, a label, a question and option
 * texts, and setNote redraws the form from the level whose nrNota matches. note and chosen live in
 * the presenter, not the views, and both web calls go through request, which toasts a generic
 * error on failure or an empty body.
 */
package net.midemex.ui.rating

import android.app.Activity
import android.view.View
import android.widget.Toast
import com.squareup.picasso.Picasso
import net.midemex.R
import net.midemex.data.DataManager
import net.midemex.databinding.ActivityRatingBinding
import net.midemex.model.GenericModel
import net.midemex.model.RideDetailModel
import net.midemex.network.RetrofitGenerator
import net.midemex.response.generic.GenericResponseEnvelope
import net.midemex.response.generic.RatingOptionModel
import net.midemex.service.ConfigService
import net.midemex.ui.base.BasePresenter
import net.midemex.util.Constants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Loads the ride's rating levels, lets the user pick stars and options, and saves the rating. */
class RatingPresenter<V : RatingMvpView>(dataManager: DataManager, private val configService: ConfigService) :
    BasePresenter<V>(dataManager), RatingMvpPresenter<V> {

    /**
     * Empty until the options request returns; until then setNote finds no level and hides every
     * option.
     */
    private var levels: List<RatingOptionModel> = listOf()
    /**
     * 0 means no star chosen; the send button refuses to post while it is 0.
     */
    private var note = 0
    /**
     * A linked set keeps tap order and drops repeats. Taps on "Clean" then "Polite" are sent as
     * "Clean, Polite".
     */
    private val chosen = linkedSetOf<String>()

    /**
     * The activity form closes with the rating result code once the save succeeds.
     */
    override fun getRatingOptions(activity: RatingActivity, idRide: Int, details: RideDetailModel?) =
        getRatingOptions(activity, activity.binding, idRide, details) {
            activity.setResult(Constants.RESULT_RATING_CODE)
            activity.finish()
        }

    /** Also used by the re-rating bottom sheet; onSent runs once the rating is saved. */
    fun getRatingOptions(activity: Activity, b: ActivityRatingBinding, idRide: Int, details: RideDetailModel?, onSent: () -> Unit) {
        val stars = listOf(b.ratingStart1, b.ratingStart2, b.ratingStart3, b.ratingStart4, b.ratingStart5)
        val options = listOf(b.ratingOption1, b.ratingOption2, b.ratingOption3, b.ratingOption4, b.ratingOption5, b.ratingOption6)
        // Star i sets note i + 1, so the first star gives 1 and the fifth gives 5.
        stars.forEachIndexed { i, star -> star.setOnClickListener { setNote(b, i + 1) } }
        options.forEach { option ->
            option.setOnClickListener {
                // Toggles the option. Selected options show at full opacity and unselected at 0.5,
                // and the visible text itself is what is stored and sent.
                option.isSelected = !option.isSelected
                option.alpha = if (option.isSelected) 1f else 0.5f
                if (option.isSelected) chosen.add(option.text.toString()) else chosen.remove(option.text.toString())
            }
        }
        // The photo loads only for a non-empty URL; the placeholder shows while it loads.
        details?.dsURLFotoMoto?.takeIf { it.isNotEmpty() }?.let {
            Picasso.get().load(it).placeholder(R.drawable.icon_profile2).into(b.ratingImage)
        }
        b.sendRating.setOnClickListener {
            if (note == 0) Toast.makeText(activity, R.string.select_note, Toast.LENGTH_LONG).show()
            else sendRating(activity, b, idRide, onSent)
        }
        // Type "C" is sent both when fetching the options and when saving.
        val map = mapOf("cdPessoaUsuario" to dataManager.getDataLogin().id, "cdCorrida" to idRide,
            "cdApp" to configService.cdApp, "cdTipoAvaliacao" to "C")
        request(activity, GenericModel().listaAvaliacaoOpcao(map)) {
            levels = it.body.ratingOptionsResponse.ratingOptionsResult
            // The first level's question shows until a star is chosen.
            b.ratingQuestion.text = levels.firstOrNull()?.dsPergunta ?: ""
            // Resets all stars to outlined. Unless some level has nrNota 0, this also hides every
            // option and keeps the first level's question.
            setNote(b, 0)
        }
    }

    private fun setNote(b: ActivityRatingBinding, value: Int) {
        note = value
        // Changing the note drops earlier answers, since option texts belong to a level.
        chosen.clear()
        // A star is filled when value > i, so value 3 fills the first three stars and outlines the
        // last two.
        listOf(b.ratingStart1, b.ratingStart2, b.ratingStart3, b.ratingStart4, b.ratingStart5).forEachIndexed { i, star ->
            star.setImageResource(if (value > i) R.drawable.ic_star_black_24dp else R.drawable.ic_star_border_black_24dp)
        }
        val level = levels.firstOrNull { it.nrNota == value }
        // With no matching level, the label and question keep their previous texts.
        if (level != null) {
            b.ratingNote.text = level.dsNivel
            b.ratingQuestion.text = level.dsPergunta
        }
        listOf(b.ratingOption1, b.ratingOption2, b.ratingOption3, b.ratingOption4, b.ratingOption5, b.ratingOption6)
            .forEachIndexed { i, option ->
                option.text = level?.dsOpcoes?.getOrNull(i) ?: ""
                option.visibility = if (option.text.isEmpty()) View.GONE else View.VISIBLE
                option.isSelected = false
                option.alpha = 0.5f
            }
    }

    private fun sendRating(activity: Activity, b: ActivityRatingBinding, idRide: Int, onSent: () -> Unit) {
        val map = mapOf("cdPessoaUsuario" to dataManager.getDataLogin().id, "cdCorrida" to idRide,
            "cdApp" to configService.cdApp, "cdTipoAvaliacao" to "C", "nrAvaliacao" to note,
            "dsAvaliacaoResposta" to chosen.joinToString(", "), "dsAvaliacao" to b.textRating.text.toString())
        request(activity, GenericModel().salvarAvaliacao(map)) {
            val result = it.body.saveRatingResponse.saveRatingResult
            // Only a successful save calls onSent; otherwise the server's message is toasted and
            // the form stays open.
            if (result.success) onSent()
            else Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show()
        }
    }

    private fun request(activity: Activity, envelope: net.midemex.request.generic.RequestGenericEnvelope, onBody: (GenericResponseEnvelope) -> Unit) {
        RetrofitGenerator.getBaseInterfaceApi().requestWS(envelope).enqueue(object : Callback<GenericResponseEnvelope> {
            override fun onResponse(call: Call<GenericResponseEnvelope>, response: Response<GenericResponseEnvelope>) {
                // A null body, which Retrofit also gives for non-2xx responses, is routed to
                // onFailure, so the user sees the same toast as for a network error.
                response.body()?.let(onBody) ?: onFailure(call, Exception())
            }

            override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                Toast.makeText(activity, R.string.rating_error, Toast.LENGTH_LONG).show()
            }
        })
    }
}
