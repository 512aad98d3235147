package app.view

import app.base.ServiceProvider

/**
 * Adds no members to ServiceProvider; it only gives it a separate type to implement.
 */
interface AccountProvider:ServiceProvider
