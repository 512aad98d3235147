package com.bribeza.service

/** Keeps an outbound call (InCallActivity) in the foreground while its screen is in the background. */
class InCallForegroundService : CallForegroundService("com.bribeza.ui.activity.InCall", 6744)
