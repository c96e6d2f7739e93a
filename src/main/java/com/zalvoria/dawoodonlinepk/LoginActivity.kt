/*
 * Sign-in screen that restores a saved session or signs the user in. On every resume it checks
 * connectivity, copies the "Login" preferences into MainActivity's static user fields, and opens
 * MainActivity straight away when a non-empty email is stored. Otherwise the user signs in with a
 * GET request. The JSON array it returns fills those same static fields and is written back to the
 * preferences, so the next resume skips this screen. A forgot-password card sends a reset request,
 * a terms panel can be opened, and Back closes these overlays before leaving.
 */
package com.zalvoria.dawoodonlinepk

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import org.json.JSONArray

import java.net.URLEncoder

class LoginActivity : AppCompatActivity() {

    var isLoggedIn = false




    /**
     * The companion keeps the preferences so that logout can be called from other screens. It only
     * works after onCreate has assigned sp; calling it earlier throws, because sp is lateinit.
     */
    companion object {
        lateinit var sp : SharedPreferences
        fun logout(){
            Log.d("a", "dataaa: loginActivity")
            val editor = sp.edit()
            // Only the email is blanked, and the other keys stay stored. That is enough, because
            // onResume treats an empty email as signed out.
            editor.putString("email", "")
            editor.apply()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // This is the same "Login" file that onResume reads and that login writes, so all three
        // share one session record.
        sp = getSharedPreferences("Login", Context.MODE_PRIVATE)

        findViewById<MaterialButton>(R.id.btn_signup).setOnClickListener {
            startActivity(Intent(this, SignUpActivity::class.java))
        }

        findViewById<MaterialButton>(R.id.btn_login).setOnClickListener {
            login()

        }

        findViewById<TextView>(R.id.tv_forgotPassword).setOnClickListener {
            forgotPassword()
        }

        val tc:TextView = findViewById(R.id.tv_termsAndConditions)
        tc.setOnClickListener {
            // Once shown, the terms panel is hidden again only by onBackPressed.
            val tcLayout:LinearLayout = findViewById(R.id.layoutTermsAndConditions)
            tcLayout.visibility = View.VISIBLE
        }



        val btn_reset: MaterialButton = findViewById(R.id.btn_resetPassword)
        btn_reset.setOnClickListener {
            val et_forgot: EditText = findViewById(R.id.et_Email_ForgotPassword)
            var email: String = et_forgot.text.toString()
            // When the email is invalid, no request is sent and only the toast appears.
            if(validateEmail(email)){
                var reset_queue = requestQueue(this)
                var url = "http://store.example/web_services/reset.php?email=" + URLEncoder.encode(email, "UTF-8")
                // The reply must equal "1" exactly. Any other text counts as a failure and leaves
                // the card open, while success hides both the card and its backdrop.
                var resetRequest = StringRequest(Request.Method.GET,url,Response.Listener {response ->
                    if(response == "1"){
                        showToast("Password Reset Email Sent To Your Email")
                        val cardForgot: MaterialCardView = findViewById(R.id.card_ForgotPassword)
                        cardForgot.visibility = View.GONE
                        val backViewForgot: View = findViewById(R.id.backViewForgotPassword)
                        backViewForgot.visibility = View.GONE
                    }else{
                        showToast("Password Reset Failed Try Again Later...")
                    }
                },Response.ErrorListener { error ->
                    showToast("${error.localizedMessage}")
                })
                reset_queue.add(resetRequest)
            }else{
                showToast("Enter A Valid Email Address...")
            }
        }

    }


    /**
     * The card and its backdrop are shown together. Each call registers the listeners again,
     * replacing the earlier ones.
     */
    private fun forgotPassword() {
        val cardForgot: MaterialCardView = findViewById(R.id.card_ForgotPassword)
        cardForgot.visibility = View.VISIBLE
        val backViewForgot: View = findViewById(R.id.backViewForgotPassword)
        backViewForgot.visibility = View.VISIBLE

        // Clicks on the card itself are swallowed so only the backdrop closes it
        findViewById<MaterialCardView>(R.id.card_ForgotPassword).setOnClickListener {
        }

        // A tap on the backdrop hides both views, matching what onBackPressed and a successful
        // reset do.
        findViewById<View>(R.id.backViewForgotPassword).setOnClickListener {
            cardForgot.visibility = View.GONE
            backViewForgot.visibility = View.GONE
        }


    }

    /**
     * Both fields are checked locally, and only when both pass is the login request queued. A
     * valid reply signs the user in and leaves this screen.
     */
    private fun login() {
        val email: EditText = findViewById(R.id.et_email)
        var email_text: String = email.text.toString()
        // The email is validated after trimming, and the same trimmed text goes into the URL.
        var isValidEmail: Boolean = validateEmail(email_text.trim())
        if (isValidEmail) {
            var password: EditText = findViewById(R.id.et_Password)
            var pass_text = password.text
            if (pass_text.length > 0) {
                var login_queue = requestQueue(this)
                var url: String = getLoginUrl(email.text.toString().trim(), password.text.toString().trim())

                // If the reply is not a JSON array, the listener returns early after an "Error"
                // toast. Otherwise index 0 decides failure, and indices 1 to 7 hold the id, first
                // name, last name, email, phone, address and near values.
                val loginReq = StringRequest(Request.Method.GET, url, Response.Listener { response ->
                    val jsonResponse = try { JSONArray(response) } catch (e: Exception) { return@Listener showToast("Error") }
                    if (jsonResponse.get(0) == "0") {
                        showToast("Login Failed")
                    } else {
                        MainActivity.userID = jsonResponse.get(1).toString()
                        // The full name joins index 2 and index 3 with one space, for example "A"
                        // and "B" give "A B".
                        MainActivity.userFullName = "${jsonResponse.get(2)} ${jsonResponse.get(3)}"
                        MainActivity.userEmail = jsonResponse.get(4).toString()
                        MainActivity.userPhone = jsonResponse.get(5).toString()
                        MainActivity.userFName = jsonResponse.get(2).toString()
                        MainActivity.userLName = jsonResponse.get(3).toString()
                        MainActivity.userAddress = jsonResponse.get(6).toString()
                        MainActivity.userNear = jsonResponse.get(7).toString()

                        // Persisting these keys is what lets onResume restore the session on a
                        // later launch without a new request.
                        val editor = sp.edit()
                        editor.putString("email", MainActivity.userEmail)
                        editor.putString("fname", MainActivity.userFName)
                        editor.putString("lname", MainActivity.userLName)
                        editor.putString("phone", MainActivity.userPhone)
                        editor.putString("address", MainActivity.userAddress)
                        editor.putString("near", MainActivity.userNear)
                        editor.putString("id", MainActivity.userID)
                        editor.apply()


                        startActivity(Intent(this, MainActivity::class.java))
                        // finish removes the login screen from the back stack, so Back in
                        // MainActivity does not return here.
                        finish()
                    }
                }, Response.ErrorListener { error ->
                    showToast("Error")
                })
                login_queue.add(loginReq)
            } else {
                password.error = "Password Must Not Be Empty!!!"
            }
        } else {
            // Both errors can appear at once, so the user sees every empty or invalid field in one
            // attempt.
            email.error = "Enter Valid Email Address!!!"
            val password: EditText = findViewById(R.id.et_Password)
            if (password.text.toString().length == 0) {
                password.error = "Password Must Not Be Empty!!!"
            }
        }
    }

    /**
     * The terms panel is checked before the forgot-password card. If both are open, the first Back
     * closes only the terms.
     */
    override fun onBackPressed() {

        val tcLayout: LinearLayout = findViewById(R.id.layoutTermsAndConditions)
        // Back closes the terms or the forgot-password card; with neither open it leaves
        if (tcLayout.visibility == View.VISIBLE) {
            tcLayout.visibility = View.GONE
        } else if (findViewById<MaterialCardView>(R.id.card_ForgotPassword).visibility == View.VISIBLE) {
            findViewById<MaterialCardView>(R.id.card_ForgotPassword).visibility = View.GONE
            findViewById<View>(R.id.backViewForgotPassword).visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }
    fun isConnectedToInternet(): Boolean {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no default network, and that case counts as
        // offline.
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * This runs on every resume, including the manual call from Retry. Offline, the screen stays
     * blocked; online, it either restores the stored user or leaves the sign-in form in place.
     */
    override fun onResume() {
        super.onResume()
        if(isConnectedToInternet()){
            findViewById<LinearLayout>(R.id.layoutNoInternetConnection).visibility = View.GONE
            var sharedPreferences = getSharedPreferences("Login",MODE_PRIVATE)
            MainActivity.userEmail = sharedPreferences.getString("email", "").toString()
            MainActivity.userFullName = "${sharedPreferences.getString("fname", "")} ${sharedPreferences.getString("lname", "")}"
            MainActivity.userPhone = sharedPreferences.getString("phone", "").toString()
            MainActivity.userFName = sharedPreferences.getString("fname", "").toString()
            MainActivity.userLName = sharedPreferences.getString("lname", "").toString()
            MainActivity.userAddress = sharedPreferences.getString("address", "").toString()
            MainActivity.userNear = sharedPreferences.getString("near", "").toString()
            MainActivity.userID = sharedPreferences.getString("id", "").toString()

            // An empty email means no stored session, which is the state that logout leaves
            // behind.
            if(MainActivity.userEmail != "") {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }else{
            val reloadLayout: LinearLayout = findViewById(R.id.layoutNoInternetConnection)
            reloadLayout.visibility = View.VISIBLE
            // The empty listener consumes taps on the offline overlay so they do not reach the
            // form beneath it.
            findViewById<LinearLayout>(R.id.layoutNoInternetConnection).setOnClickListener {  }
            findViewById<MaterialButton>(R.id.btn_Retry_LoginScreen).setOnClickListener {
                showToast("Retrying...")
                // Calling onResume directly repeats the whole check. If the device is now online,
                // the overlay is hidden and any saved session is restored.
                onResume()
            }
        }
    }

}
