/*
 * Holds a flat set of mutable fields: feature flags, contact and link strings, and a second SIP
 * account with server, password and transport. It also holds ad unit holders, product and payment
 * lists, and a NewMsg. Every field starts from a non-null default, and the lists start empty, so
 * callers can read or iterate them without null checks.
 */
package com.bribeza.bean

class HandShakingVO{
    var enableRating: Boolean = false
    var enableImportContacts: Boolean = false
    var enableAddContacts: Boolean = false
    var id : Int = 0
    var callpin : String = ""
    var telCode : String = ""
    var phone : String = ""
    var pplfirst : String = ""
    var email : String = ""
    var fetchroster : String = ""
    var hasrecording : String = ""
    var helplink : String = ""
    var needforcelogout : String = ""
    var needforceupgrade : String = ""
    var paypalkeycode : String = ""
    var privacylink : String = ""
    var needRefreshProdList : Boolean = false
    var prodlist : List<Prodlist> = ArrayList()
    var newMsg : NewMsg = NewMsg()
    var adUnits : AdUnitID = AdUnitID()
    var resyncnow : String = ""
    var showresyncbutton : String = ""
    var sipaccount2 : String = ""
    var sippasswd2 : String = ""
    var sipserver2 : String = ""
    var status : String = ""
    var upgradelink : String = ""
    var username : String = ""
    var webChatGuideUrl: String = ""
    var sipTransport2 = "AUTO"
    var tapjoyAdUnits: TapjoyAdUnits = TapjoyAdUnits()
    var ratesLink: String = ""
    var ratingHint: String = ""
    var canRecord: Boolean = false
    var canVerification: Boolean = false
    var canAnonymous: Boolean = false
    /**
     * role starts as "User" and sipTransport2 as "AUTO"; every other string field starts empty.
     */
    var role: String = "User"
    var paymentMethods: List<PaymentMethod> = ArrayList()
}
