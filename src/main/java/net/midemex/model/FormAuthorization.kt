package net.midemex.model

/** One field of the classificator form with the value chosen or typed for it. */
class FormAuthorization {
    var cdCampo: Int = 0
    var dsCampo: String = ""
    var stVisualizaNaEmissao: String = "1"
    var stObrigatorioCorrida: Int = 0
    var stListaSelecao: Int = 0
    var stPreencher: Int = 1
    var cdTipoCampoFormato: Int = 0
    var stSaldo: Int = 0
    var vlSaldo: String? = null
    var campoFilho: Int = 0
    var cdPessoaCampoLista: Int = 0
    var dsPessoaCampoLista: String? = ""
    var metadata: String? = null
}
