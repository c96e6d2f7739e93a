package com.zalvoria.dawoodonlinepk

import android.content.Context
import android.util.Patterns
import android.widget.Toast
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

fun Context.validateEmail(email: String): Boolean {
   return Patterns.EMAIL_ADDRESS.matcher(email).matches()
}

// One request queue for the whole app: each queue starts dispatcher threads that are never stopped
private var sharedRequestQueue: RequestQueue? = null

fun requestQueue(context: Context): RequestQueue =
    sharedRequestQueue ?: Volley.newRequestQueue(context.applicationContext).also { sharedRequestQueue = it }
