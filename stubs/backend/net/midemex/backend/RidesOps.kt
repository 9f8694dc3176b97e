// Part of the stand-in for the app's backend, which can't be had here (see Backend.kt).
package net.midemex.backend

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * The operations: ride lists, details, events, cancel, rating. Rides live in
 * "rides" (seed/rides.json) with their date as days from today, so date filters work on any day;
 * events in "rideEvents" (minutes after the ride's time), rating levels in "ratingOptions", saved
 * ratings on the ride ("ratings" by kind C ride / M driver / V vehicle).
 */
fun registerRides(b: Backend) {
    fun s(o: JsonObject?, k: String) = o?.get(k)?.takeUnless { it.isJsonNull }?.asString ?: ""
    val status = mapOf("0" to "Cancelada", "1" to "Agendada", "2" to "Em andamento", "5" to "Concluída")
    fun date(ride: JsonObject, minutes: Int = 0): Date = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, ride["days"].asInt)
        val (h, m) = s(ride, "time").split(":").map { it.toInt() }
        set(Calendar.HOUR_OF_DAY, h); set(Calendar.MINUTE, m); set(Calendar.SECOND, 0)
        add(Calendar.MINUTE, minutes)
    }.time
    fun fmt(d: Date, p: String = "dd/MM/yyyy HH:mm") = SimpleDateFormat(p).format(d)
    fun day(text: String) = SimpleDateFormat("dd/MM/yyyy").apply { isLenient = false }.parse(text)
    fun ride(id: String) = b.rows("rides").firstOrNull { s(it, "cdCorrida") == id }
    fun mine(r: JsonObject, user: String) = s(r, "user") == user || r["shared"].asJsonArray.any { it.asString == user }
    fun event(r: JsonObject, text: String, by: String) = b.table("rideEvents").add(JsonObject().apply {
        addProperty("ride", r["cdCorrida"].asInt); addProperty("text", text); addProperty("by", by)
        addProperty("minutes", ((Date().time - date(r).time) / 60000).toInt())
    })
    fun userName(id: String) = b.rows("users").firstOrNull { s(it, "id") == id }?.let { s(it, "name") } ?: ""
    fun item(r: JsonObject) = mapOf("cdCorrida" to r["cdCorrida"].asInt, "nrCodCorrida" to s(r, "cdCorrida"),
        "stSituacao" to s(r, "status"), "dsSituacao" to status[s(r, "status")], "dsData" to fmt(date(r)),
        "dsEnderecoOrigem" to s(r, "origin"), "dsEnderecoDestino" to s(r, "destiny"), "vlCorrida" to s(r, "value"))
    fun list(d: JsonObject, filter: (JsonObject) -> Boolean) =
        b.rows("rides").filter(filter).sortedByDescending { date(it) }.map { item(it) }

    b.op("listaCorridaConcluida") { d ->
        val from = day(s(d, "dtInicial")); val to = day(s(d, "dtFinal"))
        val rows = list(d) { r ->
            val st = s(r, "status"); val dt = day(fmt(date(r), "dd/MM/yyyy"))
            s(r, "user") == s(d, "cdPessoaUsuario") && st in listOf("5", "0") && (s(d, "cdStatus").isEmpty() || s(d, "cdStatus") == st) &&
                !dt.before(from) && !dt.after(to)
        }
        answer("completedResponse", "completedResult", rows.drop(d["nrInicial"].asInt).take(d["nrFinal"].asInt - d["nrInicial"].asInt))
    }
    b.op("listaCorridaEmAndamento") { d ->
        answer("ridesResponse", "ridesResult", list(d) { s(it, "user") == s(d, "cdPessoaUsuario") && s(it, "status") == "2" })
    }
    b.op("listaCorridaAgendada") { d ->
        val user = s(d, "cdPessoaUsuario")
        answer("scheduledRidesResponse", "scheduledRidesResult", list(d) { r ->
            s(r, "status") == "1" && if (s(d, "dsOpt") == "S") r["shared"].asJsonArray.any { it.asString == user } else s(r, "user") == user
        })
    }
    b.op("getCorridaDetalhe") { d ->
        val r = ride(s(d, "cdCorrida"))?.takeIf { mine(it, s(d, "cdPessoaUsuario")) }
            ?: return@op answer("rideDetailsResponse", "rideDetailsResult", null)
        val drv = r["driver"]?.takeUnless { it.isJsonNull }?.asJsonObject
        val m = linkedMapOf<String, Any?>("cdCorrida" to s(r, "cdCorrida"), "nrCodCorrida" to s(r, "cdCorrida"),
            "dsDataAtual" to fmt(Date()), "dsData" to fmt(date(r)), "dsEstabelecimentoNome" to s(r, "company"),
            "nrEstabelecimentoCNPJ" to s(r, "cnpj"), "nrTelefone" to s(r, "phone"), "dsNomePassageiro" to s(r, "passenger"),
            "dsEnderecoOrigem" to s(r, "origin"), "dsReferenciaOrigem" to s(r, "reference"), "dsEnderecoDestino" to s(r, "destiny"),
            "dsMotoEmpresa" to (drv?.let { s(it, "company") } ?: "N/D"), "dsMotoPrefixo" to s(drv, "prefix"),
            "dsMotoNome" to s(drv, "name"), "dsMotoTelefone" to s(drv, "phone"), "dsMotoVeiculoModelo" to s(drv, "car"),
            "dsMotoVeiculoPlaca" to s(drv, "plate"), "dsFormaPagamento" to s(r, "payment"), "vlCorrida" to s(r, "value"),
            "stCancela" to if (s(r, "status") in listOf("1", "2")) "1" else "0",
            "stAvaliaCorrida" to if (s(r, "status") == "5") "1" else "0", "stPermiteReavaliacao" to s(r, "reRating"))
        r["classificators"].asJsonArray.forEachIndexed { i, c ->
            val o = c.asJsonObject
            m["dsClassificador${i + 1}"] = s(o, "value"); m["cdTipoCampoFormato${i + 1}"] = s(o, "format")
            m["dsClassificador${i + 1}L"] = s(o, "label"); m["dsClassificador${i + 1}E"] = s(o, "extra")
        }
        mapOf("C" to "", "M" to "M", "V" to "V").forEach { (kind, suffix) ->
            r["ratings"].asJsonObject[kind]?.asJsonObject?.let { rt ->
                m["nrAvaliacao$suffix"] = s(rt, "nota"); m["dsTipoAvaliacaoNivel$suffix"] = s(rt, "nivel")
                m["dsAvaliacaoResposta$suffix"] = s(rt, "resposta"); m["dsAvaliacao$suffix"] = s(rt, "comentario")
                m["dsPergunta$suffix"] = s(rt, "pergunta")
            }
        }
        answer("rideDetailsResponse", "rideDetailsResult", m)
    }
    b.op("listaCorridaAtividade") { d ->
        val r = ride(s(d, "cdCorrida"))?.takeIf { mine(it, s(d, "cdPessoaUsuario")) }
        answer("rideActivityResponse", "rideActivityResult", b.rows("rideEvents")
            .filter { r != null && s(it, "ride") == s(r, "cdCorrida") }.sortedBy { it["minutes"].asInt }
            .map { mapOf("dsData" to fmt(date(r!!, it["minutes"].asInt)), "dsAtividade" to s(it, "text"), "dsUsuario" to s(it, "by")) })
    }
    b.op("cancelarCorrida") { d ->
        val user = s(d, "cdPessoaUsuario")
        val r = ride(s(d, "cdCorrida"))?.takeIf { s(it, "user") == user && s(it, "status") in listOf("1", "2") }
        if (r == null) answer("cancelRideResponse", "cancelRideResult", mapOf("success" to false, "message" to "Esta corrida não pode ser cancelada"))
        else {
            r.addProperty("status", "0")
            event(r, "Corrida cancelada" + s(d, "dsMotivo").let { if (it.isEmpty()) "" else ": $it" }, userName(user))
            answer("cancelRideResponse", "cancelRideResult", mapOf("success" to true, "message" to "Corrida cancelada"))
        }
    }
    b.op("listaAvaliacaoOpcao") { d ->
        answer("ratingOptionsResponse", "ratingOptionsResult", b.rows("ratingOptions").filter { s(it, "kind") == s(d, "cdTipoAvaliacao") }
            .map { mapOf("nrNota" to it["nota"].asInt, "dsNivel" to s(it, "nivel"), "dsPergunta" to s(it, "pergunta"), "dsOpcoes" to it["opcoes"]) })
    }
    b.op("salvarAvaliacao") { d ->
        val user = s(d, "cdPessoaUsuario"); val kind = s(d, "cdTipoAvaliacao"); val nota = d["nrAvaliacao"].asInt
        val r = ride(s(d, "cdCorrida"))?.takeIf { s(it, "user") == user && s(it, "status") == "5" }
        val ratings = r?.get("ratings")?.asJsonObject
        val level = b.rows("ratingOptions").firstOrNull { s(it, "kind") == kind && it["nota"].asInt == nota }
        if (ratings == null || nota !in 1..5 || (ratings.has(kind) && s(r, "reRating") != "1"))
            answer("saveRatingResponse", "saveRatingResult", mapOf("success" to false, "message" to "Não é possível avaliar esta corrida"))
        else {
            ratings.add(kind, JsonObject().apply {
                addProperty("nota", nota); addProperty("nivel", s(level, "nivel")); addProperty("pergunta", s(level, "pergunta"))
                addProperty("resposta", s(d, "dsAvaliacaoResposta")); addProperty("comentario", s(d, "dsAvaliacao"))
            })
            event(r!!, "Corrida avaliada com nota $nota", userName(user))
            answer("saveRatingResponse", "saveRatingResult", mapOf("success" to true, "message" to "Avaliação enviada"))
        }
    }
}
