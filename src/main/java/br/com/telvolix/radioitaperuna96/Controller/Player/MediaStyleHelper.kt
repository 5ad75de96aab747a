/*
 * Creates the notification builder that the app's notifications start from. On Android O and later
 * it first registers a low-importance channel with no sound and ties the builder to that channel.
 * The builder comes back with the app icon, auto-cancel and a tap action that opens MainActivity
 * with the "open" extra. Callers add their own content to the builder before posting it.
 */
package br.com.telvolix.radioitaperuna96.Controller.Player

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import br.com.telvolix.radioitaperuna96.Controller.NavigationBar.MainActivity
import br.com.telvolix.radioitaperuna96.R

object MediaStyleHelper {
    @SuppressLint("WrongConstant")
    fun from(context: Context): NotificationCompat.Builder {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder: NotificationCompat.Builder
        // Notification channels exist only from API 26. Creating a channel again with the same id
        // keeps the existing channel, so repeated calls do not add new ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val id = "ID"
            val name: CharSequence = "Name"
            val importance = NotificationManager.IMPORTANCE_LOW
            val mChannel = NotificationChannel(id, name, importance)
            // With a null sound the channel stays silent, so repeated updates to the notification
            // make no sound.
            mChannel.setSound(null, null)
            notificationManager.createNotificationChannel(mChannel)
            builder = NotificationCompat.Builder(context, mChannel.id)
        } else {
            builder = NotificationCompat.Builder(context)
        }
        val intent = Intent(context, MainActivity::class.java)
        // Player.onStart checks this extra to detect that the app was reopened from the
        // notification. In that case it asks for the current status and does not start the stream
        // again.
        intent.putExtra("open", "open")
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // replace its extras.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        return builder.setSmallIcon(R.mipmap.appicon)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.appicon))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
    }
}
