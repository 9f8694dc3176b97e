package net.midemex.ui.main

import net.midemex.enums.VehicleType
import net.midemex.request.generic.RequestGenericEnvelope

// Vehicle type "2" uses the motorcycle icon, "3" the tow truck icon, any other type the car icon
internal fun MainActivity.requestVehicles(type: String, requestEnvelope: RequestGenericEnvelope) {
    // Each icon must already be loaded; a null icon throws at the !! before getVehicles is called.
    if(type == VehicleType.MOTORCYCLE.type) {
        mMainPresenter.getVehicles(this, requestEnvelope, mapHelper.mMap, icon_moto!!)
    }else if(type == VehicleType.TOW_TRUCK.type){
        mMainPresenter.getVehicles(this, requestEnvelope, mapHelper.mMap, icon_tow_truck!!)
    }else{
        mMainPresenter.getVehicles(this, requestEnvelope, mapHelper.mMap, icon_car!!)
    }
}
