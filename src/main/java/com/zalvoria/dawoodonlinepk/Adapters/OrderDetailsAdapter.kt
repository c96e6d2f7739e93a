package com.zalvoria.dawoodonlinepk.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvoria.dawoodonlinepk.R
import java.util.ArrayList

class OrderDetailsAdapter(
    var context: Context,
    var list: ArrayList<OrderDetailModel>
) :
    RecyclerView.Adapter<OrderDetailsAdapter.MyViewHolder>() {

    // This class helps to add elements in recylerview
    class MyViewHolder(var view: View) : RecyclerView.ViewHolder(view)

    // This function helps to inflate the layout and styling of each row in recycler view
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.recylerview_orderdetials, parent, false)
        return MyViewHolder(view)
    }

    // This function set values on the recycler view
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.view.findViewById<TextView>(R.id.tv_itemName_OrderDetails).text =
            list[position].itemName
        holder.view.findViewById<TextView>(R.id.tv_itemPrice_OrderDetails).text =
            "Rs." + list[position].itemPrice
        holder.view.findViewById<TextView>(R.id.tv_itemQuantity_OrderDetails).text =
            list[position].itemQuantity
        holder.view.findViewById<TextView>(R.id.tv_itemTotalPrice_OrderDetails).text =
            "Rs." + list[position].itemTotalPrice

    }

    // This function is to get the number of objects to be added in recyclerview
    override fun getItemCount(): Int {
        return list.size
    }
}
