/*
 * Turns the server reply to a code check into a ReturnModel. Status 1 reports success and passes
 * idUsuario as a string in the third field, which the activity parses as a UUID. Status 0 reports
 * failure with the server's msg. Any other status, a null body or a network failure reports
 * failure with the "operation_failed" marker.
 */
package net.midemex.ui.forgotWithPhoneConfirmation

import net.midemex.model.ReturnModel
import net.midemex.wsAppPassageiro.response.ResponseEsqueceuSenhaValidarCodigo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ValidateCodeCallback(private val callback: (responseModel: ReturnModel) -> Unit): Callback<ResponseEsqueceuSenhaValidarCodigo> {
    override fun onFailure(call: Call<ResponseEsqueceuSenhaValidarCodigo>, t: Throwable) {
        callback(
            ReturnModel(false, "operation_failed")
        )
    }

    override fun onResponse(
        call: Call<ResponseEsqueceuSenhaValidarCodigo>,
        response: Response<ResponseEsqueceuSenhaValidarCodigo>
    ) {
        response.body()?.let { result ->
            when (result.status) {
                1 -> {
                    callback(
                        ReturnModel(true, result.msg, result.idUsuario.toString())
                    )
                }
                0 -> {
                    callback(
                        ReturnModel(false, result.msg)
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
