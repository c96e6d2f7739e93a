/*
 * Holds one order line's name, quantity, price and total, all as text.
 */
package com.zalvoria.dawoodonlinepk.Adapters

data class OrderDetailModel(
    var itemName: String,
    var itemQuantity:String,
    var itemPrice: String,
    var itemTotalPrice: String,
)
