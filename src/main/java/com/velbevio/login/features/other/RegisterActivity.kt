package com.velbevio.login.features.other

import android.support.v7.app.AppCompatActivity

class RegisterActivity : AppCompatActivity()
