/*
 * Robolectric tests of the signed-in user's account screens: profile update, contact us, logout
 * and about us. Each test clears the app's static state, registers a fresh user at the backend and
 * logs in through LoginActivity. It then drives MainActivity through its drawer with the Shop
 * helpers. Network answers reach the main looper, so the tests wait on them with waitFor, which
 * idles that looper. Some tests hold the Shop.backend lock so that the screen changes before any
 * answer comes, and then check what that late answer still does.
 */
package com.zalvoria.dawoodonlinepk

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.zalvoria.dawoodonlinepk.Shop.header
import com.zalvoria.dawoodonlinepk.Shop.destination
import com.zalvoria.dawoodonlinepk.Shop.drawerTo
import com.zalvoria.dawoodonlinepk.Shop.click
import com.zalvoria.dawoodonlinepk.Shop.later
import com.zalvoria.dawoodonlinepk.Shop.letTheAnswersArrive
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * A fresh address per test from newUser, since Shop.reset starts the backend but never clears
     * the users it keeps.
     */
    private lateinit var email: String
    private lateinit var shop: MainActivity

    @Before
    fun setUp() {
        // Empties MainActivity's static cart, categories and ids and the toast record, all of
        // which outlive a single test.
        Shop.reset()
        email = newUser()
        shop = logIn(email)
    }

    private fun text(id: Int) = shop.findViewById<TextView>(id).text.toString()

    @Test
    fun profileUpdateSavesTheUserTheHeaderAndTheSavedLogin() {
        shop.drawerTo(R.id.nav_userprofile)
        assertEquals("Ali Khan", text(R.id.tv_UserNameUserProfile))
        assertEquals(email, text(R.id.et_UserEmailUserProfile))
        shop.type(R.id.et_FNameUserProfile, "Bilal")
        // The phone 03214567890 is stored as 923214567890: its leading 0 gives way to 92, as the
        // MainActivity.userPhone check below shows.
        shop.type(R.id.et_UserPhoneUserProfile, "03214567890")
        shop.type(R.id.et_PasswordUserProfile, "newpass")
        shop.click(R.id.btn_updateProfile)
        // The update goes over HTTP, so waitFor idles the main looper until the success toast
        // shows.
        waitFor("the update") { toast() == "Your Profile Has Been Updated" }

        // A successful update returns the shop to the categories screen.
        assertEquals(R.id.nav_categories, shop.destination())
        assertEquals("Bilal Khan", shop.header(R.id.tv_userNameAtHeaderBar))
        assertEquals("923214567890", MainActivity.userPhone)
        val user = Shop.backend.users.single { it.email == email }
        assertEquals(listOf("Bilal", "newpass"), listOf(user.fName, user.password))
        // These are the "Login" preferences that LoginActivity reads at start; fname changes and
        // lname stays Khan.
        val saved = RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE)
        assertEquals("Bilal", saved.getString("fname", ""))
        // A new LoginActivity finds the saved login, goes straight to MainActivity, and its header
        // shows the new first name.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get().next<MainActivity>()
        assertEquals("Bilal Khan", again.header(R.id.tv_userNameAtHeaderBar))
    }

    @Test
    fun profileNeedsThePasswordAndKeepsAPhoneThatStartsWith9() {
        shop.drawerTo(R.id.nav_userprofile)
        shop.click(R.id.btn_updateProfile)
        // At once: without the password nothing is sent
        assertEquals("Password Field Should Not Be Empty", shop.findViewById<EditText>(R.id.et_PasswordUserProfile).error)
        // A failed check keeps the user on the profile screen.
        assertEquals(R.id.nav_userprofile, shop.destination())

        // A number typed with 92 in front is stored as typed.
        shop.type(R.id.et_UserPhoneUserProfile, "923001112222")
        shop.type(R.id.et_PasswordUserProfile, "secret1")
        shop.click(R.id.btn_updateProfile)
        waitFor("the update") { toast() == "Your Profile Has Been Updated" }
        assertEquals("923001112222", MainActivity.userPhone)

        shop.drawerTo(R.id.nav_userprofile)
        // An empty phone does not block the update; the return to the categories is the only sign
        // that the update went through.
        shop.type(R.id.et_UserPhoneUserProfile, "")
        shop.type(R.id.et_PasswordUserProfile, "secret1")
        shop.click(R.id.btn_updateProfile)
        waitFor("the update without a phone") { shop.destination() == R.id.nav_categories }
    }

    @Test
    fun aProfileUpdateAnsweredAfterTheUserLeftStillUpdatesTheHeader() {
        shop.drawerTo(R.id.nav_userprofile)
        shop.type(R.id.et_FNameUserProfile, "Bilal")
        shop.type(R.id.et_PasswordUserProfile, "secret1")
        // The stand-in answers nothing while the test holds it
        synchronized(Shop.backend) {
            // Inside the lock the request is sent and the user moves to About Us, so the profile
            // screen is gone before the answer comes.
            shop.click(R.id.btn_updateProfile)
            shop.drawerTo(R.id.nav_aboutus)
        }
        // The header belongs to the drawer, which outlives the profile screen, so the late answer
        // must still rename it.
        waitFor("the header") { shop.header(R.id.tv_userNameAtHeaderBar) == "Bilal Khan" }
    }

    @Test
    fun contactUsSendsTheMessageAndGoesBackToTheCategories() {
        shop.drawerTo(R.id.nav_contactus)
        // The form is filled in advance from the logged-in user, with newUser's first name and the
        // email.
        assertEquals("Ali", text(R.id.et_FName_ContactUs))
        assertEquals(email, text(R.id.et_Email_ContactUs))
        // The & would end the field if it were sent unencoded in a query, so this shows that the
        // backend records the whole text.
        shop.type(R.id.et_message_ContactUs, "Do you deliver on Sunday & at night?")
        shop.click(R.id.btn_sendMessageContactus)
        waitFor("the answer") { toast() == "Your Message Has Been Recieved\nSoon We Will Contact You." }
        assertEquals(R.id.nav_categories, shop.destination())
        // last() is this test's message, because the backend keeps the messages of earlier tests.
        val message = Shop.backend.messages.last()
        assertEquals(listOf(email, "Do you deliver on Sunday & at night?"), listOf(message.email, message.text))
    }

    @Test
    fun aMessageAnsweredAfterTheShopWasRecreatedIsLetGo() {
        shop.drawerTo(R.id.nav_contactus)
        shop.type(R.id.et_message_ContactUs, "Is there a sale?")
        synchronized(Shop.backend) {
            shop.click(R.id.btn_sendMessageContactus)
            // recreate destroys the activity that shop holds, and later(100) lets the new one
            // start, all before the request is answered.
            shop.recreate()
            later(100)
        }
        waitFor("the message") { Shop.backend.messages.any { it.text == "Is there a sale?" } }
        // Gives the answer time to reach the destroyed activity; the test passes only if handling
        // it throws nothing and that activity stays destroyed.
        letTheAnswersArrive()
        assertTrue(shop.isDestroyed)
    }

    @Test
    fun logOutClearsTheSavedLoginAndALaterStartStaysOnTheLoginScreen() {
        shop.drawerTo(R.id.nav_logout)
        // Choosing logout creates LogoutFragment, which clears the saved login and starts
        // LoginActivity in a cleared task.
        val intent = shadowOf(shop).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        // Built from that intent, the login screen finds no saved login and starts nothing.
        assertNull(shadowOf(login).nextStartedActivity)
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE).getString("email", ""))
    }

    @Test
    fun aboutUsShowsTheShop() {
        shop.drawerTo(R.id.nav_aboutus)
        assertEquals(R.id.nav_aboutus, shop.destination())
        assertEquals("About Us", shop.supportActionBar?.title.toString())
        val texts = ArrayList<String>()
        // Walks the views depth first and collects each TextView's text in layout order, so the
        // screen must hold exactly the app name and then the about text.
        fun collect(view: View) {
            if (view is TextView) texts.add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(shop.findViewById(R.id.fragment_container))
        assertEquals(listOf(shop.getString(R.string.app_name), shop.getString(R.string.about_text)), texts)
    }
}
