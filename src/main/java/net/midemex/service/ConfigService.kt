/*
 * Keeps the app and branch codes fixed and loads named parameters through the base getParametros
 * operation, sending the login's ids and profile. A successful load replaces the whole map, sets
 * isReady, sends the local broadcast and then runs callback. A failed or empty answer retries
 * every 5 seconds without limit, so callback runs only after a load succeeds.
 */
package net.midemex.service

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import net.midemex.MvpApp
import net.midemex.model.GenericModel
import net.midemex.network.RetrofitGenerator
import net.midemex.response.generic.GenericResponseEnvelope
import net.midemex.util.Constants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The app's parameters, loaded from the backend at start and again when the login's
 * authorization changes. Each load ends with the INIT_PARAMS_LOADED broadcast.
 */
class ConfigService(private val context: Context) {
    /**
     * Also forms the REST service path app/41/ in RetrofitGenerator.
     */
    val cdApp: Int = 41
    val cdFilial: String = "372"
    var isReady = false
    /**
     * Empty until the first load succeeds.
     */
    private var parameters: Map<String, String?> = mapOf()

    /**
     * Gives null both for an unknown name and for a parameter whose value is null.
     */
    fun getConfigWithName(name: String): String? = parameters[name]

    fun getInitialParameters(callback: () -> Unit) {
        // Read on every attempt, so each retry sends the login as it is at that moment.
        val login = (context.applicationContext as MvpApp).dataManager.getDataLogin()
        val map = mapOf(
            "cdApp" to cdApp,
            "cdFilial" to cdFilial,
            "cdPessoaUsuario" to login.id,
            "cdPessoaCliente" to login.pessoaCliente,
            "cdPerfil" to login.perfil
        )
        RetrofitGenerator.getBaseInterfaceApi().requestWS(GenericModel().getParametros(map))
            .enqueue(object : Callback<GenericResponseEnvelope> {
                override fun onResponse(call: Call<GenericResponseEnvelope>, response: Response<GenericResponseEnvelope>) {
                    val result = response.body()?.body?.parametrosResponse?.parametrosResult
                    if (result == null) {
                        // A missing result takes the network-failure path and is retried. For
                        // example, HTTP 500 is logged as "HTTP 500".
                        onFailure(call, Exception("HTTP ${response.code()}"))
                        return
                    }
                    // associate keeps the last value when a name appears twice.
                    parameters = result.associate { it.dsNome to it.dsValor }
                    isReady = true
                    // Receivers hear of the load before callback runs.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(Constants.INIT_PARAMS_LOADED_RECEIVER))
                    callback()
                }

                override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                    // Without parameters the start cannot go on: tries again shortly.
                    Log.e("ConfigService", t.message.toString())
                    // Each retry starts a whole new request with the same callback.
                    Handler(Looper.getMainLooper()).postDelayed({ getInitialParameters(callback) }, 5000)
                }
            })
    }
}
