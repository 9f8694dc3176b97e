/*
 * Handles each reply to a driver-position request for one ride and keeps the polling going. A
 * reply with a body reschedules getDriverPosition for the same idRide on the presenter's handler,
 * and the call runs on the IO dispatcher. While the activity's currentStep is "3", a
 * semicolon-separated message becomes a CarMarkerModel, and the marker moves with the icon that
 * matches the activity's vehicle type. A missing body reports an error to the view without
 * rescheduling, and a failed call only logs, so either one ends the loop.
 */
package net.midemex.ui.main

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.midemex.enums.VehicleType
import net.midemex.helpers.MapHelper
import net.midemex.model.CarMarkerModel
import net.midemex.response.generic.GenericResponseEnvelope
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainPresenterGetDriverPositionCallback(
    private val mapHelper: MapHelper,
    private val presenter: MainPresenter<*>,
    private val idRide: String
) : Callback<GenericResponseEnvelope> {
    override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
        Log.e("GET_VEHICLE", t.message.toString())
    }

    override fun onResponse(call: Call<GenericResponseEnvelope>, response: Response<GenericResponseEnvelope>) {

        val envelope = response.body()

        if (envelope != null) {
            val msg = envelope.body.vehicleResponse.ReqMotoPosicaoResult.msg
            val status = envelope.body.vehicleResponse.ReqMotoPosicaoResult.status
            // status is parsed as an integer, so it must hold digits, and a value of 2 shortens
            // the next poll interval.
            if (status.toInt() == 2) {
                mapHelper.noDriverPosition = true
            }
            if (msg != "" && presenter.mActivity.currentStep == "3") {
                // Fields are read by position: 0 and 1 go to "cf" and "cp", 2 and 3 to latitude
                // and longitude, so a message needs all four.
                val obj: List<String?> = msg.split(";")
                // Example: "a;b;-23.5;-46.6" gives cf "a", cp "b", lat -23.5 and lng -46.6, while
                // a three-field message moves nothing.
                if (!obj.isEmpty() && (obj.size > 3)) {
                    val map: Map<String, Any?> = mapOf(
                        "lat" to obj[2]!!.toDouble(),
                        "lng" to obj[3]!!.toDouble(),
                        "cp" to obj[1],
                        "cf" to obj[0],
                        "cs" to 0,
                        "fx" to "1",
                        "tv" to "1",
                        "statusType" to ""
                    )

                    val vehicleModel = CarMarkerModel(map)

                    val vehicleType = presenter.mActivity.vehicleType
                    // The vehicle type string is compared with each enum's type, and a null or
                    // unmatched type falls back to the car icon.
                    if (vehicleType?.equals(VehicleType.MOTORCYCLE.type) == true) {
                        presenter.moveMarker(
                            mapHelper.mMap,
                            vehicleModel,
                            presenter.mActivity.icon_moto!!
                        )
                    } else if (vehicleType?.equals(VehicleType.TOW_TRUCK.type) == true) {
                        presenter.moveMarker(
                            mapHelper.mMap,
                            vehicleModel,
                            presenter.mActivity.icon_tow_truck!!
                        )
                    } else presenter.moveMarker(
                        mapHelper.mMap,
                        vehicleModel,
                        presenter.mActivity.icon_car!!
                    )
                }
            }
            // The next poll comes after 15000 ms once a status of 2 has set noDriverPosition, and
            // after 30000 ms otherwise.
            val time = if (mapHelper.noDriverPosition) 15000L else 30000L
            // Posting to handlerDriver gives the delay, and launching on the IO dispatcher keeps
            // the network request off the main thread.
            presenter.handlerDriver.postDelayed(
                { CoroutineScope(Dispatchers.IO).launch { presenter.getDriverPosition(idRide) } },
                time
            )
        } else {
            presenter.mvpView!!.errorResponse("Erro ao buscar táxis")
        }
    }
}
