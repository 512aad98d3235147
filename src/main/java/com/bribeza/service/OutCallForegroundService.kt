package com.bribeza.service

/** Keeps an answered server-bridged call (OutCallActivity) in the foreground while its screen is in the background. */
class OutCallForegroundService : CallForegroundService("com.bribeza.ui.activity.OutCall", 6745)
