/*
 * Joins ContactRepository2's behaviour with the HttpServiceMarker interface and adds no members.
 */
package app.repository

import app.view.HttpServiceMarker

class DefaultApiService : ContactRepository2(), HttpServiceMarker {

}
