/*
 * Builds the Retrofit callbacks used during login. setLoginDataV2Callback turns a successful
 * profile answer into a LoginModel that carries both the numeric temporary id and the UUID. It
 * then passes that model to UserService.getAuthorizations, whose answer sets the
 * authorizations-menu flag on the app's attendance service before it reaches the caller's
 * callback. Every error path of the profile call funnels into onFailure, which logs the error and
 * answers a generic login error. registerAccessCallback only logs transport failures.
 */
package net.midemex.service

import android.app.Activity
import android.util.Log
import java.util.UUID
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.model.LoginModel
import net.midemex.model.ReturnModel
import net.midemex.response.generic.GenericResponseEnvelope
import net.midemex.wsAppPassageiro.response.ResponseUsuarioGetDados
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Reads the profile answer of setLoginDataV2 into the LoginModel (id is the temporary numeric id
 * the envelope services know, uuid the REST one) and ends like setLoginData.
 */
internal fun setLoginDataV2Callback(
    idTemp: Int,
    userService: UserService,
    id: UUID,
    source: String,
    callback: (ReturnModel) -> Unit,
    activity: Activity
) = object : Callback<ResponseUsuarioGetDados> {
    override fun onResponse(call: Call<ResponseUsuarioGetDados>, response: Response<ResponseUsuarioGetDados>) {
        val data = response.body()
        // A missing body (Retrofit gives none for non-2xx responses) or any status other than 1 is
        // routed through onFailure, so the caller gets the same login error as on a network
        // failure.
        if (data == null || data.status != 1) {
            onFailure(call, Exception(data?.msg ?: "empty"))
            return
        }
        userService.checkPushId(idTemp.toString())
        val loginModel = LoginModel()
        loginModel.id = idTemp.toString()
        loginModel.uuid = id
        loginModel.nome = data.nome
        loginModel.email = data.email
        loginModel.celular = data.telefone
        loginModel.pais = data.ddi.toString()
        loginModel.urlFotoPerfil = data.urlFotoPerfil
        loginModel.tipoLogin = source
        // The caller's callback runs only inside this answer, so the menu flag is already set when
        // the login result is seen.
        userService.getAuthorizations(0, loginModel, true) {
            (activity.application as MvpApp).attendanceService.showAuthorizationsMenu = it.dataList.isNotEmpty()
            callback(it)
        }
    }

    override fun onFailure(call: Call<ResponseUsuarioGetDados>, t: Throwable) {
        Log.e(userService.TAG, t.message.toString())
        // The server's message is only logged; the user always sees the fixed login_error text.
        callback(ReturnModel(false, activity.getString(R.string.login_error)))
    }
}

/** Access registrations answer nothing the app uses; failures are logged. */
internal fun registerAccessCallback() = object : Callback<GenericResponseEnvelope> {
    override fun onResponse(call: Call<GenericResponseEnvelope>, response: Response<GenericResponseEnvelope>) {}

    override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
        Log.e("registerAccess", t.message.toString())
    }
}
