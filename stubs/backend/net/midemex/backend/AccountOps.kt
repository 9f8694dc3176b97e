// Part of the stand-in for the app's backend, which can't be had here (see Backend.kt).
package net.midemex.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** The operations: company email, authorizations, network members, profile. */
fun registerAccount(b: Backend) {
    fun user(key: String, value: String?) = b.rows("users").firstOrNull { it[key]?.asString == value }
    fun str(o: JsonObject, key: String) = o[key]?.takeIf { !it.isJsonNull }?.asString ?: ""
    fun result(status: Boolean, msg: String) = mapOf("status" to if (status) "1" else "0", "msg" to msg)
    fun ok(status: Int, msg: String = "") = mapOf("status" to status, "msg" to msg)

    fun changePassword(u: JsonObject?, field: String, old: String, new1: String, new2: String) = when {
        u == null -> "Usuário não encontrado"
        str(u, field) != old -> "Senha atual incorreta"
        new1 != new2 -> "As senhas não conferem"
        new1.length < 6 -> "A nova senha deve ter no mínimo 6 caracteres"
        else -> { u.addProperty(field, new1); null }
    }

    // Authorizations of the user (or of the company email), paged by nrInicial..nrFinal.
    b.op("listaPessoaAutorizacao") { d ->
        val email = str(d, "dsEmail")
        val all = b.rows("authorizations").filter {
            str(it, "cdPessoaUsuario") == str(d, "cdPessoaUsuario") || (email.isNotEmpty() && str(it, "dsEmail") == email)
        }
        val from = d["nrInicial"].asInt.coerceIn(0, all.size)
        answer("autorizationsResponse", "autorizationsResult", all.subList(from, d["nrFinal"].asInt.coerceIn(from, all.size)))
    }

    b.op("getContatoRedeCredenciada") { d ->
        answer("networkContactResponse", "networkContactResult", b.rows("network").firstOrNull { it["cdPessoa"].asInt == d["cdPessoa"].asInt })
    }

    b.op("getLoadDadoPessoal") { d ->
        val u = user("id", str(d, "cdPessoaUsuario"))
        answer("loadPersonalDataResponse", "loadPersonalDataResult", u?.let {
            mapOf("dsNome" to str(it, "name"), "nrTelefone" to str(it, "phone"), "cdPaisIdioma" to str(it, "ddi"),
                "dsTextoSenhaPortal" to "A senha deve ter no mínimo <b>6</b> caracteres",
                "dsTextoSenhaAut" to "A senha de autorização deve ter no mínimo <b>6</b> caracteres")
        })
    }

    b.op("salvarDadoPessoal") { d ->
        val u = user("id", str(d, "cdPessoaUsuario"))
        u?.apply { addProperty("name", str(d, "dsNome")); addProperty("phone", str(d, "nrTelefone").filter(Char::isDigit)); addProperty("ddi", str(d, "cdPaisIdioma")) }
        answer("savePersonalDataResponse", "savePersonalDataResult", result(u != null, if (u == null) "Usuário não encontrado" else ""))
    }

    b.op("salvarImagemBanco") { d ->
        val u = user("id", str(d, "cdPessoaUsuario"))
        u?.addProperty("photoData", str(d, "imData"))
        answer("saveImageProfileResponse", "saveImageProfileResult", result(u != null && str(d, "imData").isNotEmpty(), "Imagem inválida"))
    }

    for ((op, field, response) in listOf(Triple("alterarSenhaPortal", "password", "changePasswordPortal"), Triple("alterarSenhaAutorizacao", "passwordAut", "changePassword"))) {
        b.op(op) { d ->
            val error = changePassword(user("id", str(d, "cdPessoaUsuario")), field, str(d, "dsSenhaAntiga"), str(d, "dsSenhaNova1"), str(d, "dsSenhaNova2"))
            answer("${response}Response", "${response}Result", result(error == null, error ?: ""))
        }
    }

    b.op("excluirConta") { d ->
        val u = user("id", str(d, "cdPessoaUsuario"))
        u?.let { b.table("users").remove(it) }
        answer("deleteAccountResponse", "deleteAccountResult", result(u != null, "Usuário não encontrado"))
    }

    val app = "app/\\d+/usuario/([\\w-]+)"
    b.rest("PUT", "$app/dado") { m, body ->
        val u = user("uuid", m.groupValues[1]) ?: return@rest ok(0, "Usuário não encontrado")
        u.addProperty("emailAutorizacao", str(JsonParser.parseString(body).asJsonObject, "emailAutorizacao"))
        u.addProperty("emailAutorizacaoConfirmado", false)
        ok(1)
    }

    // Status 2: the phone changed and must be confirmed by SMS, with a code sent to the new phone.
    b.rest("PUT", app) { m, body ->
        val u = user("uuid", m.groupValues[1]) ?: return@rest ok(0, "Usuário não encontrado")
        val r = JsonParser.parseString(body).asJsonObject
        val phone = str(r, "telefone").filter(Char::isDigit)
        val changed = phone != str(u, "phone") || str(r, "ddi") != str(u, "ddi")
        u.addProperty("name", str(r, "nome")); u.addProperty("ddi", str(r, "ddi")); u.addProperty("phone", phone)
        if (changed) {
            u.addProperty("phoneValidated", false)
            // The new phone gets its SMS code (type 1), as a new account's phone does.
            issueCode(b, str(u, "uuid"), 1, str(r, "ddi") + phone)
        }
        ok(if (changed) 2 else 1)
    }

    b.rest("POST", "$app/foto") { m, body ->
        val u = user("uuid", m.groupValues[1]) ?: return@rest ok(0, "Usuário não encontrado")
        if (!body.contains("name=\"file\"")) return@rest ok(0, "Imagem inválida")
        u.addProperty("photoData", body.length.toString())
        ok(1)
    }

    b.rest("PUT", "$app/senha") { m, body ->
        val r = JsonParser.parseString(body).asJsonObject
        val error = changePassword(user("uuid", m.groupValues[1]), "password", str(r, "senhaAtual"), str(r, "novaSenha"), str(r, "novaSenhaRepetida"))
        ok(if (error == null) 1 else 0, error ?: "")
    }

    b.rest("DELETE", app) { m, _ ->
        val u = user("uuid", m.groupValues[1]) ?: return@rest ok(0, "Usuário não encontrado")
        b.table("users").remove(u)
        ok(1)
    }
}
