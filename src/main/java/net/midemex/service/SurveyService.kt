/*
 * Loads a survey, splits its items into groups, and submits the answers. getSurvey stores the
 * survey id that setSurvey later sends, so it must be called first. setSurveyArray turns the flat
 * item list into groups that each begin at a notification item. setSurvey sends each answer as an
 * XML fragment, and both network calls report through callbacks that receive a ReturnModel.
 */
package net.midemex.service

import net.midemex.data.DataManager
import net.midemex.model.GenericModel
import net.midemex.model.ReturnModel
import net.midemex.model.SurveyModel
import net.midemex.network.RetrofitGenerator

class SurveyService(
    private val dataManager: DataManager
) {

    /**
     * Replaced as a whole on each setSurveyArray call.
     */
    var arraySurvey = arrayListOf<ArrayList<SurveyModel>>()
    var UiEnqueteRegistro: String = ""
    /**
     * Stays "" until getSurvey runs.
     */
    private var surveyId = ""

    /** Remembers id, so that setSurvey saves the answers against this survey. */
    fun getSurvey(id: String, callback: (ReturnModel) -> Unit) {
        surveyId = id

        val parms = mapOf("cdEnquete" to id)
        val requestWebService = GenericModel().getEnquete(parms)
        val call = RetrofitGenerator.getBaseInterfaceApi().requestWS(requestWebService)
        call.enqueue(GetSurveyCallback(callback,"Erro ao listar enquete"))
    }

    /**
     * Item types [N, Q, Q, N, Q] give [[N, Q, Q], [N, Q]]. The first item always opens a group, so
     * [Q, N] gives [[Q], [N]], and an empty input leaves the list empty. Any element that is not a
     * SurveyModel throws on the cast.
     */
    fun setSurveyArray(array: ArrayList<Any>) {

        arraySurvey = arrayListOf()
        var auxArray = arrayListOf<SurveyModel>()
        var groupIndex = -1

        array.forEach { element ->
            val item = element as SurveyModel
            // Each notification item starts a new group
            if (groupIndex == -1 || item.CdTipoEnqueteAcao == SurveyType.NOTIFICATION.id) {
                groupIndex += 1
                auxArray = arrayListOf()
            }

            auxArray.add(item)

            // A group is appended when its first item arrives; later items hit the else branch,
            // which stores the same list again.
            if (arraySurvey.size == groupIndex) {
                arraySurvey.add(auxArray)
            } else {
                arraySurvey[groupIndex] = auxArray
            }
        }

    }

    fun setSurvey(array: ArrayList<SurveyModel>, callback: (ReturnModel) -> Unit) {

        val dataLogin = dataManager.getDataLogin()

        // Concatenated into back-to-back <item> elements with no enclosing root element.
        var items = ""
        array.forEach {
            // Only the response is escaped; the item id is inserted as it is.
            items += "<item><cdEnqueteItem>${it.CdEnqueteItem}</cdEnqueteItem><dsResposta>${escapeXml(it.response)}</dsResposta></item>"
        }

        val parms = mutableMapOf(
            "cdPessoaCliente" to dataLogin.pessoaCliente,
            "cdTipoOrigem" to "6",
            "cdFilial" to "372",
            "cdEnquete" to surveyId,
            "items" to items
        )

        val requestWebService = GenericModel().setEnqueteRegistro(parms)
        val call = RetrofitGenerator.getBaseInterfaceApi().requestWS(requestWebService)
        call.enqueue(SetSurveyCallback(callback, "Erro ao salvar enquete"))
    }

    /**
     * "&" is replaced first so the other entities are not escaped twice. "a<b" becomes "a&lt;b".
     * Null becomes "null".
     */
    private fun escapeXml(value: Any?): String =
        value.toString()
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&apos;")

}
