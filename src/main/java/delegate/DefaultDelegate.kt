package delegate

/**
 * The delegate used when no platform-specific one is given.
 */
class DefaultDelegate : Delegate
