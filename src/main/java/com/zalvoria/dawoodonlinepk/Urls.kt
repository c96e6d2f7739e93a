/*
 * Builds the query URLs for the shop's web services: login, registration, order placement and
 * brands by category. The login, sign-up and order builders pass every value through Uri.encode,
 * so spaces, & or = inside a field cannot split the query string.
 */
package com.zalvoria.dawoodonlinepk

import android.net.Uri

// user
fun getLoginUrl(email: String, pass: String): String {
    return "http://shop.example/web_services/user_login.php?email=${Uri.encode(email)}&pass=${Uri.encode(pass)}"
}

fun getSignUpUrl(
    fname: String, lname: String, email: String,
    phone: String, address: String, pass: String,
    near: String
): String {
    return "http://shop.example/web_services/user_registration.php?f_name=${Uri.encode(fname)}&l_name=${Uri.encode(lname)}&email=${Uri.encode(email)}&mobile_num=${Uri.encode(phone)}&address=${Uri.encode(address)}&password=${Uri.encode(pass)}&near=${Uri.encode(near)}"
}

fun getPlaceOrderUrl(
    userID: String,
    userFirstName: String,
    userLastName: String,
    userPhone: String,
    userAddress: String,
    userEmail: String,
    userNear: String,
    userOrderNote: String,
    jsonObjOrder: String
): String {
    // The whole order travels as one JSON string in the name parameter and is encoded like the
    // user fields, so {"a":1} becomes %7B%22a%22%3A1%7D.
    return "http://shop.example/web_services/order_storing2.php?user=${Uri.encode(userID)}&f_name=${Uri.encode(userFirstName)}&l_name=${Uri.encode(userLastName)}&mobile_num=${Uri.encode(userPhone)}&address=${Uri.encode(userAddress)}&email=${Uri.encode(userEmail)}&nearest=${Uri.encode(userNear)}&notes=${Uri.encode(userOrderNote)}&name=${Uri.encode(jsonObjOrder)}"

}

fun getBrandsUrl(categoryID: String): String {
    return "http://shop.example/web_services/get_products_brand.php?id=$categoryID"
}
