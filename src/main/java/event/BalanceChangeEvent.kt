package event

/** EventBus event: the saved balance changed. */
class BalanceChangeEvent(val refresh: Boolean)
