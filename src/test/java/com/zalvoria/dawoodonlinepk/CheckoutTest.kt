/*
 * Robolectric tests of the cart and the checkout. Each test logs in and opens Grocery so that
 * MainActivity.itemsList holds its products. It then adds items through addToCart and opens
 * CheckOut from the cart button. The tests check quantities, row prices, the subtotal and the
 * amount to pay, which adds Rs.100. They also check the Rs.2000 minimum on that amount, and that a
 * finished order reaches the backend with its items and empties the cart.
 */
package com.zalvoria.dawoodonlinepk

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvoria.dawoodonlinepk.Shop.click
import com.zalvoria.dawoodonlinepk.Shop.later
import com.zalvoria.dawoodonlinepk.Shop.logIn
import com.zalvoria.dawoodonlinepk.Shop.next
import com.zalvoria.dawoodonlinepk.Shop.openCategory
import com.zalvoria.dawoodonlinepk.Shop.rows
import com.zalvoria.dawoodonlinepk.Shop.type
import com.zalvoria.dawoodonlinepk.Shop.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    private lateinit var shop: MainActivity

    @Before
    fun setUp() {
        Shop.reset()
        shop = logIn()
        shop.openCategory("Grocery")
    }

    /** Adds the named products in the shop, then opens the cart from its button. */
    private fun cart(vararg names: String): CheckOut {
        // single fails if a name matches no product or more than one, so each name must be unique
        // among the Grocery products.
        for (name in names) shop.addToCart(MainActivity.itemsList.single { it.itemName == name })
        shop.click(R.id.btn_fab)
        return shop.next()
    }

    private fun CheckOut.rows() = findViewById<RecyclerView>(R.id.itemsInCartRecylerView).rows()
    private fun CheckOut.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun theCartChangesQuantitiesAndRowsAndItsTotals() {
        val checkout = cart("Guard Sella Rice 1kg", "Dalda Cooking Oil 1L")
        // Rice at 420 plus oil at 650 makes 1070; the amount to pay adds 100, giving 1170.
        assertEquals("Rs.1070", checkout.text(R.id.total_CheckOutLayout))
        assertEquals("Rs.1170", checkout.text(R.id.tv_totalAmountToPay))
        // Rows come in the order the items were added.
        val (rice, oil) = checkout.rows()

        // Rice at 2 costs 840, and 840 + 650 + 100 = 1590.
        rice.tap(R.id.btn_increament)
        assertEquals("2", rice.findViewById<EditText>(R.id.et_quantity).text.toString())
        assertEquals("Rs.840", rice.findViewById<TextView>(R.id.tv_price).text)
        assertEquals("Rs.1590", checkout.text(R.id.tv_totalAmountToPay))
        rice.tap(R.id.btn_decreament)
        // Two decrements from 2 stop at 1, so the quantity does not drop below 1.
        rice.tap(R.id.btn_decreament)
        assertEquals("1", rice.findViewById<EditText>(R.id.et_quantity).text.toString())

        // Typing 0 is turned back into 1.
        oil.findViewById<EditText>(R.id.et_quantity).setText("0")
        assertEquals("1", oil.findViewById<EditText>(R.id.et_quantity).text.toString())
        oil.findViewById<EditText>(R.id.et_quantity).setText("3")
        // Oil at 3 gives 420 + 3 × 650 = 2370.
        assertEquals("Rs.2370", checkout.text(R.id.total_CheckOutLayout))

        // Removing a row also takes the item out of MainActivity.itemsInCart and works out the
        // total again.
        rice.tap(R.id.btn_removeItem)
        assertEquals(listOf("Dalda Cooking Oil 1L"), MainActivity.itemsInCart.map { it.itemName })
        assertEquals("Rs.650", checkout.text(R.id.total_CheckOutLayout))
        checkout.rows().single().tap(R.id.btn_removeItem)
        // With the cart empty, the empty notice shows and the confirm button hides.
        assertEquals(View.VISIBLE, checkout.findViewById<View>(R.id.tv_NoItemsInCart).visibility)
        assertEquals(View.GONE, checkout.findViewById<View>(R.id.btn_confirmOrder).visibility)
    }

    @Test
    fun anOrderUnderRs2000PayableGetsTheAlert() {
        val checkout = cart("Guard Sella Rice 1kg")
        // 4 × 420 = 1680, and 1680 + 100 = 1780, which is under the 2000 minimum.
        checkout.rows()[0].findViewById<EditText>(R.id.et_quantity).setText("4")
        checkout.click(R.id.btn_confirmOrder)
        val alert = ShadowDialog.getLatestDialog()
        assertEquals("Minimum Order Limit is Rs.2000", alert.findViewById<TextView>(android.R.id.message).text)
        // While the alert shows, no order form fragment is added.
        assertNull(checkout.supportFragmentManager.findFragmentById(R.id.containerCheckOut))
    }

    @Test
    fun finishPlacesTheOrderShowsItsIdEmptiesTheCartAndReturnsToTheShop() {
        // 1900 alone is enough: the minimum counts the Rs.100 that checkout adds
        val checkout = cart("Falak Basmati Rice 5kg", "Guard Sella Rice 1kg")
        // rows()[1] is the 1kg rice; at 2 the items come to 1900 + 840 = 2740.
        checkout.rows()[1].tap(R.id.btn_increament)
        checkout.click(R.id.btn_confirmOrder)
        // Confirming adds the order form, and idling the looper lets that change run.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(View.GONE, checkout.findViewById<View>(R.id.mainViewScrollView).visibility)
        // The form is filled in advance from the user, with newUser's Ali and 12 Mall Road.
        assertEquals("Ali", checkout.text(R.id.et_FirstName_OrderConfirm))
        assertEquals("12 Mall Road", checkout.text(R.id.et_Address_OrderConfirm))
        checkout.type(R.id.et_Address_OrderConfirm, "House #5, Mall Road")
        checkout.type(R.id.et_Note_OrderConfirm, "Ring the bell")
        checkout.click(R.id.btn_FinishOrder)

        // Finishing sends the order, and the id text fills only once the answer is handled.
        waitFor("the order id") { checkout.text(R.id.tv_OrderID_OrderConfirmed).isNotEmpty() }
        val order = Shop.backend.orders.last()
        assertEquals("Order Id\n${order.id}", checkout.text(R.id.tv_OrderID_OrderConfirmed))
        assertEquals(MainActivity.userID, order.userID)
        // Each item reaches the backend with its own quantity and line total: 1 × 1900 and 2 × 420
        // = 840.
        assertEquals(listOf(1, 2), order.items.map { it.quantity })
        assertEquals(listOf(1900, 840), order.items.map { it.total })
        assertEquals(0, MainActivity.itemsInCart.size)
        // Back after the order, then 3000 ms of idled time, ends with MainActivity started.
        checkout.onBackPressed()
        later(3000)
        checkout.next<MainActivity>()
    }

    @Test
    fun exactlyRs2000PayableIsEnough() {
        // 1900 + 100 = 2000, which meets the minimum exactly.
        val checkout = cart("Falak Basmati Rice 5kg")
        checkout.click(R.id.btn_confirmOrder)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(View.GONE, checkout.findViewById<View>(R.id.totalAmount_CheckOutLayout).visibility)
        // Back from the order form shows the cart view again instead of leaving the screen.
        checkout.onBackPressed()
        assertEquals(View.VISIBLE, checkout.findViewById<View>(R.id.mainViewScrollView).visibility)
    }
}
