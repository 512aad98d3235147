package com.bribeza.bean

/**
 * The reply of getBalance: the team balance and the state of its free trial.
 */
data class BalanceVO(
    var balance: String = "0",
    var freeTrialInfo: FreeTrialInfo = FreeTrialInfo()
)
