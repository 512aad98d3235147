package app.graph

import i8.l_2
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement

/**
 * Implementers add a config of type l_2 to the SourceElement members.
 */
interface SourceDescriptor : SourceElement {
    val config : l_2
}
