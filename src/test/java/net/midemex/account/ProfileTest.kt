/*
 * Exercises ProfileActivity's pages for user 1: editing the name or phone, asking for the camera,
 * a wrong current password, deleting the account and surviving recreation. Each test logs in,
 * starts the screen and reaches a page's views through page. It then checks the backend's rows and
 * the stored LoginModel.
 */
package net.midemex.account

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import net.midemex.R
import net.midemex.address.config
import net.midemex.fragments.PersonalInfFragment
import net.midemex.fragments.PersonalPassFragment
import net.midemex.ui.profile.ProfileActivity
import net.midemex.ui.userSmsValidation.UserSmsValidationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ProfileTest : AccountTestBase() {
    /**
     * Waits until a fragment of type F has a view, then returns the view of the first F found.
     */
    private inline fun <reified F : Fragment> page(a: ProfileActivity): View {
        waitFor { a.supportFragmentManager.fragments.any { it is F && it.view != null } }
        return a.supportFragmentManager.fragments.first { it is F }.requireView()
    }

    /** The logged-in user's personal data: once the field holds what loaded expects, it is set to text and saved. */
    private fun savePersonal(field: Int, text: String, loaded: (String) -> Boolean): ProfileActivity {
        login()
        val a = start(ProfileActivity::class.java)
        val v = page<PersonalInfFragment>(a)
        val edit = v.findViewById<EditText>(field)
        // Waits for the loaded profile to fill the field, so the typed text is not replaced when
        // that data arrives.
        waitFor { loaded(edit.text.toString()) }
        edit.setText(text)
        v.findViewById<View>(R.id.btnUpdate).performClick()
        return a
    }

    @Test
    fun editingTheNameSavesItAndAnswers25() {
        val a = savePersonal(R.id.form_name, "Ana S. Souza") { it == "Ana Souza" }
        // Saving expects result code 25. The new name must show both in the backend row and in the
        // stored login.
        assertEquals(25, finished(a))
        assertEquals("Ana S. Souza", user()!!["name"].asString)
        assertEquals("Ana S. Souza", app.dataManager.getDataLogin().nome)
    }

    @Test
    fun aNewPhoneIsConfirmedWithTheCodeSentToIt() {
        // Only waits until some digit has loaded, then types a new number. Saving it opens the SMS
        // screen for a result.
        val a = savePersonal(R.id.form_cellphone_number, "11912345678") { it.any(Char::isDigit) }
        waitFor { shadowOf(a).peekNextStartedActivityForResult() != null }
        // The code is found by its destination, ddi 55 joined to the typed number. single fails if
        // no code, or more than one, went there.
        val sms = start(UserSmsValidationActivity::class.java, shadowOf(a).nextStartedActivityForResult.intent)
        sms.binding.edtCode.setText(backend.rows("codes").single { it["destination"].asString == "5511912345678" }["code"].asString)
        sms.binding.btnConfirm.performClick()
        waitFor { user()!!["phoneValidated"].asBoolean }
    }

    @Test
    fun grantingTheCameraOpensIt() {
        login()
        val a = start(ProfileActivity::class.java)
        page<PersonalInfFragment>(a).findViewById<View>(R.id.profileImage).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { shadowOf(a).lastRequestedPermission != null }
        val asked = shadowOf(a).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Robolectric only records the permission request, so the grant and its result are
        // delivered by hand. The screen must then start an image capture.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun wrongCurrentPasswordShowsTheServersMessage() {
        login()
        val v = page<PersonalPassFragment>(start(ProfileActivity::class.java))
        v.findViewById<EditText>(R.id.form_password).setText("errada")
        v.findViewById<EditText>(R.id.form_new_password).setText("nova123")
        v.findViewById<EditText>(R.id.form_repeat_password).setText("nova123")
        v.findViewById<View>(R.id.btnUpdate).performClick()
        dialogSays("Senha atual incorreta")
        // The server refuses the change, so the stored password stays as seeded.
        assertEquals("senha123", user()!!["password"].asString)
    }

    @Test
    fun deletingTheAccountAnswers55() {
        login()
        val a = start(ProfileActivity::class.java)
        page<PersonalInfFragment>(a).findViewById<View>(R.id.btnDeleteAccount).performClick()
        val confirm = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming deletion finishes with 55 and removes the user's row.
        assertEquals(55, finished(a))
        assertNull(user())
    }

    @Test
    fun aRotatedProfileKeepsItsPagesAndTheirData() {
        // With modelo_auth_usuario set to v1 and an authorized person set, position 2 of the pager
        // shows two PersonalPassFragment pages, and their label texts are compared across
        // recreation.
        config("modelo_auth_usuario", "v1")
        login { pessoaAutorizado = "902" }
        val c = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        val texts = { c.get().supportFragmentManager.fragments.filterIsInstance<PersonalPassFragment>().mapNotNull { it.view?.findViewById<TextView>(R.id.text_password)?.text?.toString() } }
        c.get().binding.pager.currentItem = 2
        waitFor { texts().size == 2 }
        val before = texts()
        // recreate destroys and rebuilds the activity as a rotation does. The pages and the loaded
        // name must come back.
        c.recreate()
        waitFor { texts().size == 2 }
        assertEquals(before, texts())
        c.get().binding.pager.currentItem = 0
        val name = page<PersonalInfFragment>(c.get()).findViewById<EditText>(R.id.form_name)
        waitFor { name.text.toString() == "Ana Souza" }
    }
}
