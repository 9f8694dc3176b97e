/*
 * Shows the full details of one ride, fetched from the server each time the page loads. onCreate
 * rebuilds the ride from its JSON argument, sets the loading state and calls getRideDetails.
 * getRideDetails sends a request built from the logged-in user, the config service and the ride,
 * and on success passes the RideDetailModel to setDetails. setDetails fills the binding's views,
 * drives five numbered classifier rows by looking up model fields and view ids by name, and shows
 * up to three rating blocks. The cancel screen, the rating screen and the re-rating bottom sheet
 * lead either to closing the host activity or to a new fetch of the same ride.
 */
package net.midemex.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.components.ComponentRatingBloc
import net.midemex.databinding.FragmentRideDetailsBinding
import net.midemex.enums.ClassificatorFormat
import net.midemex.enums.DriverPhoneVisibility
import net.midemex.model.GenericModel
import net.midemex.model.RideDetailModel
import net.midemex.model.RidesModel
import net.midemex.network.RetrofitGenerator
import net.midemex.response.generic.GenericResponseEnvelope
import net.midemex.ui.cancel.CancelActivity
import net.midemex.ui.map.MapActivity
import net.midemex.ui.rating.RatingActivity
import net.midemex.util.Constants
import net.midemex.util.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment que exibe os detalhes completos de uma corrida (corrida, motorista,
 * avaliações, pagamento). Criado via [newInstance]; o `ride` vem do `arguments`,
 * serializado como JSON. Sem `arguments` em `onCreate`, lança
 * `IllegalStateException("…sem argumentos")`.
 */
class RideDetailsFragment : Fragment() {

    /**
     * Used only by onFailure's log call.
     */
    private val TAG = "TAG_RIDE_DETAILS"
    private lateinit var binding: FragmentRideDetailsBinding

    /**
     * Read from the arguments in onCreate; it supplies cdCorrida and stSituacao to the request and
     * cdCorrida to the cancel screen.
     */
    private lateinit var ride: RidesModel

    /**
     * When false, setDetails skips every rating block and leaves newRating as the layout sets it.
     */
    private var canRating: Boolean = false

    /**
     * Read once, in onCreateView; any value other than SHOW hides the driver phone row.
     */
    private lateinit var driverPhoneType: DriverPhoneVisibility

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: error("RideDetailsFragment sem argumentos")
        // Reads the JSON that newInstance wrote under the same key, so both sides must keep using
        // ARG_RIDE_JSON and the RidesModel shape.
        ride = Gson().fromJson(args.getString(ARG_RIDE_JSON), RidesModel::class.java)
        canRating = args.getBoolean(ARG_CAN_RATING)
        // A missing string falls back to SHOW; a name that is not an enum constant makes valueOf
        // throw IllegalArgumentException.
        driverPhoneType = DriverPhoneVisibility.valueOf(
            args.getString(ARG_DRIVER_PHONE_TYPE) ?: DriverPhoneVisibility.SHOW.name
        )
        // The loading state is set on the main thread first. getRideDetails only enqueues the
        // call, and its callbacks end that state later. The state is set on this page's own views
        // only; fragment_ride_details holds none of the list views, so the history page's stay as
        // that page sets them.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                Utils.loading(binding.root)
            }
            getRideDetails()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRideDetailsBinding.inflate(inflater, container, false)
        // The request code must match the one onActivityResult checks, or a finished cancel is not
        // acted on.
        binding.btnCancelRide.setOnClickListener {
            val intent = Intent(hostActivity, CancelActivity::class.java)
            intent.putExtra("idRide", ride.cdCorrida)
            startActivityForResult(intent, Constants.REQUEST_CANCEL_CODE)
        }
        val rootView = binding.root
        // Set once here, independently of setDetails, which only hides the whole driverData block
        // when there is no driver.
        binding.ltDriverPhone.visibility =
            if (driverPhoneType == DriverPhoneVisibility.SHOW) View.VISIBLE else View.GONE

        return rootView
    }

    /**
     * Only builds and enqueues the call and returns at once; the page is filled later in
     * onResponse, or marked as having no data.
     */
    fun getRideDetails() {
        val dataManager = (hostActivity.application as MvpApp).dataManager
        val configService = (hostActivity.application as MvpApp).configService
        val dataLogin = dataManager.getDataLogin()
        val linkProfile = (configService.getConfigWithName("link_perfil")
                ?: "https://portal.midemex.net" )


        val stSituacao = ride.stSituacao
        val locale: Locale =
            Utils.getCurrentLocale(hostActivity.applicationContext)
        // LinkedHashMap keeps insertion order, so the parameters reach getCorridaDetalhe in the
        // order they are written here.
        val parameters: MutableMap<String, Any?> = LinkedHashMap()
        parameters["cdPessoaUsuario"] = dataLogin.id
        parameters["cdPessoaCliente"] = dataLogin.pessoaCliente
        parameters["cdPessoaAutorizado"] = dataLogin.pessoaAutorizado
        parameters["cdTipoOrigem"] = 6
        parameters["cdCorrida"] = ride.cdCorrida
        parameters["cdFilial"] = configService.cdFilial
        parameters["dsDNS"] = linkProfile
            .replace("http://", "")
            .replace("https://", "")
        parameters["stSituacao"] = stSituacao
        // The country code is derived from the language of the current locale, not from its
        // country.
        parameters["cdPaisTraducao"] = Utils.getCountryCode(locale.language)
        parameters["dsUsuario"] = dataLogin.email


        val request =
            GenericModel().getCorridaDetalhe(parameters)

        val call: Call<GenericResponseEnvelope> =
            RetrofitGenerator.getBaseInterfaceApi().requestWS(request)

        call.enqueue(object : Callback<GenericResponseEnvelope?> {
            override fun onResponse(
                call: Call<GenericResponseEnvelope?>,
                response: Response<GenericResponseEnvelope?>
            ) {
                // An answer that comes after the fragment has left is dropped.
                if (!isAdded) return
                // Retrofit gives a null body for an unsuccessful HTTP status, so that case also
                // ends in the no-data state.
                if (response.body() != null) {
                    // The details sit three levels down in the envelope.
                    val serviceResponse: RideDetailModel =
                        response.body()!!.body.rideDetailsResponse.rideDetailsResult
                    setDetails(serviceResponse)
                    // The loaded state is set only after setDetails, so the filled views are what
                    // appear.
                    Utils.loaded(binding.root)
                } else Utils.noData(binding.root)
            }

            override fun onFailure(call: Call<GenericResponseEnvelope?>, t: Throwable) {
                // Logging comes before the isAdded check, so failures are logged even after the
                // fragment has gone.
                Log.e(TAG, t.stackTrace.contentDeepToString())
                if (!isAdded) return
                Utils.noData(binding.root)
            }
        })
    }

    /**
     * Fills every section from one server answer; called again on each refetch, so it overwrites
     * earlier text.
     */
    private fun setDetails(serviceResponse: RideDetailModel) {
        binding.rideDateInfo.text =
            "# " + serviceResponse.nrCodCorrida + " / " + serviceResponse.dsDataAtual
        binding.radioName.text = serviceResponse.dsEstabelecimentoNome
        binding.textCnpj.text = serviceResponse.nrEstabelecimentoCNPJ
        binding.passengerPhone.text = serviceResponse.nrTelefone
        binding.passengerName.text = serviceResponse.dsNomePassageiro
        binding.rideInit.text = serviceResponse.dsEnderecoOrigem
        binding.rideReference.text = serviceResponse.dsReferenciaOrigem
        binding.rideDestiny.text = serviceResponse.dsEnderecoDestino
        binding.rideDate.text = serviceResponse.dsData
        // The literal "N/D" as the driver company means no driver is assigned; the driver fields
        // and photo are then left untouched.
        if (serviceResponse.dsMotoEmpresa == "N/D") {
            binding.noDriver.visibility = View.VISIBLE
            binding.driverData.visibility = View.GONE
        } else {
            binding.noDriver.visibility = View.GONE
            binding.driverData.visibility = View.VISIBLE
            binding.driverCompany.text = serviceResponse.dsMotoEmpresa
            binding.driverPrefix.text = serviceResponse.dsMotoPrefixo
            binding.driverName.text = serviceResponse.dsMotoNome
            binding.driverPhone.text =
                serviceResponse.dsMotoTelefone
            binding.driverCarModel.text = serviceResponse.dsMotoVeiculoModelo
            binding.driverPlate.text = serviceResponse.dsMotoVeiculoPlaca
            // Picasso loads the photo asynchronously, showing the placeholder until done, and
            // scales it to fit inside 350 by 350 keeping its proportions.
            Picasso.get()
                .load(serviceResponse.dsURLFotoMoto)
                .placeholder(R.drawable.icon_profile2)
                .resize(350, 350)
                .centerInside()
                .into(binding.driverImage)
        }
        binding.paymentForm.text = serviceResponse.dsFormaPagamento
        binding.paymentValue.text = serviceResponse.vlCorrida
        var classificator: String
        var classificatorLabel: String
        var classificatorFormat: String
        var classificatorExtra: String
        // Names are built from the index; for i = 2 the fields are dsClassificador2,
        // cdTipoCampoFormato2 and dsClassificador2L, and the views classificador2,
        // classificador2Campo and classificador2Valor.
        for (i in 1..5) {
            classificator = getFieldValue(serviceResponse, "dsClassificador$i")
            classificatorFormat = getFieldValue(serviceResponse, "cdTipoCampoFormato$i")
            classificatorLabel = ""
            if (classificator.isNotEmpty()) {
                classificatorLabel = getFieldValue(serviceResponse, "dsClassificador" + i + "L")
                // This only ever sets the row VISIBLE, so a row shown by an earlier load is not
                // hidden here on a refetch.
                setClassificador("classificador$i", true, "")
                setClassificador("classificador" + i + "Campo", false, "$classificatorLabel:")
                // Only for the address format with the marker: for "Rua A 10 (latlng:-23.5,-46.6)"
                // the row shows "Rua A 10 " (the trailing space kept) and locationLatLng keeps
                // "(latlng:-23.5,-46.6)".
                val latLngStart = classificator.indexOf("(latlng:")
                if (classificatorFormat == ClassificatorFormat.ADDRESS.type.toString()
                    && latLngStart > -1
                ) {
                    setClassificador(
                        "classificador" + i + "Valor", false,
                        classificator.substring(0, latLngStart)
                    )
                    // Trecho "(latlng:lat,lng)" ao fim do endereço
                    val locationLatLng = classificator.substring(latLngStart)
                    // lat and lng are cut out only when the row is tapped: lat runs from after the
                    // first ':' to the first ',' ("-23.5"), lng from after that ',' to just before
                    // the last character, dropping ")" ("-46.6").
                    setClickEvent("classificador" + i + "Valor") {
                        val lat = locationLatLng.substring(
                            locationLatLng.indexOf(":") + 1,
                            locationLatLng.indexOf(",")
                        )
                        val lng = locationLatLng.substring(
                            locationLatLng.indexOf(",") + 1,
                            locationLatLng.length - 1
                        )
                        openMap(lat, lng)
                    }
                    // Link colour and underline mark the address as tappable.
                    setLinkStyle("classificador" + i + "Valor")
                } else setClassificador("classificador" + i + "Valor", false, classificator)
            }
            // The extra label reuses classificatorLabel. That is reset to "" on each pass, so when the
            // main classifier is empty the label reads " extra:".
            classificatorExtra = getFieldValue(serviceResponse, "dsClassificador" + i + "E")
            // The extra row is shown whenever its field is non-empty, whether or not the main
            // classifier was.
            if (classificatorExtra.isNotEmpty()) {
                setClassificador("classificador" + i + "Extra", true, "")
                setClassificador(
                    "classificador" + i + "CampoExtra", false,
                    "$classificatorLabel extra:"
                )
                setClassificador(
                    "classificador" + i + "ValorExtra", false,
                    classificatorExtra
                )
            }
        }
        var hasData: Boolean
        // A rating counts as present only when it is not null, not empty and not "0"; each present
        // one shows its block.
        if (canRating) {
            hasData = false
            if (serviceResponse.nrAvaliacao != null && !serviceResponse.nrAvaliacao.isNullOrEmpty() && serviceResponse.nrAvaliacao != "0") {
                setRatingBlocData(
                    serviceResponse, binding.blocRatingC,
                    hostActivity.getString(R.string.race_rating), "C"
                )
                hasData = true
            }
            if (serviceResponse.nrAvaliacaoM != null && !serviceResponse.nrAvaliacaoM.isNullOrEmpty() && serviceResponse.nrAvaliacaoM != "0") {
                setRatingBlocData(
                    serviceResponse, binding.blocRatingM,
                    hostActivity.getString(R.string.driver_rating), "M"
                )
                hasData = true
            }
            if (serviceResponse.nrAvaliacaoV != null && !serviceResponse.nrAvaliacaoV.isNullOrEmpty() && serviceResponse.nrAvaliacaoV != "0") {
                setRatingBlocData(
                    serviceResponse, binding.blocRatingV,
                    hostActivity.getString(R.string.vehicle_rating), "V"
                )
                hasData = true
            }
            // newRating is shown only when none of the three ratings is present.
            if (!hasData) binding.newRating.visibility = View.VISIBLE
            else binding.newRating.visibility = View.GONE
        }
        // The listener is set whether or not canRating is true; the model goes as an intent extra,
        // so RideDetailModel is Serializable or Parcelable for this putExtra overload to compile.
        binding.buttonNewRating.setOnClickListener {
            val itRating = Intent(hostActivity, RatingActivity::class.java)
            itRating.putExtra("idRide", serviceResponse.cdCorrida.toInt())
            itRating.putExtra("objectDetails", serviceResponse)
            startActivityForResult(
                itRating, Constants.REQUEST_RATING_CODE
            )
        }
        // The button is only ever hidden here, never made visible, so the layout's own visibility
        // applies when stCancela is "1".
        if (serviceResponse.stCancela != "1") binding.btnCancelRide.visibility = View.GONE
    }

    /**
     * type picks the field suffix: "V" and "M" read the V and M fields, and any other value, such
     * as "C", reads the unsuffixed ones.
     */
    private fun setRatingBlocData(
        serviceResponse: RideDetailModel,
        ratingBloc: ComponentRatingBloc,
        title: String?, type: String?
    ) {
        ratingBloc.visibility = View.VISIBLE
        ratingBloc.findViewById<TextView>(R.id.titleBloc).text = title
        ratingBloc.findViewById<TextView>(R.id.noteBloc).text =
            getDsTipoAvaliacaoNivel(serviceResponse, type)
        ratingBloc.findViewById<TextView>(R.id.answerBloc).text =
            getDsAvaliacaoResposta(serviceResponse, type)
        ratingBloc.findViewById<TextView>(R.id.commentBloc).text =
            getDsAvaliacao(serviceResponse, type)
        ratingBloc.findViewById<TextView>(R.id.questionBloc).text =
            getDsPergunta(serviceResponse, type)

        // The re-rate button ends visible only when both stPermiteReavaliacao and stAvaliaCorrida
        // are "1"; in every other case it is gone.
        if (serviceResponse.stPermiteReavaliacao == "1") {
            ratingBloc.findViewById<Button>(R.id.buttonBloc).visibility = View.VISIBLE
            if (serviceResponse.stAvaliaCorrida != "1")
                ratingBloc.findViewById<Button>(R.id.buttonBloc).visibility = View.GONE
        } else {
            ratingBloc.findViewById<Button>(R.id.buttonBloc).visibility = View.GONE
        }

        // Star k is filled when rating is at least k: a rating of 3 fills stars 1 to 3 and leaves
        // 4 and 5 outlined; above 5 fills all, 0 or below fills none.
        val rating = getNrAvaliacao(serviceResponse, type)
        ratingBloc.findViewById<ImageButton>(R.id.ratingStart1).setImageResource(
            if (rating > 0) R.drawable.ic_star_black_24dp
            else R.drawable.ic_star_border_black_24dp
        )
        ratingBloc.findViewById<ImageButton>(R.id.ratingStart2).setImageResource(
            if (rating > 1) R.drawable.ic_star_black_24dp
            else R.drawable.ic_star_border_black_24dp
        )
        ratingBloc.findViewById<ImageButton>(R.id.ratingStart3).setImageResource(
            if (rating > 2) R.drawable.ic_star_black_24dp
            else R.drawable.ic_star_border_black_24dp
        )
        ratingBloc.findViewById<ImageButton>(R.id.ratingStart4).setImageResource(
            if (rating > 3) R.drawable.ic_star_black_24dp
            else R.drawable.ic_star_border_black_24dp
        )
        ratingBloc.findViewById<ImageButton>(R.id.ratingStart5).setImageResource(
            if (rating > 4) R.drawable.ic_star_black_24dp
            else R.drawable.ic_star_border_black_24dp
        )

        // The sheet is shown in childFragmentManager, and its callback fetches the details again
        // so the block shows the new rating.
        ratingBloc.findViewById<Button>(R.id.buttonBloc).setOnClickListener {
            RatingBottomSheetFragment(
                this.hostActivity,
                serviceResponse.cdCorrida.toInt(),
                serviceResponse,
                {
                    // After the bottom sheet finishes, the details are fetched again, with the
                    // loading state set the same way as in onCreate.
                    CoroutineScope(Dispatchers.IO).launch {
                        withContext(Dispatchers.Main) {
                            Utils.loading(binding.root)
                        }
                        getRideDetails()
                    }
                }
            ).also { sheet ->
                sheet.show(childFragmentManager, sheet.tag)
            }
        }

    }

    /**
     * This getter and the three after it follow the same pattern: null becomes "", so the text
     * view shows blank.
     */
    private fun getDsTipoAvaliacaoNivel(serviceResponse: RideDetailModel, type: String?): String? {
        if (type == "V") {
            return serviceResponse.dsTipoAvaliacaoNivelV ?: ""
        } else if (type == "M") {
            return serviceResponse.dsTipoAvaliacaoNivelM ?: ""
        }
        return serviceResponse.dsTipoAvaliacaoNivel ?: ""
    }

    private fun getDsAvaliacaoResposta(serviceResponse: RideDetailModel, type: String?): String? {
        if (type == "V") {
            return serviceResponse.dsAvaliacaoRespostaV ?: ""
        } else if (type == "M") {
            return serviceResponse.dsAvaliacaoRespostaM ?: ""
        }
        return serviceResponse.dsAvaliacaoResposta ?: ""
    }

    private fun getDsAvaliacao(serviceResponse: RideDetailModel, type: String?): String? {
        if (type == "V") {
            return serviceResponse.dsAvaliacaoV ?: ""
        } else if (type == "M") {
            return serviceResponse.dsAvaliacaoM ?: ""
        }
        return serviceResponse.dsAvaliacao ?: ""
    }

    private fun getDsPergunta(serviceResponse: RideDetailModel, type: String?): String? {
        if (type == "V") {
            return serviceResponse.dsPerguntaV ?: ""
        } else if (type == "M") {
            return serviceResponse.dsPerguntaM ?: ""
        }
        return serviceResponse.dsPergunta ?: ""
    }

    /**
     * The rating arrives as text; a value that is not a whole number, such as "4.5", makes toInt
     * throw NumberFormatException.
     */
    private fun getNrAvaliacao(serviceResponse: RideDetailModel, type: String?): Int {
        if (type == "V") {
            return serviceResponse.nrAvaliacaoV?.toInt() ?: 0
        } else if (type == "M") {
            return serviceResponse.nrAvaliacaoM?.toInt() ?: 0
        }
        return serviceResponse.nrAvaliacao?.toInt() ?: 0
    }

    // Lê por reflexão um campo do modelo (ex.: "dsClassificador1")
    private fun getFieldValue(model: RideDetailModel, name: String): String {
        // getDeclaredField searches only RideDetailModel itself, not its superclasses, and throws
        // NoSuchFieldException for an absent name, so all five numbered field sets must be
        // declared there.
        val field = model.javaClass.getDeclaredField(name)
        field.isAccessible = true
        // A null field becomes ""; any other value is turned into text with toString.
        return (field[model] ?: "").toString()
    }

    /**
     * With isBlock the id names a LinearLayout that is made visible and text is ignored; otherwise
     * it names a TextView whose text is set.
     */
    private fun setClassificador(
        el: String, isBlock: Boolean,
        text: String?
    ) {
        val id: Int = getItemId(el)
        if (isBlock) {
            // The search covers the host activity's whole view tree, not only binding.root; the ?.
            // skips the update when no view is found.
            val linearLayout: LinearLayout? = hostActivity.findViewById(id)
            linearLayout?.visibility = View.VISIBLE
        } else {
            val textView: TextView? = hostActivity.findViewById(id)
            textView?.text = text
        }
    }

    /**
     * The listener replaces any earlier one on the same view, so a refetch does not stack
     * listeners.
     */
    private fun setClickEvent(el: String, onClick: View.OnClickListener) {
        val textView: TextView? = hostActivity.findViewById(getItemId(el))
        textView?.setOnClickListener(onClick)
    }

    private fun setLinkStyle(el: String) {
        val textView: TextView? = hostActivity.findViewById(getItemId(el))
        if (textView != null) {
            textView.setTextColor(
                ContextCompat.getColor(
                    hostActivity,
                    R.color.linkColor
                )
            )
        }
        if (textView != null) {
            // The or keeps the flags already on the paint and adds the underline.
            textView.paintFlags = textView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }

    /**
     * getIdentifier returns 0 when no id of that name exists in the app package.
     */
    private fun getItemId(label: String?): Int {
        return hostActivity.resources.getIdentifier(
            label,
            "id", hostActivity.packageName
        )
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // A finished cancel closes the host activity with RESULT_SCHEDULED_CODE and updateMenu set
        // to true.
        if (requestCode == Constants.REQUEST_CANCEL_CODE && resultCode == Constants.RESULT_CANCEL_CODE) {
            val intent = Intent()
            intent.putExtra("updateMenu", true);
            hostActivity.setResult(Constants.RESULT_SCHEDULED_CODE, intent)
            hostActivity.finish()
        } else if (requestCode == Constants.REQUEST_RATING_CODE && resultCode == Constants.RESULT_RATING_CODE) {
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    Utils.loading(binding.root)
                }
                getRideDetails()
            }
        }
    }

    private fun openMap(latString: String?, lngString: String?) {
        try {
            val intent = Intent(hostActivity, MapActivity::class.java)

            val lat = latString?.toDouble() ?: 0.00
            val lng = lngString?.toDouble() ?: 0.00

            intent.putExtra("lat", lat)
            intent.putExtra("lng", lng)
            this.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(
                hostActivity,
                R.string.map_coord_error, Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is detached, so the network
     * callbacks return early once the fragment has left.
     */
    val hostActivity: Activity
        get() = requireActivity()

    companion object {
        // These keys are shared by newInstance, which writes them, and onCreate, which reads them.
        private const val ARG_RIDE_JSON = "arg_ride_json"
        private const val ARG_CAN_RATING = "arg_can_rating"
        private const val ARG_DRIVER_PHONE_TYPE = "arg_driver_phone_type"

        // The ride travels as JSON and the phone visibility as its enum name, read back in
        // onCreate with Gson and valueOf.
        fun newInstance(
            ride: RidesModel,
            canRating: Boolean,
            driverPhoneType: DriverPhoneVisibility
        ): RideDetailsFragment = RideDetailsFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_RIDE_JSON, Gson().toJson(ride))
                putBoolean(ARG_CAN_RATING, canRating)
                putString(ARG_DRIVER_PHONE_TYPE, driverPhoneType.name)
            }
        }
    }

}
