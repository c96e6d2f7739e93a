/*
 * Holds one category's ID, name and image source for CategoriesAdapter.
 */
package com.zalvoria.dawoodonlinepk.Adapters

data class Categories_Model (
    var categoryID: String,
    var categoryName: String,
    var categoryImage: String,
    )
