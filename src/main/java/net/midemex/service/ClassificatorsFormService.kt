/*
 * Holds a process-wide template of form fields and one list of fields per page; both are shared by
 * every caller of the object. setFields replaces the template and clears all pages.
 */
package net.midemex.service

import com.google.gson.Gson
import net.midemex.model.FieldsClassificatorModel
import net.midemex.model.FormAuthorization

/** The classificator form: the template (formAut) and one filled copy per page (arrayFormAut). */
object ClassificatorsFormService {
    var formAut: ArrayList<FormAuthorization> = ArrayList()
    var arrayFormAut: ArrayList<ArrayList<FormAuthorization>> = ArrayList()

    fun setFields(fields: List<FieldsClassificatorModel>) {
        // The Gson round trip maps each model onto FormAuthorization by matching JSON names, and
        // drops fields that have no counterpart.
        formAut = ArrayList(fields.map { Gson().fromJson(Gson().toJson(it), FormAuthorization::class.java) })
        arrayFormAut = ArrayList()
    }

    fun setArrayFormFieldValue(page: Int, index: Int, value: String) {
        // arrayFormAut is empty after setFields, so a page must exist at that page and index
        // before this call, or the lookup throws.
        arrayFormAut[page][index].dsPessoaCampoLista = value
    }
}
