/*
 * Binds each cart item to a row showing its name, image, a line price and an editable quantity,
 * and keeps the shared CheckOut.itemsInCartListQuantity list in step with that row's quantity by
 * index. The plus button, the minus button and the quantity text watcher all follow the same path.
 * Each writes the new quantity into the shared list at the row's index and redraws the row price
 * as unit price times quantity. Each then calls the hosting CheckOut's setTotalPriceByQuantity so
 * the total follows. Removing a row deletes its item from MainActivity.itemsInCart and asks
 * CheckOut to set up the cart list again. The context must be a CheckOut activity, because every
 * handler casts it to one.
 */
package com.zalvoria.dawoodonlinepk.Adapters

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.zalvoria.dawoodonlinepk.CheckOut
import com.zalvoria.dawoodonlinepk.MainActivity
import com.zalvoria.dawoodonlinepk.R

import de.hdodenhof.circleimageview.CircleImageView

class ItemsListInCart_Adapter(var context: Context,var list:ArrayList<ItemModel>):RecyclerView.Adapter<ItemsListInCart_Adapter.MyViewHolder>() {


    class MyViewHolder(var view: View):RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemsListInCart_Adapter.MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.recyleview_itemsincartlist_layout,parent,false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.view.findViewById<TextView>(R.id.tv_itemNameInCart).text=list.get(position).itemName
        Glide
            .with(context)
            .load(list.get(position).itemImage)
            .into(holder.view.findViewById(R.id.iv_itemImageInCart))

        // "Rs." is added in front for display.
        holder.view.findViewById<TextView>(R.id.tv_price).text="Rs."+list.get(position).itemPriice
        // Records the quantity shown in the row's field at bind time into the shared list, so the
        // field's text must parse as a whole number.
        CheckOut.itemsInCartListQuantity.add(holder.view.findViewById<EditText>(R.id.et_quantity).text.toString().toInt())


        holder.view.findViewById<CircleImageView>(R.id.btn_increament).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // Setting the text here also fires this row's TextWatcher, which stores the same
                // quantity and refreshes the total a second time.
                holder.view.findViewById<EditText>(R.id.et_quantity).setText((holder.view.findViewById<EditText>(R.id.et_quantity).text.toString().toInt()+1).toString())
                CheckOut.itemsInCartListQuantity.set(position,holder.view.findViewById<EditText>(R.id.et_quantity).text.toString().toInt())
                // The line price is unit price times quantity; for example, a price of 250 at
                // quantity 3 shows "Rs.750".
                holder.view.findViewById<TextView>(R.id.tv_price).setText("Rs."+list.get(position).itemPriice*CheckOut.itemsInCartListQuantity.get(position))
                (context as CheckOut).setTotalPriceByQuantity()
            }

        })


        holder.view.findViewById<CircleImageView>(R.id.btn_decreament).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // At quantity 1 the minus button does nothing, so it can never take the quantity
                // below one.
                if(holder.view.findViewById<EditText>(R.id.et_quantity).text.toString().toInt() > 1){
                    holder.view.findViewById<EditText>(R.id.et_quantity).setText((holder.view.findViewById<EditText>(R.id.et_quantity).text.toString().toInt()-1).toString())
                    CheckOut.itemsInCartListQuantity.set(position,holder.view.findViewById<EditText>(R.id.et_quantity).text.toString().toInt())
                    holder.view.findViewById<TextView>(R.id.tv_price).setText("Rs."+list.get(position).itemPriice*CheckOut.itemsInCartListQuantity.get(position))
                    (context as CheckOut).setTotalPriceByQuantity()
                }
            }

        })

        holder.view.findViewById<ImageView>(R.id.btn_removeItem).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // Removes the element found at this position from MainActivity.itemsInCart, then
                // CheckOut sets up the cart list again from scratch.
                MainActivity.itemsInCart.remove(MainActivity.itemsInCart.get(position))
                (context as CheckOut).setUpRecylerViewForItemsInCart()
            }

        })



        holder.view.findViewById<EditText>(R.id.et_quantity).addTextChangedListener((object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The row's position now: a recycled row keeps the watchers of its earlier binds
                val position = holder.bindingAdapterPosition
                // An emptied field is ignored, so the stored quantity keeps its last value until a
                // number is typed.
                if(s!!.length > 0){
                    if(s.toString().toInt() > 0  ){
                        CheckOut.itemsInCartListQuantity.set(position,holder.view.findViewById<EditText>(R.id.et_quantity).text.toString().toInt())
                        holder.view.findViewById<TextView>(R.id.tv_price).setText("Rs."+list.get(position).itemPriice*CheckOut.itemsInCartListQuantity.get(position))
                        (context as CheckOut).setTotalPriceByQuantity()
                    }else{
                        // quantities below one are reset to one
                        CheckOut.itemsInCartListQuantity.set(position,1)
                        // This setText re-enters the watcher with "1", which then takes the
                        // positive branch above and stores 1 again.
                        holder.view.findViewById<EditText>(R.id.et_quantity).setText("1")
                        holder.view.findViewById<TextView>(R.id.tv_price).setText("Rs."+list.get(position).itemPriice*CheckOut.itemsInCartListQuantity.get(position))
                        (context as CheckOut).setTotalPriceByQuantity()
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        }))

    }

    override fun getItemCount(): Int {
        return list.size
    }
}
