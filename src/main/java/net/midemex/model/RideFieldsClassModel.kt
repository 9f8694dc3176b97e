package net.midemex.model

/** A selectable value of a list field (getListaPessoaCampoListagemCorrida), with its balance. */
class RideFieldsClassModel {
    var cdCampo: Int = 0
    var cdPessoaCampoLista: Int = 0
    var dsPessoaCampoLista: String = ""
    var cdPessoaCampoListaPai: Int = 0
    var stSaldo: Int = 0
    var vlSaldo: String? = null
}
