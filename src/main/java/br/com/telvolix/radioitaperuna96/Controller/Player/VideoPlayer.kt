/*
 * Shows a VideoView as the whole content and starts it only once the URI is prepared. It reads the
 * studio URL from the shared settings each time the activity is created.
 */
package br.com.telvolix.radioitaperuna96.Controller.Player

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.widget.VideoView
import br.com.telvolix.radioitaperuna96.Controller.Configuration.Configuration

/** Plays the studio video (urlStreamStudio) full screen; Back returns to the Player screen. */
class VideoPlayer : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val video = VideoView(this)
        setContentView(video)
        video.setOnPreparedListener { video.start() }
        video.setVideoURI(Uri.parse(Configuration.getConfiguration(this).urlStreamStudio))
    }
}
