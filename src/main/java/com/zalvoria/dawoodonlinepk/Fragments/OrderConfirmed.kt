/*
 * Collects delivery details and places an order for everything in the cart with one GET request.
 * When the view is created, the form fields are prefilled from the user values held on
 * MainActivity. Tapping the finish button reads the fields back, pairs each cart item with its
 * quantity in CheckOut by index, and serializes those rows with Gson. It then passes them with the
 * form values to getPlaceOrderUrl. A successful reply shows a thank-you panel with the returned
 * text as the order id, empties the cart and, three seconds later, starts MainActivity again; a
 * failed one restores the form and shows the error in a toast.
 */
package com.zalvoria.dawoodonlinepk.Fragments

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.zalvoria.dawoodonlinepk.CheckOut
import com.zalvoria.dawoodonlinepk.MainActivity
import com.zalvoria.dawoodonlinepk.R
import com.zalvoria.dawoodonlinepk.getPlaceOrderUrl
import com.zalvoria.dawoodonlinepk.requestQueue
import com.zalvoria.dawoodonlinepk.showToast
import com.zalvoria.dawoodonlinepk.Adapters.ItemModelOrder
import java.util.ArrayList

class OrderConfirmed : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_order_confirmed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These prefilled values are only a starting point: the click handler reads whatever the
        // fields hold at tap time, so the user's edits are what get sent.
        requireView().findViewById<EditText>(R.id.et_FirstName_OrderConfirm).setText(MainActivity.userFName)
        requireView().findViewById<EditText>(R.id.et_LastName_OrderConfirm).setText(MainActivity.userLName)
        requireView().findViewById<EditText>(R.id.et_Email_OrderConfirm).setText(MainActivity.userEmail)
        requireView().findViewById<EditText>(R.id.et_Phone_OrderConfirm).setText(MainActivity.userPhone)
        requireView().findViewById<EditText>(R.id.et_Address_OrderConfirm).setText(MainActivity.userAddress)
        requireView().findViewById<EditText>(R.id.et_Near_OrderConfirm).setText(MainActivity.userNear)

        // Each tap builds and queues a fresh request; the form is hidden first while the request
        // is in flight, and only the error path makes it visible again.
        requireView().findViewById<MaterialButton>(R.id.btn_FinishOrder).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                // This function is used to hide main layout
                requireView().findViewById<ScrollView>(R.id.mainLayout_OrderConfirmed).visibility = View.GONE

                // Store the values in variables
                val userID = MainActivity.userID
                val userFirstName = requireView().findViewById<EditText>(R.id.et_FirstName_OrderConfirm).text.toString()
                val userLastName = requireView().findViewById<EditText>(R.id.et_LastName_OrderConfirm).text.toString()
                val userEmail = requireView().findViewById<EditText>(R.id.et_Email_OrderConfirm).text.toString()
                val userPhone = requireView().findViewById<EditText>(R.id.et_Phone_OrderConfirm).text.toString()
                val userAddress = requireView().findViewById<EditText>(R.id.et_Address_OrderConfirm).text.toString()
                val userNear = requireView().findViewById<EditText>(R.id.et_Near_OrderConfirm).text.toString()

                // This list will be used to store details of items in cart
                // Like id,name,image
                val cartList = ArrayList<ItemModelOrder>()

                // itemsInCart and CheckOut.itemsInCartListQuantity are read at the same index, so
                // the quantity list must be in cart order and hold at least as many entries as the
                // cart, or the quantity lookup throws.
                val size = MainActivity.itemsInCart.size
                for(i in 0 until size){
                    val id = MainActivity.itemsInCart[i].itemID
                    val name = MainActivity.itemsInCart[i].itemName
                    val image = MainActivity.itemsInCart[i].itemImage
                    val price = MainActivity.itemsInCart[i].itemPriice
                    val quantity = CheckOut.itemsInCartListQuantity[i].toString()
                    // The line total is quantity times unit price, sent as a string; a quantity of
                    // 3 at a price of 250 gives their product, 750.
                    val totalPrice = (CheckOut.itemsInCartListQuantity[i] * MainActivity.itemsInCart[i].itemPriice).toString()

                    cartList.add(ItemModelOrder(id,name,image,price,quantity,totalPrice))
                }

                // This function is to convert the list of items in the form of string
                val productDetailsJSON = Gson().toJson(cartList)


                val requestQueue = requestQueue(requireContext())
                // The product rows travel as one JSON array string handed to getPlaceOrderUrl
                // alongside the form values; the note field is also read at tap time, inline here.
                val url = getPlaceOrderUrl(
                    userID,
                    userFirstName,
                    userLastName,
                    userPhone,
                    userAddress,
                    userEmail,
                    userNear,
                    requireView().findViewById<EditText>(R.id.et_Note_OrderConfirm).text.toString(),
                    productDetailsJSON
                )
                val myRequestForOrderPlace = StringRequest(Request.Method.GET,url,
                    object : Response.Listener<String> {
                        // The whole response body is taken as the order id, so a reply of 1042
                        // shows as Order Id with 1042 on the next line.
                        override fun onResponse(response: String?) {

                            // This function is to show the msg after order has been placed, on the view this
                            // fragment was created with: the user may have gone back by now
                            view.findViewById<TextView>(R.id.tv_OrderID_OrderConfirmed).text = "Order Id\n"+response
                            view.findViewById<LinearLayout>(R.id.layout_AfterOrderPlacedThankYouMessage).visibility = View.VISIBLE
                            // Only MainActivity's item list is emptied here;
                            // CheckOut.itemsInCartListQuantity is not touched in this file.
                            MainActivity.itemsInCart.clear()


                            // This function is used to open home page again after 3 sec
                            Handler().postDelayed(object : Runnable{
                                // Runs 3000 ms later on the looper of the thread that created the
                                // Handler, which is Volley's delivery thread (the main thread by
                                // default); it hides the panel and starts a new MainActivity from
                                // the view's context.
                                override fun run() {

                                    view.findViewById<LinearLayout>(R.id.layout_AfterOrderPlacedThankYouMessage).visibility = View.GONE

                                    val intent = Intent(view.context,MainActivity::class.java)
                                    view.context.startActivity(intent)
                                }
                            },3000)
                        }
                    },
                    object : Response.ErrorListener{
                        override fun onErrorResponse(error: VolleyError?) {
                            // The restore and toast are skipped once the fragment has no context,
                            // since requireContext would throw then.
                            if (context != null) {
                                requireView().findViewById<ScrollView>(R.id.mainLayout_OrderConfirmed).visibility = View.VISIBLE
                                // The empty-string prefix turns a null message into the text null
                                // instead of failing.
                                requireContext().showToast(""+ error?.localizedMessage)
                            }
                        }
                    }
                )
                // Nothing is sent until the request is added to the queue obtained from
                // requestQueue(requireContext()).
                requestQueue.add(myRequestForOrderPlace)


            }
        })
    }
}
