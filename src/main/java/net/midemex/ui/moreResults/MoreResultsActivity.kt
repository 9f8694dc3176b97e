/*
 * Runs a place search for the typed text, lists each place as an address row, and on tap fetches
 * that place's details and returns them to the caller. onCreate reads the caller's address, which
 * supplies the search coordinates, and the initial text, then searches at once. Each later
 * keyboard search action searches again. search and getDetails both build their request through
 * data, which reads searchText and address at call time. The progress bar is shown before each
 * request and hidden inside its callback.
 */
package net.midemex.ui.moreResults

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import net.midemex.MvpApp
import net.midemex.adapter.AddressType
import net.midemex.adapter.ListAdapter
import net.midemex.databinding.ActivityMoreResultsBinding
import net.midemex.model.AddressModel
import net.midemex.model.GetGPDModel
import net.midemex.model.GetGPDPlaceModel
import net.midemex.service.AddressService
import net.midemex.util.Constants
import net.midemex.util.Utils

/**
 * The wider search: the repository's places for the text with no radius limit, nearest to the
 * given address first. Answers 37 with the chosen address's fields.
 */
class MoreResultsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMoreResultsBinding
    private val service = AddressService()
    private lateinit var listAdapter: ListAdapter
    /**
     * Stays an empty AddressModel when no "address" extra arrives; its null lat and lng then go
     * out as 0.0 from data.
     */
    private var address = AddressModel()
    private var searchText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMoreResultsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing extra casts to null, so the default is kept instead of throwing.
        address = intent.getSerializableExtra("address") as AddressModel? ?: address
        listAdapter = ListAdapter(ArrayList()) { item, _ -> getDetails(item) }
        binding.listResults.layoutManager = LinearLayoutManager(this)
        binding.listResults.adapter = listAdapter
        binding.edtSearch.setText(intent.getStringExtra("searchText") ?: "")
        // Returns true only for the search action, so other keyboard actions keep their default
        // handling.
        binding.edtSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search()
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        search()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    /**
     * Request fields shared by both calls. opt names the operation, and reference is empty for the
     * search or the tapped row's referenceId for details. The locale's country goes through
     * getCountryCode: an "ES" locale sends "34", and a country missing from that table sends "55".
     */
    private fun data(opt: String, reference: String) = mapOf<String, Any?>(
        "opt" to opt,
        "nrRaio" to 0,
        "dsTermo" to searchText,
        "cdApp" to (application as MvpApp).configService.cdApp,
        "cdReferencia" to reference,
        "nrLatitude" to (address.lat ?: 0.0),
        "nrLongitude" to (address.lng ?: 0.0),
        "cdPaisTraducao" to Utils.getCountryCode(Utils.getCurrentLocale(this).country),
    )

    private fun search() {
        // Captured before the request is built so data sends the current text; getDetails later
        // reuses this same value.
        searchText = binding.edtSearch.text.toString()
        // Old rows are removed first; rows arrive again only through this search's callback.
        listAdapter.clearData()
        binding.progressBar.visibility = View.VISIBLE
        service.getPlaces(data("getPlaces", "")) { returned ->
            binding.progressBar.visibility = View.GONE
            for (item in returned.dataList) {
                // Assumes every element is a Place; any other type throws ClassCastException here.
                item as GetGPDPlaceModel.Place
                // Splits at the first " - ". "Airport - Main Ave 100" gives place "Airport" and
                // address "Main Ave 100". Text without " - " gives an empty address and the whole
                // text as place.
                val row = AddressModel(item.dsPlace.substringAfter(" - ", ""))
                row.place = item.dsPlace.substringBefore(" - ")
                row.referenceId = item.cdReferencia
                row.addressType = AddressType.PLACES
                listAdapter.addData(row)
            }
        }
    }

    private fun getDetails(item: AddressModel) {
        binding.progressBar.visibility = View.VISIBLE
        service.getDetails(data("getDetails", item.referenceId ?: "")) { returned ->
            binding.progressBar.visibility = View.GONE
            // On failure the screen stays open with the list unchanged and no message.
            if (!returned.success) return@getDetails
            // Only the first returned element is used, combined by setObjectAddress with the
            // tapped row.
            val chosen = service.setObjectAddress(returned.dataList[0] as GetGPDModel, item)
            val data = Intent()
            data.putExtra("completeAddress", chosen.completeAddress)
            data.putExtra("place", chosen.place)
            data.putExtra("number", chosen.number)
            // Missing coordinates become 0.0, so the caller always reads doubles.
            data.putExtra("latitude", chosen.lat ?: 0.0)
            data.putExtra("longitude", chosen.lng ?: 0.0)
            data.putExtra("source", chosen.source)
            data.putExtra("neighborhood", chosen.neighborhood)
            data.putExtra("city", chosen.city)
            data.putExtra("state", chosen.state)
            data.putExtra("zipcode", chosen.zipCode)
            // The result is set before finish so the caller receives these extras.
            setResult(Constants.RESULT_MORE_RESULTS_CODE, data)
            finish()
        }
    }
}
