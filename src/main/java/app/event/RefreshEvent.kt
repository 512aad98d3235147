package app.event

/** EventBus event: lists should refresh; [force] is set when a handshake result asks for it. */
class RefreshEvent(val force: Boolean = false)
