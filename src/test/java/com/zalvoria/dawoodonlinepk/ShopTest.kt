/*
 * Robolectric tests of browsing the shop in MainActivity: the categories grid, and the product
 * list with its sub-category and brand spinners and its search. They also cover the item detail
 * card with its cart badge, drawer and back navigation, a failed category fetch, and answers that
 * arrive after the activity was recreated. Each test logs in a fresh user, and checks read product
 * names from the Items_Adapter. The failing fetch points the JVM's HTTP proxy at a closed port,
 * and the late answers are held back by locking Shop.backend.
 */
package com.zalvoria.dawoodonlinepk

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvoria.dawoodonlinepk.Adapters.Items_Adapter
import com.zalvoria.dawoodonlinepk.Shop.destination
import com.zalvoria.dawoodonlinepk.Shop.drawerTo
import com.zalvoria.dawoodonlinepk.Shop.click
import com.zalvoria.dawoodonlinepk.Shop.later
import com.zalvoria.dawoodonlinepk.Shop.letTheAnswersArrive
import com.zalvoria.dawoodonlinepk.Shop.logIn
import com.zalvoria.dawoodonlinepk.Shop.openCategory
import com.zalvoria.dawoodonlinepk.Shop.waitForCategories
import com.zalvoria.dawoodonlinepk.Shop.waitForProducts
import com.zalvoria.dawoodonlinepk.Shop.rows
import com.zalvoria.dawoodonlinepk.Shop.toast
import com.zalvoria.dawoodonlinepk.Shop.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ShopTest {
    private lateinit var shop: MainActivity

    @Before
    fun setUp() {
        Shop.reset()
        shop = logIn()
    }

    /**
     * Sorted so that checks do not depend on the order the adapter holds.
     */
    private fun shown(): List<String> =
        (shop.findViewById<RecyclerView>(R.id.itemsRecylerView).adapter as Items_Adapter).list.map { it.itemName }.sorted()

    /**
     * The Grocery products, split by sub-category, as later checks expect.
     */
    private val rice = listOf("Falak Basmati Rice 5kg", "Falak Brown Rice 1kg", "Guard Sella Rice 1kg")
    private val oil = listOf("Dalda Cooking Oil 1L", "Sufi Canola Oil 5L")

    @Test
    fun theCategoriesGridOpensACategorysProducts() {
        assertEquals(R.id.nav_categories, shop.destination())
        shop.openCategory("Beverages")
        // A category tap moves to nav_home and stores that category's id.
        assertEquals(R.id.nav_home, shop.destination())
        assertEquals("31", MainActivity.categoryID)
        assertEquals(listOf("Lipton Yellow Label 475g", "Nestle Mango Juice 1L", "Shezan Apple Juice 1L",
            "Tapal Danedar Tea 900g"), shown())
        // The progress overlay is gone within 2000 ms of idled time.
        later(2000)
        assertEquals(View.GONE, shop.findViewById<View>(R.id.progressBarLayoutHome).visibility)
    }

    @Test
    fun theSubCategorySpinnerNarrowsTheProductsAndAllCategoriesShowsAll() {
        shop.openCategory("Grocery")
        assertEquals((rice + oil).sorted(), shown())
        val spinner = shop.findViewById<Spinner>(R.id.spinner_SubCategories)
        // Position 0 is the all entry, with a leading space.
        assertEquals(" All Categories", spinner.getItemAtPosition(0))
        // Position 2 holds the oils; false skips the animation, and the list changes only after
        // looper work, so the test waits.
        spinner.setSelection(2, false)
        waitFor("the oils") { shown() == oil }
        spinner.setSelection(0, false)
        waitFor("all products") { shown() == (rice + oil).sorted() }
    }

    @Test
    fun theBrandsSpinnerAndTheSearchNarrowTheProductsByName() {
        shop.openCategory("Grocery")
        val brands = shop.findViewById<Spinner>(R.id.spinner_Brands)
        waitFor("the brands") { brands.adapter.count == 5 }
        // The all entry comes first, followed by the four brands of the Grocery products.
        assertEquals(listOf(" All Brands", "Falak", "Guard", "Dalda", "Sufi"), (0 until 5).map { brands.getItemAtPosition(it) })
        brands.setSelection(1, false)
        waitFor("Falak's products") { shown() == rice.filter { "Falak" in it } }

        val search = shop.findViewById<AutoCompleteTextView>(R.id.search_autoTextComplete)
        // Even with Falak chosen, searching Dalda finds the oil, so the search covers more than
        // the chosen brand's products.
        search.setText("Dalda")
        assertEquals(listOf("Dalda Cooking Oil 1L"), shown())
        // A single letter leaves the previous result in place.
        search.setText("S")
        assertEquals(listOf("Dalda Cooking Oil 1L"), shown())

        brands.setSelection(0, false)
        waitFor("all products") { shown().size == 5 }
        search.setText("Guard Sella Rice 1kg")
        // Picking the first suggestion, with null views, narrows the list to that one name.
        search.onItemClickListener.onItemClick(null, null, 0, 0)
        assertEquals(listOf("Guard Sella Rice 1kg"), shown())
    }

    @Test
    fun theDetailsCardAddsToTheCartAndTheBadgeCountsOnce() {
        shop.openCategory("Household")
        // rows lays the list out so that its row views exist.
        val row = shop.findViewById<RecyclerView>(R.id.itemsRecylerView).rows()[0]
        val name = row.findViewById<TextView>(R.id.tv_itemName).text
        row.findViewById<View>(R.id.iv_itemImage).performClick()
        assertEquals(View.VISIBLE, shop.findViewById<View>(R.id.itemDetailCard).visibility)
        assertEquals(name, shop.findViewById<TextView>(R.id.tv_itemName_CardDetails).text)
        assertTrue(shop.findViewById<TextView>(R.id.tv_itemPrice_CardDetails).text.startsWith("Rs."))

        shop.click(R.id.btn_addToCard_CardDetails)
        assertEquals("1", shop.findViewById<TextView>(R.id.tv_itemsInCartNumber).text)
        row.findViewById<View>(R.id.iv_addToCart).performClick()
        // Adding the same product again from its row only shows a toast, and the badge stays at 1.
        assertEquals("Item Already In Cart", toast())
        assertEquals("1", shop.findViewById<TextView>(R.id.tv_itemsInCartNumber).text)
        shop.findViewById<RecyclerView>(R.id.itemsRecylerView).rows()[1].findViewById<View>(R.id.iv_addToCart).performClick()
        assertEquals("2", shop.findViewById<TextView>(R.id.tv_itemsInCartNumber).text)

        // Tapping the backdrop behind the card closes it.
        shop.click(R.id.viewBackItemCardDetail)
        assertEquals(View.GONE, shop.findViewById<View>(R.id.itemDetailCard).visibility)
    }

    @Test
    fun withoutAChosenCategoryTheProductsAreCategory27s() {
        // With categoryID left empty by reset, nav_home from the drawer shows the Grocery
        // products.
        shop.drawerTo(R.id.nav_home)
        shop.waitForProducts()
        assertEquals((rice + oil).sorted(), shown())
    }

    @Test
    fun theDrawerUpAndBackMoveBetweenTheScreens() {
        for ((item, title) in listOf(R.id.nav_myorders to "My Orders", R.id.nav_aboutus to "About Us",
                R.id.nav_contactus to "Contact Us", R.id.nav_userprofile to "My Profile")) {
            // Each drawer screen becomes the destination and sets its own title.
            shop.drawerTo(item)
            assertEquals(item, shop.destination())
            assertEquals(title, shop.supportActionBar?.title.toString())
        }
        // Back from any drawer screen returns to the categories, not to the screen before it.
        shop.onBackPressed()
        assertEquals(R.id.nav_categories, shop.destination())
        shop.openCategory("Grocery")
        // Back from a category's products returns to the categories after idled time.
        shop.onBackPressed()
        later(2000)
        assertEquals(R.id.nav_categories, shop.destination())
        // Back at the categories finishes the activity.
        shop.onBackPressed()
        assertTrue(shop.isFinishing)
        assertTrue(shop.onSupportNavigateUp())
    }

    @Test
    fun categoriesThatCannotBeFetchedSaySoAndHideTheProgress() {
        shop.waitForCategories()
        // Leaving first lets the categories screen start again, and emptying the list makes
        // CategoriesFragment.onStart fetch instead of reusing it.
        shop.drawerTo(R.id.nav_aboutus)
        MainActivity.categoryList.clear()
        val port = System.getProperty("http.proxyPort")
        // This port comes from a ServerSocket that closes at once, so connections through the
        // proxy fail.
        System.setProperty("http.proxyPort", "${ServerSocket(0).use { it.localPort }}")
        try {
            shop.drawerTo(R.id.nav_categories)
            waitFor("the error") { toast() == "No Responce From Server...\nCheck Your Internet Connection..." }
        } finally {
            // Restored so that later tests reach the backend again.
            System.setProperty("http.proxyPort", port)
        }
        // The progress overlay also hides after a failure.
        assertEquals(View.GONE, shop.findViewById<View>(R.id.progressBarLayout).visibility)
    }

    @Test
    fun productsAnsweredAfterTheShopWasRecreatedAreLetGo() {
        shop.waitForCategories()
        // The stand-in answers nothing while the test holds it: the screen goes before the answers come
        synchronized(Shop.backend) {
            // The tap requests the category's products, and recreate destroys this activity before
            // they are answered.
            shop.findViewById<RecyclerView>(R.id.categoriesRecylerView).rows()[0].performClick()
            later(100)
            shop.recreate()
            later(100)
        }
        // Once the lock is released the answers come to the destroyed activity; the test passes
        // only if handling them throws nothing.
        letTheAnswersArrive()
        assertTrue(shop.isDestroyed)
    }
}
