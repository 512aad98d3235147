/*
 * ListVO specialized to Payment elements, adding no members of its own.
 */
package com.bribeza.bean

class PaymentListVO : ListVO<Payment>()
