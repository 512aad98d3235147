/*
 * Holds a single subHint string that starts empty and can be reassigned.
 */
package com.bribeza.bean

class SubscribeVO {

    var subHint =""

}
