/*
 * Builds one page of a form from a private copy of the service's template form and draws a field
 * view for each visible entry. It writes typed text, address search results and list selections
 * back into that page's stored entries. arrayTextFields and arrayButtonFields run parallel to the
 * page's entries: hidden entries get detached placeholder views, so an entry's index also indexes
 * both lists. onCreateView must store the page and fill these lists before onActivityResult can
 * use an index from a returned result.
 */
package net.midemex.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

import net.midemex.R
import net.midemex.enums.ClassificatorFormat
import net.midemex.model.FormAuthorization
import net.midemex.service.ClassificatorsFormService
import net.midemex.ui.addressSearch.AddressSearchActivity
import net.midemex.ui.searchAut.SearchAutActivity
import net.midemex.util.Constants

/**
 * currentPage indexes classificatorsFormService.arrayFormAut. addByNewTab chooses between
 * appending a new page and overwriting page currentPage.
 */
class ClassificatorFormFragment(
    private val classificatorsFormService: ClassificatorsFormService = ClassificatorsFormService,
    private val currentPage: Int = 0,
    private val addByNewTab: Boolean = true
) : Fragment() {
    /** The current host, so that a retained instance never keeps a destroyed activity. */
    private val activity: Activity get() = requireActivity()
    /**
     * Holds one text box per entry of the page, in entry order, so position i belongs to entry i.
     */
    var arrayTextFields: ArrayList<TextInputEditText> = ArrayList()
    /**
     * Holds one button per entry, aligned with arrayTextFields by entry index.
     */
    var arrayButtonFields: ArrayList<Button> = ArrayList()
    /**
     * Set after the page is stored, so later view creations on the same instance reuse the stored
     * form.
     */
    private var formStored = false
    val TAG = "TAG_AUT_FRAG"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Keeping the instance across configuration changes preserves formStored, so a rotation
        // redraws the stored page instead of storing a fresh copy.
        retainInstance = true;
        val view: View = inflater.inflate(R.layout.fragment_classificator_form, container, false)
        val layout = view.findViewById<View>(R.id.layoutForm) as LinearLayout
        // formAut is the template; it is only copied here, never edited.
        val formAut = classificatorsFormService.formAut

        // A new tab appends a fresh copy of the template form, while an existing page has its slot
        // overwritten, so currentPage must already be a valid index there. Both happen once per
        // instance: a recreated view shows the page's stored form with the user's values.
        if (!formStored) {
            if (addByNewTab) {
                classificatorsFormService.arrayFormAut.add(copy(formAut))
            } else {
                classificatorsFormService.arrayFormAut.set(currentPage, copy(formAut))
            }
            formStored = true
        }
        // Each view creation rebuilds both lists; without clearing, old views would sit at the
        // indexes the new loop fills.
        arrayTextFields.clear()
        arrayButtonFields.clear()

        var index = 0
        for (formField in classificatorsFormService.arrayFormAut[currentPage]) {
            // Only "1", "True" and "true" show an entry; any other value, null included, hides it.
            if (formField.stVisualizaNaEmissao == "1" || formField.stVisualizaNaEmissao == "True" || formField.stVisualizaNaEmissao == "true") {
                val mFieldContainer: View =
                    inflater.inflate(R.layout.component_form_field, container, false)
                layout.addView(mFieldContainer)
                setField(mFieldContainer, formField, index)
            } else {
                // Placeholders keep the index alignment; text set on them is never shown.
                arrayTextFields.add(TextInputEditText(activity))
                arrayButtonFields.add(Button(activity))
            }
            index++
        }

        return view
    }

    /**
     * Round-trips each entry through JSON with Gson, giving new objects, so edits to one page
     * never reach the template or another page.
     */
    fun copy(oldForms: ArrayList<FormAuthorization>): ArrayList<FormAuthorization> {
        var newForms = ArrayList<FormAuthorization>()
        for (f in oldForms) {
            val string = Gson().toJson(f, FormAuthorization::class.java)
            newForms.add(Gson().fromJson(string, FormAuthorization::class.java))
        }

        return newForms
    }

    /**
     * Branches in order: address format, then selection list, then not fillable (stPreencher 0),
     * then free text. The views are appended last, and since the loop calls this once per entry in
     * order, they land at position index.
     */
    private fun setField(field: View, form: FormAuthorization, index: Int) {
        var editText = field.findViewById<TextInputEditText>(R.id.field_form)
        var labelView = field.findViewById<TextView>(R.id.field_label)
        var buttonView = field.findViewById<Button>(R.id.field_select_icon)

        // For example, dsCampo "Name" with stObrigatorioCorrida 1 gives "Name  *"; any other value
        // gives "Name " with no marker.
        labelView.text = "" + form.dsCampo + " " + if (form.stObrigatorioCorrida == 1) " *" else ""

        // Every field's text box has the same id, so the system's saved state would put one field's
        // text into all of them; the text is set from the stored form instead.
        editText.isSaveEnabled = false
        // A non-empty stored value, left by an earlier selection or address, is shown with the
        // field name as hint. Otherwise the hint is the "select" text for lists, or the field
        // name.
        if(form.dsPessoaCampoLista != ""){
            editText.setText(form.dsPessoaCampoLista)
            editText.setHint(form.dsCampo)
        } else {
            editText.hint = if (form.stListaSelecao == 1) activity.resources.getString(R.string.select) else form.dsCampo
        }

        // Address fields accept no typing; a tap opens the address search for this index, and
        // onActivityResult fills the text.
        if (form.cdTipoCampoFormato == ClassificatorFormat.ADDRESS.type) {
            buttonView.visibility = View.GONE
            editText.isFocusable = false
            editText.setOnClickListener { openAddressSearch(index) }
        } else if (form.stListaSelecao == 1) {
            editText.isFocusable = false
            editText.setTextIsSelectable(false)
            buttonView.visibility = View.VISIBLE
            buttonView.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_arrow_drop_down_black_24dp,
                0
            )
            // Colors the balance by its sign after dropping separators. For example, "-1.234,56"
            // becomes -123456, shown red, and "12,50" becomes 1250, shown blue.
            if (form.stSaldo == 1) {
                buttonView.text = form.vlSaldo

                form.vlSaldo!!.let {
                    if (it.replace(",", "").replace(".", "").toInt() < 0) {
                        buttonView.setTextColor(ContextCompat.getColor(activity, R.color.red))
                    }else{
                        buttonView.setTextColor(ContextCompat.getColor(activity, R.color.blue))
                    }
                }
            }

            // The text box and the button both open the same selection for this entry.
            editText.setOnClickListener { openModalSelection(index) }
            buttonView.setOnClickListener { openModalSelection(index) }
        } else if (form.stPreencher == 0) {
            editText.isFocusable = false
            editText.setTextIsSelectable(false)
            buttonView.visibility = View.VISIBLE
            buttonView.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_block_black_24dp,
                0
            )
        } else {
            buttonView.visibility = View.GONE
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    classificatorsFormService.setArrayFormFieldValue(currentPage, index, p0.toString())
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            })
        }

        field.tag = index
        arrayTextFields.add(editText)
        arrayButtonFields.add(buttonView)
    }

    /**
     * The HashMap goes in as a Serializable extra, and onActivityResult reads "index" back from
     * the returned "additionalData".
     */
    private fun openAddressSearch(index: Int) {
        var additionalData = HashMap<String, Any>()
        additionalData["index"] = index
        additionalData["currentPage"] = currentPage
        val intent = Intent(activity, AddressSearchActivity::class.java).putExtra("additionalData", additionalData)
        startActivityForResult(intent, Constants.REQUEST_ADDRESS_SEARCH)
    }

    /**
     * The search activity gets the page and entry as int extras; its result must return "index" so
     * the right entry is updated.
     */
    private fun openModalSelection(index: Int) {
        val intent = Intent(activity, SearchAutActivity::class.java)
        intent.putExtra("currentPage", currentPage)
        intent.putExtra("index", index)
        startActivityForResult(intent, Constants.REQUEST_SEARCH_CODE)
    }

    //Receive the Address data
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.REQUEST_ADDRESS_SEARCH && resultCode == Constants.RESULT_ADDRESS_CODE) {
            if (data == null) {
                return
            }
            var mAddressSearch = ""
            //formatar string
            val completeAddress = data.getStringExtra("completeAddress")
            if (completeAddress != null)
                mAddressSearch += completeAddress

            val neighborhood = data.getStringExtra("neighborhood")
            if (neighborhood != null && neighborhood.length > 0) {
                mAddressSearch += " - $neighborhood"
            }

            val city = data.getStringExtra("city")
            if (city != null && city.length > 0) {
                mAddressSearch += ", $city"
            }

            val state = data.getStringExtra("state")
            if (state != null && state.length > 0) {
                mAddressSearch += ", $state"
            }

            val zipcode = data.getStringExtra("zipcode")
            if (zipcode != null && zipcode.length > 0) {
                mAddressSearch += ", $zipcode"
            }

            // For example, latitude -23.5 and longitude -46.6 give "(latlng:-23.5,-46.6)"; missing
            // extras give 0.0.
            var strLatLng = "(latlng:"
            var latitude = data.getDoubleExtra("latitude", 0.0)
            var longitude = data.getDoubleExtra("longitude", 0.0)
            strLatLng += "$latitude,$longitude)"

            // This is the map sent by openAddressSearch, carrying the entry's index.
            var additionalData = data.getSerializableExtra("additionalData") as HashMap<*, *>

            // Caps address plus coordinates at 100 characters. If strLatLng has 20 characters and
            // the total is 130, the address is cut to 77 characters plus "...", exactly 100. The
            // coordinates are stored apart, in metadata.
            if ((mAddressSearch + strLatLng).length > 100) {
                mAddressSearch = mAddressSearch.substring(
                    0,
                    100 - 3 - strLatLng.length
                ) + "..."
            }

            if (additionalData.containsKey("index")) {
                var index = additionalData.get("index") as Int
                arrayTextFields[index].setText(mAddressSearch)
                classificatorsFormService.arrayFormAut[currentPage][index].dsPessoaCampoLista =
                    mAddressSearch
                classificatorsFormService.arrayFormAut[currentPage][index].metadata =
                    strLatLng
            }
        } else if (requestCode == Constants.REQUEST_SEARCH_CODE && resultCode == Constants.RESULT_SEARCH_CODE) {
            if (data == null) {
                return
            }
            // Missing extras fall back to 0, so a result without "index" updates entry 0.
            val cdPessoaCampoLista = data.getIntExtra("cdPessoaCampoLista", 0)
            val dsPessoaCampoLista = data.getStringExtra("dsPessoaCampoLista")
            val stSaldo = data.getIntExtra("stSaldo", 0)
            val vlSaldo = data.getStringExtra("vlSaldo")
            val index = data.getIntExtra("index", 0)

            classificatorsFormService.arrayFormAut[currentPage][index].cdPessoaCampoLista =
                cdPessoaCampoLista
            classificatorsFormService.arrayFormAut[currentPage][index].dsPessoaCampoLista =
                dsPessoaCampoLista
            classificatorsFormService.arrayFormAut[currentPage][index].vlSaldo = vlSaldo
            arrayTextFields[index].setText(dsPessoaCampoLista)
            // Recolors the balance with the same sign rule as setField.
            if (stSaldo == 1) {
                arrayButtonFields[index].setText(vlSaldo)

                vlSaldo!!.let {
                    if (it.replace(",", "").replace(".", "").toInt() < 0) {
                        arrayButtonFields[index].setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.red
                            )
                        )
                    }else{
                        arrayButtonFields[index].setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.blue
                            )
                        )
                    }
                }
            }

            // campoFilho holds another entry's index on this page, with 0 meaning none. When set,
            // that entry's choice is cleared and its box shows the select hint again, so an
            // earlier choice there never outlives a new selection here.
            val childIndex = classificatorsFormService.arrayFormAut[currentPage][index].campoFilho
            if (childIndex != 0) {
                classificatorsFormService.arrayFormAut[currentPage][childIndex].cdPessoaCampoLista = 0
                classificatorsFormService.arrayFormAut[currentPage][childIndex].dsPessoaCampoLista = ""
                arrayTextFields[childIndex].setText("")
                arrayTextFields[childIndex].setHint(activity.resources.getString(R.string.select))
            }	
        }
    }

    /**
     * Forwards its arguments unchanged to the constructor.
     */
    companion object {
        fun newInstance(
            classificatorsFormService: ClassificatorsFormService,
            currentPage: Int,
            addByNewTab: Boolean
        ) = ClassificatorFormFragment(classificatorsFormService, currentPage, addByNewTab)

    }
}
