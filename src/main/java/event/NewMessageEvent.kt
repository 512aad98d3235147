package event

/** EventBus event: the number of unread messages. */
class NewMessageEvent(val count: Int)
