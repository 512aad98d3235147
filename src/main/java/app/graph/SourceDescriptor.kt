package app.graph

import i8.l_2
import kotlin.reflect.jvm.internal.impl.descriptors.y0_2

/**
 * Implementers add a config of type l_2 to the y0_2 members.
 */
interface SourceDescriptor : y0_2 {
    val config : l_2
}
