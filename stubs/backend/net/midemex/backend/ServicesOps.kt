// Part of the stand-in for the app's backend, which can't be had here (see Backend.kt).
package net.midemex.backend

import com.google.gson.JsonObject

/** The operations: payments, cards, positions, chat id, messages, surveys. */
fun registerServices(b: Backend) {
    fun s(o: JsonObject?, k: String) = o?.get(k)?.takeUnless { it.isJsonNull }?.asString ?: ""
    fun status(ok: Boolean, msg: String) = mapOf("status" to if (ok) "1" else "0", "msg" to msg)
    fun cards(user: String) = b.rows("cards").filter { s(it, "user") == user }

    // The user's methods; the app card method says whether the user has a card.
    b.op("listaFormaPagamento") { d ->
        val user = s(d, "cdPessoaUsuario")
        val hasCard = if (cards(user).isEmpty()) "0" else "1"
        answer("paymentsResponse", "paymentsResult", b.rows("paymentMethods").filter { s(it, "user") == user }.map { row ->
            row.deepCopy().apply { remove("user"); if (s(row, "cdFormaPagamento") == "9") addProperty("stCartaoCreditoAPP", hasCard) }
        })
    }

    b.op("listaCartaoCredito") { d ->
        answer("cardsResponse", "cardsResult", cards(s(d, "cdPessoaUsuario")).map { it.deepCopy().apply { remove("vlAutorizacao") } })
    }

    // A new card (MEO Wallet cards wait for authorization with a charged value), or an authorization.
    b.op("salvarCartaoCredito") { d ->
        val user = s(d, "cdPessoaUsuario")
        val result = if (d.has("cdCartaoCredito")) {
            val card = cards(user).find { s(it, "cdCartaoCredito") == s(d, "cdCartaoCredito") }
            val ok = card != null && s(d, "vlAutorizacao").replace(",", ".").toDoubleOrNull() == s(card, "vlAutorizacao").toDouble()
            if (ok) card!!.addProperty("cdStatus", 24)
            status(ok, if (ok) "Cartão autorizado" else "Valor não confere")
        } else {
            val number = s(d, "nrCartao").filter { it.isDigit() }
            val ok = number.length in 13..19 && s(d, "dsNome").isNotBlank() && Regex("\\d\\d/\\d\\d").matches(s(d, "dsValidade"))
            if (ok) {
                val meo = s(d, "cdTipoOperadoraCredito") == "5"
                b.table("cards").add(JsonObject().apply {
                    addProperty("cdCartaoCredito", 100 + b.table("cards").size())
                    addProperty("user", user)
                    addProperty("cdStatus", if (meo) 27 else 24)
                    addProperty("cdTipoOperadoraCredito", if (meo) 5 else 1)
                    addProperty("dsCartao", "**** " + number.takeLast(4))
                    addProperty("vlAutorizacao", String.format(java.util.Locale.ROOT, "%.2f", 1 + (number.takeLast(2).toInt() / 100.0)))
                })
            }
            status(ok, if (ok) "Cartão cadastrado" else "Dados do cartão inválidos")
        }
        answer("saveCardResponse", "saveCardResult", result)
    }

    // The passenger's position, asked for by the driver, kept with the ride.
    b.op("replyPositionRequest") { d ->
        val ride = b.rows("rides").find { s(it, "cdCorrida") == s(d, "cdAtendimento") }
        ride?.add("passengerPosition", JsonObject().apply {
            addProperty("lat", d["nrLatitude"].asDouble)
            addProperty("lng", d["nrLongitude"].asDouble)
            addProperty("accuracy", d["cdPrecisao"].asInt)
        })
        answer("replyPositionResponse", "replyPositionResult", status(ride != null, if (ride != null) "" else "Corrida não encontrada"))
    }

    b.op("registraJBCon") { d ->
        val user = b.rows("users").find { s(it, "id") == s(d, "cdPessoaUsuario") }
        user?.addProperty("jabberId", s(d, "dsJabberID"))
        answer("registerIdResponse", "registerIdResult", status(user != null, if (user != null) "" else "Usuário não encontrado"))
    }

    b.op("listaMensagem") { d ->
        answer("messagesResponse", "messagesResult", b.rows("messages").filter { s(it, "user") == s(d, "cdPessoaUsuario") })
    }

    b.op("getEnquete") { d ->
        answer("surveyResponse", "surveyResult", b.rows("surveys").find { s(it, "cdEnquete") == s(d, "cdEnquete") }?.get("items") ?: listOf<Any>())
    }

    // The answers come as <item><cdEnqueteItem/><dsResposta/></item> text.
    b.op("setEnqueteRegistro") { d ->
        val items = Regex("<item><cdEnqueteItem>(.*?)</cdEnqueteItem><dsResposta>(.*?)</dsResposta></item>").findAll(s(d, "items"))
            .map { mapOf("cdEnqueteItem" to it.groupValues[1], "dsResposta" to it.groupValues[2]) }.toList()
        val ok = items.isNotEmpty()
        if (ok) b.table("surveyAnswers").add(com.google.gson.Gson().toJsonTree(mapOf("cdPessoaCliente" to s(d, "cdPessoaCliente"), "cdEnquete" to s(d, "cdEnquete"), "items" to items)))
        answer("setSurveyResponse", "setSurveyResult", status(ok, if (ok) "" else "Nenhuma resposta"))
    }
}
