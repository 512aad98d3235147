package app.event

/** EventBus event: the contact list changed, screens showing contacts reload them. */
class ContactReloadEvent
