/*
 * Tests AddressSearchActivity and MoreResultsActivity against the backend's places, and holds
 * helpers that other address tests share. config changes a parameter and reloads all parameters;
 * search types text and waits for rows; click taps a laid-out row; openSearch starts the screen
 * with additionalData. Each test first lowers the search cool-down to 10 ms.
 */
package net.midemex.address

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import net.midemex.AppTest
import net.midemex.R
import net.midemex.ui.addressSearch.AddressSearchActivity
import net.midemex.ui.moreResults.MoreResultsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Sets a parameter in the backend and loads the parameters again. */
fun AppTest.config(name: String, value: String) {
    // first throws if no parameter row has that name. The app sees the new value only after the
    // reload below.
    AppTest.backend.rows("parametros").first { it["dsNome"].asString == name }.addProperty("dsValor", value)
    var done = false
    // Blocks until the reload's callback has run.
    app.configService.getInitialParameters { done = true }
    waitFor { done }
}

/** Types text into the search field and waits (past the cool-down) for rows to show. */
fun AppTest.search(activity: Activity, text: String): RecyclerView {
    activity.findViewById<EditText>(R.id.address_field).setText(text)
    Thread.sleep(50) // the field's cool-down is also checked against the wall clock
    val list = activity.findViewById<RecyclerView>(R.id.list_near)
    // Each round moves the main looper's clock on 20 ms, so a search delayed by the cool-down gets
    // to run.
    waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); list.adapter!!.itemCount > 0 }
    // Measures and lays the list out by hand. Without this, findViewHolderForAdapterPosition
    // returns null and click fails.
    list.measure(0, 0)
    list.layout(0, 0, 1000, 3000)
    return list
}

/**
 * Works only on a laid-out row; otherwise the !! throws.
 */
fun RecyclerView.click(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView.performClick()

fun openSearch(additionalData: HashMap<String, Any> = hashMapOf()) = Robolectric.buildActivity(
    AddressSearchActivity::class.java,
    Intent().putExtra("additionalData", additionalData)
).setup().get()

class AddressSearchTest : AppTest() {
    private fun title(list: RecyclerView, i: Int) =
        list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<android.widget.TextView>(R.id.address_title).text.toString()

    @Test
    fun repositorySearchListsMatchesAndReturnsTheChosenPlace() {
        config("cooldown_pesquisa_endereco_ms", "10")
        val activity = openSearch(hashMapOf("index" to 2))
        val list = search(activity, "augusta")
        // Three places match augusta. Choosing the first finishes with result code 5 and returns
        // its address, coordinates, neighborhood and the unchanged additionalData index.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("Rua Augusta, 1500", title(list, 0))
        list.click(0)
        waitFor { activity.isFinishing }
        val result = shadowOf(activity).resultIntent
        assertEquals(5, shadowOf(activity).resultCode)
        assertEquals("Rua Augusta, 1500", result.getStringExtra("completeAddress"))
        assertEquals(-23.5569, result.getDoubleExtra("latitude", 0.0), 1e-6)
        assertEquals(-46.66, result.getDoubleExtra("longitude", 0.0), 1e-6)
        assertEquals("Consolação", result.getStringExtra("neighborhood"))
        assertEquals(2, (result.getSerializableExtra("additionalData") as HashMap<*, *>)["index"])
    }

    @Test
    fun noMatchShowsTheNotFoundRowWhichOpensMoreResults() {
        config("cooldown_pesquisa_endereco_ms", "10")
        val activity = openSearch()
        val list = search(activity, "xyzw")
        // With no match, the list holds a single not-found row, and tapping it opens
        // MoreResultsActivity with the typed text.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(activity.getString(R.string.didnt_find_address), title(list, 0))
        list.click(0)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MoreResultsActivity::class.java.name, started.component!!.className)
        assertEquals("xyzw", started.getStringExtra("searchText"))

        // Replaces the search text with augusta so that MoreResultsActivity finds two rows.
        val more = Robolectric.buildActivity(MoreResultsActivity::class.java, started.putExtra("searchText", "augusta")).setup().get()
        val rows = more.findViewById<RecyclerView>(R.id.list_results)
        waitFor { rows.adapter!!.itemCount == 2 }
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 3000)
        rows.click(1)
        waitFor { more.isFinishing }
        assertEquals(37, shadowOf(more).resultCode)
        // The more-results answer, code 37, is handed back by hand. The search screen then sets
        // its own result, 5, with the chosen city.
        shadowOf(activity).receiveResult(started, 37, shadowOf(more).resultIntent)
        assertEquals(5, shadowOf(activity).resultCode)
        assertEquals("Campinas", shadowOf(activity).resultIntent.getStringExtra("city"))
    }

    @Test
    fun googleModeListsThePlacesStandInMatches() {
        config("cooldown_pesquisa_endereco_ms", "10")
        // tipo_busca COMUM switches to the other search source, where paulista matches one place
        // at latitude -23.5614.
        config("tipo_busca", "COMUM")
        val activity = openSearch()
        val list = search(activity, "paulista")
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Avenida Paulista, 1578", title(list, 0))
        list.click(0)
        waitFor { activity.isFinishing }
        assertEquals(-23.5614, shadowOf(activity).resultIntent.getDoubleExtra("latitude", 0.0), 1e-6)
    }

    @Test
    fun placeWithOneCoordinateFinishesWithoutAnAddress() {
        config("cooldown_pesquisa_endereco_ms", "10")
        // Removing lng from place R3 leaves one coordinate. Choosing it still gives code 5, but
        // with no result intent.
        backend.rows("places").first { it["id"].asString == "R3" }.remove("lng")
        val activity = openSearch()
        search(activity, "paulista").click(0)
        waitFor { activity.isFinishing }
        assertEquals(5, shadowOf(activity).resultCode)
        assertNull(shadowOf(activity).resultIntent)
    }
}
