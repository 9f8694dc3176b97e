/*
 * Shows a ride's activity history as a list. newInstance stores the ride as JSON in the arguments,
 * and onCreate parses it back. A background coroutine then shows the loading state on the main
 * thread and calls getRideHistoric. That method builds a request map from stored login data,
 * config values, the ride and the device locale, and enqueues it through Retrofit. Its callback
 * either attaches a HistoricListAdapter to the RecyclerView inflated in onCreateView or shows the
 * no-data state.
 */
package net.midemex.fragments

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.midemex.MvpApp
import net.midemex.adapter.HistoricListAdapter
import net.midemex.databinding.ActivityRecycleviewBinding
import net.midemex.model.GenericModel
import net.midemex.model.RidesModel
import net.midemex.network.RetrofitGenerator
import net.midemex.response.generic.GenericResponseEnvelope
import net.midemex.util.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RideHistoricFragment : Fragment() {
    /**
     * Assigned in onCreateView and read by the response callback when it attaches the adapter.
     */
    private lateinit var binding: ActivityRecycleviewBinding
    /**
     * Parsed in onCreate; getRideHistoric reads cdCorrida and stSituacao from it.
     */
    private lateinit var ride: RidesModel
    private lateinit var listAdapter: HistoricListAdapter

    /**
     * Activity que hospeda o fragment.
     */
    private val hostActivity: FragmentActivity
        get() = requireActivity()

    /**
     * A missing arguments bundle throws, so the fragment has to be created through newInstance or
     * be given arguments some other way.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Extrair o ride do JSON dos argumentos
        arguments?.let { bundle ->
            val rideJson = bundle.getString(ARG_RIDE_JSON)
            // Rebuilds the ride from the JSON that newInstance stored under ARG_RIDE_JSON.
            ride = Gson().fromJson(rideJson, RidesModel::class.java)
        } ?: throw IllegalStateException("RideHistoricFragment sem argumentos")

        // The loading UI must be shown on the main thread. The request is enqueued, so
        // getRideHistoric returns without waiting for the answer.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                Utils.loading(requireActivity())
            }
            getRideHistoric()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ActivityRecycleviewBinding.inflate(inflater, container, false)

        // setPadding takes pixels, so the list gets 28 px on every side.
        binding.listRecyclerview.setPadding(28, 28, 28, 28)
        binding.appbar.visibility = View.GONE

        // The inset listener is only installed on API levels above 34.
        if (Build.VERSION.SDK_INT > 34) {
            // Aplica o inset inferior das barras do sistema como padding da lista
            ViewCompat.setOnApplyWindowInsetsListener(binding.listRecyclerview) { view, windowInsets ->
                val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                val bottomInset = insets.bottom

                // Only the bottom padding is replaced; the other sides keep their 28 px. For
                // example, a 48 px navigation bar gives 28, 28, 28, 48.
                view.setPadding(
                    view.paddingLeft,
                    view.paddingTop,
                    view.paddingRight,
                    bottomInset
                )

                // Returning CONSUMED keeps these insets from being passed on to child views.
                WindowInsetsCompat.CONSUMED
            }
        }

        return binding.root
    }

    private fun getRideHistoric() {
        val dataManager = (hostActivity.application as MvpApp).dataManager
        val configService = (hostActivity.application as MvpApp).configService

        val dataLogin = dataManager.getDataLogin()
        // Used when the configuration has no link_perfil entry.
        val linkPerfil = configService.getConfigWithName("link_perfil") ?: "https://portal.ride-service.example"
        // Strips the scheme so only the host part is sent as dsDNS.
        val dnsPerfil = linkPerfil.replace("http://", "").replace("https://", "")
        val stSituacao = ride.stSituacao

        val code = Utils.getCurrentLocale(hostActivity.applicationContext).language
        // The locale's language code is mapped to the country code sent as cdPaisTraducao.
        val cdPaisTraducao = Utils.getCountryCode(code)

        val map = mapOf(
            "cdPessoaUsuario" to dataLogin.id,
            "cdPessoaCliente" to dataLogin.pessoaCliente,
            "cdPessoaAutorizado" to dataLogin.pessoaAutorizado,
            "cdTipoOrigem" to 6,
            "cdCorrida" to ride.cdCorrida,
            "cdFilial" to configService.cdFilial,
            "dsDNS" to dnsPerfil,
            "stSituacao" to stSituacao,
            "cdPaisTraducao" to cdPaisTraducao
        )

        val genericObject = GenericModel().listaCorridaAtividade(map)
        RetrofitGenerator.getBaseInterfaceApi().requestWS(genericObject)
            .enqueue(object : Callback<GenericResponseEnvelope?> {
                override fun onResponse(
                    call: Call<GenericResponseEnvelope?>,
                    response: Response<GenericResponseEnvelope?>
                ) {
                    // An answer that comes after the fragment has left is dropped.
                    if (!isAdded) return
                    // Retrofit returns a null body for unsuccessful HTTP codes, and that case
                    // falls through to noData.
                    val responseObj = response.body()
                    if (responseObj != null) {
                        val data = responseObj.body.rideActivityResponse.rideActivityResult
                        // An empty result shows the no-data state instead of an empty list.
                        if (data.isEmpty()) {
                            Utils.noData(hostActivity)
                        } else {
                            // Each successful answer builds a new adapter and layout manager.
                            listAdapter = HistoricListAdapter(data)
                            binding.listRecyclerview.layoutManager = LinearLayoutManager(hostActivity)
                            binding.listRecyclerview.adapter = listAdapter

                            // Only this path calls loaded; the other paths call noData instead.
                            Utils.loaded(hostActivity)
                        }
                    } else {
                        Utils.noData(hostActivity)
                    }
                }

                override fun onFailure(call: Call<GenericResponseEnvelope?>, throwable: Throwable) {
                    // The UI is touched only while the fragment is attached, but the error is
                    // logged in every case.
                    if (isAdded) Utils.noData(hostActivity)
                    Log.e("ERROR", throwable.stackTraceToString())
                }
            })
    }

    companion object {
        private const val ARG_RIDE_JSON = "arg_ride_json"

        /**
         * Serialises the ride with Gson so that onCreate can rebuild it from the arguments.
         */
        fun newInstance(ride: RidesModel): RideHistoricFragment {
            val fragment = RideHistoricFragment()
            val bundle = Bundle()
            val rideJson = Gson().toJson(ride)
            bundle.putString(ARG_RIDE_JSON, rideJson)
            fragment.arguments = bundle
            return fragment
        }
    }
}
