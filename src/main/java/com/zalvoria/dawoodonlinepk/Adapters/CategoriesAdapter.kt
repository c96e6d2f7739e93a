/*
 * Shows categories in a RecyclerView as one card per Categories_Model, with the category name as
 * text and the image that Glide loads from categoryImage. Tapping a card passes that category's ID
 * to the host MainActivity's openFragment. The adapter reads the caller's listCategories directly,
 * so list changes appear only after the caller notifies the adapter.
 */
package com.zalvoria.dawoodonlinepk.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import com.zalvoria.dawoodonlinepk.MainActivity
import com.zalvoria.dawoodonlinepk.R

import java.util.ArrayList

class CategoriesAdapter(
    var context: Context,
    var listCategories: ArrayList<Categories_Model>
) : RecyclerView.Adapter<CategoriesAdapter.CMyViewHolder>() {

    class CMyViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

    }

    /**
     * Inflates each row from recyleview_categories_layout without attaching it to the parent,
     * because the RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CMyViewHolder {
        var view: View =
            LayoutInflater.from(context).inflate(R.layout.recyleview_categories_layout, parent, false)
        return CMyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listCategories.size
    }

    override fun onBindViewHolder(holder: CMyViewHolder, position: Int) {
        holder.view.findViewById<TextView>(R.id.tv_itemName_Category).text =
            listCategories[position].categoryName
        Glide.with(context).load(listCategories[position].categoryImage)
            .into(holder.view.findViewById<ImageView>(R.id.iv_itemImage_Category))
        holder.view.findViewById<MaterialCardView>(R.id.itemCard)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The ID is read at tap time using the position captured when the row was
                    // bound. The context must be a MainActivity, or the cast throws
                    // ClassCastException.
                    var categoryID: String = listCategories[position].categoryID
                    (context as MainActivity).openFragment(categoryID)
                }
            })

    }
}
