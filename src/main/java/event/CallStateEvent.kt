package event

/** EventBus event: the state of the current call changed. */
class CallStateEvent(val ended: Boolean)
