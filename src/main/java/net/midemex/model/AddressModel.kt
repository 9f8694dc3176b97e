/*
 * A mutable, serializable address record for search rows, ride fields and history. Coordinates and
 * address parts stay null until filled, and toJson gives its JSON form.
 */
package net.midemex.model

import com.google.gson.Gson
import java.io.Serializable
import net.midemex.adapter.AddressType

/** An address of the search, a ride's field or the address history. */
class AddressModel(var completeAddress: String = "") : Serializable {
    var id: Int = 0
    var referenceId: String? = null
    var place: String? = null
    var number: String? = null
    var lat: Double? = null
    var lng: Double? = null
    var source: String? = null
    var neighborhood: String? = null
    var city: String? = null
    var state: String? = null
    var zipCode: String? = null
    /**
     * Which kind of address-list row this is, from the adapter's AddressType.
     */
    var addressType: AddressType? = null
    var formatedAddress: String? = null
    var isSet: Boolean = false
    var type: String? = null

    fun toJson(): String = Gson().toJson(this)
}
