/*
 * Holds Retrofit callbacks for profile reads, profile saves and account deletion. The envelope
 * callbacks walk the nested response body down to one result object, and a null anywhere on that
 * path counts as failure. The REST callback instead checks a numeric status of 1, while the
 * envelope results compare against the string "1". Every callback answers through a ReturnModel,
 * with read data in dataList[0]. Only a successful save writes back into the stored login.
 */
package net.midemex.service

import android.app.Activity
import android.content.Context
import android.util.Log
import net.midemex.R
import net.midemex.model.LoginModel
import net.midemex.model.PersonalDataModel
import net.midemex.model.ReturnModel
import net.midemex.response.generic.GenericResponseEnvelope
import net.midemex.wsAppPassageiro.response.ResponseUsuarioGetDados
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Hands the profile data to callback as dataList[0]. */
internal fun getPerfilDataCallback(callback: (ReturnModel) -> Unit) = object : Callback<GenericResponseEnvelope> {
    override fun onResponse(call: Call<GenericResponseEnvelope>, response: Response<GenericResponseEnvelope>) {
        // The ?. chain yields null if the body or any nested part is missing. The elvis then calls
        // onFailure, which returns Unit, so the return both reports the failure and exits.
        val data = response.body()?.body?.loadPersonalDataResponse?.loadPersonalDataResult
            ?: return onFailure(call, Exception("empty"))
        callback(ReturnModel(true, "", dataList = listOf(data)))
    }

    override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
        Log.e("getPerfilData", t.message.toString())
        // Read failures pass the raw exception text to the caller, e.g. "empty" when the body was
        // missing, unlike the fixed errorMessage of save and delete.
        callback(ReturnModel(false, t.message.toString()))
    }
}

/** The REST profile (usuario/{id}) as PersonalDataModel in dataList[0]. */
internal fun getPerfilDataV2Callback(callback: (ReturnModel) -> Unit) = object : Callback<ResponseUsuarioGetDados> {
    override fun onResponse(call: Call<ResponseUsuarioGetDados>, response: Response<ResponseUsuarioGetDados>) {
        val data = response.body()
        if (data == null || data.status != 1) return onFailure(call, Exception(data?.msg ?: "empty"))
        // An empty photo URL is stored as null, e.g. "" gives a model without a photo. The name
        // and phone pass through as received, and ddi is turned into text.
        val model = PersonalDataModel(data.urlFotoPerfil.ifEmpty { null }, data.nome, data.telefone, data.ddi.toString())
        callback(ReturnModel(true, "", dataList = listOf(model)))
    }

    override fun onFailure(call: Call<ResponseUsuarioGetDados>, t: Throwable) {
        Log.e("getPerfilDataV2", t.message.toString())
        callback(ReturnModel(false, t.message.toString()))
    }
}

/** Status "1" stores the new name, country and phone on the login; else the server's message. */
internal fun savePerfilDataCallback(
    callback: (ReturnModel) -> Unit,
    errorMessage: String,
    loginData: LoginModel,
    userData: Map<String, Any>,
    userService: UserService,
    activity: Activity
) = object : Callback<GenericResponseEnvelope> {
    override fun onResponse(call: Call<GenericResponseEnvelope>, response: Response<GenericResponseEnvelope>) {
        // A missing result answers errorMessage directly rather than through onFailure, so nothing
        // is logged on this path.
        val result = response.body()?.body?.savePersonalDataResponse?.savePersonalDataResult
            ?: return callback(ReturnModel(false, errorMessage))
        if (result.status != "1") return callback(ReturnModel(false, result.msg))
        // The login is updated from the values that were sent, not from the server's answer. A key
        // missing from userData becomes the text "null" through toString.
        loginData.pais = userData["country"].toString()
        loginData.celular = userData["phonenumber"].toString()
        loginData.nome = userData["name"].toString()
        // The login is persisted before the callback, so the caller already finds the new values
        // when told of success.
        userService.dataManager.setDataLogin(loginData)
        callback(ReturnModel(true, activity.getString(R.string.profile_success)))
    }

    override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
        Log.e(userService.TAG, t.message.toString())
        callback(ReturnModel(false, errorMessage))
    }
}

/** Status "1" is success; else the server's message. */
internal fun deleteAccountCallback(
    callback: (ReturnModel) -> Unit,
    errorMessage: String,
    userService: UserService,
    context: Context
) = object : Callback<GenericResponseEnvelope> {
    override fun onResponse(call: Call<GenericResponseEnvelope>, response: Response<GenericResponseEnvelope>) {
        val result = response.body()?.body?.deleteAccountResponse?.deleteAccountResult
            ?: return callback(ReturnModel(false, errorMessage))
        // Any status other than the string "1", e.g. "0" or "", fails with the server's message.
        if (result.status != "1") callback(ReturnModel(false, result.msg))
        else callback(ReturnModel(true, context.getString(R.string.operation_success)))
    }

    override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
        Log.e(userService.TAG, t.message.toString())
        callback(ReturnModel(false, errorMessage))
    }
}
