/*
 * Fetches the signed-in user's orders from the server when the view is created. It parses the flat
 * JSON array reply into MyOrderModel objects in the shared ordersList and binds that list to the
 * orders RecyclerView through Orders_Adapter. The request is sent from onViewCreated, but its
 * listener runs later as a Volley callback, so all view work happens there and is guarded against
 * the view being gone. An empty result hides the heading row and shows a toast.
 */
package com.zalvoria.dawoodonlinepk.Fragments.myorders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.zalvoria.dawoodonlinepk.Adapters.MyOrderModel
import com.zalvoria.dawoodonlinepk.Adapters.Orders_Adapter
import com.zalvoria.dawoodonlinepk.MainActivity
import com.zalvoria.dawoodonlinepk.R
import com.zalvoria.dawoodonlinepk.requestQueue
import com.zalvoria.dawoodonlinepk.showToast
import org.json.JSONArray

class MyOrders : Fragment() {
    companion object {
        /**
         * Kept in the companion, so every MyOrders instance shares one list; each successful reply
         * clears it before refilling.
         */
        public var ordersList: ArrayList<MyOrderModel> = ArrayList<MyOrderModel>()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_orders, container, false)

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val requestQueue = requestQueue(requireContext())
        // The user id is taken from MainActivity.userID as it is, without URL encoding.
        var url = "http://shop-api.example/web_services/show_orders.php?user_id=${MainActivity.userID}"
        val arrayRequest = StringRequest(
            Request.Method.GET,
            url,
            Response.Listener { response ->
                var json = JSONArray(response)

                ordersList.clear()
                // Each order occupies four entries; entries 1..3 hold the model fields
                for (i in 0..json.length() step 4) {

                    // The range includes json.length(), so the last step reads past the end and
                    // throws, and the catch skips that group. For example, 8 entries give i = 0,
                    // 4, 8: two orders are added from indices 1–3 and 5–7, while i = 8 fails on
                    // index 9.
                    try {
                        ordersList.add(
                            MyOrderModel(
                                json.getString(i + 1),
                                json.getString(i + 2),
                                json.getString(i + 3)

                            )
                        )
                    } catch (e: Exception) {
                    }

                }
                // If the fragment's view is gone when the reply arrives, requireView throws and
                // this catch drops the UI update; ordersList has still been refilled.
                try {
                    requireView().findViewById<RecyclerView>(R.id.ordersListRecycler).setHasFixedSize(true)
                    requireView().findViewById<RecyclerView>(R.id.ordersListRecycler).layoutManager = LinearLayoutManager(context)
                    requireView().findViewById<RecyclerView>(R.id.ordersListRecycler).adapter = Orders_Adapter(requireContext(),ordersList)
                    // The heading row is shown or hidden on every reply, so a later non-empty
                    // result restores it after an empty one.
                    if (ordersList.size <= 0){
                        requireView().findViewById<LinearLayout>(R.id.orderDetails_Heading).visibility=View.GONE
                        context?.showToast("Your Haven't Ordered Anyting Yet...")
                    }
                    else{
                        requireView().findViewById<LinearLayout>(R.id.orderDetails_Heading).visibility=View.VISIBLE
                    }
                }catch (e:Exception){}
            },
            Response.ErrorListener { error ->
                context?.showToast("No Responce From Server...\nCheck Your Internet Connection...")
            })
        requestQueue.add(arrayRequest)


    }
}
