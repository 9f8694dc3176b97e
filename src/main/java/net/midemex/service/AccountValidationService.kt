/*
 * Runs the two steps of account validation against the web service: sendValidationToken asks the
 * server to generate a token for an email, and validateAccountToken checks a token the user
 * entered. Each method builds a parameter map, has GenericModel wrap it into a request envelope,
 * posts it asynchronously through requestWsRaw, and calls the caller's callback once with a
 * ReturnModel. The message starts as the localized operation_failed text and is replaced only by
 * text from a successful HTTP response. Network failures and error statuses therefore reach the
 * caller with that default text. The Activity is used only to read that string.
 */
package net.midemex.service

import android.app.Activity
import android.util.Log
import net.midemex.R
import net.midemex.enums.AccountValidationType
import net.midemex.model.GenericModel
import net.midemex.model.ReturnModel
import net.midemex.network.RetrofitGenerator
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.PrintWriter
import java.io.StringWriter

class AccountValidationService {

    fun sendValidationToken(
        activity: Activity,
        email: String,
        accountValidationType: AccountValidationType,
        callback: (returnModel: ReturnModel) -> Unit) {
        // "cdFilial" is sent as the fixed value "372" on every token request.
        val params = mapOf(
            "dsEmail" to email,
            "cdFilial" to "372",
            "cdTipoValidacao" to accountValidationType.type)

        var msg = activity.resources.getString(R.string.operation_failed)

        val envelope = GenericModel().gerarTokenValidacaoConta(params)
        RetrofitGenerator
            .getBaseInterfaceApi()
            .requestWsRaw(envelope)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    var success = false
                    // On a non-2xx status, success stays false and msg keeps the default text.
                    if (response.isSuccessful) {
                        val tokenValidation = response.body()!!.string()
                        // A six-character answer is the generated token; anything else is an error text
                        success = tokenValidation.length == 6
                        // The raw body becomes the message in both outcomes. For example, "A1B2C3"
                        // gives success true with that token, while a longer error sentence gives
                        // success false with that sentence.
                        msg = tokenValidation
                    }
                    callback(ReturnModel(success, msg))
                }

                // Transport failures, such as no connection or a timeout, are logged with their
                // full stack trace at info level. The callback still runs, so the caller always
                // gets an answer.
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    val stringWriter = StringWriter()
                    t.printStackTrace(PrintWriter(stringWriter))
                    Log.i(TAG, stringWriter.toString())
                    callback(ReturnModel(false, msg))
                }
            })

    }

    fun validateAccountToken(
        activity: Activity,
        email: String,
        token: String,
        accountValidationType: AccountValidationType,
        callback: (returnModel: ReturnModel) -> Unit) {

        val params = mapOf(
            "dsEmail" to email,
            "dsTokenValidacao" to token,
            "cdTipoValidacao" to accountValidationType.type)

        var msg = activity.resources.getString(R.string.operation_failed)

        // Same request path as sendValidationToken, but the reply is expected to be a JSON object
        // rather than bare text.
        val envelope = GenericModel().validateAccountToken(params)
        RetrofitGenerator
            .getBaseInterfaceApi()
            .requestWsRaw(envelope)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    var success = false
                    if (response.isSuccessful) {
                        val returnResponse = response.body()!!.string()
                        try {
                            val jsonObject = JSONObject(returnResponse)
                            // getString coerces a boolean, so both true and "true" succeed. For
                            // example, {"success":true,"msg":"ok"} yields success true and msg
                            // "ok".
                            success = jsonObject.getString("success") == "true"
                            msg = jsonObject.getString("msg")
                        } catch (e: JSONException) {
                            // If "success" parsed but "msg" is missing or the body is not JSON,
                            // success is reset to false. msg stays at the default text.
                            success = false
                            e.printStackTrace()
                        }
                    }
                    callback(ReturnModel(success, msg))
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    val stringWriter = StringWriter()
                    t.printStackTrace(PrintWriter(stringWriter))
                    Log.i(TAG, stringWriter.toString())
                    callback(ReturnModel(false, msg))
                }
            })

    }

}

/**
 * File-level tag shared by both request methods' failure logs.
 */
private const val TAG = "TAG_ACCOUNT_VALID_SER"
