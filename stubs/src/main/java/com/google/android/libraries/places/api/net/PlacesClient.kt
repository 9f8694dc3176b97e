// Stand-in for Google Places SDK's client and requests (not served here): autocomplete and place
// details over a small place list it holds. Called members only. Own code.
package com.google.android.libraries.places.api.net

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.RectangularBounds
import java.text.Normalizer

class FindAutocompletePredictionsRequest private constructor(val query: String, val locationBias: RectangularBounds?) {
    class Builder {
        private var query = ""
        private var bias: RectangularBounds? = null
        fun setLocationBias(bias: RectangularBounds?) = apply { this.bias = bias }
        fun setSessionToken(token: AutocompleteSessionToken?) = this
        fun setQuery(query: String?) = apply { this.query = query ?: "" }
        fun build() = FindAutocompletePredictionsRequest(query, bias)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class FindAutocompletePredictionsResponse(val autocompletePredictions: List<AutocompletePrediction>)

class FetchPlaceRequest private constructor(val placeId: String, val placeFields: List<Place.Field>) {
    companion object {
        @JvmStatic
        fun newInstance(placeId: String, placeFields: List<Place.Field>) = FetchPlaceRequest(placeId, placeFields)
    }
}

class FetchPlaceResponse(val place: Place)

class PlacesClient {
    private val places = listOf(
        Place("gp-paulista", "Avenida Paulista, 1578", "Avenida Paulista, 1578 - Bela Vista, São Paulo - SP, Brasil", LatLng(-23.5614, -46.6559)),
        Place("gp-augusta", "Rua Augusta, 1500", "Rua Augusta, 1500 - Consolação, São Paulo - SP, Brasil", LatLng(-23.5569, -46.6600)),
        Place("gp-ibirapuera", "Parque Ibirapuera", "Av. Pedro Álvares Cabral - Vila Mariana, São Paulo - SP, Brasil", LatLng(-23.5874, -46.6576)),
        Place("gp-congonhas", "Aeroporto de Congonhas", "Av. Washington Luís - Campo Belo, São Paulo - SP, Brasil", LatLng(-23.6273, -46.6566)),
    )

    private fun plain(s: String) = Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase()

    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> {
        val words = plain(request.query).split(" ").filter { it.isNotBlank() }
        val found = places.filter { p -> words.all { plain(p.name + " " + p.address).contains(it) } }.map {
            AutocompletePrediction(it.id!!, it.name!!, it.address!!.substringAfter(" - "))
        }
        return Tasks.forResult(FindAutocompletePredictionsResponse(found))
    }

    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> {
        val place = places.firstOrNull { it.id == request.placeId }
            ?: return Tasks.forException(ApiException(Status(9011, "NOT_FOUND")))
        return Tasks.forResult(FetchPlaceResponse(place))
    }
}
