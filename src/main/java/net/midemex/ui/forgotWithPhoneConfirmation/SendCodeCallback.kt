/*
 * Turns the server reply to a send-code request into a ReturnModel for the screen's callback.
 * Status 1 reports success with the server's msg, and status 0 reports failure with that msg. Any
 * other status, a null body or a network failure reports failure with the "operation_failed"
 * marker. The activity swaps that marker for a localized message.
 */
package net.midemex.ui.forgotWithPhoneConfirmation

import net.midemex.model.ReturnModel
import net.midemex.wsAppPassageiro.response.BaseResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class SendCodeCallback(
    private val callback: (responseModel: ReturnModel) -> Unit
): Callback<BaseResponse> {
    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        callback(
            ReturnModel(false, "operation_failed")
        )
    }

    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
        response.body()?.let {
            when (it.status) {
                0 -> {
                    callback(
                        ReturnModel(false, it.msg)
                    )
                }
                1 -> {
                    callback(
                        ReturnModel(true, it.msg)
                    )
                }
                else -> callback(
                    ReturnModel(false, "operation_failed")
                )
            }
        } ?: callback(
            ReturnModel(false, "operation_failed")
        )
    }
}
