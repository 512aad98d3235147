/*
 * Declares an abstract base for collections of arbitrary objects that also carry the
 * CollectionMarker type.
 */
package objects

import markers.CollectionMarker

abstract class ObjectCollection : Collection<Any>, CollectionMarker
