package com.zalvoria.dawoodonlinepk.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.zalvoria.dawoodonlinepk.MainActivity
import com.zalvoria.dawoodonlinepk.R
import java.util.ArrayList

class Orders_Adapter(
    var context: Context,
    var list: ArrayList<MyOrderModel>
) :
    RecyclerView.Adapter<Orders_Adapter.MyViewHolder>() {

    // This class helps to add elements in recylerview
    class MyViewHolder(var view: View) : RecyclerView.ViewHolder(view)

    // This function helps to inflate the layout and styling of each row in recycler view
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.recylerview_myorders_list, parent, false)
        return MyViewHolder(view)
    }

    // This function set values on the recycler view
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.view.findViewById<TextView>(R.id.tv_orderNumber).text = list[position].orderID
        holder.view.findViewById<TextView>(R.id.tv_orderDate).text = list[position].orderDate
        holder.view.findViewById<TextView>(R.id.tv_orderStatus).text = list[position].orderStatus

        // This function is used to open order details page
        //By clicking on cardview of each order
        holder.view.findViewById<MaterialCardView>(R.id.orderCard).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                val id = list[position].orderID

                // This function is to extract first 3 characters from order id
                val order_id: String = id.substring(0, 3)

                // This function is to store the order id in current order id which is a global variable
                MainActivity.currentOrderID = order_id

                // This function is to open the order details page
                // Which reads the current order id
                (context as MainActivity).showLayoutOrderDetails()

            }
        })
    }


    // This function is to get the number of objects to be added in recyclerview
    override fun getItemCount(): Int {
        return list.size
    }

}
