/*
 * Sends the passenger's answer to a driver's position request through the generic web-service
 * envelope. The passenger id comes from the stored login. The reply goes to ServiceCallback with a
 * fixed error text and a lambda that picks replyPositionResult out of the envelope.
 */
package net.midemex.service

import android.content.Context
import net.midemex.MvpApp
import net.midemex.enums.LocationAccuracy
import net.midemex.model.GenericModel
import net.midemex.model.ReturnModel
import net.midemex.network.RetrofitGenerator

/** Answers the driver's requests about a ride. */
class SolicitationService {

    /** Sends the passenger's position for rideId, as the driver asked. */
    fun replyPositionRequest(
        context: Context,
        rideId: String,
        lat: Double,
        lng: Double,
        accuracy: LocationAccuracy,
        callback: (ReturnModel) -> Unit
    ) {
        // Requires a stored login; its id is sent as cdPessoaUsuario.
        val login = (context.applicationContext as MvpApp).dataManager.getDataLogin()
        val parms = mapOf(
            "cdAtendimento" to rideId,
            "cdPessoaUsuario" to login.id,
            "nrLatitude" to lat,
            "nrLongitude" to lng,
            "cdPrecisao" to accuracy.value
        )
        RetrofitGenerator.getBaseInterfaceApi().requestWS(GenericModel().replyPositionRequest(parms))
            .enqueue(ServiceCallback("Erro ao enviar posição", callback) { it.replyPositionResponse.replyPositionResult })
    }
}
