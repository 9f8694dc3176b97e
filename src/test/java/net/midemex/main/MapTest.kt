package net.midemex.main

import android.content.Intent
import android.os.Looper
import java.time.Duration
import net.midemex.AppTest
import net.midemex.model.GenericModel
import net.midemex.network.RetrofitGenerator
import net.midemex.ui.main.MainActivity
import net.midemex.ui.main.MainPresenterGetDriverPositionCallback
import net.midemex.ui.map.MapActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Call
import retrofit2.Response

/** Issue 5: following the driver while the map is not ready. */
class MapTest : AppTest() {

    private fun polls() = backend.calls.count { it == "ReqMotoPosicao" }

    @Test
    fun unknownDriverPositionPollsAgainAfter15s() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.mMainPresenter.getDriverPosition("5002")
        waitFor { main.mapHelper.noDriverPosition }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14_000))
        assertEquals(1, polls())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_100))
        waitFor { polls() == 2 }
    }

    @Test
    fun nullAnswerReportsTheError() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        MainPresenterGetDriverPositionCallback(main.mapHelper, main.mMainPresenter, "5001")
            .onResponse(RetrofitGenerator.getBaseInterfaceApi().requestWS(GenericModel().reqMotoPosicao(mapOf())) as Call<Any?>, Response.success(null))
        assertTrue(ShadowToast.showedToast("Erro ao buscar táxis"))
    }

    @Test
    fun mapScreenOpensWhileTheMapIsNotReady() {
        val intent = Intent(app, MapActivity::class.java).putExtra("lat", -23.56).putExtra("lng", -46.65)
        val map = Robolectric.buildActivity(MapActivity::class.java, intent).setup().get()
        assertFalse(map.isFinishing)
    }
}
