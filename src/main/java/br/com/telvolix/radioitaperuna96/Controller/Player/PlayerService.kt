/*
 * Owns one MediaPlayer for the URL passed in the start intent and talks to the UI only through
 * ACTION_MEDIA_BUTTON broadcasts. A broadcast carrying openstatus is answered with openplay or
 * openpause. The service's own replies and the open marker are ignored. Any other broadcast on
 * that action toggles playback. The first start command creates the player, prepares it
 * asynchronously and starts it once prepared; later start commands only report the state.
 */
package br.com.telvolix.radioitaperuna96.Controller.Player

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.IBinder
import br.com.telvolix.radioitaperuna96.R

/** Plays the stream in the foreground; Player's MEDIA_BUTTON broadcasts ask its state or toggle it. */
class PlayerService : Service() {
    private var player: MediaPlayer? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // An intent without extras gives an empty set, so it falls through to the toggle
            // branch.
            val extras = intent?.extras?.keySet() ?: setOf()
            when {
                "openstatus" in extras -> sendState()
                // The service's own replies arrive here too, because it listens on the same
                // action; skipping them keeps a state report from toggling playback.
                extras.any { it in setOf("openplay", "openpause", "open") } -> {}
                player?.isPlaying == true -> player?.pause()
                else -> player?.start()
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        registerReceiver(receiver, IntentFilter(Intent.ACTION_MEDIA_BUTTON))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Foreground is requested on every start command with notification id 1, before the player
        // exists on the first one.
        startForeground(1, MediaStyleHelper.from(this).setContentTitle(getString(R.string.app_name)).build())
        if (player == null) {
            player = MediaPlayer().apply {
                setDataSource(intent?.getStringExtra("streamUrl"))
                setOnPreparedListener {
                    it.start()
                    sendState()
                }
                prepareAsync()
            }
        } else {
            sendState()
        }
        return START_NOT_STICKY
    }

    private fun sendState() {
        val state = if (player?.isPlaying == true) "openplay" else "openpause"
        sendBroadcast(Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(state, state))
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        player?.release()
        super.onDestroy()
    }
}
