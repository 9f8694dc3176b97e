/*
 * Gson targets for the address answers; the getGPD result arrives as XML text that AddressService
 * parses.
 */
package net.midemex.response.generic

import net.midemex.model.FieldsClassificatorModel
import net.midemex.model.RideFieldsClassModel

class GetGPDResponse(val getGPDResult: String)

class ListFieldsResponse(val listFieldsResult: ArrayList<FieldsClassificatorModel>)

class GetListRideFieldsResponse(val getListRideFieldsResult: ArrayList<RideFieldsClassModel>)
