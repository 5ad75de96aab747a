/*
 * Declares a GET on the Retrofit base URL itself, plus a holder that creates that service from a
 * Retrofit set beforehand; calling getMusic before setRetrofitMusic throws
 * UninitializedPropertyAccessException.
 */
package br.com.telvolix.radioitaperuna96.Service

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET

/** The now-playing endpoint: the base URL itself. */
interface MusicService {
    @GET(".")
    fun getMusic(): Call<JsonObject>
}

class RetrofitInitializerToken {
    private lateinit var retrofitMusic: Retrofit

    fun setRetrofitMusic(retrofit: Retrofit) {
        retrofitMusic = retrofit
    }

    fun getMusic(): MusicService = retrofitMusic.create(MusicService::class.java)
}
