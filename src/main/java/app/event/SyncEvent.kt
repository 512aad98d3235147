package app.event

/** EventBus event: messages should be synced from the server. */
class SyncEvent
