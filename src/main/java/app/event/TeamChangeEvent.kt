package app.event

/** EventBus event: the current team changed. */
class TeamChangeEvent
