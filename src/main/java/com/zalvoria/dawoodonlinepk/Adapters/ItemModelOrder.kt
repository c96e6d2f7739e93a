/*
 * Holds one ordered product: an integer price, with the quantity and line total kept as strings.
 */
package com.zalvoria.dawoodonlinepk.Adapters

data class ItemModelOrder(
    var itemID: String,
    var itemName: String,
    var itemImage: String,
    var itemPriice: Int,
    var quantiity: String,
    var totalItemPrice: String
)
