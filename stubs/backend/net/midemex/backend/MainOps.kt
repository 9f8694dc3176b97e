// Part of the stand-in for the app's backend, which can't be had here (see Backend.kt).
package net.midemex.backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** The operations: categories, route value, vehicles, driver position. */
fun registerMain(b: Backend) {
    // The drawer items of the logged-in user, with their badge counts.
    b.op("getMenu") { data ->
        val user = data.str("cdPessoaUsuario")
        answer("menuResponse", "menuResult", b.rows("menus").filter { it.str("userId") == user }
            .map { mapOf("cdMenu" to it["cdMenu"].asInt, "nrNotifica" to it["nrNotifica"].asInt) })
    }
    // The categories serving a route of the given length.
    b.op("getAtendimentoCategoria") { data ->
        val km = routeKm(data)
        answer("categoryResponse", "getAtendimentoCategoriaResult",
            if (km == null) listOf() else b.rows("categories").filter { km <= it["maxKm"].asDouble })
    }
    // Base fare plus a fare per km, of the chosen category or else the default tariff.
    b.op("getValorRota") { data ->
        val km = routeKm(data)
        val cd = data.str("cdCategoria")
        val tariff = if (cd == null) b.rows("tariff").firstOrNull() else b.rows("categories").firstOrNull { it.str("cdCategoria") == cd }
        val result = if (km == null || tariff == null) mapOf("status" to "0", "msg" to "Rota inválida", "valor" to 0.0)
        else mapOf("status" to "1", "msg" to "", "valor" to Math.round((tariff["tarifaBase"].asDouble + tariff["tarifaKm"].asDouble * km) * 100) / 100.0)
        answer("routeValueResponse", "getValorRotaResult", result)
    }
    // Vehicles of the type within 5 km of the point.
    b.op("ReqMotosProximas") { data ->
        val lat = data.num("lat")
        val lng = data.num("lng")
        val type = data.str("tipoVeiculo") ?: "1"
        val near = b.rows("vehicles").filter {
            lat != null && lng != null && it.has("lat") && it.str("tipoVeiculo") == type &&
                km(lat, lng, it["lat"].asDouble, it["lng"].asDouble) <= 5.0
        }.map { mapOf("lat" to it["lat"].asDouble, "lng" to it["lng"].asDouble, "cf" to it.str("cf")) }
        answer("vehiclesResponse", "ReqMotosProximasResult", near)
    }
    // The position of the ride's vehicle as "cf;cp;lat;lng"; status 2 when it has none.
    b.op("ReqMotoPosicao") { data ->
        val cf = b.rows("rideVehicles").firstOrNull { it.str("cdCorrida") == data.str("cdCorrida") }?.str("cf")
        val v = b.rows("vehicles").firstOrNull { it.str("cf") == cf && it.has("lat") }
        val result = if (v == null) mapOf("msg" to "", "status" to "2")
        else mapOf("msg" to "${v.str("cf")};${v.str("cp")};${v["lat"].asDouble};${v["lng"].asDouble}", "status" to "1")
        answer("vehicleResponse", "ReqMotoPosicaoResult", result)
    }
}

private fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

private fun JsonObject.num(name: String): Double? = get(name)?.takeIf { !it.isJsonNull }?.asDouble

/** Length in km of origin -> stops -> destination, or null when a point is missing. */
private fun routeKm(data: JsonObject): Double? {
    val points = ArrayList<Pair<Double, Double>>()
    points.add(Pair(data.num("latOrigem") ?: return null, data.num("lngOrigem") ?: return null))
    data.getAsJsonArray("paradas")?.forEach { p: JsonElement ->
        val a = p.asJsonArray
        if (!a[0].isJsonNull && !a[1].isJsonNull) points.add(Pair(a[0].asDouble, a[1].asDouble))
    }
    points.add(Pair(data.num("latDestino") ?: return null, data.num("lngDestino") ?: return null))
    return points.zipWithNext { a, b -> km(a.first, a.second, b.first, b.second) }.sum()
}

private fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2) * sin(dLng / 2)
    return 6371.0 * 2 * atan2(sqrt(a), sqrt(1 - a))
}
