/*
 * Runs the passenger's main screen: a map, an origin, destination and stops form, a bottom sheet
 * with categories and route value, and a drawer menu. onCreate wires the services and
 * MainPresenter, requests the map, checks the login and may start following a ride; work that
 * needs the map waits on mapHelper.isReady and is resumed in onMapReady. currentStep moves to "2"
 * when both addresses are set and to "3" while a driver is followed, and vehicle loading and
 * marker updates check it. Results of started screens come back through onActivityResult, keyed on
 * resultCode.
 */
package net.midemex.ui.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.GravityCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.navigation.NavigationView
import java.io.Serializable
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.components.AddressType
import net.midemex.components.ComponentAddressField
import net.midemex.data.DataManager
import net.midemex.databinding.ActivityMainBinding
import net.midemex.enums.UserAuthModel
import net.midemex.helpers.MapHelper
import net.midemex.helpers.MenuHelper
import net.midemex.model.AddressModel
import net.midemex.model.CarMarkerModel
import net.midemex.model.ChatModel
import net.midemex.model.GenericModel
import net.midemex.service.AttendanceService
import net.midemex.service.ConfigService
import net.midemex.service.UserService
import net.midemex.ui.addressSearch.AddressSearchActivity
import net.midemex.ui.authorization.AuthorizationActivity
import net.midemex.ui.chat.ChatActivity
import net.midemex.ui.companyProfile.CompanyProfileActivity
import net.midemex.ui.completed.CompletedActivity
import net.midemex.ui.classificators.ClassificatorsActivity
import net.midemex.ui.login.LoginActivity
import net.midemex.ui.loginWithPhone.LoginWithPhoneActivity
import net.midemex.ui.networkContact.NetworkContactActivity
import net.midemex.ui.payment.PaymentActivity
import net.midemex.ui.profile.ProfileActivity
import net.midemex.ui.running.RunningActivity
import net.midemex.ui.schedule.ScheduleActivity
import net.midemex.ui.scheduled.ScheduledActivity
import net.midemex.ui.termsOfUse.TermsOfUseActivity
import net.midemex.util.Constants
import net.midemex.util.Utils

class MainActivity : AppCompatActivity(), MainMvpView, NavigationView.OnNavigationItemSelectedListener,
    OnMapReadyCallback {

    companion object {
        /**
         * Set at each onCreate and never cleared here, so it refers to the most recently created
         * screen.
         */
        private lateinit var instance: MainActivity

        /** Throws UninitializedPropertyAccessException until a main screen was created. */
        fun getInstance(): MainActivity = instance
    }

    lateinit var activityMainBinding: ActivityMainBinding
    lateinit var attendanceService: AttendanceService
    lateinit var mMainPresenter: MainPresenter<MainMvpView>
    lateinit var menuHelper: MenuHelper
    private lateinit var dataManager: DataManager
    private lateinit var configService: ConfigService
    private lateinit var userService: UserService
    val mapHelper = MapHelper()
    /**
     * The three icons are built in onMapReady; before that they are null.
     */
    var icon_car: BitmapDescriptor? = null
    var icon_moto: BitmapDescriptor? = null
    var icon_tow_truck: BitmapDescriptor? = null

    /** "1" choosing addresses, "2" choosing the category, "3" following a ride's driver. */
    var currentStep = "1"
    /**
     * Set by MainPresenter.setCategorySelected from the chosen category; while null, loadVehicles
     * asks for type "1".
     */
    var vehicleType: String? = null
    /**
     * A ride waiting to be followed until the map is ready; followDriver takes it and clears it,
     * so each ride is requested once.
     */
    private var followedRide: String? = null
    /**
     * Replaced in setupAddressFields by the app-wide initAddressModel, and by setAddress, which
     * also writes it back there.
     */
    var initAddress = AddressModel()
    var destinyAddress = AddressModel()
    /**
     * Stop fields in screen order; a field's index is the "field" value sent to
     * AddressSearchActivity, so removing one shifts the later indices.
     */
    val points = ArrayList<ComponentAddressField>()

    private val drawer get() = activityMainBinding.root
    private val content get() = activityMainBinding.appBarMain.contentMain

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityMainBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(activityMainBinding.root)
        // Set before anything else so code reached through getInstance during setup already sees
        // this screen.
        instance = this

        val app = application as MvpApp
        dataManager = app.dataManager
        configService = app.configService
        attendanceService = app.attendanceService
        userService = UserService(dataManager, configService)
        mMainPresenter = MainPresenter(dataManager)
        mMainPresenter.onAttach(this)
        // Set here so the presenter can reach the binding before any request method assigns it
        // again.
        mMainPresenter.mActivity = this

        setSupportActionBar(activityMainBinding.appBarMain.toolbar)
        val toggle = ActionBarDrawerToggle(
            this, drawer, activityMainBinding.appBarMain.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        activityMainBinding.navView.setNavigationItemSelectedListener(this)
        activityMainBinding.navView.getHeaderView(0).setOnClickListener {
            // The header opens the profile only while a user is logged in.
            if (dataManager.loggedInMode) startActivityForResult(Intent(this, ProfileActivity::class.java), Constants.REQUEST_PERFIL_CODE)
        }

        menuHelper = MenuHelper(dataManager, this)
        menuHelper.checkMenuLayout()

        setupAddressFields()
        content.btnSchedule.setOnClickListener {
            startActivityForResult(Intent(this, ScheduleActivity::class.java), Constants.REQUEST_SCHEDULE_CODE)
        }
        // Back closes the drawer first, then clears the destination while the sheet is shown, and
        // only otherwise finishes the screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START)
                } else if (content.frameBottom2.visibility == View.VISIBLE) {
                    clearDestiny()
                } else {
                    finish()
                }
            }
        })
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)

        // Both steps run after the map request, so a ride from the launch intent is kept in
        // followedRide and followed once onMapReady arrives.
        checkUserIsLoggedIn()
        openRide(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the new one.
        setIntent(intent)
        openRide(intent)
    }

    override fun onDestroy() {
        // Drops pending driver and menu callbacks so they do not run after the screen is gone.
        mMainPresenter.handlerDriver.removeCallbacksAndMessages(null)
        menuHelper.handlerMenu.removeCallbacks(menuHelper.runnableMenu)
        super.onDestroy()
    }

    /** A logged-in user's login is checked again; with nobody logged in the login screen opens. */
    private fun checkUserIsLoggedIn() {
        if (dataManager.loggedInMode) {
            // Payments are fetched and the login data checked again, using the check that matches
            // the auth model.
            attendanceService.getPayments(this, CheckUserIsLoggedInCallback(this))
            if (isPhoneAuth()) userService.verifyLoginDataV2(this, menuHelper)
            else userService.verifyLoginData(this, menuHelper)
        } else {
            openLoginActivity()
        }
    }

    private fun isPhoneAuth() =
        (configService.getConfigWithName("modelo_auth_usuario") ?: "v1") == UserAuthModel.PHONE.type

    fun openLoginActivity() {
        val screen = if (isPhoneAuth()) LoginWithPhoneActivity::class.java else LoginActivity::class.java
        // Started with REQUEST_LOGIN_CODE, so onActivityResult closes this screen if the login is
        // cancelled while nobody is logged in.
        startActivityForResult(Intent(this, screen), Constants.REQUEST_LOGIN_CODE)
    }

    /** The location notification's ride: its driver is followed on the map. */
    private fun openRide(intent: Intent) {
        // Only intents with ACTION_OPEN_RIDE and a "rideId" extra are followed; without the extra
        // nothing happens.
        if (intent.action == Constants.ACTION_OPEN_RIDE) followRide(intent.getStringExtra("rideId") ?: return)
    }

    private fun followRide(rideId: String) {
        // Step "3" stops loadVehicles and lets updateMarker move the driver's marker.
        currentStep = "3"
        followedRide = rideId
        // When the map is not ready yet, onMapReady calls followDriver later.
        if (mapHelper.isReady) followDriver()
    }

    private fun followDriver() {
        val rideId = followedRide ?: return
        // Cleared first so a second call, from onMapReady or followRide, does nothing.
        followedRide = null
        // Pending handlerDriver messages are dropped before the new position request, which runs
        // on the IO dispatcher.
        mMainPresenter.handlerDriver.removeCallbacksAndMessages(null)
        CoroutineScope(Dispatchers.IO).launch { mMainPresenter.getDriverPosition(rideId) }
    }

    override fun onMapReady(map: GoogleMap) {
        mapHelper.mMap = map
        icon_car = icon(R.drawable.icon_car)
        icon_moto = icon(R.drawable.icon_moto)
        icon_tow_truck = icon(R.drawable.icon_tow_truck)
        // The camera moves only when the origin has a latitude; its longitude is then taken as
        // set, at zoom 15.
        initAddress.lat?.let { map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it, initAddress.lng!!), 15f)) }
        // Runs before followDriver; loadVehicles returns at once when a ride is being followed.
        loadVehicles()
        followDriver()
    }

    /**
     * The drawable must exist; the non-null assertion throws otherwise.
     */
    private fun icon(id: Int) = BitmapDescriptorFactory.fromBitmap(AppCompatResources.getDrawable(this, id)!!.toBitmap())

    /** Shows the vehicles of the chosen type near the origin once the map is ready. */
    fun loadVehicles() {
        // Nothing is loaded before the map is ready or while a driver is followed.
        if (!mapHelper.isReady || currentStep == "3") return
        val type = vehicleType ?: "1"
        // The origin's lat and lng are sent as they are, including null when no origin is set yet.
        val map = mapOf("lat" to initAddress.lat, "lng" to initAddress.lng, "tipoVeiculo" to type)
        requestVehicles(type, GenericModel().reqMotosProximas(map))
    }

    private fun setupAddressFields() {
        initAddress = (application as MvpApp).initAddressModel
        // Only the destination field gets an add action, which appends a stop field.
        content.fieldInitial.setField(AddressType.INITIAL, initAddress, { _, v -> openAddressSearch(v) }, null) { _, _ -> }
        content.fieldDestiny.setField(AddressType.DESTINY, destinyAddress, { _, v -> openAddressSearch(v) }, { addPoint() }) { _, _ -> }
    }

    private fun addPoint() {
        val field = ComponentAddressField(this)
        // The remove action takes the field out of the layout and the list, then asks for
        // categories again when origin and destination are still set.
        field.setField(AddressType.POINTS, AddressModel(), { _, v -> openAddressSearch(v) }, { v ->
            content.layoutPoints.removeView(v)
            points.remove(v!!)
            if (routeReady()) requestCategories()
        }) { _, _ -> }
        points.add(field)
        content.layoutPoints.addView(field)
    }

    private fun openAddressSearch(field: ComponentAddressField?) {
        // -1 marks the origin, -2 the destination, and any other value is the stop's index in
        // points.
        val which = when (field) {
            content.fieldInitial -> -1
            content.fieldDestiny -> -2
            else -> points.indexOf(field)
        }
        val intent = Intent(this, AddressSearchActivity::class.java)
        // The index travels in additionalData and comes back with the result, where setAddress
        // reads it.
        intent.putExtra("additionalData", hashMapOf<String, Any>("field" to which))
        startActivityForResult(intent, Constants.REQUEST_ADDRESS_CODE)
    }

    private fun setAddress(data: Intent) {
        val address = AddressModel(data.getStringExtra("completeAddress") ?: "")
        address.id = data.getIntExtra("id", 0)
        address.place = data.getStringExtra("place")
        address.number = data.getStringExtra("number")
        // A missing coordinate becomes 0.0.
        address.lat = data.getDoubleExtra("latitude", 0.0)
        address.lng = data.getDoubleExtra("longitude", 0.0)
        address.neighborhood = data.getStringExtra("neighborhood")
        address.city = data.getStringExtra("city")
        address.isSet = true
        // A result without a readable field index is applied to the destination.
        val which = (data.getSerializableExtra("additionalData") as? HashMap<*, *>)?.get("field") as? Int ?: -2
        // The origin is also stored app-wide; a stop index no longer in points ends the method
        // with nothing changed.
        val field = when (which) {
            -1 -> content.fieldInitial.also { initAddress = address; (application as MvpApp).initAddressModel = address }
            -2 -> content.fieldDestiny.also { destinyAddress = address }
            else -> points.getOrNull(which) ?: return
        }
        field.address = address
        field.executeSearch = false
        field.setAddressName(address.completeAddress)
        // Refreshed on every result, even when the origin or a stop changed.
        content.textDestination.text = destinyAddress.completeAddress
        // History is saved and categories requested only with both ends set; loadVehicles runs
        // every time.
        if (routeReady()) {
            userService.setAddressHistoric(initAddress, destinyAddress)
            requestCategories()
        }
        loadVehicles()
    }

    /**
     * Stops are not needed for a route.
     */
    private fun routeReady() = initAddress.isSet && destinyAddress.isSet

    /**
     * Only stops with a chosen address are sent, each as a [lat, lng] list; two stop fields with
     * one still empty give one pair.
     */
    private fun routeData(): HashMap<String, Any?> = hashMapOf(
        "latOrigem" to initAddress.lat, "lngOrigem" to initAddress.lng,
        "latDestino" to destinyAddress.lat, "lngDestino" to destinyAddress.lng,
        "paradas" to points.filter { it.address.isSet }.map { listOf(it.address.lat, it.address.lng) },
        "cdFilial" to configService.cdFilial
    )

    /** Both addresses chosen: the sheet opens and lists the categories for the route. */
    private fun requestCategories() {
        // Step "2" marks the category stage.
        currentStep = "2"
        content.frameBottom2Actions.visibility = View.VISIBLE
        mMainPresenter.showFrameBottom2Visible()
        mMainPresenter.getCategories(GenericModel().getAtendimentoCategoria(routeData()), this, dataManager)
    }

    /** The route's value for the chosen addresses and, when there are categories, the chosen one. */
    fun getRouteValue() {
        val map = routeData()
        // cdCategoria is added only when the service has categories; categoryAdapter must have
        // been set up by then, or the lateinit read throws.
        if (attendanceService.hasCategories) map["cdCategoria"] = mMainPresenter.categoryAdapter.selected().cdCategoria
        mMainPresenter.getRouteValue(this, map)
    }

    private fun clearDestiny() {
        // A fresh AddressModel is not set, so routeReady is false until a new destination is
        // chosen.
        destinyAddress = AddressModel()
        content.fieldDestiny.address = destinyAddress
        content.fieldDestiny.executeSearch = false
        content.fieldDestiny.setAddressName("")
        // The sheet is hidden in a coroutine on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch { mMainPresenter.hideFrameBottom2Job() }
    }

    fun setMenuBadge(count: String) {
        activityMainBinding.appBarMain.textMenuBadge.text = count
        // The badge is hidden only when count is exactly "0".
        activityMainBinding.appBarMain.textMenuBadge.visibility = if (count == "0") View.GONE else View.VISIBLE
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_rides -> startActivityForResult(Intent(this, RunningActivity::class.java), Constants.REQUEST_IN_PROGRESS_CODE)
            R.id.nav_schedule -> startActivityForResult(Intent(this, ScheduledActivity::class.java), Constants.REQUEST_SCHEDULED_CODE)
            R.id.nav_completed -> startActivityForResult(Intent(this, CompletedActivity::class.java), Constants.REQUEST_INFO_CODE)
            R.id.nav_payments -> startActivityForResult(Intent(this, PaymentActivity::class.java), Constants.REQUEST_PAYMENT_CODE)
            R.id.nav_authorization -> openAuthorizations()
            R.id.nav_company_profile -> startActivityForResult(Intent(this, CompanyProfileActivity::class.java), Constants.REQUEST_COMPANY_PROFILE_CODE)
            // The login id goes as cdPessoa, or 0 when it is not numeric.
            R.id.nav_accredited -> startActivity(Intent(this, NetworkContactActivity::class.java).putExtra("cdPessoa", dataManager.getDataLogin().id?.toIntOrNull() ?: 0))
            R.id.nav_terms -> startActivity(Intent(this, TermsOfUseActivity::class.java))
            R.id.nav_share -> startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text)), item.title))
            // Dials the number from the "telefone_central" setting as a tel: URI.
            R.id.nav_central_phone -> startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (configService.getConfigWithName("telefone_central") ?: ""))))
        }
        drawer.closeDrawer(GravityCompat.START)
        // Every item, listed or not, closes the drawer and is reported as handled.
        return true
    }

    private fun openAuthorizations() =
        startActivityForResult(Intent(this, AuthorizationActivity::class.java), Constants.REQUEST_LOGIN_CODE)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Keyed on resultCode, so any started screen returning one of these codes gets this
        // handling; only the cancel case also checks requestCode.
        when (resultCode) {
            Constants.RESULT_LOGIN_CODE, Constants.RESULT_LOGIN_AUTHORIZATION_CODE -> {
                if (data?.getBooleanExtra("updateMenu", false) == true) menuHelper.checkMenuLayout()
                // Payments are fetched again only for a plain login result, not the authorization
                // result.
                if (resultCode == Constants.RESULT_LOGIN_CODE) attendanceService.getPayments(this, CheckUserIsLoggedInCallback(this))
                // Follows LoginActivity's "showAuthorizations" extra by opening the authorization
                // screen.
                if (data?.getBooleanExtra("showAuthorizations", false) == true) openAuthorizations()
                // A chosen authorization's classificator fields are filled in before a ride.
                if (resultCode == Constants.RESULT_LOGIN_AUTHORIZATION_CODE) startActivityForResult(
                    Intent(this, ClassificatorsActivity::class.java), Constants.REQUEST_CLASSIFICATORS_CODE)
            }
            Constants.RESULT_PERFIL_CODE -> menuHelper.checkMenuLayout()
            Constants.RESULT_LOGOUT_USER -> {
                userService.logout(dataManager, menuHelper)
                openLoginActivity()
            }
            Constants.RESULT_ADDRESS_CODE -> data?.let { setAddress(it) }
            Constants.RESULT_SCHEDULE_CODE -> content.btnSchedule.text =
                if (data?.getBooleanExtra("schedule", false) == true)
                    // The scheduled date is shown with the "dd/MM HH:mm" pattern; without a
                    // schedule the button text goes back to the default label.
                    SimpleDateFormat("dd/MM HH:mm").format(attendanceService.scheduledDate)
                else getString(R.string.schedule)
            // The running-rides screen returns the ride to follow in "idRide".
            Constants.RESULT_IN_PROGRESS_CODE -> data?.getStringExtra("idRide")?.let { followRide(it) }
            // A cancelled login or authorization screen closes this screen only while nobody is
            // logged in.
            RESULT_CANCELED -> if (requestCode == Constants.REQUEST_LOGIN_CODE && !dataManager.loggedInMode) finish()
        }
    }

    override fun errorResponse(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /** A ride's activity message ("<msg>...</msg>"): shown, and the menu's counts refreshed. */
    fun activitiesXML(message: String) {
        // Runs on the UI thread, so callers on other threads may use it.
        runOnUiThread {
            // Text between the first "<msg>" and the next "</msg>": "<msg>Hi</msg>" gives "Hi";
            // without "<msg>" the whole message is shown.
            val text = message.substringAfter("<msg>").substringBefore("</msg>")
            Toast.makeText(this, text, Toast.LENGTH_LONG).show()
            menuHelper.updateMenus()
        }
    }

    /** A driver position "cf;cp;lat;lng" of the followed ride. */
    fun updateMarker(message: String) {
        val obj = message.split(";")
        // Fewer than four parts, no map or a step other than "3" drops the update; parts after the
        // fourth are ignored.
        if (obj.size < 4 || !mapHelper.isReady || currentStep != "3") return
        // "12;34;-23.5;-46.6" gives cf "12", cp "34", lat "-23.5" and lng "-46.6" as strings.
        val model = CarMarkerModel(mapOf("cf" to obj[0], "cp" to obj[1], "lat" to obj[2], "lng" to obj[3]))
        runOnUiThread { mMainPresenter.moveMarker(mapHelper.mMap, model, icon_car!!) }
    }

    /** A driver's message while the chat is closed: the chat opens with it. */
    fun newChatMessage(chatModel: ChatModel) {
        runOnUiThread {
            Toast.makeText(this, getString(R.string.new_chat_message), Toast.LENGTH_LONG).show()
            // The sender goes to the chat as "jid", with the whole message attached.
            startActivity(Intent(this, ChatActivity::class.java).putExtra("jid", chatModel.from).putExtra("message", chatModel))
        }
    }

    /** A push message's data: its "texto" is shown. */
    fun receivedMessage(message: Serializable) {
        // The message must be a Map or the cast throws; without a "texto" key the text "null" is
        // shown.
        runOnUiThread { Utils.showBasicDialog(this, getString(R.string.attention), (message as Map<*, *>)["texto"].toString()) { } }
    }

    fun registerJabberId(jabberId: String) {
        // The registration result is ignored.
        userService.registerJabberId(jabberId) { }
    }
}
