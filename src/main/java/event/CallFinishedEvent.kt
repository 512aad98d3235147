package event

/** EventBus event: an outgoing call ended. */
class CallFinishedEvent(val finished: Boolean)
