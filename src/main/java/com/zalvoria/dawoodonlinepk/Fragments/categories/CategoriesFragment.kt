package com.zalvoria.dawoodonlinepk.Fragments.categories

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zalvoria.dawoodonlinepk.MainActivity
import com.zalvoria.dawoodonlinepk.R

class CategoriesFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_categories, container, false)
    }

    override fun onStart() {
        super.onStart()
        // MainActivity fills the grid, once this view is in its layout: fetched once, then from the
        // categories it already holds
        if (MainActivity.categoryList.isEmpty()) {
            (context as MainActivity).setUpRecyclerViewCategories()
        } else {
            (context as MainActivity).setUpRecyclerViewCategoriesWithPresentData()
        }
    }
}
