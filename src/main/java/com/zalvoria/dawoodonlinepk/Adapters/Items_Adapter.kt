/*
 * Shows store items in a scrolling list, with each row giving the item's image, name and price.
 * Tapping the add-to-cart button passes the row's item to the hosting MainActivity's addToCart.
 * Tapping the image passes the same item to showCardDetails. The context must be a MainActivity,
 * because both handlers cast it to one.
 */
package com.zalvoria.dawoodonlinepk.Adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.zalvoria.dawoodonlinepk.MainActivity
import com.zalvoria.dawoodonlinepk.R

class Items_Adapter(var context: Context,var  list:ArrayList<ItemModel>):RecyclerView.Adapter<Items_Adapter.MyViewHolder>() {


    class MyViewHolder(var view:View):RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Items_Adapter.MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.recyleview_itemslist_layout,parent,false))
    }

    /**
     * Each bind sets new click listeners, which replace those from the row's earlier bind, so a
     * recycled row acts on the item it now shows.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        Log.d("a","dataaaa: getItemCount "+position)
        Glide
            .with(context)
            .load(list.get(position).itemImage)
            .into(holder.view.findViewById(R.id.iv_itemImage))

        holder.view.findViewById<TextView>(R.id.tv_itemName).text=list.get(position).itemName
        // The price is shown as stored with "Rs." in front.
        holder.view.findViewById<TextView>(R.id.tv_itemPrice).text="Rs." +list.get(position).itemPriice


        holder.view.findViewById<MaterialButton>(R.id.iv_addToCart).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                (context as MainActivity).addToCart(list.get(position))
            }

        })

        holder.view.findViewById<ImageView>(R.id.iv_itemImage).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                (context as MainActivity).showCardDetails(list.get(position))
            }

        })


    }

    /**
     * The count follows the list's size, so changes to the list show only after the adapter is
     * notified.
     */
    override fun getItemCount(): Int {
        return list.size
    }


}
