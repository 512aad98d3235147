/*
 * Pairs a tab's selected flag with its status string.
 */
package com.bribeza.bean

data class TabVO(var select:Boolean,var status:String)
