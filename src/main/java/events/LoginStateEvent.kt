package events

/** EventBus event: the login state changed. */
class LoginStateEvent(val loggedIn: Boolean)
