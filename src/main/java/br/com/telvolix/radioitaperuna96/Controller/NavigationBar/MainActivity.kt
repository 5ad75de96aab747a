/*
 * Puts two fragments in one container and switches between them with show and hide transactions
 * rather than replace, so neither fragment is destroyed when the user changes tab.
 */
package br.com.telvolix.radioitaperuna96.Controller.NavigationBar

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import br.com.telvolix.radioitaperuna96.Controller.Order.OrderFragment
import br.com.telvolix.radioitaperuna96.Controller.Player.Player
import br.com.telvolix.radioitaperuna96.R

/** Holds Player and OrderFragment, both added once; the bar shows one and hides the other, so Player keeps running. */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val fragments = supportFragmentManager
        // After recreation the fragment manager restores both fragments under their tags, so
        // lookup by tag reuses them; a new instance is made only when none exists.
        val player = fragments.findFragmentByTag("player") ?: Player.newInstance()
        val order = fragments.findFragmentByTag("order") ?: OrderFragment.newInstance()
        // Adding only on first creation avoids a second copy of each fragment after a
        // configuration change, because the restored ones are already in the container.
        if (savedInstanceState == null) {
            fragments.beginTransaction().add(R.id.container, player, "player")
                .add(R.id.container, order, "order").hide(order).commit()
        }
        findViewById<View>(R.id.navRadio).setOnClickListener { show(player, order) }
        findViewById<View>(R.id.navOrder).setOnClickListener { show(order, player) }
    }

    private fun show(shown: Fragment, hidden: Fragment) {
        supportFragmentManager.beginTransaction().show(shown).hide(hidden).commit()
    }
}
