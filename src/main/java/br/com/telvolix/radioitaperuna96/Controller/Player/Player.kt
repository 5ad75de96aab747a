/*
 * Runs the radio player screen. onStart colors the screen from Configuration, starts PlayerService
 * once with the stream URL, shows either an image banner or an AdMob banner, and polls a
 * now-playing API about every 3000 ms to show the current song. Play and pause travel as
 * ACTION_MEDIA_BUTTON broadcasts. The play icon sends one, and broadCastReceiver keeps the shared
 * playing flag in Configuration and the icon in step. The receiver is registered in onStart and
 * unregistered in onStop.
 */
package br.com.telvolix.radioitaperuna96.Controller.Player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import br.com.telvolix.radioitaperuna96.Controller.Configuration.Configuration
import br.com.telvolix.radioitaperuna96.Model.RadioData
import br.com.telvolix.radioitaperuna96.R
import br.com.telvolix.radioitaperuna96.Service.RetrofitInitializerToken
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Player : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    /**
     * Holds the PlayerService intent built in onStart. setupAudio dereferences it with !!, so
     * setupAudio must run after onStart has set it.
     */
    var intent: Intent? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object {
        fun newInstance(): Player {
            return Player()
        }
    }

    /**
     * Prevents PlayerService from being started twice by the same fragment instance. It is set by
     * the notification reopen path or after startService.
     */
    var serviceStarted = false;

    /**
     * Posts to the main looper, so the refresh runnable and its view updates run on the UI thread.
     * onStop removes all of its pending callbacks.
     */
    val mHandler = Handler(Looper.getMainLooper())

    override fun onStart() {
        super.onStart()
        // A missing extra becomes "", so this check is false on a normal launch and true only
        // after a tap on the notification.
        if ((activity!!.intent?.extras?.get("open") as String? ?: "") == "open") {
            serviceStarted = true;
            val mediaButton = Intent(Intent.ACTION_MEDIA_BUTTON)
            mediaButton.putExtra("openstatus", "openstatus")
            // The "openstatus" extra makes this fragment's own receiver ignore the broadcast
            // instead of toggling the icon.
            context!!.sendBroadcast(mediaButton)
        }
        // The receiver gets every MEDIA_BUTTON broadcast, including the ones this fragment sends
        // itself, until onStop unregisters it.
        activity!!.registerReceiver(broadCastReceiver, IntentFilter("android.intent.action.MEDIA_BUTTON"))
        intent = Intent(activity!!.applicationContext, PlayerService::class.java)
        val values = Configuration.getConfiguration(activity!!)
        Glide.with(this).load(values.logoradio).into(requireView().findViewById<ImageView>(R.id.playerLogo))
        requireView().findViewById<ImageView>(R.id.playIcon)
            .setColorFilter(Color.parseColor(values.secondaryColor))
        requireView().findViewById<ImageView>(R.id.videoStreamIcon)
            .setColorFilter(Color.parseColor(values.secondaryColor))
        requireView().findViewById<ImageView>(R.id.closeIcon)
            .setColorFilter(Color.parseColor(values.secondaryColor))
        // The close button appears only when the value is exactly the string "1".
        if (values.exibirBotaoFechar == "1") {
            requireView().findViewById<ImageView>(R.id.closeIcon).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.closeIcon).setOnClickListener {
                activity!!.finish()
                System.exit(0)
            }
        }
        // An image banner URL takes priority. The AdMob unit is used only when no image banner is
        // set, and when both are empty no ad is shown.
        if (values.banerAdSenseSmall != "") {
            requireView().findViewById<ImageView>(R.id.adImage).visibility = View.VISIBLE
            Glide.with(this).load(values.banerAdSenseSmall)
                .into(requireView().findViewById<ImageView>(R.id.adImage))
        } else if (values.admobAndroidSmall != "") {
            MobileAds.initialize(context)
            val adView = AdView(context)
            adView.setAdSize(AdSize.BANNER);
            adView.adUnitId = values.admobAndroidSmall
            adView.loadAd(AdRequest.Builder().build())
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {}
                override fun onAdFailedToLoad(errorCode: Int) {
                    // view can be null if the fragment's view is gone by the time the ad fails,
                    // which is why the lookup uses ?. calls.
                    view?.findViewById<AdView>(R.id.adView)?.visibility = View.GONE
                }
            }
            requireView().findViewById<AdView>(R.id.adView).addView(adView)
        }
        if (values.urlStreamStudio != "") {
            requireView().findViewById<ImageView>(R.id.videoStreamIcon).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.videoStreamIcon).setOnClickListener {
                // The plain broadcast toggles playback. It is sent only while audio is playing, so
                // the radio pauses before the video opens.
                if (Configuration.isPlaying()) {
                    val mediaButton = Intent(Intent.ACTION_MEDIA_BUTTON)
                    activity!!.sendBroadcast(mediaButton)
                }
                val intent = Intent(context, VideoPlayer::class.java)
                startActivity(intent)
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.backgroundViewPlayer)
            .setBackgroundColor(Color.parseColor(values.primaryColor))
        setupAudio()
        // The runnable reposts itself, so the song title refreshes about every 3000 ms on the main
        // thread until onStop.
        val refreshMusic = object : Runnable {
            override fun run() {
                setupMusic(values)
                mHandler.postDelayed(this, 3000)
            }
        }
        mHandler.post(refreshMusic)
    }

    override fun onStop() {
        super.onStop()
        activity!!.unregisterReceiver(broadCastReceiver)
        mHandler.removeCallbacksAndMessages(null)
    }

    fun setupMusic(values: RadioData){
        // An empty URL skips the lookup. The URL must not be null, because !! throws on a null
        // result.
        if (!values.urlApiMusicaAgora?.isEmpty()!!){
            // A new Retrofit client is built on each tick, with the now-playing URL as its base.
            // Retrofit rejects a base URL that does not end in '/'.
            val retrofit = Retrofit.Builder()
                .baseUrl(values.urlApiMusicaAgora)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            val initializerMusic = RetrofitInitializerToken()
            initializerMusic.setRetrofitMusic(retrofit)
            // enqueue runs the request in the background, and on Android its callbacks arrive on
            // the main thread, so the label can be set directly.
            initializerMusic.getMusic().getMusic().enqueue(object :
                Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>?,
                    response: Response<JsonObject>?
                ) {
                    // view is looked up with ?. because the response can arrive after the
                    // fragment's view is destroyed.
                    val musicAgora = response?.body()?.get("musica_agora");
                    if (musicAgora.toString() != null){
                        view?.findViewById<TextView>(R.id.musicLabel)?.text = musicAgora.toString()
                    }
                }
                // A failed request is dropped. The next 3000 ms tick tries again.
                override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
                }
            })
        }
    }

    fun setupAudio() {
        // Skipped when serviceStarted is already set, either by an earlier call or by the
        // notification reopen path in onStart.
        if (!serviceStarted){
            //Configurações do Player
            val values = Configuration.getConfiguration(activity!!)
            // Envia a url do streaming para a classe de serviço
            intent!!.putExtra("streamUrl", values.urlStream)
            //Inicia a classe de serviço
            activity!!.applicationContext.startService(intent!!)
            serviceStarted = true;
        }
        // A bare MEDIA_BUTTON broadcast carries no extras, so in broadCastReceiver it reaches the
        // toggle branches.
        requireView().findViewById<ImageView>(R.id.playIcon).setOnClickListener {
            //Realiza o broadcast com a ação para tocar ou pausar a musica no serviço
            val mediaButton = Intent(Intent.ACTION_MEDIA_BUTTON)
            activity!!.sendBroadcast(mediaButton)
        }
    }

    /**
     * Branch order matters. "openplay" and "openpause" set the state explicitly, and "open" and
     * "openstatus" are ignored. Any other MEDIA_BUTTON broadcast toggles the playing flag and swaps
     * the play/pause icon.
     */
    val broadCastReceiver = object : BroadcastReceiver() {
        // For example, with isPlaying true, a tap on the play icon sends an extra-less broadcast.
        // The first three checks fail, the fourth matches, playing becomes false, and playicon is
        // shown. requireView works here because the receiver is registered only between onStart
        // and onStop.
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((intent?.extras?.get("openplay") as String? ?: "") == "openplay") {
                Configuration.setPlaying(true)
                // The pause icon is shown while playing and the play icon while paused, so the
                // icon shows the action a tap will take.
                requireView().findViewById<ImageView>(R.id.playIcon).setImageResource(R.mipmap.pauseicon)
            }else if ((intent?.extras?.get("openpause") as String? ?: "") == "openpause") {
                Configuration.setPlaying(false)
                requireView().findViewById<ImageView>(R.id.playIcon).setImageResource(R.mipmap.playicon)
            } else if ((intent?.extras?.get("open") as String? ?: "") == "open" || intent?.extras?.get("openstatus") != null) {
            } else if (Configuration.isPlaying()) {
                Configuration.setPlaying(false)
                requireView().findViewById<ImageView>(R.id.playIcon).setImageResource(R.mipmap.playicon)
            } else {
                Configuration.setPlaying(true)
                requireView().findViewById<ImageView>(R.id.playIcon).setImageResource(R.mipmap.pauseicon)
            }
        }
    }

}
