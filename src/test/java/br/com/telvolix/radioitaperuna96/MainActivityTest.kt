/*
 * Robolectric tests of the tab screen. They launch MainActivity through the shared helpers and
 * check which fragment is shown. They check that views are coloured from the settings' primary and
 * secondary colours. They check that the order button opens a WhatsApp link with the order phone.
 * They check that the banner, ad view and close icon appear only as the settings say. The settings
 * object is the shared cached instance, so field changes made here reach the activity launched
 * after them.
 */
package br.com.telvolix.radioitaperuna96

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import br.com.telvolix.radioitaperuna96.Controller.NavigationBar.MainActivity
import br.com.telvolix.radioitaperuna96.Controller.Order.OrderFragment
import br.com.telvolix.radioitaperuna96.Controller.Player.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit builds a new instance for each test, so settings() resets the optional fields and the
     * playing flag before every test.
     */
    private val values = settings()
    /**
     * Color.parseColor throws if the setting is not a parsable colour, which fails every test in
     * the class at construction.
     */
    private val primary = Color.parseColor(values.primaryColor)
    private val secondary = Color.parseColor(values.secondaryColor)

    /**
     * Assumes the view's background is a plain ColorDrawable; any other drawable fails with
     * ClassCastException.
     */
    private fun ActivityController<MainActivity>.background(id: Int) = (view<View>(id).background as ColorDrawable).color

    /**
     * Gives one Boolean per id, in order, true only for VISIBLE; INVISIBLE and GONE both count as
     * hidden.
     */
    private fun ActivityController<MainActivity>.shown(vararg ids: Int) = ids.map { view<View>(it).visibility == View.VISIBLE }

    @Test
    fun startsOnPlayerAndSwitchesToOrderAndBack() {
        // Uses the launch intent the package manager reports for the app; the !! fails the test if
        // there is none.
        val activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val fragments = activity.get().supportFragmentManager.fragments
        val player = fragments.single { it is Player }
        val order = fragments.single { it is OrderFragment }
        assertTrue(player.isVisible && order.isHidden)
        assertEquals(primary, activity.background(R.id.backgroundViewPlayer))
        // The play icon is expected to be tinted with the secondary colour in SRC_ATOP mode.
        assertEquals(PorterDuffColorFilter(secondary, PorterDuff.Mode.SRC_ATOP), activity.view<ImageView>(R.id.playIcon).colorFilter)
        // The video icon is gone because settings() cleared urlStreamStudio.
        assertEquals(View.GONE, activity.view<View>(R.id.videoStreamIcon).visibility)

        activity.tap(R.id.navOrder)
        assertTrue(order.isVisible && player.isHidden)
        assertEquals(primary, activity.background(R.id.backgroundViewOrder))
        assertEquals(secondary, activity.view<TextView>(R.id.textView).currentTextColor)
        assertEquals(secondary, activity.background(R.id.customButton))
        assertEquals(primary, activity.view<TextView>(R.id.textButton).currentTextColor)

        activity.tap(R.id.navRadio)
        assertTrue(player.isVisible && order.isHidden)
    }

    @Test
    fun orderButtonSendsTheRequestByWhatsApp() {
        val activity = launch()
        activity.tap(R.id.navOrder)
        activity.tap(R.id.customButton)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The expected link is built from orderPhone by plain concatenation, with no encoding.
        assertEquals("https://api.whatsapp.com/send?phone=" + values.orderPhone, started.dataString)
    }

    @Test
    fun bannerAndCloseIconFollowTheSettings() {
        // A non-empty banner URL and ad unit id are expected to show both ad views;
        // exibirBotaoFechar is still 1 from settings().
        values.banerAdSenseSmall = "http://localhost:1/banner.png"
        values.admobAndroidSmall = "ca-app-pub-0/0"
        assertEquals(listOf(true, true, true), launch().shown(R.id.adImage, R.id.adView, R.id.closeIcon))

        // With the banner URL cleared and exibirBotaoFechar set to 0, all three views are expected
        // hidden, even though admobAndroidSmall still holds the unit id.
        values.banerAdSenseSmall = ""
        values.exibirBotaoFechar = "0"
        assertEquals(listOf(false, false, false), launch().shown(R.id.adImage, R.id.adView, R.id.closeIcon))
    }
}
