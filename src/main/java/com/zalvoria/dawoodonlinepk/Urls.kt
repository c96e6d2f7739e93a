package com.zalvoria.dawoodonlinepk

// user
fun getLoginUrl(email: String, pass: String): String {
    return "http://shop.example/web_services/user_login.php?email=$email&pass=$pass"
}

fun getSignUpUrl(
    fname: String, lname: String, email: String,
    phone: String, address: String, pass: String,
    near: String
): String {
    return "http://shop.example/web_services/user_registration.php?f_name=$fname&l_name=$lname&email=$email&mobile_num=$phone&address=$address&password=$pass&near=$near"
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
    return "http://shop.example/web_services/order_storing2.php?user=$userID&f_name=$userFirstName&l_name=$userLastName&mobile_num=$userPhone&address=$userAddress&email=$userEmail&nearest=$userNear&notes=$userOrderNote&name=$jsonObjOrder"

}

fun getBrandsUrl(categoryID: String): String {
    return "http://shop.example/web_services/get_products_brand.php?id=$categoryID"
}
