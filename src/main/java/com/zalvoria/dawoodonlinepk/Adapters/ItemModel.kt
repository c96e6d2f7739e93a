/*
 * Holds one product's ID, name, image, integer price and subcategory name.
 */
package com.zalvoria.dawoodonlinepk.Adapters

data class ItemModel(
    var itemID: String,
    var itemName: String,
    var itemImage: String,
    var itemPriice: Int,
    var subCatName: String
)
