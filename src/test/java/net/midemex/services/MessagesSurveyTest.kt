/*
 * Checks the message and survey services against the backend stub: one user's messages, a survey
 * split into pages with one answer stored, and the error for an unknown survey. The services
 * answer through callbacks, so every call goes through call, which turns that callback into a
 * returned ReturnModel.
 */
package net.midemex.services

import android.app.Activity
import net.midemex.AppTest
import net.midemex.model.LoginModel
import net.midemex.model.ReturnModel
import net.midemex.model.SurveyModel
import net.midemex.service.MessageService
import net.midemex.service.SurveyService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric

/** Issue 22: the user's messages and the surveys. */
class MessagesSurveyTest : AppTest() {
    /**
     * The callback only stores the result; the method returns once waitFor sees it set, and the !!
     * depends on that.
     */
    private fun call(block: ((ReturnModel) -> Unit) -> Unit): ReturnModel {
        var r: ReturnModel? = null
        block { r = it }
        waitFor { r != null }
        return r!!
    }

    @Test
    fun messagesOfTheUser() {
        app.dataManager.setDataLogin(LoginModel().apply { id = "1"; pessoaCliente = "9" })
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val r = call { MessageService(app.dataManager, app.configService).getMessages(activity, it) }
        assertEquals(listOf("Bem-vinda", "Promoção"), r.dataList.map { (it as Map<*, *>)["dsTitulo"] })
    }

    @Test
    fun surveyPagedAtNotificationsAndAnswersStored() {
        app.dataManager.setDataLogin(LoginModel().apply { id = "1"; pessoaCliente = "9"; pessoaAutorizado = "7" })
        val service = SurveyService(app.dataManager)
        val r = call { service.getSurvey("5", it) }
        service.setSurveyArray(ArrayList(r.dataList))
        // The five items 51 to 55 come back as a page of three and a page of two.
        assertEquals(listOf(listOf(51, 52, 53), listOf(54, 55)), service.arraySurvey.map { page -> page.map { it.CdEnqueteItem } })

        // Only the second item of the first page is answered; its "&" must reach the backend
        // escaped as "&amp;".
        val answers = arrayListOf(service.arraySurvey[0][1].apply { response = "Sim & muito" })
        assertEquals(true, call { service.setSurvey(answers, it) }.success)
        assertEquals("5", backend.rows("surveyAnswers").single()["cdEnquete"].asString)
        val stored = backend.rows("surveyAnswers").single()["items"].asJsonArray[0].asJsonObject
        assertEquals("52", stored["cdEnqueteItem"].asString)
        assertEquals("Sim &amp; muito", stored["dsResposta"].asString)
    }

    @Test
    fun unknownSurveyFails() {
        // Survey 99 is not in the backend.
        val r = call { SurveyService(app.dataManager).getSurvey("99", it) }
        assertFalse(r.success)
        assertEquals("Erro ao listar enquete", r.message)
    }
}
