/*
 * Shows the cart on a checkout screen, prices it and lets an order through only above a minimum.
 * onCreate wires the confirm button, then calls setUpRecylerViewForItemsInCart, which clears the
 * shared quantity list, shows a subtotal and switches the empty-cart views before attaching the
 * adapter. Totals pair the cart list taken from MainActivity with the companion quantity list by
 * index. A confirmed order adds the OrderConfirmed fragment and hides the summary views, which
 * onBackPressed shows again.
 */
package com.zalvoria.dawoodonlinepk

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.zalvoria.dawoodonlinepk.Adapters.ItemModel
import com.zalvoria.dawoodonlinepk.Adapters.ItemsListInCart_Adapter
import com.zalvoria.dawoodonlinepk.Fragments.OrderConfirmed

class CheckOut : AppCompatActivity() {
    var itemsInCart = MainActivity.itemsInCart
    var itemsInCartList = ArrayList<ItemModel>()
    var total = 0

    /**
     * Companion fields are shared by every instance and survive this screen. totalAmount is set
     * only by a confirm click.
     */
    companion object {
        var totalAmount = 0
        var itemsInCartListQuantity = ArrayList<Int>()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_out)

        val btnOrder = findViewById<MaterialButton>(R.id.btn_confirmOrder)

        btnOrder.setOnClickListener{
            total = 0
            totalAmount = 0
            Log.d("a", "dataa: ${itemsInCart}")
            Log.d("a", "dataa: ${itemsInCartListQuantity}")
            // Reads the quantity at each cart index, so the quantity list must hold at least as
            // many entries as the cart when the button is pressed.
            for (i in 0 until itemsInCart.size) {
                total += itemsInCart[i].itemPriice * itemsInCartListQuantity[i]
            }
            // A fixed 100 is added, and the 2000 limit below applies to the sum. Example: two
            // items of 900 with quantity 1 give 1800 + 100 = 1900, which shows the alert. Quantity
            // 2 on one of them gives 2800, which confirms.
            totalAmount = total + 100
            Log.d("a", "dataa: ${totalAmount}")

            if (totalAmount >= 2000) {
                // Added, not replaced, so the checkout views stay beneath the fragment and are
                // hidden by hand.
                supportFragmentManager.beginTransaction().add(R.id.containerCheckOut, OrderConfirmed())
                    .addToBackStack("confirmOrderFragment").commit()
                findViewById<LinearLayout>(R.id.totalAmount_CheckOutLayout).visibility = View.GONE
                findViewById<ScrollView>(R.id.mainViewScrollView).visibility =  View.GONE
            } else {
                val build = AlertDialog.Builder(this).create()
                build.setTitle("Alert!!!")
                build.setMessage("Minimum Order Limit is Rs.2000")
                build.setCancelable(true)
                build.show()
            }
        }

        setUpRecylerViewForItemsInCart()

    }


    fun setUpRecylerViewForItemsInCart() {
        // Runs before the adapter is attached, so the quantity list starts empty on every setup.
        itemsInCartListQuantity.clear()
        setTotalPrice()
        if(itemsInCart.size == 0) {
            findViewById<TextView>(R.id.tv_NoItemsInCart).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_confirmOrderTitle).visibility = View.GONE
            findViewById<MaterialButton>(R.id.btn_confirmOrder).visibility = View.GONE
            findViewById<LinearLayout>(R.id.totalAmount_CheckOutLayout).visibility = View.GONE
        }
        else {
            findViewById<TextView>(R.id.tv_NoItemsInCart).visibility = View.GONE
            findViewById<TextView>(R.id.tv_confirmOrderTitle).visibility = View.VISIBLE
            findViewById<MaterialButton>(R.id.btn_confirmOrder).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.totalAmount_CheckOutLayout).visibility = View.VISIBLE
        }

        val itemsInCartRecylerView = findViewById<RecyclerView>(R.id.itemsInCartRecylerView)

        itemsInCartRecylerView.setHasFixedSize(true)

        itemsInCartRecylerView.layoutManager = GridLayoutManager(this,1)

        itemsInCartRecylerView.adapter = ItemsListInCart_Adapter(this, itemsInCart)

    }

    /**
     * Counts each cart item once and ignores quantities. It shows the subtotal and the subtotal
     * plus 100. It resets totalAmount to 0 but never sets it.
     */
    fun setTotalPrice(){
        total = 0
        totalAmount = 0
        for (i in itemsInCart){
            total = total + i.itemPriice
        }
        findViewById<TextView>(R.id.total_CheckOutLayout).text = "Rs."+total
        findViewById<TextView>(R.id.tv_totalAmountToPay).text = "Rs."+(total+100).toString()
    }

    /**
     * Same display as setTotalPrice, but weights each price by the quantity at the same index.
     */
    fun setTotalPriceByQuantity(){
        total = 0
        totalAmount = 0
        for (i in 0 until itemsInCart.size){
            total = total + itemsInCart[i].itemPriice*itemsInCartListQuantity[i]
        }

        findViewById<TextView>(R.id.total_CheckOutLayout).text = "Rs."+total
        findViewById<TextView>(R.id.tv_totalAmountToPay).text = "Rs."+(total+100).toString()
    }

    /**
     * Restores the views hidden when an order was confirmed.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        findViewById<LinearLayout>(R.id.totalAmount_CheckOutLayout).visibility = View.VISIBLE
        findViewById<ScrollView>(R.id.mainViewScrollView).visibility =  View.VISIBLE
    }
}
