/*
 * Wraps a parameter map into the envelope that every web-service call sends. Gson serializes the
 * map to a JSON string, which goes in a data element beside the operation name. Each public method
 * fixes one operation name, so callers differ only in the map they pass. The methods keep no state
 * and build a new Gson for every call. Only the operation string ties a method to its backend
 * routine, so editing a string changes which routine is called.
 */
package net.midemex.model

import com.google.gson.Gson
import net.midemex.request.generic.RequestGenericBody
import net.midemex.request.generic.RequestGenericData
import net.midemex.request.generic.RequestGenericEnvelope

/** Builds the request envelope of each web-service operation from the caller's map. */
class GenericModel {

    /**
     * Nested values in the map are serialized too, and Gson's default drops entries whose value is
     * null, so those keys are not sent. For example, mapOf("cdCorrida" to 5) becomes data
     * {"cdCorrida":5} under the fixed operation name.
     */
    private fun envelope(operation: String, map: Map<String, Any?>) =
        RequestGenericEnvelope(RequestGenericBody(operation, RequestGenericData(Gson().toJson(map))))

    // Start and menu
    fun getParametros(map: Map<String, Any?>) = envelope("getParametros", map)
    fun getMenu(map: Map<String, Any?>) = envelope("getMenu", map)
    // Login, register and validation
    fun login(map: Map<String, Any?>) = envelope("login", map)
    fun loginAnonimo(map: Map<String, Any?>) = envelope("loginAnonimo", map)
    fun carregaVariaveis(map: Map<String, Any?>) = envelope("carregaVariaveis", map)
    fun getListaPais(map: Map<String, Any?>) = envelope("getListaPais", map)
    fun registraAcesso(map: Map<String, Any?>) = envelope("registraAcesso", map)
    fun esqueceuaSenha(map: Map<String, Any?>) = envelope("esqueceuaSenha", map)
    fun gerarTokenValidacaoConta(map: Map<String, Any?>) = envelope("gerarTokenValidacaoConta", map)
    fun validateAccountToken(map: Map<String, Any?>) = envelope("validateAccountToken", map)
    // Authorizations and profile
    fun listaPessoaAutorizacao(map: Map<String, Any?>) = envelope("listaPessoaAutorizacao", map)
    fun getLoadDadoPessoal(map: Map<String, Any?>) = envelope("getLoadDadoPessoal", map)
    fun salvarDadoPessoal(map: Map<String, Any?>) = envelope("salvarDadoPessoal", map)
    fun salvarImagemBanco(map: Map<String, Any?>) = envelope("salvarImagemBanco", map)
    fun alterarSenhaPortal(map: Map<String, Any?>) = envelope("alterarSenhaPortal", map)
    fun alterarSenhaAutorizacao(map: Map<String, Any?>) = envelope("alterarSenhaAutorizacao", map)
    fun excluirConta(map: Map<String, Any?>) = envelope("excluirConta", map)
    // Address search and classificators
    fun getGPD(map: Map<String, Any?>) = envelope("getGPD", map)
    fun listaCampoClassificador(map: Map<String, Any?>) = envelope("listaCampoClassificador", map)
    fun getListaPessoaCampoListagemCorrida(map: Map<String, Any?>) = envelope("getListaPessoaCampoListagemCorrida", map)
    // Rides
    fun listaCorridaConcluida(map: Map<String, Any?>) = envelope("listaCorridaConcluida", map)
    fun listaCorridaEmAndamento(map: Map<String, Any?>) = envelope("listaCorridaEmAndamento", map)
    fun listaCorridaAgendada(map: Map<String, Any?>) = envelope("listaCorridaAgendada", map)
    fun getCorridaDetalhe(map: Map<String, Any?>) = envelope("getCorridaDetalhe", map)
    fun listaCorridaAtividade(map: Map<String, Any?>) = envelope("listaCorridaAtividade", map)
    // Chat, messages and surveys
    fun registraJBCon(map: Map<String, Any?>) = envelope("registraJBCon", map)
    fun listaMensagem(map: Map<String, Any?>) = envelope("listaMensagem", map)
    fun getEnquete(map: Map<String, Any?>) = envelope("getEnquete", map)
    fun setEnqueteRegistro(map: Map<String, Any?>) = envelope("setEnqueteRegistro", map)
    // Main screen and map
    fun getAtendimentoCategoria(map: Map<String, Any?>) = envelope("getAtendimentoCategoria", map)
    fun getValorRota(map: Map<String, Any?>) = envelope("getValorRota", map)
    /**
     * For each method but the two vehicle ones here, the method name equals the operation string.
     * In these two, only the first letter's case differs, and the string is sent exactly as
     * written.
     */
    fun reqMotosProximas(map: Map<String, Any?>) = envelope("ReqMotosProximas", map)
    fun reqMotoPosicao(map: Map<String, Any?>) = envelope("ReqMotoPosicao", map)
    // Cancelling and rating
    fun cancelarCorrida(map: Map<String, Any?>) = envelope("cancelarCorrida", map)
    fun listaAvaliacaoOpcao(map: Map<String, Any?>) = envelope("listaAvaliacaoOpcao", map)
    fun salvarAvaliacao(map: Map<String, Any?>) = envelope("salvarAvaliacao", map)
    // Payments and location
    fun listaFormaPagamento(map: Map<String, Any?>) = envelope("listaFormaPagamento", map)
    fun listaCartaoCredito(map: Map<String, Any?>) = envelope("listaCartaoCredito", map)
    fun salvarCartaoCredito(map: Map<String, Any?>) = envelope("salvarCartaoCredito", map)
    fun replyPositionRequest(map: Map<String, Any?>) = envelope("replyPositionRequest", map)
    // Accredited network
    fun getContatoRedeCredenciada(map: Map<String, Any?>) = envelope("getContatoRedeCredenciada", map)
}
