// Part of the stand-in for the app's backend, which can't be had here (see Backend.kt).
package net.midemex.backend

import com.google.gson.JsonObject
import java.text.Normalizer
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** The operations: places repository, classificators. */
fun registerAddress(b: Backend) {
    // getGPD answers an XML string: getPlaces lists the places matching dsTermo (within nrRaio
    // metres of nrLatitude/nrLongitude when both are given), getDetails one place's address.
    b.op("getGPD") { data ->
        val xml = if (data.str("opt") == "getDetails") {
            b.rows("places").firstOrNull { it.str("id") == data.str("cdReferencia") }?.let { p ->
                "<data><status>1</status>" + listOf(
                    "dsPlace" to p.str("name"), "dsEndereco" to p.str("street"), "nrNumero" to p.str("number"),
                    "dsBairro" to p.str("neighborhood"), "dsCidade" to p.str("city"), "dsEstado" to p.str("state"),
                    "nrCep" to p.str("zipcode"), "nrLatitude" to p.str("lat"), "nrLongitude" to p.str("lng"),
                    "cdOrigem" to if (p.str("name") == "") "E" else "P",
                ).joinToString("") { (k, v) -> "<$k>${esc(v)}</$k>" } + "</data>"
            } ?: "<data><status>0</status></data>"
        } else {
            val words = plain(data.str("dsTermo")).split(" ").filter { it.isNotBlank() }
            val lat = data.num("nrLatitude")
            val lng = data.num("nrLongitude")
            val radius = data.num("nrRaio")
            val near = lat != 0.0 && lng != 0.0
            val found = b.rows("places").filter { p ->
                words.all { plain(listOf("name", "street", "number", "neighborhood", "city").joinToString(" ") { p.str(it) }).contains(it) } &&
                    (!near || radius <= 0 || metres(lat, lng, p.num("lat"), p.num("lng")) <= radius)
            }.sortedBy { if (near) metres(lat, lng, it.num("lat"), it.num("lng")) else 0.0 }
            "<data><status>1</status>" + (if (found.isEmpty()) "" else "<listPlaces>" + found.joinToString("") { p ->
                val street = listOf(p.str("street"), p.str("number")).filter { it != "" }.joinToString(", ")
                val ds = listOf(p.str("name"), street, p.str("city")).filter { it != "" }.joinToString(" - ")
                "<place><dsPlace>${esc(ds)}</dsPlace><cdReferencia>${p.str("id")}</cdReferencia></place>"
            } + "</listPlaces>") + "</data>"
        }
        answer("getGPDResponse", "getGPDResult", xml)
    }

    // The classificator fields of the caller's authorization, in order.
    fun fields(data: JsonObject) = b.rows("classificatorFields").filter {
        it.str("cdPessoaAutorizado") == data.str("cdPessoaAutorizado")
    }.sortedBy { it.num("nrOrdem") }

    b.op("listaCampoClassificador") { data ->
        answer("listFieldsResponse", "listFieldsResult", fields(data))
    }

    // The selectable values (with balances) of the list fields of the caller's authorization.
    b.op("getListaPessoaCampoListagemCorrida") { data ->
        val campos = fields(data).map { it.str("cdCampo") }.toSet()
        answer("getListRideFieldsResponse", "getListRideFieldsResult",
            b.rows("classificatorValues").filter { it.str("cdCampo") in campos })
    }
}

private fun JsonObject.str(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

private fun JsonObject.num(key: String) = str(key).toDoubleOrNull() ?: 0.0

private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

private fun plain(s: String) =
    Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase()

/** Great-circle distance in metres. */
private fun metres(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val r = Math.PI / 180
    val h = sin((lat2 - lat1) * r / 2).pow(2) + cos(lat1 * r) * cos(lat2 * r) * sin((lng2 - lng1) * r / 2).pow(2)
    return 2 * 6371000 * asin(sqrt(h))
}
