package events

/** EventBus event: call this number (with its country code). */
class CallEvent(val number: String?, val countryCode: String?)
