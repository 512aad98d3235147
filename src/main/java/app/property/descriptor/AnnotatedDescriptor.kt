package app.property.descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor

/**
 * Adds a synthetic flag on top of AnnotationDescriptor for implementors to report.
 */
interface AnnotatedDescriptor : AnnotationDescriptor {
    fun isSynthetic(): Boolean
}
