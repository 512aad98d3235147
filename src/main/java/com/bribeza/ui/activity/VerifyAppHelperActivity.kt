package com.bribeza.ui.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * The verification-code helper screen. The push handlers only ask whether it is on top, to hand it
 * a verification code over EventBus; nothing in the app starts it.
 */
class VerifyAppHelperActivity : AppCompatActivity()
