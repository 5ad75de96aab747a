/*
 * Parses the settings resource with Gson on the first getConfiguration call and returns that same
 * instance from then on. Any change to its fields is therefore seen by every later caller. The
 * playing flag is a plain variable shared by all screens.
 */
package br.com.telvolix.radioitaperuna96.Controller.Configuration

import android.content.Context
import br.com.telvolix.radioitaperuna96.Model.RadioData
import br.com.telvolix.radioitaperuna96.R
import com.google.gson.Gson

/** The settings, read once from res/raw/settings.json, and the playing flag, both held for the process. */
object Configuration {
    private var values: RadioData? = null
    private var playing = false

    fun getConfiguration(context: Context): RadioData {
        if (values == null) {
            values = context.resources.openRawResource(R.raw.settings).reader()
                .use { Gson().fromJson(it, RadioData::class.java) }
        }
        return values!!
    }

    fun isPlaying() = playing

    fun setPlaying(playing: Boolean) {
        this.playing = playing
    }
}
