/*
 * Tests the sign-up screen under Robolectric. Each test opens LoginActivity, clicks its sign-up
 * button and takes the SignUpActivity that this starts through the Shop helpers, then submits the
 * form with fill. The first test checks that a valid form starts MainActivity with
 * FLAG_ACTIVITY_CLEAR_TASK, saves the login in the "Login" shared preferences and stores the user
 * in Shop.backend. The second checks the field errors and expects an email from newUser() to be
 * refused. Shop.reset() runs before each test.
 */
package com.zalvoria.dawoodonlinepk

import android.content.Context
import android.content.Intent
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import com.zalvoria.dawoodonlinepk.Shop.click
import com.zalvoria.dawoodonlinepk.Shop.newUser
import com.zalvoria.dawoodonlinepk.Shop.next
import com.zalvoria.dawoodonlinepk.Shop.toast
import com.zalvoria.dawoodonlinepk.Shop.type
import com.zalvoria.dawoodonlinepk.Shop.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    @Before
    fun setUp() = Shop.reset()

    private fun signUpScreen(): SignUpActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.btn_signup)
        return login.next()
    }

    /**
     * Types all eight fields and then clicks submit, so each call is one full submission that
     * replaces whatever the fields held before. The password is always "pass123", so the default
     * confirm matches it and any other confirm makes the two differ.
     */
    private fun SignUpActivity.fill(email: String, phone: String = "03001234567", confirm: String = "pass123") {
        type(R.id.et_FirstName_signUp, "Zara")
        type(R.id.et_LastName_signUp, "Ahmed")
        type(R.id.et_Email_signUp, email)
        type(R.id.et_Phone_signUp, phone)
        type(R.id.et_Address_signUp, "House #5 & 6, Canal View")
        type(R.id.et_NearByLocation_signUp, "Mosque")
        type(R.id.et_Password_signUp, "pass123")
        type(R.id.et_ConfirmPassword_signUp, confirm)
        click(R.id.btn_signup_SignUp)
    }

    /**
     * Gives null when the field shows no error.
     */
    private fun SignUpActivity.error(id: Int) = findViewById<EditText>(id).error?.toString()

    @Test
    fun signUpLogsTheNewUserInAndOpensTheShop() {
        // The nanoTime suffix gives each run a new address, so registration is not refused as a
        // taken email.
        val email = "zara.${System.nanoTime()}@mail.example"
        val signUp = signUpScreen()
        signUp.fill(email)
        waitFor("the shop") { shadowOf(signUp).peekNextStartedActivity() != null }
        // peek leaves the intent queued, so next<MainActivity>() below can still take it.
        val intent = shadowOf(signUp).peekNextStartedActivity()
        // Masking with the flag checks that CLEAR_TASK is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        signUp.next<MainActivity>()
        val saved = RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE)
        waitFor("the saved login") { saved.getString("id", "") != "" }
        assertEquals(email, saved.getString("email", ""))
        val user = Shop.backend.users.single { it.email == email }
        // The typed 03001234567 is expected to be stored as 923001234567, and the '#' and '&' in
        // the address must arrive unchanged.
        assertEquals(listOf("923001234567", "House #5 & 6, Canal View"), listOf(user.phone, user.address))
        assertEquals(saved.getString("id", ""), MainActivity.userID)
    }

    @Test
    fun signUpChecksTheFieldsAndRefusesATakenEmail() {
        val signUp = signUpScreen()
        // Submitting the empty form must flag both the first field and the last one.
        signUp.click(R.id.btn_signup_SignUp)
        assertEquals("field can not be empty!", signUp.error(R.id.et_FirstName_signUp))
        assertEquals("field can not be empty!", signUp.error(R.id.et_ConfirmPassword_signUp))

        // Each later fill gets a fresh valid email and the default fields, so only the field under
        // test is wrong.
        signUp.fill("zara-at-mail")
        assertEquals("Enter Valid Email Address!!!", signUp.error(R.id.et_Email_signUp))
        signUp.fill("zara.${System.nanoTime()}@mail.example", phone = "0300")
        assertEquals("Enter Valid Phone Number eg: 03001234567", signUp.error(R.id.et_Phone_signUp))
        signUp.fill("zara.${System.nanoTime()}@mail.example", confirm = "other")
        assertEquals("Password Dosen't Match!!!", signUp.error(R.id.et_ConfirmPassword_signUp))

        signUp.fill(newUser())
        waitFor("the answer") { toast() == "User Already Exists" }
        // A refused email must start no activity.
        assertNull(shadowOf(signUp).nextStartedActivity)
    }
}
