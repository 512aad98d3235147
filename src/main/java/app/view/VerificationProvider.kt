package app.view

import app.base.ServiceProvider

/**
 * Declares no members; it only gives ServiceProvider a separate type to implement.
 */
interface VerificationProvider: ServiceProvider
