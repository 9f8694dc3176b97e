/*
 * Presents a password change form and sends the entered values to the user service. Hint text
 * comes from the user data that the constructor hands over and that survives page recreation as
 * JSON in the arguments. onCreate reads the configured auth model. onCreateView binds the fields
 * and shows or hides the hint. A button click runs checkFields, then updateData, which picks
 * changePasswordV2 or changePassword by auth model and handles the reply in one callback.
 */
package net.midemex.fragments

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

import net.midemex.MvpApp
import net.midemex.R
import net.midemex.enums.UserAuthModel
import net.midemex.helpers.ProgressDialog
import net.midemex.model.PersonalDataModel
import net.midemex.model.ReturnModel
import net.midemex.service.UserService
import net.midemex.util.Utils

/**
 * Context, user data, service and type come in through the constructor. The system recreates the
 * page with no constructor arguments: the host is then the current activity, the user data and
 * type come back from the arguments and the service is built again.
 */
class PersonalPassFragment(
    activity: Activity? = null,
    userData: PersonalDataModel? = null,
    userService: UserService? = null,
    type: String? = null
) : Fragment() {
    /**
     * A host passed to the constructor wins; otherwise requireActivity is used, which throws if
     * the page is not attached when first read.
     */
    private val activity: Activity by lazy { activity ?: requireActivity() }
    /**
     * Read only from the arguments, never from the constructor parameter; requireArguments throws
     * if no arguments were set.
     */
    private val userData: PersonalDataModel by lazy { Gson().fromJson(requireArguments().getString("userData"), PersonalDataModel::class.java) }
    private val userService: UserService by lazy { userService ?: (requireActivity().application as MvpApp).let { UserService(it.dataManager, it.configService) } }
    /**
     * The non-null assertion throws if the stored type is absent or null.
     */
    private val type: String by lazy { requireArguments().getString("type")!! }

    init {
        // Arguments are written only when userData is given, so a page built without it has none
        // unless they are set elsewhere.
        if (userData != null) arguments = Bundle().apply { putString("userData", Gson().toJson(userData)); putString("type", type) }
    }

    private val TAG = "TAG_PERSONAL_FRAG"
    /**
     * Stays "v1" when the config lookup below returns null.
     */
    var authModel: String = "v1"

    lateinit var textPassword : TextView
    lateinit var formPassword: TextInputEditText
    lateinit var formNewPassword: TextInputEditText
    lateinit var formRepeatPassword: TextInputEditText


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val mApp = activity.application as MvpApp

        // A null result leaves authModel at its default.
        mApp.configService.getConfigWithName("modelo_auth_usuario")?.let {
            authModel = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val viewRoot = inflater.inflate(R.layout.fragment_personal_password, container, false)
        textPassword = viewRoot.findViewById(R.id.text_password)
        formPassword = viewRoot.findViewById(R.id.form_password)
        formNewPassword = viewRoot.findViewById(R.id.form_new_password)
        formRepeatPassword = viewRoot.findViewById(R.id.form_repeat_password)
        val button = viewRoot.findViewById<Button>(R.id.btnUpdate)

        // Shows the HTML hint picked by type; a null or empty text hides the view instead.
        if(type == "aut"){
            if(userData.dsTextoSenhaPortal != "" && userData.dsTextoSenhaPortal != null){
                Utils.textViewHtml(textPassword, userData.dsTextoSenhaPortal)
            }else {
                textPassword.visibility = View.GONE
            }
        }else {
            if(userData.dsTextoSenhaAut != "" && userData.dsTextoSenhaAut != null){
                Utils.textViewHtml(textPassword, userData.dsTextoSenhaAut)
            }else {
                textPassword.visibility = View.GONE
            }
        }

        button.setOnClickListener {
            checkFields()
        }

        return viewRoot
    }

    /**
     * Stops at the first failing check, so at most one field shows an error per click; the match
     * check runs only when all three fields are filled.
     */
    private fun checkFields() {

        if (formPassword.text.toString().isEmpty()) {
            formPassword.error = getString(R.string.field_required)
            return
        } else if (formNewPassword.text.toString().isEmpty()) {
            formNewPassword.error = getString(R.string.field_required)
            return
        } else if (formRepeatPassword.text.toString().isEmpty()) {
            formRepeatPassword.error = getString(R.string.field_required)
            return
        }else if (formNewPassword.text.toString() != formRepeatPassword.text.toString()) {
            formRepeatPassword.error = activity.resources.getString(R.string.password_not_match)
            return
        }
        updateData()
    }

    private fun updateData() {

        // Shown before the request and dismissed at the start of the callback, on success and
        // failure alike.
        val progressDialog: Dialog = ProgressDialog.progressDialog(activity)
        progressDialog.show()

        // The current password, both copies of the new one and the page type go in one map.
        val data = mapOf(
            "newPassword" to formNewPassword.text.toString(),
            "repeatPassword" to formRepeatPassword.text.toString(),
            "password" to formPassword.text.toString(),
            "type" to type
        )

        // On success the three fields are cleared; on failure they keep their text and only a
        // dialog shows the returned message.
        val callback: (ReturnModel) -> Unit = { returned ->
            progressDialog.dismiss()

            if(returned.success){
                Toast.makeText(activity, returned.message, Toast.LENGTH_SHORT).show()
                formNewPassword.setText("")
                formRepeatPassword.setText("")
                formPassword.setText("")
            }else {
                Utils.showBasicDialog(activity, activity.getString(R.string.attention), returned.message){}
            }
        }

        // Any value that differs from UserAuthModel.PHONE.type, the default included, goes to
        // changePassword.
        if(authModel == UserAuthModel.PHONE.type){
            userService.changePasswordV2(activity, data, callback)
        }else {
            userService.changePassword(activity, data, callback)
        }
    }

}
