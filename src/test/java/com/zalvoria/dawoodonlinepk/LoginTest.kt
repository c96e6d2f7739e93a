/*
 * Robolectric tests of LoginActivity, the app's first screen. They cover going straight to the
 * shop from a saved login, and the retry layout shown when there is no network. They also cover
 * the checks on email and password, the answer to a login request, the forgot-password card and
 * the terms layout. Saved logins live in the "Login" shared preferences, and connectivity is
 * switched through the shadow ConnectivityManager. Backend answers are awaited with waitFor, while
 * local checks are asserted at once.
 */
package com.zalvoria.dawoodonlinepk

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import com.zalvoria.dawoodonlinepk.Shop.header
import com.zalvoria.dawoodonlinepk.Shop.click
import com.zalvoria.dawoodonlinepk.Shop.logIn
import com.zalvoria.dawoodonlinepk.Shop.newUser
import com.zalvoria.dawoodonlinepk.Shop.next
import com.zalvoria.dawoodonlinepk.Shop.toast
import com.zalvoria.dawoodonlinepk.Shop.type
import com.zalvoria.dawoodonlinepk.Shop.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * The application context reaches the same shared preferences and connectivity service that
     * the activity uses.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Shop.reset()

    /**
     * Builds the login screen afresh, created and resumed.
     */
    private fun start() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    @Test
    fun aSavedLoginGoesStraightToTheShop() {
        // commit writes at once, so the screen built next sees the saved login when it is created.
        context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
            .putString("email", "saved@mail.example").putString("fname", "Sara").putString("lname", "Malik")
            .putString("id", "7").commit()
        val login = start()
        val shop = login.next<MainActivity>()
        assertEquals("Sara Malik", shop.header(R.id.tv_userNameAtHeaderBar))
        assertEquals("7", MainActivity.userID)
        // Back from the shop leaves the app, not this screen, which would open the shop again
        assertTrue(login.isFinishing)
    }

    @Test
    fun withoutANetworkTheRetryLayoutShowsAndRetryTriesAgain() {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Kept so that the real network can be restored before the retry that should succeed.
        val network = manager.activeNetworkInfo
        // With no active network the retry layout shows instead of the form.
        shadowOf(manager).setActiveNetworkInfo(null)
        val login = start()
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.layoutNoInternetConnection).visibility)
        // Retrying while still offline leaves the layout up.
        login.click(R.id.btn_Retry_LoginScreen)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.layoutNoInternetConnection).visibility)

        shadowOf(manager).setActiveNetworkInfo(network)
        login.click(R.id.btn_Retry_LoginScreen)
        // With the network back, retry toasts and hides the layout; with no saved login, nothing
        // is started.
        assertEquals("Retrying...", toast())
        assertEquals(View.GONE, login.findViewById<View>(R.id.layoutNoInternetConnection).visibility)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun logInSavesTheLoginAndTheDrawerHeaderShowsTheUser() {
        val email = newUser()
        val shop = logIn(email)
        assertEquals("Ali Khan", shop.header(R.id.tv_userNameAtHeaderBar))
        assertEquals(email, shop.header(R.id.tv_emailAtHeaderBar))
        assertEquals(email, context.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("email", ""))
        start().next<MainActivity>()
    }

    @Test
    fun logInChecksTheEmailThePasswordAndTheAnswer() {
        val login = start()
        login.type(R.id.et_email, "not-an-email")
        login.click(R.id.btn_login)
        // One tap flags both fields.
        assertEquals("Enter Valid Email Address!!!", login.findViewById<EditText>(R.id.et_email).error)
        assertEquals("Password Must Not Be Empty!!!", login.findViewById<EditText>(R.id.et_Password).error)

        val email = newUser()
        // Cleared by hand so that the next check proves the second tap sets the error again.
        login.findViewById<EditText>(R.id.et_Password).error = null
        login.type(R.id.et_email, email)
        login.click(R.id.btn_login)
        assertEquals("Password Must Not Be Empty!!!", login.findViewById<EditText>(R.id.et_Password).error)

        // A wrong password is turned down by the backend's answer, not on the screen, so the test
        // waits for the toast.
        login.type(R.id.et_Password, "wrong-password")
        login.click(R.id.btn_login)
        waitFor("the answer") { toast() == "Login Failed" }
        assertNull(shadowOf(login).nextStartedActivity)

        login.type(R.id.et_Password, "secret1")
        login.click(R.id.btn_login)
        waitFor("the shop") { shadowOf(login).peekNextStartedActivity() != null }
        // The login screen finishes once the shop is started, so back does not return to it.
        assertTrue(login.isFinishing)
    }

    @Test
    fun forgotPasswordSendsAResetAndTheBackdropClosesTheCard() {
        val email = newUser()
        val login = start()
        login.click(R.id.tv_forgotPassword)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.card_ForgotPassword).visibility)
        // An invalid address is caught before any request, so its toast is there at once.
        login.type(R.id.et_Email_ForgotPassword, "nobody")
        login.click(R.id.btn_resetPassword)
        assertEquals("Enter A Valid Email Address...", toast())

        login.type(R.id.et_Email_ForgotPassword, email)
        login.click(R.id.btn_resetPassword)
        waitFor("the reset") { toast() == "Password Reset Email Sent To Your Email" }
        assertEquals(View.GONE, login.findViewById<View>(R.id.card_ForgotPassword).visibility)
        // Filtering by this address counts exactly one reset, although the backend keeps the
        // resets of earlier tests.
        assertEquals(listOf(email), Shop.backend.passwordResets.filter { it == email })

        login.click(R.id.tv_forgotPassword)
        // Tapping the backdrop behind the card hides both the card and the backdrop.
        login.click(R.id.backViewForgotPassword)
        assertEquals(View.GONE, login.findViewById<View>(R.id.card_ForgotPassword).visibility)
        assertEquals(View.GONE, login.findViewById<View>(R.id.backViewForgotPassword).visibility)
    }

    @Test
    fun termsAndConditionsShowAndBackHidesThem() {
        val login = start()
        login.click(R.id.tv_termsAndConditions)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.layoutTermsAndConditions).visibility)
        // Back closes the terms instead of leaving the screen.
        login.onBackPressed()
        assertEquals(View.GONE, login.findViewById<View>(R.id.layoutTermsAndConditions).visibility)
    }
}
