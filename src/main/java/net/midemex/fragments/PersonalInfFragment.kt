/*
 * Shows and edits the signed-in user's profile: name, phone number with a country picker, profile
 * photo and account deletion. onCreate registers the result launchers, then onCreateView binds the
 * views, reads the auth model and default country from config, and fills the form only after the
 * country list arrives. Saving runs checkFields, which either stores an anonymous user locally or
 * sends the form to the server, where a "2" answer opens SMS validation. A photo from the camera
 * or the picker goes through setImageBitmap, which uploads it at once. authModel selects the plain
 * or V2 service calls throughout, and each successful path sets a result code on the host activity
 * and finishes it.
 */
package net.midemex.fragments

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.hbb20.CountryCodePicker
import com.pkmmte.view.CircularImageView
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.enums.SmsValidationInitiator
import net.midemex.enums.UserAuthModel
import net.midemex.helpers.ImageProcessor
import net.midemex.helpers.ProgressDialog
import net.midemex.model.CountryModel
import net.midemex.model.LoginModel
import net.midemex.model.PersonalDataModel
import net.midemex.model.ReturnModel
import net.midemex.service.UserService
import net.midemex.ui.userSmsValidation.UserSmsValidationActivity
import net.midemex.util.Constants
import net.midemex.util.Utils

class PersonalInfFragment(
    activity: Activity? = null,
    userData: PersonalDataModel? = null,
    userService: UserService? = null
) : Fragment() {
    // The system recreates the page with no constructor arguments: the host is then the current
    // activity, the profile data comes back from the arguments and the service is built again.
    private val activity: Activity by lazy { activity ?: requireActivity() }
    /**
     * The profile is read back from the JSON string that init stored under "userData".
     * requireArguments throws when no bundle was set, so this only works for instances built with
     * userData or restored with their saved arguments.
     */
    val userData: PersonalDataModel by lazy { Gson().fromJson(requireArguments().getString("userData"), PersonalDataModel::class.java) }
    /**
     * Without an injected service, one is built from the application's dataManager and
     * configService.
     */
    private val userService: UserService by lazy { userService ?: (requireActivity().application as MvpApp).let { UserService(it.dataManager, it.configService) } }
    /**
     * Starts as "v1" and is replaced in onCreateView when the "modelo_auth_usuario" config exists.
     * A match with UserAuthModel.PHONE.type switches the profile save, the photo upload and the
     * deletion to their V2 service calls, and changes how the form is prefilled.
     */
    var authModel = "v1"
    lateinit var profileImage: CircularImageView
    private lateinit var formName: TextInputEditText
    lateinit var formCellphoneNumber: TextInputEditText
    lateinit var dddCCP: CountryCodePicker
    /**
     * Set by the picker's validity listener registered in getCountryList; checkFields rejects the
     * form while it is true.
     */
    var errorPhone = false
    lateinit var btnDeleteAccount: Button
    private val TAG = "TAG_PERSONAL_FRAG"

    // Result launcher for taking a picture
    private lateinit var takePictureLauncher: ActivityResultLauncher<Intent>

    // Result launcher for selecting a picture from the gallery
    private lateinit var selectPictureLauncher: ActivityResultLauncher<PickVisualMediaRequest>
    /**
     * Receives the result of UserSmsValidationActivity opened by openSmsValidationActivity.
     */
    private lateinit var smsValidationLauncher: ActivityResultLauncher<Intent>

    init {
        // The profile is stored as JSON in the arguments so it outlives a system-recreated
        // fragment, where the constructor runs with no arguments and this step is skipped.
        if (userData != null) arguments = Bundle().apply { putString("userData", Gson().toJson(userData)) }
    }

    companion object {
        fun newInstance(
            activity: Activity,
            userData: PersonalDataModel, userService: UserService
        ): PersonalInfFragment {
            // Passes everything straight to the constructor, whose init step stores userData in
            // the arguments.
            return PersonalInfFragment(activity, userData, userService)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // AndroidX requires launchers to be registered before the fragment reaches STARTED, which
        // is why all three are created here rather than when they are used.
        takePictureLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode != Activity.RESULT_CANCELED) {
                val data = result.data
                // With no output file in the capture intent, the camera returns only a thumbnail
                // under the "data" extra. The safe cast turns a missing or wrong extra into null,
                // which is ignored.
                val photo = data?.extras?.get("data") as? Bitmap
                if (photo != null) {
                    setImageBitmap(photo)
                }
            }
        }

        selectPictureLauncher = registerForActivityResult(
            ActivityResultContracts.PickVisualMedia()
        ) { uri ->
            if (uri != null) {
                lifecycleScope.launch {
                    // The processor hands back either a bitmap, which is shown and uploaded, or a
                    // message to display when no bitmap could be produced.
                    ImageProcessor.processImage(null, uri, activity.contentResolver, 60) { bitmap, msg ->
                            if (bitmap != null) {
                                setImageBitmap(bitmap)
                            } else {
                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                            }
                        }
                }
            }
        }

        smsValidationLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Constants.RESULT_PHONE_CONFIRMATION_CANCELLED) {
                Toast.makeText(
                    context,
                    getString(R.string.logout_app_canceled_phone_validation),
                    Toast.LENGTH_LONG
                ).show()
                val intent = Intent()
                activity.setResult(Constants.RESULT_LOGOUT_USER, intent)
                activity.finish()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_personal_inf, container, false)

        profileImage = rootView.findViewById(R.id.profileImage)
        formName = rootView.findViewById(R.id.form_name)
        formCellphoneNumber = rootView.findViewById(R.id.form_cellphone_number)
        dddCCP = rootView.findViewById(R.id.dddCCP)
        // Linking the number field to the picker lets isValidFullNumber and the validity listener
        // judge the number against the selected country.
        dddCCP.registerCarrierNumberEditText(formCellphoneNumber)

        val dataService = (activity.application as MvpApp).configService
        dataService.getConfigWithName("modelo_auth_usuario")?.run {
            authModel = this
        }
        // With no config entry the value "55" is used, and an empty value skips the reset.
        // Utils.getCountryNameCode turns the value into the name code the picker expects.
        val countryLanguage =
            dataService.getConfigWithName("lingua_padrao") ?: "55"
        if (countryLanguage != "") {
            dddCCP.setDefaultCountryUsingNameCode(Utils.getCountryNameCode(countryLanguage))
            dddCCP.resetToDefaultCountry()
        }

        btnDeleteAccount = rootView.findViewById(R.id.btnDeleteAccount)
        val btnUpdate: Button = rootView.findViewById(R.id.btnUpdate)
        val frameImage: FrameLayout = rootView.findViewById(R.id.frameImage)
        val anonimousText: TextView = rootView.findViewById(R.id.anonimousText)
        val dataManager = (activity.application as MvpApp).dataManager
        // This local LoginModel from dataManager shadows the userData property. Inside the
        // callback below, plain userData means this login record and this.userData means the
        // PersonalDataModel from the arguments.
        val userData = dataManager.getDataLogin()
        // The callback runs after getCountryList has reset the picker, so setCountryForPhoneCode
        // in the PHONE branch is applied last and is not undone by that reset.
        getCountryList {
            this.userData.dsURLFoto?.let {
                setImage(it)
            }
            // Anonymous users get a text in place of the photo frame and their name and phone from
            // the local login. PHONE users also take the picker country from pais, which must be a
            // numeric string or toInt throws. Every other user is filled from the profile data.
            if (userData.tipoLogin == "anonimo") {
                frameImage.visibility = View.GONE
                anonimousText.visibility = View.VISIBLE

                formName.setText(userData.nome)
                formCellphoneNumber.setText(userData.celular)
            } else if (authModel == UserAuthModel.PHONE.type) {
                formName.setText(userData.nome)
                formCellphoneNumber.setText(userData.celular)
                dddCCP.setCountryForPhoneCode(userData.pais.toInt())
            } else {
                formName.setText(this.userData.dsNome)
                formCellphoneNumber.setText(this.userData.nrTelefone)
            }
        }
        // Anonymous users have no delete option.
        if (userData.tipoLogin == "anonimo") {
            btnDeleteAccount.visibility = View.GONE
        }
        btnUpdate.setOnClickListener { checkFields(userData) }
        btnDeleteAccount.setOnClickListener {
            // requireContext throws when the fragment is detached, so the click is dropped in that
            // case.
            if (context == null) {
                return@setOnClickListener
            }

            Utils.showConfirmDialog(requireContext(),
                getString(R.string.attention),
                getString(R.string.are_you_sure_delete_account), {
                    // Disabling the button prevents repeated delete requests; deleteAccount's
                    // callback re-enables it whatever the outcome.
                    btnDeleteAccount.isEnabled = false
                    deleteAccount()
                }) { }
        }
        profileImage.setOnClickListener { clickImageChange() }

        return rootView
    }

    private fun getCountryList(callback: () -> Unit) {
        // The country list is fetched on the IO dispatcher, and the callback is invoked from the
        // service's result handler.
        CoroutineScope(Dispatchers.IO).launch {
            userService.getCountryList { returned ->
                if (returned.dataList.isNotEmpty()) {
                    // Builds a comma-separated preference list with a trailing comma, for example
                    // "BR,PT," for two countries. It also picks the country whose cdPais equals
                    // the profile's cdPaisIdioma; the last match wins, and with no match the code
                    // stays "".
                    var countryList = ""
                    var countryCode = ""
                    for (model in returned.dataList) {
                        model as CountryModel
                        countryList += "${model.dsSigla},"
                        if (userData.cdPaisIdioma == model.cdPais) {
                            countryCode = model.dsSigla
                        }
                    }
                    dddCCP.setDefaultCountryUsingNameCode(countryCode)
                    dddCCP.setCountryPreference(countryList)
                    dddCCP.resetToDefaultCountry()
                    // Every validity change updates errorPhone. The format error is only shown
                    // while the field has text, so an empty field is flagged later by checkFields
                    // as required instead.
                    dddCCP.setPhoneNumberValidityChangeListener { isValidNumber ->
                        errorPhone = !isValidNumber
                        if (!isValidNumber) {
                            if (formCellphoneNumber.text.toString().isNotEmpty()) {
                                formCellphoneNumber.error =
                                    activity.resources.getString(R.string.incorrect_format)
                            }
                        }
                    }
                }

                // Runs even for an empty list, so the form is still filled, though without the
                // country preferences.
                callback() // Call the callback when the data is available
            }
        }
    }

    private fun clickImageChange() {
        val title: String = activity.resources.getString(R.string.change_image)
        val text: String = activity.resources.getString(R.string.to_change_image)
        val btn1: String = activity.resources.getString(R.string.take_picture)
        val btn2: String = activity.resources.getString(R.string.select_gallery)
        // The first button opens the camera and the second opens the gallery picker.
        Utils.showViewDialog(activity,
            title,
            text,
            null,
            null, btn1, btn2, {
                takeAPicture()
            }) { selectPicture() }
    }

    private fun takeAPicture() {
        // Without permission it asks and returns; onRequestPermissionsResult calls takeAPicture
        // again once permission is granted.
        if (!Utils.canTakePicture(activity)) {
            Utils.askCameraPermission(activity)
            return
        }
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        takePictureLauncher.launch(cameraIntent)
    }

    /**
     * Opens the photo picker to choose an image from the gallery
     */
    private fun selectPicture() {
        if (!Utils.canTakePicture(activity)) {
            Utils.askCameraPermission(activity)
            return
        }
        // Restricts the system photo picker to images.
        val pickMedia = PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly).build()

        selectPictureLauncher.launch(pickMedia)
    }

    private fun setImage(path: String) {
        // Skipping Picasso's memory cache on both read and write means a new photo at the same URL
        // is fetched again rather than shown from memory.
        Picasso.get().load(path).placeholder(R.drawable.icon_profile2).resize(350, 350)
            .centerInside().memoryPolicy(
                MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE
            ).into(profileImage)
    }

    /**
     * Checks run in order and stop at the first failure, so at most one field error is set per
     * tap.
     */
    private fun checkFields(user: LoginModel) {
        if (formName.text.toString().isEmpty()) {
            formName.error = getString(R.string.field_required)
            return
        }

        if (formCellphoneNumber.text.toString().isEmpty()) {
            formCellphoneNumber.error = getString(R.string.field_required)
            return
        }

        // Both the listener flag and a fresh full-number check must pass, which covers the case
        // where the listener has not fired yet.
        if (errorPhone || !dddCCP.isValidFullNumber) {
            formCellphoneNumber.error = activity.resources.getString(R.string.incorrect_format)
            return
        }

        if (user.tipoLogin == "anonimo") {
            updateAnonimousData(user)
        } else {
            updateData()
        }
    }

    /**
     * Anonymous profiles are never sent to the server: the passed login record is changed in
     * place, saved through setDataLogin, and the host is closed with RESULT_PERFIL_CODE.
     */
    private fun updateAnonimousData(user: LoginModel) {
        val dataManager = (activity.application as MvpApp).dataManager
        user.pais = dddCCP.selectedCountryCode
        user.celular = formCellphoneNumber.text.toString()
        user.nome = formName.text.toString()
        dataManager.setDataLogin(user)
        Toast.makeText(activity, activity.resources.getString(R.string.profile_updated), Toast.LENGTH_SHORT).show()
        val intent = Intent()
        activity.setResult(Constants.RESULT_PERFIL_CODE, intent)
        activity.finish()
    }

    /**
     * update data server
     */
    private fun updateData() {
        val progressDialog = ProgressDialog.progressDialog(activity)
        progressDialog.show()
        // The body sent by both save calls, with the picker's selected country code as "country".
        val data = mapOf(
            "name" to formName.text.toString(),
            "phonenumber" to formCellphoneNumber.text.toString(),
            "country" to dddCCP.selectedCountryCode,
        )

        val funcCallback = { returned: ReturnModel ->
            progressDialog.dismiss()
            if (returned.success) {
                // A data value of "2" routes to SMS validation instead of closing the host; the
                // user stays on this page until that activity returns.
                if (returned.data == "2") {
                    this.openSmsValidationActivity()
                } else {
                    Toast.makeText(activity, returned.message, Toast.LENGTH_SHORT).show()
                    val intent = Intent()
                    activity.setResult(Constants.RESULT_PERFIL_CODE, intent)
                    activity.finish()
                }
            } else {
                Utils.showBasicDialog(activity,
                    activity.getString(R.string.attention),
                    returned.message) { }
            }
        }
        // PHONE mode uses the V2 save, and both calls share the same callback.
        if (authModel == UserAuthModel.PHONE.type) {
            userService.savePerfilDataV2(activity, data, funcCallback)
            return
        }
        userService.savePerfilData(activity, data, funcCallback)
    }

    fun openSmsValidationActivity() {
        val dataManager = (activity.application as MvpApp).dataManager
        val user = dataManager.getDataLogin()
        val intent = Intent(activity, UserSmsValidationActivity::class.java)
        // The validation activity receives PROFILE as initiator and the uuid from the stored
        // login; its result arrives in smsValidationLauncher.
        intent.putExtra("initiator", SmsValidationInitiator.PROFILE)
        intent.putExtra("userId", user.uuid)
        smsValidationLauncher.launch(intent)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the camera and write-storage request codes are handled here, and a grant of the
        // first permission in the result retries the camera.
        if (requestCode != Constants.REQUEST_CAMERA && requestCode != Constants.REQUEST_WRITE_EXTERNAL_STORAGE) return

        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) takeAPicture()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // This legacy result path repeats the logout-on-cancel rule of smsValidationLauncher for
        // the REQUEST_PHONE_CONFIRMATION code.
        if (requestCode == Constants.REQUEST_PHONE_CONFIRMATION && resultCode == Constants.RESULT_PHONE_CONFIRMATION_CANCELLED) {
            Toast.makeText(
                context,
                getString(R.string.logout_app_canceled_phone_validation),
                Toast.LENGTH_LONG
            ).show()
            val intent = Intent()
            activity.setResult(Constants.RESULT_LOGOUT_USER, intent)
            activity.finish()
            return
        }

        // A missing intent or a cancelled result ends handling before any of the request codes
        // below are checked.
        if (data == null || resultCode == Activity.RESULT_CANCELED) return
        when (requestCode) {
            Constants.REQUEST_TAKE_A_PICTURE_CODE -> {
                // The camera thumbnail comes from the "data" extra, as in takePictureLauncher.
                val photo = data.extras!!["data"] as Bitmap
                setImageBitmap(photo)
            }
            Constants.REQUEST_OPEN_ALBUM_CODE -> {
                val photoData = data.data!!
                try {
                    val photo =
                        MediaStore.Images.Media.getBitmap(activity.contentResolver, photoData)
                    setImageBitmap(photo)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The preview changes before the upload finishes and stays in place if the upload fails; on
     * success the host is closed with RESULT_PERFIL_CODE. The non-PHONE path sends the Base64
     * string.
     */
    fun setImageBitmap(photo: Bitmap) {
        profileImage.setImageBitmap(photo)
        val imageBase64 = Utils.bitmapToBase64(photo)
        val progressDialog = ProgressDialog.progressDialog(activity)
        progressDialog.show()
        val callback = { result: ReturnModel ->
            progressDialog.dismiss()
            if (result.success) {
                Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show()
                val intent = Intent()
                activity.setResult(Constants.RESULT_PERFIL_CODE, intent)
                activity.finish()
            } else {
                Utils.showBasicDialog(activity,
                    activity.getString(R.string.attention),
                    result.message) { }
            }
        }
        if (authModel == UserAuthModel.PHONE.type) {
            // PHONE mode uploads a file instead. The JPEG is written at quality 100 to
            // "profilePic.jpg" in the cache directory; createNewFile does nothing when the file
            // exists, and FileOutputStream truncates it, so each upload replaces the previous
            // picture.
            val photoFile = File(context?.cacheDir, "profilePic.jpg")

            photoFile.createNewFile()
            val fos = FileOutputStream(photoFile)
            photo.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
            userService.changeImageProfileV2(
                activity, photoFile, callback
            )
            return
        }
        userService.changeImageProfile(
            activity, imageBase64, callback
        )
    }

    fun deleteAccount() {
        val locale = Utils.getCurrentLocale(activity.applicationContext)
        val countryCode = Utils.getCountryCode(locale.language)

        val progressDialog = ProgressDialog.progressDialog(activity)
        progressDialog.show()
        // The button is re-enabled on both outcomes. On success the host gets RESULT_LOGOUT_USER,
        // and a failure shows the server message.
        val callback = { result: ReturnModel ->
            btnDeleteAccount.isEnabled = true
            progressDialog.dismiss()
            if (result.success) {
                val intent = Intent()
                activity.setResult(Constants.RESULT_LOGOUT_USER, intent)
                activity.finish()
            } else {
                Utils.showBasicDialog(activity,
                    activity.getString(R.string.attention),
                    result.message) { }
            }
        }
        // PHONE mode uses the V2 deletion with the same callback.
        if (authModel == UserAuthModel.PHONE.type) {
            userService.deleteAccountV2(
                activity, callback
            )
            return
        }
        userService.deleteAccount(
            activity, callback
        )
    }
}
