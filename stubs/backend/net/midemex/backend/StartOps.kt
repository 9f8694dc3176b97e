// Part of the stand-in for the app's backend, which can't be had here (see Backend.kt).
package net.midemex.backend

import com.google.gson.JsonObject

/** The operations: start, config, menu. */
fun registerStart(b: Backend) {
    // The app's parameters: rows of table "parametros"; a row with cdPerfil overrides the
    // default row of its name for that profile. "{backend}" stands for this server's address.
    b.op("getParametros") { data ->
        val perfil = data["cdPerfil"]?.takeUnless { it.isJsonNull }?.asString
        val values = LinkedHashMap<String, String>()
        b.rows("parametros").sortedBy { it.has("cdPerfil") }
            .filter { !it.has("cdPerfil") || it["cdPerfil"].asString == perfil }
            .forEach { values[it["dsNome"].asString] = it["dsValor"].asString }
        val base = System.getProperty("backend.url") ?: "http://127.0.0.1:8089/"
        answer("parametrosResponse", "parametrosResult", values.map { (name, value) ->
            JsonObject().apply { addProperty("dsNome", name); addProperty("dsValor", value.replace("{backend}", base)) }
        })
    }
    // The terms of use page that link_termos_de_uso points at.
    b.rest("GET", "termos-de-uso") { _, _ ->
        b.rows("termos").joinToString("\n\n") { "${it["dsTitulo"].asString}\n\n${it["dsTexto"].asString}" }
    }
}
