/*
 * Turns the server's answer to a Retrofit call into a ReturnModel passed to the given lambda.
 * Status 1 means success and status 0 means failure, both carrying the server's message. Any other
 * status, a missing body or a network failure yields failure with "operation_failed".
 */
package net.midemex.ui.forgotWithPhone

import android.util.Log
import net.midemex.model.ReturnModel
import net.midemex.wsAppPassageiro.response.BaseResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PhoneExistsCallback(
    private val callback: (ReturnModel) -> Unit
) : Callback<BaseResponse> {

    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        Log.e("requestLogin", t.message.toString())
        callback(ReturnModel(false, "operation_failed"))
    }

    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
        // Retrofit gives a null body for non-2xx responses, so those also end in the else branch.
        val baseResponse = response.body()
        if (baseResponse != null) {

            when (baseResponse.status) {
                0 -> callback(ReturnModel(false, baseResponse.msg))
                1 -> callback(ReturnModel(true, baseResponse.msg))
                else -> callback(ReturnModel(false, "operation_failed"))
            }

        } else {
            callback(ReturnModel(false, "operation_failed"))

        }
    }

}
