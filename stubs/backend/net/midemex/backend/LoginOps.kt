// Part of the stand-in for the app's backend, which can't be had here (see Backend.kt).
package net.midemex.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.util.UUID
import kotlin.random.Random

/**
 * The operations: login, register, validation codes, forgot. Users live in
 * "users" (seed/users.json); every issued code is a row of "codes" (user, type, destination,
 * code, used), where tests and the start command read it as the phone or mailbox would.
 */
/** A new code of the type for user, "sent" to destination (printed); answers the code. */
fun issueCode(b: Backend, user: String, type: Int, destination: String): String = String.format("%06d", Random.nextInt(1000000)).also {
    b.table("codes").add(JsonObject().apply {
        addProperty("user", user); addProperty("type", type); addProperty("destination", destination)
        addProperty("code", it); addProperty("used", false)
    })
    println("[backend] código $it enviado para $destination")
}

fun registerLogin(b: Backend) {
    fun s(o: JsonObject, k: String) = o[k]?.takeUnless { it.isJsonNull }?.asString ?: ""
    fun digits(text: String) = text.filter { it.isDigit() }
    fun byPhone(ddi: String, phone: String) = b.rows("users").firstOrNull { s(it, "ddi") == ddi && s(it, "phone") == digits(phone) }
    fun byEmail(email: String) = b.rows("users").firstOrNull { email.isNotEmpty() && s(it, "email").equals(email, true) }
    fun byUuid(uuid: String) = b.rows("users").firstOrNull { s(it, "uuid") == uuid }
    fun body(text: String) = JsonParser.parseString(text).asJsonObject
    fun status(st: Any, msg: String, vararg extra: Pair<String, Any?>) = mapOf("status" to st, "msg" to msg) + extra
    fun issue(user: String, type: Int, destination: String) = issueCode(b, user, type, destination)
    /** Spends the newest unused code of user and type when it matches; answers its row. */
    fun spend(user: String, type: Int, code: String) = b.rows("codes")
        .lastOrNull { s(it, "user") == user && it["type"].asInt == type && !it["used"].asBoolean }
        ?.takeIf { s(it, "code") == code }?.also { it.addProperty("used", true) }

    // Envelope operations (email model, anonymous login, profile data, countries)
    b.op("login") { d ->
        val u = byEmail(s(d, "dsLogin"))
        if (u == null || s(u, "password") != s(d, "dsSenha")) answer("loginResponse", "loginResult", status("0", "E-mail ou senha inválidos"))
        else answer("loginResponse", "loginResult", status("1", "", "id" to s(u, "id"), "aux" to "u" + s(u, "id")))
    }
    b.op("loginAnonimo") { d ->
        val u = b.rows("users").firstOrNull { it.has("cdUI") && s(it, "cdUI") == s(d, "cdUI") } ?: JsonObject().apply {
            addProperty("id", (b.rows("users").maxOf { s(it, "id").toInt() } + 1).toString())
            addProperty("uuid", UUID.randomUUID().toString()); addProperty("cdUI", s(d, "cdUI")); addProperty("anonymous", true)
            listOf("name", "email", "ddi", "phone", "password", "country", "photo").forEach { k -> addProperty(k, "") }
            addProperty("perfil", "1"); addProperty("recibo", "N")
            b.table("users").add(this)
        }
        answer("loginAnonymousResponse", "loginAnonimoResult", status("1", "", "id" to s(u, "id")))
    }
    b.op("carregaVariaveis") { d ->
        val u = b.rows("users").firstOrNull { s(it, "id") == s(d, "cdPessoa") }
        answer("loginDataResponse", "loginDataResult", u?.let {
            mapOf("dsNome" to s(it, "name"), "dsLogin" to s(it, "email"), "nrCelular" to s(it, "phone"),
                "cdPaisIdioma" to s(it, "country"), "stEmailReciboEletronico" to s(it, "recibo"), "cdPerfil" to s(it, "perfil"))
        })
    }
    b.op("getListaPais") { answer("getCountriesResponse", "getCountriesResult", b.table("countries")) }
    b.op("registraAcesso") { d ->
        b.table("accesses").add(d)
        answer("registerAccessResponse", "registerAccessResult", status("1", ""))
    }
    b.op("esqueceuaSenha") { d ->
        val u = byEmail(s(d, "dsEmail"))
        val result = when {
            u == null -> status("0", "E-mail não encontrado")
            !u["emailValidated"].asBoolean -> status("2", "Confirme sua conta").also { issue(s(u, "email"), 3, s(u, "email")) }
            else -> status("1", "Enviamos para ${s(u, "email")} as instruções para criar uma nova senha")
        }
        answer("forgotResponse", "forgotResult", result)
    }
    // Raw answers: the code itself (6 characters) or an error text; then a JSON text
    b.op("gerarTokenValidacaoConta") { d ->
        val u = byEmail(s(d, "dsEmail"))
        JsonPrimitive(if (u == null) "E-mail não encontrado" else issue(s(u, "email"), d["cdTipoValidacao"].asInt, s(u, "email")))
    }
    b.op("validateAccountToken") { d ->
        val u = byEmail(s(d, "dsEmail"))
        val ok = u != null && spend(s(u, "email"), d["cdTipoValidacao"].asInt, s(d, "dsTokenValidacao")) != null
        if (ok) u!!.addProperty("emailValidated", true)
        JsonPrimitive(JsonObject().apply {
            addProperty("success", ok.toString()); addProperty("msg", if (ok) "Conta confirmada" else "Código inválido")
        }.toString())
    }

    // Passenger REST service (phone model)
    val app = "app/\\d+/"
    b.rest("POST", app + "auth/validar-dados") { _, t ->
        val r = body(t)
        if (byPhone(s(r, "ddi"), s(r, "telefone")) != null) status(1, "") else status(2, "Conta não encontrada")
    }
    b.rest("POST", app + "usuario/login") { _, t ->
        val r = body(t)
        val u = byPhone(s(r, "ddi"), s(r, "telefone"))
        when {
            u == null -> status(3, "Telefone ou senha inválidos")
            s(u, "password") != s(r, "senha") -> status(0, "Senha incorreta")
            else -> status(if (u["phoneValidated"].asBoolean) 1 else 2, "", "idUsuario" to s(u, "uuid"),
                "idUsuarioTemp" to s(u, "id").toInt(), "idJabber" to "u" + s(u, "id"))
        }
    }
    b.rest("GET", app + "usuario/([^/]+)") { m, _ ->
        byUuid(m.groupValues[1])?.let {
            status(1, "", "idUsuarioTemp" to s(it, "id").toInt(), "nome" to s(it, "name"), "email" to s(it, "email"),
                "ddi" to s(it, "ddi").toInt(), "telefone" to s(it, "phone"), "urlFotoPerfil" to s(it, "photo"))
        } ?: status(0, "Usuário não encontrado")
    }
    b.rest("POST", app + "usuario") { _, t ->
        val r = body(t)
        when {
            byPhone(s(r, "ddi"), s(r, "telefone")) != null -> status(0, "Telefone já cadastrado")
            byEmail(s(r, "email")) != null -> status(0, "E-mail já cadastrado")
            else -> {
                val uuid = UUID.randomUUID().toString()
                b.table("users").add(JsonObject().apply {
                    addProperty("id", (b.rows("users").maxOf { s(it, "id").toInt() } + 1).toString())
                    addProperty("uuid", uuid); addProperty("name", s(r, "nome")); addProperty("email", s(r, "email"))
                    addProperty("ddi", s(r, "ddi")); addProperty("phone", digits(s(r, "telefone"))); addProperty("password", s(r, "senha"))
                    addProperty("country", s(r, "ddi")); addProperty("perfil", "1"); addProperty("recibo", "N"); addProperty("photo", "")
                    addProperty("phoneValidated", false); addProperty("emailValidated", false)
                })
                issue(uuid, 1, s(r, "ddi") + digits(s(r, "telefone")))
                status(2, "Enviamos um código por SMS", "idUsuario" to uuid)
            }
        }
    }
    b.rest("POST", app + "usuario/([^/]+)/validacao/enviar") { m, t ->
        val r = body(t)
        if (byUuid(m.groupValues[1]) == null) status(0, "Usuário não encontrado")
        else status(1, "Código enviado").also { issue(m.groupValues[1], r["tipo"].asInt, s(r, "destino")) }
    }
    b.rest("POST", app + "usuario/([^/]+)/validacao/validar") { m, t ->
        val r = body(t)
        val row = spend(m.groupValues[1], r["tipo"].asInt, s(r, "codigo"))
        val u = byUuid(m.groupValues[1])
        if (row == null || u == null) status(0, "Código inválido") else {
            if (r["tipo"].asInt == 3) { u.addProperty("emailAutorizacao", s(row, "destination")); u.addProperty("emailAutorizacaoConfirmado", true) }
            else u.addProperty("phoneValidated", true)
            status(1, "Conta validada")
        }
    }
    b.rest("POST", app + "esqueceu-senha/enviar-codigo") { _, t ->
        val r = body(t)
        val u = byPhone(s(r, "ddi"), s(r, "telefone"))
        if (u == null) status(0, "Telefone não encontrado")
        else status(1, "Código enviado").also { issue(s(u, "uuid"), 5, s(r, "ddi") + s(u, "phone")) }
    }
    b.rest("POST", app + "esqueceu-senha/validar-codigo") { _, t ->
        val r = body(t)
        val u = byPhone(s(r, "ddi"), s(r, "telefone"))
        if (u == null || spend(s(u, "uuid"), 5, s(r, "codigo")) == null) status(0, "Código inválido")
        else status(1, "", "idUsuario" to s(u, "uuid")).also { u.addProperty("resetAllowed", true) }
    }
    b.rest("PUT", app + "esqueceu-senha/([^/]+)/nova-senha") { m, t ->
        val u = byUuid(m.groupValues[1])
        if (u == null || u["resetAllowed"]?.asBoolean != true) status(0, "Valide o código antes de trocar a senha")
        else status(1, "Senha alterada").also {
            u.addProperty("password", s(body(t), "senha")); u.addProperty("resetAllowed", false)
        }
    }
}
