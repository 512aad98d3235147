package event

/** EventBus event: the handshake config was stored. */
class StoreHandshakeEvent
