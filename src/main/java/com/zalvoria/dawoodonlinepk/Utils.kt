package com.zalvoria.dawoodonlinepk

import android.content.Context
import android.util.Patterns
import android.widget.Toast

fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

fun Context.validateEmail(email: String): Boolean {
   return Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
