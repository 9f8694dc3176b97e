/*
 * Open, mutable description of one classificator field, with a default for every property. The
 * form model extends it to add the entered value.
 */
package net.midemex.model

/** A classificator field the authorization asks for (listaCampoClassificador). */
open class FieldsClassificatorModel {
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
}
