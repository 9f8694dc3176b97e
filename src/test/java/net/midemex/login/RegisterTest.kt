/*
 * Checks registration. The register helper fills every field of RegisterV2Activity, ticks the
 * terms box and presses Register. validate then types a code on the SMS validation screen, started
 * with the intent that registration opened. The full test traces register, validation, the login
 * screen and the main screen. The others cover a wrong code, a malformed e-mail, a failed backend
 * answer and the terms link.
 */
package net.midemex.login

import android.content.Intent
import net.midemex.R
import net.midemex.enums.SmsValidationInitiator
import net.midemex.ui.loginWithPhone.LoginWithPhoneActivity
import net.midemex.ui.main.MainActivity
import net.midemex.ui.registerV2.RegisterV2Activity
import net.midemex.ui.userSmsValidation.UserSmsValidationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RegisterTest : LoginTestBase() {
    private fun register(email: String) = start(RegisterV2Activity::class.java).also {
        type(it, R.id.edtRegisterName, "Davi Reis")
        // The country code is set on the picker binding directly, so the phone field holds only
        // the local number.
        it.binding.dddCCP.setCountryForPhoneCode(55)
        type(it, R.id.edtRegisterMobilePhone, "31991234567")
        type(it, R.id.edtRegisterEmail, email)
        type(it, R.id.edtRegisterPassword, "davi1234")
        it.binding.chkTerms.isChecked = true
        click(it, R.id.btnRegister)
    }

    private fun validate(i: Intent, code: String) = start(UserSmsValidationActivity::class.java, i).also {
        type(it, R.id.edtCode, code)
        click(it, R.id.btnConfirm)
    }

    @Test
    fun registerValidateThenLogIn() {
        val i = opened(register("davi@example.com"))
        assertEquals(SmsValidationInitiator.REGISTER, i.getSerializableExtra("initiator"))
        // The new user is found by its phone, and its uuid is the key its codes rows carry as
        // user.
        val user = backend.rows("users").first { it["phone"].asString == "31991234567" }
        val v = validate(i, code(user["uuid"].asString))
        val login = opened(v)
        assertEquals(LoginWithPhoneActivity::class.java.name, login.component!!.className)
        assertTrue(user["phoneValidated"].asBoolean)
        // No field is filled on this login screen before main opens; it works only from the intent
        // that validation handed over.
        val l = start(LoginWithPhoneActivity::class.java, login)
        assertEquals(MainActivity::class.java.name, opened(l).component!!.className)
        assertEquals("Davi Reis", app.dataManager.getDataLogin().nome)
    }

    @Test
    fun wrongCodeIsRefused() {
        val i = opened(register("davi@example.com"))
        validate(i, "000000x")
        dialogSays("Código inválido")
        // After the refusal, the user's phoneValidated flag must still be false.
        assertTrue(!backend.rows("users").first { it["phone"].asString == "31991234567" }["phoneValidated"].asBoolean)
    }

    @Test
    fun invalidEmailIsRefused() {
        val a = register("davi@")
        // An address like davi@ is refused with field_required on the e-mail field, and no users
        // row is made for the phone.
        assertEquals(app.getString(R.string.field_required), a.binding.edtRegisterEmail.error)
        assertTrue(backend.rows("users").none { it["phone"].asString == "31991234567" })
    }

    @Test
    fun withoutNetworkTheRegisterSaysItFailed() {
        backendAnswering(null) {
            register("davi@example.com")
            toast(R.string.operation_failed)
        }
    }

    @Test
    fun theTermsTextOpensTheConfiguredTerms() {
        val a = start(RegisterV2Activity::class.java)
        click(a, R.id.txtRegisterAdvise)
        // The terms text opens an intent whose data string is the link_termos_de_uso config value.
        assertEquals(app.configService.getConfigWithName("link_termos_de_uso"), opened(a).dataString)
    }
}
