/*
 * Lets the user type an address, searches it either with Google Places autocomplete or with a
 * repository web service, lists the matches, and returns the chosen address to the calling screen
 * through setResult. onCreate reads configuration and wires the address field, whose query
 * callback cancels any pending repository call and dispatches to one of the two searches. Both
 * searches fill listAdapter and add a "not found" row of type SEARCH. Tapping a row either fetches
 * details, opens MoreResultsActivity or returns the row directly. qtdReqs counts requests in
 * flight for the progress bar, hasOnlyAddressNotFoundInList marks a list holding only the fallback
 * row, and callPlace keeps the pending repository call so it can be cancelled.
 */
package net.midemex.ui.addressSearch

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import java.io.Reader
import java.io.StringReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.adapter.ListAdapter
import net.midemex.components.AddressType
import net.midemex.data.DataManager
import net.midemex.databinding.ActivityAddressSearchBinding
import net.midemex.helpers.ProgressDialog
import net.midemex.model.AddressModel
import net.midemex.model.GenericModel
import net.midemex.model.GetGPDModel
import net.midemex.model.GetGPDPlaceModel
import net.midemex.model.ReturnModel
import net.midemex.network.RetrofitGenerator
import net.midemex.request.generic.RequestGenericEnvelope
import net.midemex.response.generic.GenericResponseEnvelope
import net.midemex.service.AddressService
import net.midemex.service.ConfigService
import net.midemex.ui.moreResults.MoreResultsActivity
import net.midemex.util.Constants
import net.midemex.util.Utils
import org.simpleframework.xml.Serializer
import org.simpleframework.xml.core.Persister
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddressSearchActivity : AppCompatActivity(), AddressSearchMvpView {

    private lateinit var binding: ActivityAddressSearchBinding
    private lateinit var addressService: AddressService
    private lateinit var presenter: AddressSearchPresenter<AddressSearchMvpView>
    private lateinit var dataManager: DataManager
    private lateinit var configService: ConfigService
    lateinit var listAdapter: ListAdapter
    /**
     * Number of searches in flight: loading() adds one, each completion subtracts one, and
     * loaded() hides the spinner only once it is no longer above zero.
     */
    var qtdReqs: Int = 0
    /**
     * True when the list holds only the fallback row; the next search clears the list at once
     * instead of leaving that row visible while it loads.
     */
    private var hasOnlyAddressNotFoundInList: Boolean = false
    lateinit var dialogLoading: Dialog
    /**
     * Anchor address: its coordinates bias both searches, and its id is copied into results that
     * come back from MoreResultsActivity.
     */
    private var address: AddressModel = AddressModel("")
    /**
     * Query of the latest search, sent as dsTermo in detail requests and handed to
     * MoreResultsActivity.
     */
    private var lastSearchedAddress: String = ""
    /**
     * Country code sent as cdPais; the "lingua_padrao" configuration replaces it when present.
     */
    private var countryCode: String = Utils.getCountryNameCode("55")
    private lateinit var additionalData: HashMap<String, Any>
    /**
     * Radius in the repository search and in MoreResultsActivity; configuration can only raise it,
     * never lower it below this default.
     */
    private var searchRadius: Int = 50000
    /**
     * "COMUM" selects the Google Places search; any other value, including this default, selects
     * the repository search.
     */
    private var searchType: String = "REPO"
    private var googleKey: String = "YOUR_GOOGLE_API_KEY"
    /**
     * Pending repository call, kept so a newer query can cancel it; set to null when it completes.
     */
    private var callPlace: Call<GenericResponseEnvelope>? = null
    /**
     * Milliseconds handed to the address field as its search cooldown;
     * "cooldown_pesquisa_endereco_ms" can replace it.
     */
    private var addressSearchCoolDown: Long = 700

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.binding = ActivityAddressSearchBinding.inflate(layoutInflater, null, false)

        setContentView(binding.root)

        setSupportActionBar(this.binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }

        // The caller must pass "additionalData" as a HashMap; it is copied unchanged into every
        // result Intent this screen builds.
        this.additionalData = intent.getSerializableExtra("additionalData") as HashMap<String, Any>
        this.addressService = AddressService()
        this.dataManager = (this.application as MvpApp).dataManager
        this.configService = (this.application as MvpApp).configService
        this.presenter = AddressSearchPresenter<AddressSearchMvpView>(this.dataManager)
        this.presenter.onAttach(this)

        // Non-cancelable dialog shown only while a tapped row's details are fetched.
        this.dialogLoading = ProgressDialog.progressDialog(this)
        this.dialogLoading.setCancelable(false)

        // Row clicks are routed by position, so clickAddress reads the item from the adapter's
        // current data.
        this.listAdapter = ListAdapter(ArrayList<AddressModel>()) { _, position ->
            clickAddress(position)
        }
        this.binding.listNear.layoutManager = LinearLayoutManager(this.binding.listNear.context)
        this.binding.listNear.adapter = this.listAdapter
        this.binding.listNear.addItemDecoration(
            DividerItemDecoration(
                this.binding.listNear.context,
                DividerItemDecoration.VERTICAL,
            )
        )

        // Must run after addressService exists, because it may store a session token there, and
        // before setupAddressField, which reads the cooldown it loads.
        getConfigurations()
        setupAddressField()

        this.address = (this.application as MvpApp).initAddressModel
        this.binding.edtAddress.requestFocus()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    /**
     * Only a result from MoreResultsActivity with the matching result code and a non-null Intent
     * is forwarded; any other result leaves this screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == Constants.REQUEST_MORE_RESULTS_CODE && resultCode == Constants.RESULT_MORE_RESULTS_CODE && data != null) {
            setAddress(data)
        }
    }

    /**
     * Each query from the field first cancels the pending repository call, so a slower older
     * response cannot overwrite the list of a newer query.
     */
    private fun setupAddressField() {
        this.binding.edtAddress.searchCoolDownMs = this.addressSearchCoolDown
        this.binding.edtAddress.setField(
            AddressType.NONE, this.address, null, null
        ) { query: String, type: AddressType ->
            cancelCallPlace()

            searchAddress(query, type)
        }
        this.binding.edtAddress.setFieldSelected(true)
        this.binding.edtAddress.hideAction()
    }

    private fun searchAddress(query: String, type: AddressType) {
        if (this.searchType == "COMUM") {
            startSearchGoogle(query)
        } else {
            startSearchRepo(query, type)
        }
    }

    /**
     * Reinitialises Places and creates a new client on every query, then requests predictions
     * biased to a zero-size rectangle at the anchor point, or at (0,0) when the anchor is unset.
     * The session token exists because getConfigurations creates it whenever searchType is
     * "COMUM", the only case that reaches this method.
     */
    private fun startSearchGoogle(query: String) {
        this.lastSearchedAddress = query
        Places.initialize(this.applicationContext, this.googleKey)

        this.addressService.placesClient = Places.createClient(this)

        var bias: LatLng = LatLng(0.0, 0.0)
        if (this.address.isSet) {
            bias = LatLng(this.address.lat!!, this.address.lng!!)
        }
        val request = FindAutocompletePredictionsRequest.builder()
            .setLocationBias(RectangularBounds.newInstance(bias, bias))
            .setSessionToken(this.addressService.token)
            .setQuery(query).build()

        if (this.hasOnlyAddressNotFoundInList) {
            this.listAdapter.clearData()
        }

        // loading() is posted to the main thread through a coroutine, so the counter rises after
        // the request has already been issued.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                loading()
            }
        }

        val response = this.addressService.placesClient!!.findAutocompletePredictions(request)
        // Success replaces the list with one PLACES row per prediction, tagged source "G", or with
        // the single fallback row when there are none.
        response.addOnSuccessListener { responseInside ->
            this.listAdapter.clearData()

            if (responseInside.autocompletePredictions.size > 0) {
                for (prediction in responseInside.autocompletePredictions) {
                    val primaryText = prediction.getPrimaryText(null)
                    val secondaryText = prediction.getSecondaryText(null)
                    val completeText = prediction.getFullText(null)

                    val addressModel = AddressModel("")
                    addressModel.referenceId = prediction.placeId
                    addressModel.place = primaryText.toString()
                    addressModel.completeAddress = secondaryText.toString()
                    addressModel.addressType = net.midemex.adapter.AddressType.PLACES
                    addressModel.formatedAddress = completeText.toString()
                    addressModel.source = "G"

                    this.listAdapter.addData(addressModel)
                }
            } else {
                this.listAdapter.addData(getNoAddressFound())
                this.hasOnlyAddressNotFoundInList = false
            }

            this.qtdReqs--

            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    loaded()
                }
            }

        }.addOnFailureListener { exception: Exception ->

            this.listAdapter.clearData()

            this.qtdReqs--

            val apiException: ApiException = exception as ApiException
            Log.e("TAG_DEBUG", "Place not found: " + apiException.statusCode)
            Log.e("TAG_DEBUG", "Place not found: " + apiException.message)

            this.listAdapter.addData(getNoAddressFound())
            this.hasOnlyAddressNotFoundInList = true

            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    loaded()
                }
            }

        }
    }

    /**
     * Each setting overrides its default only when present; the numeric ones also skip empty
     * strings and must otherwise be numeric text, since toLong and toInt throw on anything else.
     */
    private fun getConfigurations() {
        var config = this.configService.getConfigWithName("api_key_google")
        if (config != null) {
            this.googleKey = config
        }

        config = this.configService.getConfigWithName("tipo_busca")
        if (config != null) {
            this.searchType = config
        }

        // The autocomplete session token is needed only by the Google search mode.
        if (this.searchType == "COMUM") {
            this.addressService.token = AutocompleteSessionToken.newInstance()
        }

        config = this.configService.getConfigWithName("cooldown_pesquisa_endereco_ms")
        if (!(config == null || config == "")) {
            this.addressSearchCoolDown = config.toLong()
        }

        // Both radius settings raise searchRadius only when larger; for example, origin 30000 and
        // destination 80000 give 80000, while both at 20000 keep 50000.
        config = this.configService.getConfigWithName("raio_busca_origem")
        if (!(config == null || config == "")) {
            if (config.toInt() > this.searchRadius) {
                this.searchRadius = config.toInt()
            }
        }

        config = this.configService.getConfigWithName("raio_busca_destino")
        if (!(config == null || config == "")) {
            if (config.toInt() > this.searchRadius) {
                this.searchRadius = config.toInt()
            }
        }

        config = this.configService.getConfigWithName("lingua_padrao")
        if (!(config == null || config == "")) {
            this.countryCode = Utils.getCountryNameCode(config)
        }
    }

    /**
     * PLACES rows, from either search, need a details lookup; the SEARCH fallback row opens the
     * wider search; anything else already holds coordinates and is returned as is.
     */
    private fun clickAddress(position: Int) {
        val address = this.listAdapter.getItem(position)
        when (address.addressType) {
            net.midemex.adapter.AddressType.PLACES -> {
                getAddressDetailsRepo(address)
            }

            net.midemex.adapter.AddressType.SEARCH -> {
                openMoreResults()
            }

            else -> {
                setAddress(address)
            }
        }
    }

    /**
     * Builds a getDetails request for the tapped row; cdPais uses the configured country field
     * while cdPaisTraducao uses the device locale held in the local countryCode. Missing
     * coordinates are sent as 0.0.
     */
    private fun getAddressDetailsRepo(address: AddressModel) {
        val mvpApp = (this.application as MvpApp)
        val configService = mvpApp.configService
        val service = AddressService()
        val countryCode = Utils.getCurrentLocale(this.applicationContext).country

        val data: Map<String, Any?> = mapOf(
            "opt" to "getDetails",
            "dsTermo" to this.lastSearchedAddress,
            "cdPais" to this.countryCode,
            "cdFilial" to configService.cdFilial,
            "cdTipoOrigem" to 6,
            "cdApp" to configService.cdApp,
            "uiAPP" to "YOUR_APP_UUID",
            "cdReferencia" to address.referenceId,
            "stGoogle" to (if (this.searchType == "COMUM") "1" else ""),
            "cdPaisTraducao" to Utils.getCountryCode(countryCode),
            "nrLatitude" to (address.lat ?: 0.0),
            "nrLongitude" to (address.lng ?: 0.0)
        )

        this.dialogLoading.show()

        Places.initialize(this.applicationContext, this.googleKey)

        service.placesClient = Places.createClient(this)

        // On success the first returned item is merged into the tapped row and returned; on
        // failure Google mode falls back to Google place details, while repository mode only
        // closes the dialog and the screen stays open.
        service.getDetails(data) { returned: ReturnModel ->
            this.dialogLoading.cancel()
            if (returned.success) {
                val realAddress = service.setObjectAddress(returned.dataList[0] as GetGPDModel, address)
                this.setAddress(realAddress)
            } else if (this.searchType == "COMUM") {
                service.getGoogleDetails(
                    this.lastSearchedAddress,
                    address
                ) { addressDetails: AddressModel ->
                    this.setAddress(addressDetails)
                }
            }
        }
    }

    /**
     * Fallback row typed SEARCH, so tapping it leads to openMoreResults.
     */
    fun getNoAddressFound(): AddressModel {
        val addressModel = AddressModel("")
        addressModel.place = this.resources.getString(R.string.didnt_find_address)
        addressModel.completeAddress = this.resources.getString(R.string.search_more_results)
        addressModel.addressType = net.midemex.adapter.AddressType.SEARCH
        return addressModel
    }

    /**
     * The wider search gets the query, radius and anchor address, and its answer arrives in
     * onActivityResult.
     */
    private fun openMoreResults() {
        val intent = Intent(this, MoreResultsActivity::class.java)
        intent.putExtra("searchText", this.lastSearchedAddress)
        intent.putExtra("radius", this.searchRadius)
        intent.putExtra("type", "")
        intent.putExtra("address", this@AddressSearchActivity.address)
        startActivityForResult(intent, Constants.REQUEST_MORE_RESULTS_CODE)
    }

    /**
     * A cancelled Retrofit call ends in onFailure, where the messages "Canceled" and "Socket
     * Closed" are recognised so the list is left as the newer search fills it.
     */
    private fun cancelCallPlace() {
        if (this.callPlace != null) {
            this.callPlace!!.cancel()
        }
    }

    /**
     * Reuses the Intent from MoreResultsActivity as the result, adding the anchor's id and
     * additionalData. Missing coordinates become 0.0, and "number" takes "addressNumber" when that
     * is set, else the existing "number".
     */
    private fun setAddress(data: Intent) {
        val completeAddress = data.getStringExtra("completeAddress")
        val latitude = data.getDoubleExtra("latitude", 0.0)
        val longitude = data.getDoubleExtra("longitude", 0.0)
        var number = data.getStringExtra("addressNumber")

        if (number == "" || number == null) {
            number = data.getStringExtra("number")
        }

        val place = data.getStringExtra("place")
        val neighborhood = data.getStringExtra("neighborhood")
        val city = data.getStringExtra("city")

        data.putExtra("id", this.address.id)
        data.putExtra("completeAddress", completeAddress)
        data.putExtra("place", place)
        data.putExtra("number", number)
        data.putExtra("latitude", latitude)
        data.putExtra("longitude", longitude)
        data.putExtra("neighborhood", neighborhood)
        data.putExtra("city", city)
        data.putExtra("additionalData", additionalData)

        this.setResult(Constants.RESULT_ADDRESS_CODE, data)
        this.finish()
    }

    private fun setAddress(address: AddressModel) {
        var data: Intent? = null
        // A result address needs coordinates. When either is null, the data Intent stays null and
        // the screen finishes with result code 5 and no extras.
        if (address.lat != null && address.lng != null) {
            data = Intent()

            // completeAddress and source must be non-null here, as both are unwrapped with !!.
            var completeAddress = address.completeAddress!!
            var place = address.place ?: ""
            val number = address.number ?: ""

            // Repository places prefix their name; for example place "Mall", completeAddress "Main
            // St, 100" and number "100" give completeAddress "Mall - Main St, 100" and place "Mall
            // - Main St".
            if (address.source == "P" && place != "") {
                completeAddress = place + " - " + address.completeAddress!!
                place = place + " - " + address.completeAddress!!.replace(", $number", "")
            }

            data.putExtra("id", address.id)
            data.putExtra("completeAddress", completeAddress)
            data.putExtra("place", place)
            data.putExtra("number", number)
            data.putExtra("latitude", address.lat!!)
            data.putExtra("longitude", address.lng!!)
            data.putExtra("source", address.source!!)
            data.putExtra("neighborhood", address.neighborhood)
            data.putExtra("city", address.city)
            data.putExtra("state", address.state)
            data.putExtra("zipcode", address.zipCode)
            data.putExtra("additionalData", additionalData)
        }

        this.setResult(Constants.RESULT_ADDRESS_CODE, data)
        this.finish()
    }

    fun loading() {
        this.qtdReqs++
        this.binding.textStatusAdd.visibility = View.GONE
        this.binding.progressBarAdd.visibility = View.VISIBLE
    }

    /**
     * For example, with two searches counted, the first completion leaves 1 and returns early; the
     * second leaves 0 and hides the spinner. A count that fell below zero is reset to 0 here.
     */
    fun loaded() {
        if (this.qtdReqs > 0) {
            return
        }

        this.qtdReqs = 0
        this.binding.textStatusAdd.visibility = View.GONE
        this.binding.progressBarAdd.visibility = View.GONE
    }

    /**
     * Sends a getPlaces request to the repository with the query, radius, anchor coordinates (0.0
     * when unset) and the client id (0 when absent), wrapped into an envelope by
     * GenericModel().getGPD.
     */
    private fun startSearchRepo(query: String, type: AddressType) {
        this.lastSearchedAddress = query
        val lat = this.address.lat ?: 0.0
        val lng = this.address.lng ?: 0.0
        val userData = this.dataManager.getDataLogin()

        val countryCode = Utils.getCurrentLocale(this.applicationContext).country
        val dataObj = mapOf<String, Any?>(
            "opt" to "getPlaces",
            "nrRaio" to this.searchRadius,
            "dsTermo" to query,
            "cdPais" to this.countryCode,
            "cdFilial" to configService.cdFilial,
            "cdTipoOrigem" to 6,
            "cdApp" to this.configService.cdApp,
            "uiAPP" to "YOUR_APP_UUID",
            "nrLatitude" to lat,
            "nrLongitude" to lng,
            "cdReferencia" to "",
            "stGoogle" to "",
            "cdPessoaCliente" to (userData.pessoaCliente ?: 0),
            "cdPaisTraducao" to Utils.getCountryCode(countryCode),
            "nrVersaoApp" to "7.94",
            "cdTipoPlataforma" to 2,
        )

        val gpdBodyModel: RequestGenericEnvelope = GenericModel().getGPD(dataObj)

        cancelCallPlace()

        if (this.hasOnlyAddressNotFoundInList) {
            this.listAdapter.clearData()
        }
        Log.d("AddressNew", "startSearchRepo: hasOnlyAddressNotFoundInList = $hasOnlyAddressNotFoundInList")

        // callPlace is assigned here on the main thread, before the coroutine, so the next search's
        // cancelCallPlace() always finds and stops this request if the user keeps typing.
        val call = RetrofitGenerator.getRepoInterfaceApi(5).requestWsRepositorio(
            gpdBodyModel
        )
        this.callPlace = call

        // loading() runs on the main thread first; Retrofit's enqueue then delivers its callbacks
        // on Android's main thread, so they may update the adapter directly.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                loading()
            }

            Log.d("AddressNew", "startSearchRepo: request executada")

            call.enqueue(object :
                Callback<GenericResponseEnvelope> {
                // Cancellations from a newer query are ignored; any other failure shows only the
                // fallback row.
                override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                    Log.e("AddressNew", t.message.toString())

                    if (t.message.toString() != "Canceled" && t.message.toString() != "Socket Closed") {
                        hasOnlyAddressNotFoundInList = true
                        listAdapter.clearData()
                        listAdapter.addData(getNoAddressFound())
                    }

                    // Cleared so that a later cancelCallPlace() does not cancel a call that has
                    // already finished; a newer search's call is kept.
                    if (callPlace == call) callPlace = null
                    qtdReqs--

                    loaded()
                }

                // The counter drops before parsing so every return path below reaches loaded()
                // with the request already uncounted.
                override fun onResponse(
                    call: Call<GenericResponseEnvelope>,
                    response: Response<GenericResponseEnvelope>
                ) {
                    val reader: Reader?
                    val serializer: Serializer?

                    qtdReqs--

                    if (this@AddressSearchActivity.callPlace == call) this@AddressSearchActivity.callPlace = null

                    // A null body, as on an HTTP error, falls through to the fallback row at the
                    // end.
                    val rGPD = response.body()

                    if (rGPD != null) {
                        val result = rGPD.body.getGPDResponse.getGPDResult
                        // An empty result or an empty data element skips parsing and also ends in
                        // the fallback row.
                        if (result != "" && result != "<data></data>") {
                            serializer = Persister()
                            reader = StringReader(result)

                            // Non-strict reading lets the XML carry elements that GetGPDPlaceModel
                            // does not map.
                            val rPlaces = serializer.read(GetGPDPlaceModel::class.java, reader, false)
                            // Status "0" with no list leaves the current rows untouched and only
                            // updates the spinner; status "1" with no list shows the fallback row.
                            if (rPlaces.status == "0" && rPlaces.listPlaces == null) {
                                loaded()
                                return
                            } else if (rPlaces.status == "1" && rPlaces.listPlaces == null) {
                                listAdapter.clearData()
                                listAdapter.addData(getNoAddressFound())
                                hasOnlyAddressNotFoundInList = true
                                loaded()
                                return
                            }
                            if (rPlaces.status == "1") {
                                if (rPlaces.listPlaces.size > 0) {
                                    listAdapter.clearData()

                                    for (item in rPlaces.listPlaces) {
                                        var textFirst = item.dsPlace
                                        var textSecond = ""

                                        // Only the first two " - " segments are used; "Mall - Main
                                        // St - Centre" gives place "Mall" and completeAddress
                                        // "Main St", and a name without the separator leaves
                                        // completeAddress empty.
                                        if (item.dsPlace.contains(" - ")) {
                                            textFirst = item.dsPlace.split(" - ")[0]
                                            textSecond = item.dsPlace.split(" - ")[1]
                                        }

                                        val addressModel = AddressModel("")
                                        addressModel.referenceId = item.cdReferencia
                                        addressModel.place = textFirst
                                        addressModel.completeAddress = textSecond
                                        addressModel.addressType = net.midemex.adapter.AddressType.PLACES
                                        // Rows are marked "destiny" only when the field reported a
                                        // DESTINY query; every other type becomes "init".
                                        addressModel.type = if (type == AddressType.DESTINY) {
                                            "destiny"
                                        } else "init"
                                        listAdapter.addData(addressModel)
                                    }

                                    // The fallback row is appended after real results so the wider
                                    // search is always reachable; the flag is false because real
                                    // rows are present.
                                    listAdapter.addData(getNoAddressFound())
                                    hasOnlyAddressNotFoundInList = false
                                    loaded()
                                    return
                                }
                            }
                        }
                    }

                    // Reached by every unhandled case, such as status "1" with an empty list,
                    // status "0" with a list, or another status.
                    listAdapter.clearData()
                    listAdapter.addData(getNoAddressFound())
                    hasOnlyAddressNotFoundInList = true
                    loaded()
                }
            })
        }
    }
}
