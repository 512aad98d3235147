package app.event

/** EventBus event: a second refresh signal carrying the kind of list to refresh (0 calls, 1 messages). */
class RefreshEvent2(val type: Int)
