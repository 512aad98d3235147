/*
 * Specializes ListVO with SmsVO as its element type and adds no members.
 */
package com.bribeza.bean

class SmsListVO : ListVO<SmsVO>()
