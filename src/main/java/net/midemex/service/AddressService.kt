/*
 * Fetches place details in two ways. The repository's getGPD operation answers XML text, which
 * Simple XML's Persister parses into GetGPDModel or GetGPDPlaceModel, and the outcome reaches
 * callers as a ReturnModel. Google Places instead fills the AddressModel it is given and hands
 * that same object back. setObjectAddress copies a parsed GetGPDModel into an AddressModel.
 */
package net.midemex.service

import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.PlacesClient
import java.io.StringReader
import net.midemex.model.AddressModel
import net.midemex.model.GenericModel
import net.midemex.model.GetGPDModel
import net.midemex.model.GetGPDPlaceModel
import net.midemex.model.ReturnModel
import net.midemex.network.RetrofitGenerator
import net.midemex.response.generic.GenericResponseEnvelope
import org.simpleframework.xml.core.Persister
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Place details from the address repository or from Google Places. */
class AddressService {
    /**
     * Must be set before getGoogleDetails, which dereferences it with !!.
     */
    var placesClient: PlacesClient? = null
    var token: AutocompleteSessionToken? = null

    /** Repository getGPD details; success holds the parsed GetGPDModel in dataList. */
    fun getDetails(map: Map<String, Any?>, callback: (returnModel: ReturnModel) -> Unit) =
        requestGPD(map, callback) { result ->
            val model = if (result == "") null
            else Persister().read(GetGPDModel::class.java, StringReader(result), false)
            // An empty answer gives a null model. Only a parsed model with status "1" succeeds;
            // any other case reports "Endereço não encontrado".
            if (model != null && model.status == "1") {
                callback(ReturnModel(true, "", dataList = listOf(model)))
            } else {
                callback(ReturnModel(false, "Endereço não encontrado"))
            }
        }

    /** Repository getGPD places; success holds the GetGPDPlaceModel.Place rows in dataList. */
    fun getPlaces(map: Map<String, Any?>, callback: (returnModel: ReturnModel) -> Unit) =
        requestGPD(map, callback) { result ->
            val list = if (result == "") null
            else Persister().read(GetGPDPlaceModel::class.java, StringReader(result), false).listPlaces
            // Succeeds only when at least one place came back. A null or empty list gives false
            // with an empty dataList.
            callback(ReturnModel(!list.isNullOrEmpty(), "", dataList = list ?: listOf()))
        }

    /** Asks the repository's getGPD; answer gets its XML text ("" when none), a failure goes to callback. */
    private fun requestGPD(map: Map<String, Any?>, callback: (returnModel: ReturnModel) -> Unit, answer: (String) -> Unit) {
        // Server 5 selects the repository instance, so the request goes to repo/5/ws.
        RetrofitGenerator.getRepoInterfaceApi(5).requestWsRepositorio(GenericModel().getGPD(map))
            .enqueue(object : Callback<GenericResponseEnvelope> {
                override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                    // A network failure skips answer. A throwable without a message passes the
                    // text "null".
                    callback(ReturnModel(false, t.message.toString()))
                }

                override fun onResponse(call: Call<GenericResponseEnvelope>, response: Response<GenericResponseEnvelope>) {
                    // A non-2xx status, an empty body or a missing getGPDResponse all arrive as
                    // "", so each caller takes its not-found branch.
                    answer(response.body()?.body?.getGPDResponse?.getGPDResult ?: "")
                }
            })
    }

    /**
     * Mutates address and returns the same object. For example, nrNumero "" gives completeAddress
     * = dsEndereco, while "12" gives dsEndereco + ", 12".
     */
    fun setObjectAddress(gpd: GetGPDModel, address: AddressModel): AddressModel {
        address.place = gpd.dsPlace
        address.number = gpd.nrNumero
        address.completeAddress =
            if (gpd.nrNumero == "") gpd.dsEndereco else gpd.dsEndereco + ", " + gpd.nrNumero
        address.neighborhood = gpd.dsBairro
        address.city = gpd.dsCidade
        address.state = gpd.dsEstado
        address.zipCode = gpd.nrCep
        // A coordinate that is not numeric becomes null instead of throwing.
        address.lat = gpd.nrLatitude.toDoubleOrNull()
        address.lng = gpd.nrLongitude.toDoubleOrNull()
        address.source = gpd.cdOrigem
        // isSet is true only when both coordinates were parsed.
        address.isSet = address.lat != null && address.lng != null
        return address
    }

    /** Google Places details of the address's place (placeId when it has no reference). */
    fun getGoogleDetails(placeId: String, address: AddressModel, callback: (address: AddressModel) -> Unit) {
        // Places fills only the requested fields on the returned Place, so any other field would
        // read null.
        val fields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG)
        // referenceId, when present, wins over placeId. On failure the address goes back
        // unchanged.
        placesClient!!.fetchPlace(FetchPlaceRequest.newInstance(address.referenceId ?: placeId, fields))
            .addOnSuccessListener { response ->
                val place = response.place
                // Keeps the previous text when Places gives no address, but lat and lng are
                // overwritten even when null.
                address.completeAddress = place.address ?: address.completeAddress
                address.lat = place.latLng?.latitude
                address.lng = place.latLng?.longitude
                // "G" marks Places as the origin, where repository data carries its own cdOrigem.
                address.source = "G"
                address.isSet = place.latLng != null
                callback(address)
            }
            .addOnFailureListener { callback(address) }
    }
}
