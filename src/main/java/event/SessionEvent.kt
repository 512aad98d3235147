package event

/** EventBus event: the login session started (true) or ended (false). */
class SessionEvent(val loggedIn: Boolean)
