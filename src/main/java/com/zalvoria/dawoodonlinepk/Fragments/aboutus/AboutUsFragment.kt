/*
 * Shows the About Us screen: the fragment only inflates fragment_about_us, with attachToRoot
 * false, since the fragment framework adds the view to the container itself.
 */
package com.zalvoria.dawoodonlinepk.Fragments.aboutus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zalvoria.dawoodonlinepk.R

class AboutUsFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_about_us, container, false)
    }
}
