package com.zalvoria.dawoodonlinepk.Fragments.logout

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zalvoria.dawoodonlinepk.LoginActivity

class LogoutFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clear the saved login, then show the login screen on its own
        LoginActivity.logout()
        val intent = Intent(context, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }
}
