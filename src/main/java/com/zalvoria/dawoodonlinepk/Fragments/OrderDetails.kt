/*
 * Loads the line items of one order and lists them with the order total. The order id comes from
 * MainActivity.currentOrderID, which the orders list sets to the first three characters of the
 * tapped order's id before opening this screen. The reply is read as a flat JSON array of four
 * values per item followed by the order total. Rows go into an OrderDetailsAdapter and the last
 * value into the amount text; a reply of two or fewer values hides the amount and shows a toast
 * instead.
 */
package com.zalvoria.dawoodonlinepk.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.zalvoria.dawoodonlinepk.Adapters.OrderDetailModel
import com.zalvoria.dawoodonlinepk.Adapters.OrderDetailsAdapter
import com.zalvoria.dawoodonlinepk.MainActivity
import com.zalvoria.dawoodonlinepk.R
import com.zalvoria.dawoodonlinepk.requestQueue
import com.zalvoria.dawoodonlinepk.showToast
import org.json.JSONArray
import java.util.ArrayList

class OrderDetails : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_order_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This list is used to store the details of order
        val recylerViewList: ArrayList<OrderDetailModel> = ArrayList()

        val requestqueue = requestQueue(requireContext())
        // The request is made once per view creation, so returning to this screen loads the order
        // again.
        val url = "http://store.example/web_services/order_details.php?order_id=" + MainActivity.currentOrderID
        val myResponseHandler = StringRequest(Request.Method.GET,url,
            object : Response.Listener<String> {
                override fun onResponse(response: String?) {
                    // Any parse or lookup failure, such as a body that is not a JSON array, lands
                    // in the empty catch, leaving the list and amount untouched with no message.
                    try {

                        // This function is used to convert string into Json Array
                        val items = JSONArray(response)
                        // Each item is name, price, quantity and total at offsets 0 to 3 of its
                        // group, and the last element is the order total.
                        if (items.length() > 2) {
                            // With 9 values (two items plus total) the bound is 6, so i takes 0
                            // and 4 and index 8 becomes the total; with 3 values the bound is 0,
                            // no rows are added, yet the total is still shown.
                            for (i in 0 until (items.length() - 3) step 4) {
                                val itemName = items.get(i).toString()
                                val itemQuantity = items.get(i + 2).toString()
                                val itemPrice = items.get(i + 1).toString()
                                val itemTotalPrice = items.get(i + 3).toString()

                                // The list is filled completely before the adapter is created, so
                                // no change notifications are needed.
                                recylerViewList.add(
                                    OrderDetailModel(
                                        itemName,
                                        itemQuantity,
                                        itemPrice,
                                        itemTotalPrice
                                    )
                                )
                            }

                            // Show the order items in the recyclerview
                            requireView().findViewById<RecyclerView>(R.id.orderDetailRecylerView)
                                .setHasFixedSize(true)
                            requireView().findViewById<RecyclerView>(R.id.orderDetailRecylerView).layoutManager =
                                LinearLayoutManager(context)
                            requireView().findViewById<RecyclerView>(R.id.orderDetailRecylerView).adapter =
                                OrderDetailsAdapter(requireContext(), recylerViewList)


                            requireView().findViewById<TextView>(R.id.orderAmount_OrderDetails).visibility = View.VISIBLE
                            // The last element is appended after the prefix, so a last value of
                            // 1500 shows Total Amount = Rs.1500.
                            requireView().findViewById<TextView>(R.id.orderAmount_OrderDetails).text = "Total Amount = Rs." + items.getString(items.length()-1)
                        } else {

                            // This function is used to hide the amount textview
                            // If there are no details for order
                            requireView().findViewById<TextView>(R.id.orderAmount_OrderDetails).visibility = View.GONE

                            // The toast is shown only while the fragment still has a context.
                            context?.let {
                                it.showToast("No Details For Order #${MainActivity.currentOrderID}")
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
            },
            object : Response.ErrorListener{
                // Network or HTTP failures only show a toast; the recycler view keeps no adapter
                // and no rows.
                override fun onErrorResponse(error: VolleyError?) {
                    context?.let {
                        it.showToast("Error: "+error?.localizedMessage)
                    }
                }
            }
        )
        requestqueue.add(myResponseHandler)
    }
}
