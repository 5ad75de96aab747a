/*
 * Shows the order screen, colored from the values Configuration returns, with a button that opens
 * a WhatsApp send link for the configured order phone through an ACTION_VIEW intent. onCreateView
 * inflates the layout, and onStart looks up views and applies colors, so onStart depends on that
 * view already existing. Each color string passes through Color.parseColor, which throws
 * IllegalArgumentException on a value it cannot parse.
 */
package br.com.telvolix.radioitaperuna96.Controller.Order

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import br.com.telvolix.radioitaperuna96.Controller.Configuration.Configuration
import br.com.telvolix.radioitaperuna96.R

class OrderFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_order, container, false)
    }

    companion object {
        fun newInstance(): OrderFragment {
            return OrderFragment()
        }
    }

    override fun onStart() {
        super.onStart()
        // Configuration is read again on every start, so any color change applies the next time
        // the fragment becomes visible.
        val values = Configuration.getConfiguration(activity!!)
        requireView().findViewById<ConstraintLayout>(R.id.backgroundViewOrder)
            .setBackgroundColor(Color.parseColor(values.primaryColor))
        requireView().findViewById<TextView>(R.id.textView)
            .setTextColor(Color.parseColor(values.secondaryColor))
        // The button text and icon use the primary color on a secondary-color background, the
        // reverse of the screen's own background and title.
        requireView().findViewById<ConstraintLayout>(R.id.customButton)
            .findViewById<TextView>(R.id.textButton)
            .setTextColor(Color.parseColor(values.primaryColor))
        requireView().findViewById<ConstraintLayout>(R.id.customButton)
            .findViewById<ImageView>(R.id.iconImage)
            .setColorFilter(Color.parseColor(values.primaryColor))
        requireView().findViewById<ConstraintLayout>(R.id.customButton)
            .setBackgroundColor(Color.parseColor(values.secondaryColor))
        requireView().findViewById<ConstraintLayout>(R.id.customButton).setOnClickListener{
            // The configuration is read again inside the click handler, so the phone number is the
            // one current at the moment of the tap.
            val url = "https://api.whatsapp.com/send?phone="+Configuration.getConfiguration(activity!!).orderPhone
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            // startActivity throws ActivityNotFoundException when no installed app can handle the
            // link.
            context!!.startActivity(i)
        }
    }
}
