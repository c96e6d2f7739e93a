/*
 * Sends a contact message to a web service and returns the user to the categories screen once the
 * service accepts it. onStart fills the name, email and phone fields from MainActivity's stored
 * user values. The button builds a GET URL with getUrl and queues it with Volley. Only the message
 * text is read from the form, so edits to the prefilled fields are not sent.
 */
package com.zalvoria.dawoodonlinepk.Fragments.contactus

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.zalvoria.dawoodonlinepk.MainActivity
import com.zalvoria.dawoodonlinepk.R
import com.zalvoria.dawoodonlinepk.requestQueue
import com.zalvoria.dawoodonlinepk.showToast

class ContactUsFragment:Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contactus, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The form is read only when the button is tapped, so the message typed at that moment
        // goes into the URL.
        requireView().findViewById<MaterialButton>(R.id.btn_sendMessageContactus).setOnClickListener {
            val queue = requestQueue(requireContext())

            val url = getUrl()
            val request = StringRequest(Request.Method.GET, url,
                { response ->
                    if (response.toString() == "1") {
                        // Only the exact body "1" counts as success; any other body leaves the
                        // screen unchanged and shows no message.
                        context?.showToast("Your Message Has Been Recieved\nSoon We Will Contact You.")
                        if (MainActivity.categoryID == "") {
                            (context as MainActivity?)?.openFragmentCategories()
                        } else {
                            (context as MainActivity?)?.openFragmentCategories()
                        }
                    }
                },{error->
                    context?.showToast(("error : "+error?.localizedMessage))

                })

            queue.add(request)
            Log.d("a","RequestURL: "+url)

        }
    }

    /**
     * requireView throws before onCreateView or after the view is destroyed, so this must run only
     * while the view exists, as it does from the click listener.
     */
    fun getUrl(): String {
        val fName = MainActivity.userFName
        val lName = MainActivity.userLName
        val mob = MainActivity.userPhone
        val email = MainActivity.userEmail
        val msg = requireView().findViewById<EditText>(R.id.et_message_ContactUs).text.toString()

        // Query values are percent-encoded so that '&', '=', spaces etc. in user input stay inside their parameter
        return ("http://shop.example/web_services"
                + "/message.php?f_name="
                + Uri.encode(fName) + "&l_name="
                + Uri.encode(lName) + "&mobile_num="
                + Uri.encode(mob) + "&email="
                + Uri.encode(email) + "&message="
                + Uri.encode(msg))
    }

    /**
     * This runs each time the fragment becomes visible, so any text typed into these four fields
     * is replaced by the stored values again.
     */
    override fun onStart() {
        super.onStart()
        requireView().findViewById<EditText>(R.id.et_FName_ContactUs).setText(MainActivity.userFName)
        requireView().findViewById<EditText>(R.id.et_LName_ContactUs).setText(MainActivity.userLName)
        requireView().findViewById<EditText>(R.id.et_Email_ContactUs).setText(MainActivity.userEmail)
        requireView().findViewById<EditText>(R.id.et_Phone_ContactUs).setText(MainActivity.userPhone)
    }
}
