package net.midemex.model

import java.io.Serializable

/** The details of one ride (getCorridaDetalhe); classificator slots are read by field name. */
class RideDetailModel(
    val cdCorrida: String = "0",
    val nrCodCorrida: String? = null, val dsDataAtual: String? = null, val dsData: String? = null,
    val dsEstabelecimentoNome: String? = null, val nrEstabelecimentoCNPJ: String? = null,
    val nrTelefone: String? = null, val dsNomePassageiro: String? = null,
    val dsEnderecoOrigem: String? = null, val dsReferenciaOrigem: String? = null,
    val dsEnderecoDestino: String? = null,
    val dsMotoEmpresa: String? = null, val dsMotoPrefixo: String? = null, val dsMotoNome: String? = null,
    val dsMotoTelefone: String? = null, val dsMotoVeiculoModelo: String? = null,
    val dsMotoVeiculoPlaca: String? = null, val dsURLFotoMoto: String? = null,
    val dsFormaPagamento: String? = null, val vlCorrida: String? = null, val stCancela: String? = null,
    val dsClassificador1: String? = null, val cdTipoCampoFormato1: String? = null,
    val dsClassificador1L: String? = null, val dsClassificador1E: String? = null,
    val dsClassificador2: String? = null, val cdTipoCampoFormato2: String? = null,
    val dsClassificador2L: String? = null, val dsClassificador2E: String? = null,
    val dsClassificador3: String? = null, val cdTipoCampoFormato3: String? = null,
    val dsClassificador3L: String? = null, val dsClassificador3E: String? = null,
    val dsClassificador4: String? = null, val cdTipoCampoFormato4: String? = null,
    val dsClassificador4L: String? = null, val dsClassificador4E: String? = null,
    val dsClassificador5: String? = null, val cdTipoCampoFormato5: String? = null,
    val dsClassificador5L: String? = null, val dsClassificador5E: String? = null,
    val nrAvaliacao: String? = null, val nrAvaliacaoM: String? = null, val nrAvaliacaoV: String? = null,
    val dsTipoAvaliacaoNivel: String? = null, val dsTipoAvaliacaoNivelM: String? = null,
    val dsTipoAvaliacaoNivelV: String? = null,
    val dsAvaliacaoResposta: String? = null, val dsAvaliacaoRespostaM: String? = null,
    val dsAvaliacaoRespostaV: String? = null,
    val dsAvaliacao: String? = null, val dsAvaliacaoM: String? = null, val dsAvaliacaoV: String? = null,
    val dsPergunta: String? = null, val dsPerguntaM: String? = null, val dsPerguntaV: String? = null,
    val stPermiteReavaliacao: String? = null, val stAvaliaCorrida: String? = null
) : Serializable
