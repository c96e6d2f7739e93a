/*
 * Shows the user's stored profile in editable fields and sends edits to the server as a GET query.
 * The app's in-memory and saved copies are updated only when the server answers "1". onStart
 * copies the MainActivity values into the fields; the button handler checks the password, builds
 * the URL through getUrl from the current field text, and queues the request. The response handler
 * reads the fields again from the view captured at creation, so what is stored locally is the
 * field text at reply time, not at click time.
 */
package com.zalvoria.dawoodonlinepk.Fragments.user_profile

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.zalvoria.dawoodonlinepk.LoginActivity
import com.zalvoria.dawoodonlinepk.MainActivity
import com.zalvoria.dawoodonlinepk.R
import com.zalvoria.dawoodonlinepk.requestQueue
import com.zalvoria.dawoodonlinepk.showToast

class UserProfileFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_userprofile, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialButton>(R.id.btn_updateProfile).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The password must be non-empty before any request is made; an empty field only
                // shows an inline error and returns.
                if (requireView().findViewById<EditText>(R.id.et_PasswordUserProfile).text.toString().length == 0) {
                    requireView().findViewById<EditText>(R.id.et_PasswordUserProfile).error = "Password Field Should Not Be Empty"
                    return
                }
                val request = requestQueue(requireContext())
                val url = getUrl()
                // Values are URL-encoded before this point, so an & typed in the password appears
                // as %26 and the regex masks the whole password up to the next parameter.
                Log.d("a", "ProfileURL: " + url.replace(Regex("pass=[^&]*"), "pass=***"))
                val stringRequest = StringRequest(
                    Request.Method.GET,
                    url,
                    // The answer may come after the user has left: it reads the view this was created with
                    { response ->
                        if (view.findViewById<EditText>(R.id.et_PasswordUserProfile).text.toString().length>0){
                            // Only the exact body "1" counts as success; any other text, including
                            // "1" with surrounding whitespace, takes the failure branch.
                            if (response == "1") {
                                context?.showToast("Your Profile Has Been Updated")
                                MainActivity.userFName =
                                    view.findViewById<EditText>(R.id.et_FNameUserProfile).text.toString()
                                MainActivity.userLName =
                                    view.findViewById<EditText>(R.id.et_LNameUserProfile).text.toString()
                                MainActivity.userFullName =
                                    MainActivity.userFName + " " + MainActivity.userLName
                                // Example: "03001234567" becomes "923001234567", while
                                // "923001234567" is kept as is, and an empty field becomes "92".
                                // Only this stored copy changes; the server already received the
                                // number as typed.
                                var zalvoria_phone = view
                                    .findViewById<EditText>(R.id.et_UserPhoneUserProfile).text.toString()
                                // Replace the leading digit with the 92 country prefix unless it already starts with 9
                                if (zalvoria_phone.startsWith('9')) {
                                } else {
                                    zalvoria_phone =
                                        "92" + zalvoria_phone.drop(1)
                                }
                                MainActivity.userEmail = view
                                    .findViewById<EditText>(R.id.et_UserEmailUserProfile).text.toString()
                                MainActivity.userPhone = zalvoria_phone
                                MainActivity.userAddress = view
                                    .findViewById<EditText>(R.id.et_UserAddressUserProfile).text.toString()
                                MainActivity.userNear =
                                    view.findViewById<EditText>(R.id.et_UserNearUserProfile).text.toString()
                                (context as MainActivity?)?.setUserDetails()
                                // The saved preferences mirror the MainActivity values, including
                                // the unchanged id, and apply() writes them without blocking. The
                                // password is not saved.
                                val edit = LoginActivity.sp.edit()
                                edit.putString("email", MainActivity.userEmail)
                                edit.putString("fname", MainActivity.userFName)
                                edit.putString("lname", MainActivity.userLName)
                                edit.putString("phone", MainActivity.userPhone)
                                edit.putString("address", MainActivity.userAddress)
                                edit.putString("near", MainActivity.userNear)
                                edit.putString("id", MainActivity.userID)
                                edit.apply()
                                if (MainActivity.categoryID == "") {
                                    (context as MainActivity?)?.openFragmentCategories()
                                } else {
                                    (context as MainActivity?)?.openFragmentCategories()
                                }
                            } else {
                                context?.showToast("Something Went Wrong Try Again Later..")
                                // On failure, navigation goes to the stored category, or to "27"
                                // when categoryID is empty.
                                if (MainActivity.categoryID == "") {
                                    (context as MainActivity?)?.openFragment("27")
                                } else {
                                    (context as MainActivity?)?.openFragment(MainActivity.categoryID)
                                }
                            }
                        }
                        else{
                            view.findViewById<EditText>(R.id.et_PasswordUserProfile).error = "Password Field Should Not Be Empty"
                        }

                    },
                    { error -> context?.showToast("error : ${error?.localizedMessage.toString()}") })
                request.add(stringRequest)
            }

        })
    }

    /**
     * Builds the update URL from the current field text, so the view must exist when it is called.
     * Each user-entered value goes through Uri.encode so that spaces and & cannot split the query;
     * for example, "A&B" is sent as "A%26B". The id is inserted unencoded.
     */
    internal fun getUrl(): String {

        var userId = MainActivity.userID
        var userFName = Uri.encode(requireView().findViewById<EditText>(R.id.et_FNameUserProfile).text.toString())
        var userLName = Uri.encode(requireView().findViewById<EditText>(R.id.et_LNameUserProfile).text.toString())
        var userPhone = Uri.encode(requireView().findViewById<EditText>(R.id.et_UserPhoneUserProfile).text.toString())
        var userEmail = Uri.encode(requireView().findViewById<EditText>(R.id.et_UserEmailUserProfile).text.toString())
        var userPass = Uri.encode(requireView().findViewById<EditText>(R.id.et_PasswordUserProfile).text.toString())
        var userAddress = Uri.encode(requireView().findViewById<EditText>(R.id.et_UserAddressUserProfile).text.toString())
        var userNear = Uri.encode(requireView().findViewById<EditText>(R.id.et_UserNearUserProfile).text.toString())

        return "http://shop-api.example/web_services/update_user_detail2.php?id=${userId}&f_name=${userFName}&l_name=${userLName}&mobile_num=${userPhone}&email=${userEmail}&pass=${userPass}&address=${userAddress}&nearest=${userNear}"
    }

    /**
     * Runs on every start, so returning to this screen replaces unsaved edits with the
     * MainActivity values. The password field is not filled and keeps whatever it last held.
     */
    override fun onStart() {
        super.onStart()
        requireView().findViewById<TextView>(R.id.tv_UserNameUserProfile).text =
            MainActivity.userFullName
        requireView().findViewById<TextView>(R.id.tv_UserEmailUserProfile).text =
            MainActivity.userEmail
        requireView().findViewById<EditText>(R.id.et_FNameUserProfile).setText(
            MainActivity.userFName
        )
        requireView().findViewById<EditText>(R.id.et_LNameUserProfile).setText(
            MainActivity.userLName
        )
        requireView().findViewById<EditText>(R.id.et_UserEmailUserProfile).setText(
            MainActivity.userEmail
        )
        requireView().findViewById<EditText>(R.id.et_UserPhoneUserProfile).setText(
            MainActivity.userPhone
        )
        requireView().findViewById<EditText>(R.id.et_UserAddressUserProfile).setText(
            MainActivity.userAddress
        )
        requireView().findViewById<EditText>(R.id.et_UserNearUserProfile).setText(
            MainActivity.userNear
        )

    }


}
