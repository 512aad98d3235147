/*
 * Wraps a list of PaymentMethod entries, defaulting to an empty list.
 */
package com.bribeza.bean

data class PaymentMethodsVO (
    var paymentMethods:List<PaymentMethod> = ArrayList()
) {
}
