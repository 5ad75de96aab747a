/*
 * Robolectric tests that follow the start intent the Player screen sends to PlayerService. They
 * run the service by hand, with ShadowMediaPlayer in place of real playback. They check that the
 * MediaPlayer, the shared playing flag and the play icon agree after taps and after the screen is
 * reopened from the notification.
 */
package br.com.telvolix.radioitaperuna96

import android.content.Intent
import android.media.MediaPlayer
import br.com.telvolix.radioitaperuna96.Controller.Configuration.Configuration
import br.com.telvolix.radioitaperuna96.Controller.NavigationBar.MainActivity
import br.com.telvolix.radioitaperuna96.Controller.Player.PlayerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class PlayerServiceTest {
    private val stream = settings().urlStream
    private lateinit var media: MediaPlayer

    @Before
    fun stream() {
        // Registers the stream URL with a duration of 3,600,000 ms (one hour) and no preparation
        // delay, so prepareAsync completes once the main looper idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), ShadowMediaPlayer.MediaInfo(3_600_000, 0))
        // Captures the MediaPlayer the service creates, since the service keeps it private.
        ShadowMediaPlayer.setCreateListener { player, _ -> media = player }
    }

    /** Starts the app and the service from the intent that Player started, and lets the stream prepare. */
    private fun startPlaying() = launch().also { activity ->
        val started = shadowOf(app).nextStartedService
        assertEquals(stream, started.getStringExtra("streamUrl"))
        // Robolectric only records started services, so the recorded intent is fed to a service
        // controller; create registers the receiver and startCommand builds the player.
        val service = Robolectric.buildService(PlayerService::class.java, started).create().startCommand(0, 1).get()
        // The foreground notification's content intent must reopen MainActivity with the open
        // extra, which the service's receiver ignores.
        val opens = shadowOf(shadowOf(service).lastForegroundNotification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
        assertEquals("open", opens.getStringExtra("open"))
        // Idling lets preparation finish, the player start and the openplay broadcast reach the
        // screen.
        idle()
        assertTrue(media.isPlaying && Configuration.isPlaying())
        assertEquals(R.mipmap.pauseicon, activity.playIcon())
    }

    @Test
    fun playsTheStreamAndTogglesOnTap() {
        val activity = startPlaying()
        activity.tap(R.id.playIcon)
        assertFalse(media.isPlaying || Configuration.isPlaying())
        assertEquals(R.mipmap.playicon, activity.playIcon())
        activity.tap(R.id.playIcon)
        assertTrue(media.isPlaying && Configuration.isPlaying())
    }

    @Test
    fun reopenedFromTheNotificationShowsTheServiceState() {
        // Destroying the first screen leaves the service and its playing MediaPlayer alive.
        // Clearing the flag shows that the reopened screen takes its state from the service's
        // reply, not from the flag.
        startPlaying().pause().stop().destroy()
        Configuration.setPlaying(false)
        val open = Intent(app, MainActivity::class.java).putExtra("open", "open")
        val reopened = launch(open)
        // A screen opened with the open extra must not start the service again.
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(R.mipmap.pauseicon, reopened.playIcon())

        reopened.tap(R.id.playIcon)
        reopened.pause().stop().destroy()
        assertFalse(media.isPlaying)
        // The flag is deliberately wrong here; the icon must follow the service's openpause reply,
        // which also resets the flag.
        Configuration.setPlaying(true)
        assertEquals(R.mipmap.playicon, launch(open).playIcon())
        assertFalse(Configuration.isPlaying())
    }
}
