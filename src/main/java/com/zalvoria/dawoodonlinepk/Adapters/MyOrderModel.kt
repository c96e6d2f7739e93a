/*
 * Holds one order's ID, date and status, each kept as text.
 */
package com.zalvoria.dawoodonlinepk.Adapters

data class MyOrderModel(var orderID:String, var orderDate:String, var orderStatus:String)
