package com.velbevio.cyb.features.scan

import android.support.v7.app.AppCompatActivity

class CaptureActivity : AppCompatActivity()
