/*
 * Declares an empty class that has no members and no behavior.
 */
package com.bribeza.ui.activity

class WebViewActivityPlaceholder
