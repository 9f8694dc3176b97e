/*
 * Checks the ride screens of a logged-in user. It covers the completed list and its filters, the
 * running and scheduled lists, and a ride's details with its history. It also covers cancelling
 * and rating, re-rating from a rating block, leaving before the answers come, and a recreated
 * scheduled screen. The Before step saves the login and waits for the config, so every screen
 * starts with both in place. Results between screens are handed over by hand with receiveResult.
 * settle moves the main looper on in 20 ms steps while polling, so delayed work runs between
 * checks.
 */
package net.midemex.rides

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import net.midemex.AppTest
import net.midemex.R
import net.midemex.fragments.RatingBottomSheetFragment
import net.midemex.fragments.RideDetailsFragment
import net.midemex.fragments.RideHistoricFragment
import net.midemex.fragments.ShareScheduleFragment
import net.midemex.model.LoginModel
import net.midemex.model.RidesModel
import net.midemex.ui.cancel.CancelActivity
import net.midemex.ui.completed.CompletedActivity
import net.midemex.ui.map.MapActivity
import net.midemex.ui.rating.RatingActivity
import net.midemex.ui.rideDetails.RideDetailsActivity
import net.midemex.ui.running.RunningActivity
import net.midemex.ui.scheduled.ScheduledActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class RidesTest : AppTest() {
    @Before
    fun login() {
        app.dataManager.setDataLogin(LoginModel().apply { id = "1"; nome = "Ana Souza"; email = "ana@example.com"; perfil = "1" })
        app.dataManager.setLoggedIn()
        waitFor { app.configService.isReady }
    }

    /** Robolectric's Spinner.setSelection calls the listener without a view: call it as a layout would. */
    private fun select(spinner: Spinner, position: Int) =
        spinner.onItemSelectedListener!!.onItemSelected(spinner, View(spinner.context), position, position.toLong())

    /**
     * Each check first advances the looper by 20 ms, so work posted with a delay gets to run
     * between checks, then tests the condition.
     */
    private fun settle(condition: () -> Boolean) = waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); condition() }
    /**
     * A list with no adapter yet counts as 0 rows.
     */
    private fun count(v: View) = v.findViewById<RecyclerView>(R.id.list_recyclerview).adapter?.itemCount ?: 0
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * first throws if no rides row has that cdCorrida.
     */
    private fun ride(id: String) = backend.rows("rides").first { it["cdCorrida"].asString == id }
    /**
     * The details screen gets the ride as the JSON of a RidesModel with only its code and status
     * set.
     */
    private fun details(id: Int, status: String) = start(RideDetailsActivity::class.java,
        Intent(app, RideDetailsActivity::class.java).putExtra("ride", Gson().toJson(RidesModel(cdCorrida = id, stSituacao = status))))

    @Test
    fun completedListFiltersByDateAndStatus() {
        val a = start(CompletedActivity::class.java)
        // Filters are changed only after at least two listaCorridaConcluida calls have been made.
        settle { backend.calls.count { it == "listaCorridaConcluida" } >= 2 }
        // Date option 2 must leave 3 rows, and status option 2 then 1 row, which must open the
        // details of ride 503.
        select(a.binding.dateSpinner, 2)
        settle { count(a.window.decorView) == 3 }
        select(a.binding.statusSpinner, 2)
        settle { count(a.window.decorView) == 1 }
        a.findViewById<RecyclerView>(R.id.list_recyclerview).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(RideDetailsActivity::class.java.name, next.component!!.className)
        assertEquals(503, Gson().fromJson(next.getStringExtra("ride"), RidesModel::class.java).cdCorrida)
        // Date option 0 must show the no-data text and hide the list.
        select(a.binding.dateSpinner, 0)
        settle { a.binding.textStatus.visibility == View.VISIBLE }
        assertEquals(View.GONE, a.binding.listLayout.visibility)
        select(a.binding.dateSpinner, 4)
        // end is day 1 of this month minus one day, so in month M it is the last day of M-1;
        // option 4 must label the button from the 1st of that month to that day.
        val end = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.DAY_OF_MONTH, -1) }.time
        assertEquals(SimpleDateFormat("01/MM/yyyy 'até' dd/MM/yyyy").format(end), a.binding.btnFilters.text.toString())
    }

    @Test
    fun runningAndScheduledListsShowTheirs() {
        val running = start(RunningActivity::class.java)
        settle { count(running.window.decorView) == 1 }
        running.findViewById<RecyclerView>(R.id.list_recyclerview).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Choosing the running ride finishes the screen with code 13 and idRide 505.
        assertEquals(13, finished(running))
        assertEquals("505", shadowOf(running).resultIntent.getStringExtra("idRide"))

        val scheduled = start(ScheduledActivity::class.java)
        // ShareScheduleFragment holds a list of its own, so the wait needs one row there and one
        // on the screen; its row must read # 507.
        val shared = scheduled.supportFragmentManager.fragments.filterIsInstance<ShareScheduleFragment>().single()
        settle { count(scheduled.binding.root) == 1 && count(shared.mView) == 1 }
        assertEquals("# 507", shared.mView.findViewById<TextView>(R.id.rideCode).text.toString())
        scheduled.binding.listRecyclerview.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The scheduled row opens ride 506's details for a result. The ride is then cancelled
        // through CancelActivity, and code 15 is handed back as the details' answer. After that
        // the list must be empty, with the no-data text shown and the footer gone.
        val detailsOf506 = shadowOf(scheduled).nextStartedActivityForResult.intent
        start(CancelActivity::class.java, Intent(app, CancelActivity::class.java).putExtra("idRide", 506)).findViewById<View>(R.id.btnConfirmCancel).performClick()
        settle { ride("506")["status"].asString == "0" }
        shadowOf(scheduled).receiveResult(detailsOf506, 15, null)
        settle { scheduled.binding.textStatus.visibility == View.VISIBLE }
        assertEquals(View.GONE, scheduled.binding.listFooter.visibility)
    }

    @Test
    fun anErrorAnswerOnReloadClearsTheScheduledCount() {
        val scheduled = start(ScheduledActivity::class.java)
        settle { count(scheduled.binding.root) == 1 && scheduled.binding.listFooter.visibility == View.VISIBLE }
        scheduled.binding.listRecyclerview.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = shadowOf(scheduled).nextStartedActivityForResult.intent
        // The reload after code 15 gets a 500 answer, and the footer must hide as it does for an
        // empty list.
        backendAnswering(500) {
            shadowOf(scheduled).receiveResult(details, 15, null)
            settle { scheduled.binding.textStatus.visibility == View.VISIBLE }
        }
        assertEquals(View.GONE, scheduled.binding.listFooter.visibility)
    }

    @Test
    fun detailsShowTheRideAndItsHistory() {
        val a = details(501, "5")
        settle { text(a, R.id.rideInit).isNotEmpty() }
        assertEquals("Av. Paulista, 1000 - São Paulo", text(a, R.id.rideInit))
        assertEquals("Carlos Pereira", text(a, R.id.driverName))
        // Ride 501's second classifier must read Parada:, and tapping its value opens MapActivity.
        assertEquals("Parada:", text(a, R.id.classificador2Campo))
        a.findViewById<View>(R.id.classificador2Valor).performClick()
        assertEquals(MapActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        val historic = a.supportFragmentManager.fragments.filterIsInstance<RideHistoricFragment>().single()
        // Ride 501's history must list four rows.
        settle { count(historic.requireView()) == 4 }

        // A ride without events keeps its no-data text when the details answer comes after the empty
        // history answer; returning from the rating screen makes one come after for certain.
        val empty = details(504, "5")
        val status = empty.supportFragmentManager.fragments.filterIsInstance<RideHistoricFragment>().single()
            .requireView().findViewById<TextView>(R.id.textStatus)
        settle { text(empty, R.id.rideInit).isNotEmpty() && status.visibility == View.VISIBLE }
        empty.findViewById<View>(R.id.buttonNewRating).performClick()
        // The start text is cleared so the wait below sees the details loaded again after code 19
        // is handed back.
        empty.findViewById<TextView>(R.id.rideInit).text = ""
        // The next started intent is the rating screen the button just opened, and 19 is handed
        // back as its result.
        shadowOf(empty).receiveResult(shadowOf(empty).nextStartedActivity, 19, null)
        settle { text(empty, R.id.rideInit).isNotEmpty() }
        assertEquals(View.VISIBLE, status.visibility)
        assertEquals("Nenhum registro encontrado", status.text.toString())
    }

    @Test
    fun cancellingARideAnswers15AndCancelsIt() {
        val a = details(506, "1")
        settle { text(a, R.id.rideInit).isNotEmpty() }
        a.findViewById<View>(R.id.btnCancelRide).performClick()
        // The cancel request carries idRide 506 as an Int.
        val request = shadowOf(a).nextStartedActivity
        assertEquals(506, request.getIntExtra("idRide", 0))
        val cancel = start(CancelActivity::class.java, request)
        cancel.findViewById<View>(R.id.btnConfirmCancel).performClick()
        // The cancel screen finishes with 35 and sets the backend row's status to 0; once 35
        // reaches the details screen, it finishes with 15.
        assertEquals(35, finished(cancel))
        assertEquals("0", ride("506")["status"].asString)
        shadowOf(a).receiveResult(request, 35, null)
        assertEquals(15, finished(a))
    }

    @Test
    fun ratingARideAnswers19AndShowsInDetails() {
        val a = details(501, "5")
        settle { a.findViewById<View>(R.id.newRating).visibility == View.VISIBLE }
        a.findViewById<View>(R.id.buttonNewRating).performClick()
        val request = shadowOf(a).nextStartedActivity
        val rating = start(RatingActivity::class.java, request)
        rating.binding.sendRating.performClick()
        settle { rating.binding.ratingQuestion.text.isNotEmpty() }
        rating.binding.ratingStart4.performClick()
        assertEquals("Pontualidade", rating.binding.ratingOption1.text.toString())
        rating.binding.ratingOption1.performClick()
        rating.binding.textRating.setText("Tudo certo")
        rating.binding.sendRating.performClick()
        assertEquals(19, finished(rating))
        // The score is stored under ratings.C.nota of ride 501. Once 19 is handed back, block C
        // shows score 4 as Boa (3 shows as Regular in the next test) along with the chosen option.
        assertEquals(4, ride("501")["ratings"].asJsonObject["C"].asJsonObject["nota"].asInt)
        shadowOf(a).receiveResult(request, 19, null)
        val bloc = a.findViewById<View>(R.id.blocRatingC)
        settle { bloc.visibility == View.VISIBLE }
        assertEquals("Boa", bloc.findViewById<TextView>(R.id.noteBloc).text.toString())
        assertEquals("Pontualidade", bloc.findViewById<TextView>(R.id.answerBloc).text.toString())
    }

    @Test
    fun reRatingFromARatingBlockReloadsTheDetails() {
        val a = details(502, "5")
        val bloc = a.findViewById<View>(R.id.blocRatingC)
        settle { bloc.visibility == View.VISIBLE }
        bloc.findViewById<View>(R.id.buttonBloc).performClick()
        val details = a.supportFragmentManager.fragments.filterIsInstance<RideDetailsFragment>().single()
        // The bottom sheet is a child of RideDetailsFragment and is awaited until its view exists;
        // single() then expects it to be the only child.
        settle { details.childFragmentManager.fragments.any { it is RatingBottomSheetFragment && it.view != null } }
        val sheet = details.childFragmentManager.fragments.single().requireView()
        settle { sheet.findViewById<TextView>(R.id.ratingQuestion).text.isNotEmpty() }
        sheet.findViewById<View>(R.id.ratingStart3).performClick()
        sheet.findViewById<View>(R.id.sendRating).performClick()
        // No result is handed back here; the block must change to Regular after the sheet is sent,
        // and the row must hold score 3.
        settle { bloc.findViewById<TextView>(R.id.noteBloc).text.toString() == "Regular" }
        assertEquals(3, ride("502")["ratings"].asJsonObject["C"].asJsonObject["nota"].asInt)
    }

    @Test
    fun aFinishedRideCannotBeCancelledAndStaysRated() {
        val a = details(502, "5")
        settle { text(a, R.id.rideInit).isNotEmpty() }
        // Ride 502 with status 5 shows no cancel button but shows block M; a direct cancel is
        // refused with a toast, the screen stays open and the status stays 5.
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnCancelRide).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.blocRatingM).visibility)
        val cancel = start(CancelActivity::class.java, Intent(app, CancelActivity::class.java).putExtra("idRide", 502))
        cancel.findViewById<View>(R.id.btnConfirmCancel).performClick()
        settle { ShadowToast.getTextOfLatestToast() == "Esta corrida não pode ser cancelada" }
        assertEquals(false, cancel.isFinishing)
        assertEquals("5", ride("502")["status"].asString)
    }

    @Test
    fun leavingTheDetailsBeforeTheAnswersComeIsQuiet() {
        waitFor { app.configService.isReady }
        synchronized(backend) { // the stand-in answers nothing until the screen is gone
            val c = Robolectric.buildActivity(RideDetailsActivity::class.java, Intent(app, RideDetailsActivity::class.java)
                .putExtra("ride", Gson().toJson(RidesModel(cdCorrida = 501, stSituacao = "5")))).setup()
            // Thirty rounds of idle with a 10 ms sleep let the screen's start-up work run before
            // it is paused, stopped and destroyed.
            repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
            c.pause().stop().destroy()
        }
        // Once the lock is released both requests get answered; the test waits until both calls
        // are recorded, then gives 200 ms and an idle for late callbacks, and fails only if one of
        // them throws.
        settle { backend.calls.containsAll(listOf("getCorridaDetalhe", "listaCorridaAtividade")) }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aRotatedScheduleBuildsItsRowsOnTheNewScreen() {
        val c = Robolectric.buildActivity(ScheduledActivity::class.java).setup()
        // recreate builds a new activity, so c.get() now returns it, and the row's context must be
        // that same new object rather than the first screen.
        c.recreate()
        val shared = c.get().supportFragmentManager.fragments.filterIsInstance<ShareScheduleFragment>().first()
        settle { count(shared.mView) == 1 }
        assertSame(c.get(), shared.mView.findViewById<RecyclerView>(R.id.list_recyclerview).findViewHolderForAdapterPosition(0)!!.itemView.context)
    }
}
