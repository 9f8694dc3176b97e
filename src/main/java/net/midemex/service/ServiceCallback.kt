/*
 * A Retrofit callback for envelope answers that the services share. The result lambda picks one
 * member out of the answer body. The subclasses fix that lambda and the error message for the
 * message and survey operations.
 */
package net.midemex.service

import android.util.Log
import net.midemex.model.ReturnModel
import net.midemex.response.generic.GenericResponseBody
import net.midemex.response.generic.GenericResponseEnvelope
import net.midemex.response.generic.StatusResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands an envelope answer to callback: a list as dataList, a status result ("1" = success) with
 * its message; a failure or a missing answer gives errorMessage. With needsItems an empty list fails.
 */
open class ServiceCallback(
    private val errorMessage: String,
    private val callback: (ReturnModel) -> Unit,
    private val needsItems: Boolean = false,
    private val result: (GenericResponseBody) -> Any?
) : Callback<GenericResponseEnvelope> {
    override fun onResponse(call: Call<GenericResponseEnvelope>, response: Response<GenericResponseEnvelope>) {
        // A lambda that reads a member Gson left null throws; runCatching turns that into null,
        // which falls to errorMessage. For example, an answer without surveyResponse fails with
        // errorMessage.
        val value = response.body()?.body?.let { runCatching { result(it) }.getOrNull() }
        callback(
            when (value) {
                is List<*> -> (!needsItems || value.isNotEmpty()).let { ReturnModel(it, if (it) "" else errorMessage, dataList = value.filterNotNull()) }
                is StatusResult -> ReturnModel(value.status == "1", value.msg, value.data ?: "")
                else -> ReturnModel(false, errorMessage)
            }
        )
    }

    /**
     * The throwable's message is only logged; the caller always gets errorMessage.
     */
    override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
        Log.e("TAG_SERVICE_CALLBACK", t.message.toString())
        callback(ReturnModel(false, errorMessage))
    }
}

/**
 * needsItems is false here, so an empty message list still succeeds.
 */
class GetMessagesCallback(callback: (ReturnModel) -> Unit) :
    ServiceCallback("Erro ao listar mensagens", callback, result = { it.messagesResponse.messagesResult })

/**
 * needsItems is true here, so a survey with no items fails with errorMessage.
 */
class GetSurveyCallback(callback: (ReturnModel) -> Unit, errorMessage: String) :
    ServiceCallback(errorMessage, callback, true, { it.surveyResponse.surveyResult })

class SetSurveyCallback(callback: (ReturnModel) -> Unit, errorMessage: String) :
    ServiceCallback(errorMessage, callback, result = { it.setSurveyResponse.setSurveyResult })
