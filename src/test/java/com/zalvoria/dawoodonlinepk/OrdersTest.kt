/*
 * Robolectric tests of the My Orders screen and its order details. Orders are placed straight at
 * the backend with the same request checkout sends, and the backend's reply body is the new
 * order's id. Each test then opens My Orders from the drawer and waits for its list adapter. The
 * tests check the rows, the details that a tap loads with their totals, the back steps, and the
 * toasts shown for no orders or for an order without details.
 */
package com.zalvoria.dawoodonlinepk

import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvoria.dawoodonlinepk.Shop.destination
import com.zalvoria.dawoodonlinepk.Shop.drawerTo
import com.zalvoria.dawoodonlinepk.Shop.logIn
import com.zalvoria.dawoodonlinepk.Shop.rows
import com.zalvoria.dawoodonlinepk.Shop.toast
import com.zalvoria.dawoodonlinepk.Shop.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    private lateinit var shop: MainActivity

    @Before
    fun setUp() {
        Shop.reset()
        shop = logIn()
    }

    /** Places an order at the stand-in as checkout does, and returns its id. */
    private fun placeOrder(vararg items: Triple<String, Int, Int>): String {
        // Each item becomes a JSON object with the field names as checkout sends them; for
        // example, (tea, 1650, 2) gives a totalItemPrice of 3300. The array is encoded into the
        // name parameter.
        val json = items.joinToString(",", "[", "]") { (name, price, quantity) ->
            """{"itemID":"1","itemName":"$name","itemImage":"","itemPriice":$price,"quantiity":"$quantity","totalItemPrice":"${price * quantity}"}"""
        }
        return URL("http://shop.example/web_services/order_storing2.php?user=${MainActivity.userID}&f_name=Ali" +
            "&l_name=Khan&mobile_num=923001234567&address=Home&email=a@b.c&nearest=Park&notes=&name=${Uri.encode(json)}").readText()
    }

    private fun openMyOrders(): RecyclerView {
        shop.drawerTo(R.id.nav_myorders)
        // The orders are fetched after the screen opens, and the adapter is set only once the
        // answer is handled.
        waitFor("the orders") { shop.findViewById<RecyclerView>(R.id.ordersListRecycler)?.adapter != null }
        return shop.findViewById(R.id.ordersListRecycler)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun myOrdersListsTheOrdersAndATapShowsTheDetails() {
        val first = placeOrder(Triple("Tapal Danedar Tea 900g", 1650, 2))
        val second = placeOrder(Triple("Surf Excel Powder 2kg", 1250, 1), Triple("Ariel Liquid 1L", 1100, 3))
        val rows = openMyOrders().rows()
        // Rows come in the order the orders were placed.
        assertEquals(listOf(first, second), rows.map { it.text(R.id.tv_orderNumber) })
        // The date shows as today's ISO date, yyyy-MM-dd.
        assertEquals(LocalDate.now().toString(), rows[0].text(R.id.tv_orderDate))
        assertEquals("Pending", rows[0].text(R.id.tv_orderStatus))
        assertEquals(View.VISIBLE, shop.findViewById<View>(R.id.orderDetails_Heading).visibility)

        rows[1].findViewById<View>(R.id.orderCard).performClick()
        waitFor("the details") { shop.findViewById<RecyclerView>(R.id.orderDetailRecylerView)?.adapter != null }
        val items = shop.findViewById<RecyclerView>(R.id.orderDetailRecylerView).rows()
        // Surf costs 1250 × 1 = 1250, and Ariel 1100 × 3 = 3300.
        assertEquals(listOf("Surf Excel Powder 2kg", "Rs.1250", "1", "Rs.1250"), listOf(R.id.tv_itemName_OrderDetails,
            R.id.tv_itemPrice_OrderDetails, R.id.tv_itemQuantity_OrderDetails, R.id.tv_itemTotalPrice_OrderDetails).map { items[0].text(it) })
        assertEquals("Rs.3300", items[1].text(R.id.tv_itemTotalPrice_OrderDetails))
        // The total is 1250 + 3300 = 4650.
        assertEquals("Total Amount = Rs.4650", shop.findViewById<TextView>(R.id.orderAmount_OrderDetails).text)

        // The first back closes only the details, and the second leaves My Orders for the
        // categories.
        shop.onBackPressed()
        assertEquals(R.id.nav_myorders, shop.destination())
        assertNull(shop.supportFragmentManager.findFragmentById(R.id.fragment_order_details))
        shop.onBackPressed()
        assertEquals(R.id.nav_categories, shop.destination())
    }

    @Test
    fun aUserWithoutOrdersIsToldSoAndTheHeadingHides() {
        openMyOrders()
        // An empty answer also sets the adapter, so openMyOrders returns and the toast has already
        // shown.
        assertEquals("Your Haven't Ordered Anyting Yet...", toast())
        assertEquals(View.GONE, shop.findViewById<View>(R.id.orderDetails_Heading).visibility)
    }

    @Test
    fun anOrderWithoutDetailsIsToldSo() {
        openMyOrders()
        // Sets the id directly and asks for its details without tapping a row, so the toast quotes
        // that id.
        MainActivity.currentOrderID = "999"
        shop.showLayoutOrderDetails()
        waitFor("the answer") { toast() == "No Details For Order #999" }
        assertEquals(View.GONE, shop.findViewById<View>(R.id.orderAmount_OrderDetails).visibility)
    }
}
