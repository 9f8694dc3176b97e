/*
 * Turns a Retrofit call outcome into a ReturnModel and passes it to the given lambda, so each
 * outcome leads to exactly one invocation.
 */
package net.midemex.ui.changePassword

import net.midemex.model.ReturnModel
import net.midemex.wsAppPassageiro.response.BaseResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordCallback(private val callback: (ReturnModel) -> Unit) : Callback<BaseResponse>
{
    override fun onFailure(call: Call<BaseResponse>, t: Throwable)
    {
        callback(ReturnModel(false, "operation_failed"))
    }

    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>)
    {
        val body = response.body();

        if(body == null)
        {
            callback(ReturnModel(false, "operation_failed"))
            return;
        }

        // Status 1 means success and 0 means failure, both carrying the server msg; other
        // statuses, null bodies and network failures yield "operation_failed".
        when(body.status)
        {
            1 -> callback(ReturnModel(true, body.msg))
            0 -> callback(ReturnModel(false, body.msg))
            else-> callback(ReturnModel(false, "operation_failed"))
        }
    }
}
