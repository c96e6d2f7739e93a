/*
 * Registers a new account from a form. signUp reads and trims eight text fields into the
 * activity's properties, checks them in a fixed order, then sends a sign-up GET request through
 * Volley. If the server's reply is not "0", it queues a login request for the same email and
 * password, copies the profile into MainActivity's shared fields and starts MainActivity as a
 * fresh task. The login reply arrives later and supplies the user id, which is saved with the
 * profile in the "Login" shared preferences. A failed check marks the offending field with an
 * error, and nothing is sent.
 */
package com.zalvoria.dawoodonlinepk

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONArray

class SignUpActivity : AppCompatActivity() {
    /**
     * The form values are kept as properties, set afresh on each signUp call, because the Volley
     * listeners run after signUp has returned and read the values from here.
     */
    lateinit var fname:String
    lateinit var lname:String
    lateinit var email:String
    lateinit var phone:String
    lateinit var address:String
    lateinit var near:String
    lateinit var password:String
    lateinit var passwordConfirm:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        val btnSignUp = findViewById<MaterialButton>(R.id.btn_signup_SignUp)
        // Each tap reruns signUp from the start and rereads every field.
        btnSignUp.setOnClickListener {
            signUp()
        }
    }

    private fun signUp() {
         // Because of trimming, a field holding only spaces counts as empty in the check below.
         fname = findViewById<EditText>(R.id.et_FirstName_signUp).text.toString().trim()
        lname = findViewById<EditText>(R.id.et_LastName_signUp).text.toString().trim()
        email = findViewById<EditText>(R.id.et_Email_signUp).text.toString().trim()
        phone = findViewById<EditText>(R.id.et_Phone_signUp).text.toString().trim()
        address = findViewById<EditText>(R.id.et_Address_signUp).text.toString().trim()
        near = findViewById<EditText>(R.id.et_NearByLocation_signUp).text.toString().trim()
        password = findViewById<EditText>(R.id.et_Password_signUp).text.toString().trim()
        passwordConfirm = findViewById<EditText>(R.id.et_ConfirmPassword_signUp).text.toString().trim()
        // Replace the leading 0 of the local number with the country code, unless it starts with 9 already
        if (!phone.startsWith('9')) phone = "92"+phone.drop(1)
        // Nearby location is not part of this check, so the form can go through with it empty.
        if (fname.isNotEmpty() && lname.isNotEmpty()&& email.isNotEmpty()&& phone.isNotEmpty()&& address.isNotEmpty()&& password.isNotEmpty()&& passwordConfirm.isNotEmpty()){
            // The checks run in this order, and only the first one that fails is flagged on its
            // field; the later ones are not examined.
            if (validateEmail(email)){
                // The normalized number must have more than 10 characters: the 12-character
                // example above passes, while 0300123 becomes 92300123 (8) and fails.
                if (phone.length > 10){
                    if (password == passwordConfirm){
                        val queue = requestQueue(this)
                        // The sign-up URL is built from the trimmed form values, including the
                        // normalized phone.
                        val url = getSignUpUrl(fname, lname, email, phone, address, password, near)
                        val stringRequest = StringRequest(
                            Request.Method.GET, url,
                            object : Response.Listener<String?> {
                                override fun onResponse(s: String?) {
                                    // A reply of exactly "0" means the account already exists; a
                                    // null reply becomes "null" through toString and is treated as
                                    // success.
                                    if (s.toString() == "0"){
                                        showToast("User Already Exists")
                                    }else{
                                        val queue = requestQueue(this@SignUpActivity)
                                        val url = getLoginUrl(email, password)
                                        // Request a string response from the provided URL.
                                        val stringRequest = StringRequest(
                                            Request.Method.GET, url,
                                            object : Response.Listener<String?> {
                                                override fun onResponse(s: String?) {
                                                    // A reply that isn't a JSON array shows the error
                                                    // toast and leaves onResponse early, so neither the
                                                    // id nor the preferences get written.
                                                    val jsonArray = try { JSONArray(s) } catch (e: Exception) { return showToast("Error") }
                                                    // The user id is taken from index 1 of the array,
                                                    // and a shorter array would throw here.
                                                    MainActivity.userID = jsonArray.get(1).toString()
                                                    // The profile and the id are stored in the "Login"
                                                    // preferences file, and the password is not among
                                                    // the keys; apply writes in the background.
                                                    with(getSharedPreferences("Login", MODE_PRIVATE).edit()) {
                                                        putString("email", email)
                                                        putString("fname", fname)
                                                        putString("lname", lname)
                                                        putString("phone", phone)
                                                        putString("address", address)
                                                        putString("near", near)
                                                        putString("id", MainActivity.userID)
                                                        apply()
                                                    }
                                                }
                                            } , object : Response.ErrorListener {
                                                override fun onErrorResponse(error: VolleyError?) {
                                                    showToast("Error")
                                                }
                                            }
                                        )
                                        // Add the request to the RequestQueue.
                                        queue.add(stringRequest)
                                        // These lines run right after the login request is queued,
                                        // not when it answers, so MainActivity starts with the
                                        // profile set while userID may stay unset until the login
                                        // reply arrives.
                                        MainActivity.userFullName = "$fname $lname"
                                        MainActivity.userEmail = email
                                        MainActivity.userPhone = phone
                                        MainActivity.userFName = fname
                                        MainActivity.userLName = lname
                                        MainActivity.userAddress = address
                                        MainActivity.userNear = near
                                        // The shop replaces the sign-up and login screens, as after a login
                                        startActivity(Intent(this@SignUpActivity,MainActivity::class.java)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                                    }
                                }
                            }, object : Response.ErrorListener {
                                override fun onErrorResponse(error: VolleyError?) {
                                    showToast("Error")
                                }
                            }
                        )
                        // Only the sign-up request is sent from here; the login request is queued
                        // from inside its listener.
                        queue.add(stringRequest)
                    }else{
                        findViewById<EditText>(R.id.et_ConfirmPassword_signUp).error = "Password Dosen't Match!!!"
                    }
                }else{
                    findViewById<EditText>(R.id.et_Phone_signUp).error = "Enter Valid Phone Number eg: 03001234567"
                }
            }else{
                findViewById<EditText>(R.id.et_Email_signUp).error = "Enter Valid Email Address!!!"
            }
        }
        else {
            // Every empty field gets its own error because these are separate ifs, not an else
            // chain; the raw, untrimmed text is what gets tested.
            if (findViewById<EditText>(R.id.et_LastName_signUp).text.isEmpty()){
                findViewById<EditText>(R.id.et_LastName_signUp).error = "field can not be empty!"
            }
            if (findViewById<EditText>(R.id.et_FirstName_signUp).text.isEmpty()){
                findViewById<EditText>(R.id.et_FirstName_signUp).error = "field can not be empty!"
            }
            if (findViewById<EditText>(R.id.et_Email_signUp).text.isEmpty()){
                findViewById<EditText>(R.id.et_Email_signUp).error = "field can not be empty!"
            }
            if (findViewById<EditText>(R.id.et_Phone_signUp).text.isEmpty()){
                findViewById<EditText>(R.id.et_Phone_signUp).error = "field can not be empty!"
            }
            if (findViewById<EditText>(R.id.et_Address_signUp).text.isEmpty()){
                findViewById<EditText>(R.id.et_Address_signUp).error = "field can not be empty!"
            }
            if (findViewById<EditText>(R.id.et_NearByLocation_signUp).text.isEmpty()){
                findViewById<EditText>(R.id.et_NearByLocation_signUp).error = "field can not be empty!"
            }
            if (findViewById<EditText>(R.id.et_Password_signUp).text.isEmpty()){
                findViewById<EditText>(R.id.et_Password_signUp).error = "field can not be empty!"
            }
            if (findViewById<EditText>(R.id.et_ConfirmPassword_signUp).text.isEmpty()){
                findViewById<EditText>(R.id.et_ConfirmPassword_signUp).error = "field can not be empty!"
            }
        }
    }
}
