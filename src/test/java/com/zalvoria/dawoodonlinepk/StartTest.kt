/*
 * Checks that LoginActivity comes up with its login button visible. It then checks that logIn()
 * gives a shop screen that starts at nav_categories and whose drawer opens on nav_view.
 */
package com.zalvoria.dawoodonlinepk

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.zalvoria.dawoodonlinepk.Shop.destination
import com.zalvoria.dawoodonlinepk.Shop.logIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = Shop.reset()

    @Test
    fun loginScreenStartsAndTheShopOpensOnCategoriesWithItsDrawer() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.btn_login).visibility)

        val shop = logIn()
        assertEquals(R.id.nav_categories, shop.destination())
        // With animate set to false the drawer opens at once, so isDrawerOpen can be checked on
        // the next line.
        shop.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(shop.findViewById<View>(R.id.nav_view), false)
        assertEquals(true, shop.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(shop.findViewById<View>(R.id.nav_view)))
    }
}
