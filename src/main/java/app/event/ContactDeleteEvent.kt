package app.event

/** EventBus event: the contact with this id was deleted. */
class ContactDeleteEvent(val contactId: String)
