package app.event

/** EventBus event: the chat room with this id lost its last message and was removed. */
class RoomRemovedEvent(val roomId: String?)
