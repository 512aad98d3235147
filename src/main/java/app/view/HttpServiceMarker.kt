package app.view

import app.base.ServiceProvider

/**
 * Marks a repository that serves the HTTP API; it adds no members.
 */
interface HttpServiceMarker : ServiceProvider {
}
