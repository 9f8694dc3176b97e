/*
 * Requests and checks account validation codes over the passenger REST service. Both calls build a
 * ValidacaoContaRequest, sending with the destination and validating with the code, and both share
 * the answer callback. That callback turns status 1 into success and passes the server's message
 * through in either case. A missing body and a transport error both end in the fixed
 * operation_failed text.
 */
package net.midemex.service.accountValidationService

import android.app.Activity
import java.util.UUID
import net.midemex.R
import net.midemex.model.ReturnModel
import net.midemex.network.RetrofitGenerator
import net.midemex.service.ConfigService
import net.midemex.wsAppPassageiro.request.ValidacaoContaRequest
import net.midemex.wsAppPassageiro.response.BaseResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Account validation codes over the passenger REST service; type 1 is the phone, 3 the email.
 */
class AccountValidationServiceV2(private val configService: ConfigService) {

    /**
     * userId is a String here but a UUID in validateAccountToken; both reach the service as text.
     */
    fun sendValidationToken(activity: Activity, userId: String, destination: String, type: Int, callback: (ReturnModel) -> Unit) {
        RetrofitGenerator.getWsAppPassageiroInterfaceApi(configService)
            .reqValidacaoEnviar(userId, ValidacaoContaRequest(type, destination))
            .enqueue(answer(activity, callback))
    }

    fun validateAccountToken(activity: Activity, userId: UUID, code: String, type: Int, callback: (ReturnModel) -> Unit) {
        RetrofitGenerator.getWsAppPassageiroInterfaceApi(configService)
            .reqValidacaoValidar(userId.toString(), ValidacaoContaRequest(type, codigo = code))
            .enqueue(answer(activity, callback))
    }

    /** Status 1 succeeds with the server's message; anything else fails with it or a default. */
    private fun answer(activity: Activity, callback: (ReturnModel) -> Unit) = object : Callback<BaseResponse> {
        override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
            val body = response.body()
            // A null body goes through onFailure, so the user sees the same generic text as on a
            // network error.
            if (body == null) onFailure(call, Exception("empty"))
            else callback(ReturnModel(body.status == 1, body.msg))
        }

        override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
            callback(ReturnModel(false, activity.getString(R.string.operation_failed)))
        }
    }
}
