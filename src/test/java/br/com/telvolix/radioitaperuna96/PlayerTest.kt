/*
 * Robolectric tests of the Player screen, with a local HttpServer answering as the now-playing API
 * and counting requests. The tests check that the song label updates. They check that requests
 * stop after the screen is destroyed. They check that one play tap toggles once after a stop and
 * start. They check that the video icon pauses the stream and opens VideoPlayer on the studio URL.
 */
package br.com.telvolix.radioitaperuna96

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import br.com.telvolix.radioitaperuna96.Controller.Configuration.Configuration
import br.com.telvolix.radioitaperuna96.Controller.Player.VideoPlayer
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val values = settings()
    /**
     * Incremented on the server's own thread, so it must be atomic.
     */
    private val requests = AtomicInteger()
    /**
     * Volatile because the server thread reads these while the test thread changes them.
     */
    @Volatile private var song = "Primeira"
    /**
     * A count of zero lets every request answer at once; a test can set a count of one to hold the
     * answer.
     */
    @Volatile private var answer = CountDownLatch(0)
    /**
     * Port 0 lets the system pick a free port, read back from server.address; each test gets a
     * fresh server, stopped after it.
     */
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/musica/") { exchange ->
            requests.incrementAndGet()
            answer.await()
            val body = "{\"musica_agora\": \"$song\"}".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun waitFor(condition: () -> Boolean) {
        val end = System.nanoTime() + 5_000_000_000
        // Polls every 20 ms for up to 5,000,000,000 ns (five seconds), because the HTTP answer
        // arrives on other threads; the final assert fails if the condition never held.
        while (!condition() && System.nanoTime() < end) Thread.sleep(20)
        assertTrue(condition())
    }

    private fun nowPlayingApi() {
        values.urlApiMusicaAgora = "http://localhost:${server.address.port}/musica/"
    }

    @Test
    fun labelFollowsTheSongNowPlaying() {
        nowPlayingApi()
        val label = launch().view<TextView>(R.id.musicLabel)
        // The label is expected to hold the value with its JSON quotes.
        waitFor { label.text.toString() == "\"Primeira\"" }
        song = "Segunda"
        // Advancing the main looper by three seconds is expected to trigger the next poll, which
        // then fetches the new song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        waitFor { label.text.toString() == "\"Segunda\"" }
    }

    @Test
    fun afterBackNoMoreRequestsAndTheLateSongIsDropped() {
        nowPlayingApi()
        // The latch holds the first reply until after the screen is destroyed, so that reply
        // arrives late.
        answer = CountDownLatch(1)
        val activity = launch()
        waitFor { requests.get() == 1 }
        activity.pause().stop().destroy()
        val stderr = System.err
        // Standard error is captured to check that the late answer prints no
        // IllegalStateException.
        val err = ByteArrayOutputStream().also { System.setErr(PrintStream(it)) }
        answer.countDown()
        // Nine seconds of looper time spans several three-second periods, so any continued polling
        // would show up; the real sleep lets the server thread and callback finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000))
        Thread.sleep(500)
        System.setErr(stderr)
        assertEquals(1, requests.get())
        assertFalse(err.toString().contains("IllegalStateException"))
    }

    @Test
    fun playTapTogglesOnceAfterStopAndStart() {
        val activity = launch()
        // After stop and restart, a single tap must leave the flag set, so one tap must not toggle
        // twice.
        activity.pause().stop().restart().resume()
        idle()
        activity.tap(R.id.playIcon)
        assertTrue(Configuration.isPlaying())
    }

    @Test
    fun videoIconPausesTheStreamAndPlaysTheStudio() {
        values.urlStreamStudio = "http://localhost:1/studio.mp4"
        val activity = launch()
        // Broadcasts openplay as the service would, so the screen takes the stream as playing.
        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_BUTTON).putExtra("openplay", "openplay"))
        idle()
        activity.tap(R.id.videoStreamIcon)
        assertFalse(Configuration.isPlaying())
        assertEquals(R.mipmap.playicon, activity.playIcon())

        val started = shadowOf(app).nextStartedActivity
        assertEquals(VideoPlayer::class.java.name, started.component!!.className)
        // The recorded intent is fed to a VideoPlayer controller by hand; the content's only child
        // is the VideoView.
        val video = Robolectric.buildActivity(VideoPlayer::class.java, started).setup().get()
            .findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as VideoView
        assertEquals(values.urlStreamStudio, shadowOf(video).videoURIString)
        // Robolectric does not prepare the video, so the test calls the listener itself, which
        // then starts the video.
        shadowOf(video).onPreparedListener.onPrepared(null)
        assertTrue(video.isPlaying)
    }
}
