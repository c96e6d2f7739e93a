package com.zalvoria.dawoodonlinepk

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.ShopBackend
import java.net.URL
import android.net.Uri
import java.time.Duration

/** Test helpers: the stand-in backend behind the JVM's HTTP proxy, and the app driven as a user drives it. */
object Shop {
    val backend: ShopBackend by lazy {
        ShopBackend().also {
            val port = it.start()
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", "$port")
        }
    }
    private var emails = 0

    /** Forgets what earlier tests left in the app's shared state. */
    fun reset() {
        backend
        MainActivity.itemsInCart.clear()
        MainActivity.categoryList.clear()
        MainActivity.categoryID = ""
        MainActivity.userID = ""
        ShadowToast.reset()
    }

    /** Registers a new user at the stand-in, as the sign-up screen does, and returns the email. */
    fun newUser(password: String = "secret1", phone: String = "923001234567"): String {
        val email = "user${++emails}.${System.nanoTime()}@mail.example"
        val query = listOf("f_name" to "Ali", "l_name" to "Khan", "email" to email, "mobile_num" to phone,
            "address" to "12 Mall Road", "password" to password, "near" to "Park")
            .joinToString("&") { "${it.first}=${Uri.encode(it.second)}" }
        URL("http://shop.example/web_services/user_registration.php?$query").readText()
        return email
    }

    /** Idles the main looper until the condition holds, as Volley answers there. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) fail("Timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun later(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Gives the answers still on their way some 300 ms to arrive and be handled. */
    fun letTheAnswersArrive() = repeat(30) { later(10); Thread.sleep(10) }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** The activity that the given one started, created and resumed as the app starts it. */
    inline fun <reified T : Activity> Activity.next(): T {
        val intent: Intent = shadowOf(this).nextStartedActivity ?: error("nothing was started")
        check(intent.component?.className == T::class.java.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** Logs in from LoginActivity, the app's start, and returns the shop that opens. */
    fun logIn(email: String = newUser(), password: String = "secret1"): MainActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.et_email, email)
        login.type(R.id.et_Password, password)
        login.click(R.id.btn_login)
        waitFor("the shop") { shadowOf(login).peekNextStartedActivity() != null }
        return login.next()
    }

    /** Taps a category in the grid and waits for its products, sub categories and brands. */
    fun MainActivity.openCategory(title: String) {
        waitForCategories()
        findViewById<RecyclerView>(R.id.categoriesRecylerView).rows()
            .single { it.findViewById<TextView>(R.id.tv_itemName_Category).text == title }.performClick()
        waitForProducts()
    }

    fun MainActivity.waitForCategories() =
        waitFor("the categories") { findViewById<RecyclerView>(R.id.categoriesRecylerView)?.adapter?.itemCount == 3 }

    fun MainActivity.waitForProducts() {
        waitFor("the products") { findViewById<RecyclerView>(R.id.itemsRecylerView)?.adapter != null }
        waitFor("the sub categories") { findViewById<Spinner>(R.id.spinner_SubCategories).adapter.count > 1 }
        Thread.sleep(300)
        later(100)
    }

    /** Opens the drawer and picks the item, as a user does. */
    fun MainActivity.drawerTo(item: Int) {
        findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(findViewById<View>(R.id.nav_view), false)
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        later(100)
    }

    fun MainActivity.destination() = findNavController(R.id.fragment_container).currentDestination?.id

    fun MainActivity.header(id: Int): String =
        findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<TextView>(id).text.toString()

    /** Lays out a recycler view so that its rows are bound, and returns them. */
    fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        return (0 until childCount).map { getChildAt(it) }
    }
}
