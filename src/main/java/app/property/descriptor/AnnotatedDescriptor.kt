package app.property.descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.c_2

/**
 * Adds a synthetic flag on top of c_2 for implementors to report.
 */
interface AnnotatedDescriptor : c_2 {
    fun isSynthetic(): Boolean
}
