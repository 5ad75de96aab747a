package br.com.telvolix.radioitaperuna96.Model

/** The station's settings, read from res/raw/settings.json. An empty string means not set. */
class RadioData(
    var primaryColor: String = "",
    var secondaryColor: String = "",
    var logoradio: String = "",
    var exibirBotaoFechar: String = "",
    var banerAdSenseSmall: String = "",
    var admobAndroidSmall: String = "",
    var urlStreamStudio: String = "",
    var urlApiMusicaAgora: String? = "",
    var urlStream: String = "",
    var orderPhone: String = ""
)
