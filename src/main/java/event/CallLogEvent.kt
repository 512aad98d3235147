package event

/** EventBus event: the call log changed; [type] tells which list. */
class CallLogEvent(val type: Int)
