/*
 * Binds the generic ListVO to Subscription items without adding members.
 */
package com.bribeza.bean

class SubscriptionListVO : ListVO<Subscription>()
