package net.midemex.response.generic

import net.midemex.model.Category
import net.midemex.model.MenuModel

class MenuResponse(val menuResult: ArrayList<MenuModel>)

class CategoryResponse(val getAtendimentoCategoriaResult: ArrayList<Category>)

class RouteValueResponse(val getValorRotaResult: RouteValueResult)

class RouteValueResult(val status: String, val msg: String, val valor: Double)

/** The driver's position: msg "cf;cp;lat;lng", status 2 when it is not known. */
class VehicleResponse(val ReqMotoPosicaoResult: DriverPositionResult)

class DriverPositionResult(val msg: String, val status: String)

/** Nearby vehicles, each with the keys CarMarkerModel reads. */
class VehiclesResponse(val ReqMotosProximasResult: ArrayList<Map<String, Any?>>)
