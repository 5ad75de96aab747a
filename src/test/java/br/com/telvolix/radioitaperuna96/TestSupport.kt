/*
 * Shared helpers for the Robolectric tests. They give the application and the reset settings,
 * launch MainActivity, and idle the main looper after each launch and tap. They also find views
 * and read which drawable resource the play icon was made from.
 */
package br.com.telvolix.radioitaperuna96

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import br.com.telvolix.radioitaperuna96.Controller.Configuration.Configuration
import br.com.telvolix.radioitaperuna96.Controller.NavigationBar.MainActivity
import br.com.telvolix.radioitaperuna96.Model.RadioData
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

val app get() = RuntimeEnvironment.getApplication()

/** The shipped settings with the optional parts off, and nothing playing (both live for the process). */
fun settings(): RadioData {
    Configuration.setPlaying(false)
    return Configuration.getConfiguration(app).apply {
        // These assignments change the cached instance the app reads, and they persist into later
        // tests until settings() runs again.
        exibirBotaoFechar = "1"; banerAdSenseSmall = ""; admobAndroidSmall = ""; urlStreamStudio = ""; urlApiMusicaAgora = ""
    }
}

/**
 * setup runs the activity through create, start, resume and visible; idling then runs posted work
 * such as broadcasts.
 */
fun launch(intent: Intent = Intent(app, MainActivity::class.java)): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun <T : View> ActivityController<MainActivity>.view(id: Int): T = get().findViewById(id)

fun ActivityController<MainActivity>.tap(id: Int) {
    view<View>(id).performClick()
    idle()
}

/**
 * createdFromResId gives the resource id the current drawable came from, so tests compare it with
 * R.mipmap ids.
 */
fun ActivityController<MainActivity>.playIcon() = shadowOf(view<ImageView>(R.id.playIcon).drawable).createdFromResId
