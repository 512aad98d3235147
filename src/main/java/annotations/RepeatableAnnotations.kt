/*
 * Gathers compiler class ids for a fixed set of annotation names and checks a compiled Kotlin
 * class for the repeatable-container meta-annotation by visiting its class annotations.
 */
package annotations

import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.load.java.JvmAnnotationNames
import kotlin.reflect.jvm.internal.impl.load.java.JvmAbi
import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinJvmBinaryClass

import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.FqName

object RepeatableAnnotations {
    /**
     * Each of the six names is wrapped as a top-level ClassId; LinkedHashSet keeps them in the
     * listed order.
     */
    val annotationClassIds: Set<ClassId> = listOf<FqName>(
        JvmAnnotationNames.METADATA_FQ_NAME, JvmAnnotationNames.JETBRAINS_NOT_NULL_ANNOTATION, JvmAnnotationNames.JETBRAINS_NULLABLE_ANNOTATION,
        JvmAnnotationNames.TARGET_ANNOTATION, JvmAnnotationNames.RETENTION_ANNOTATION, JvmAnnotationNames.DOCUMENTED_ANNOTATION
    ).mapTo(LinkedHashSet<ClassId>(), object : Function1<FqName, ClassId> {
        override fun invoke(fqName: FqName): ClassId {
            return ClassId.topLevel(fqName)
        }
    })

    val repeatableContainerId: ClassId =
        ClassId.topLevel(JvmAnnotationNames.REPEATABLE_ANNOTATION)

    /**
     * Result stays false unless the visitor sees a class id equal to JvmAbi.REPEATABLE_ANNOTATION_CONTAINER_META_ANNOTATION.
     */
    fun hasRepeatableAnnotation(klass: KotlinJvmBinaryClass): Boolean {
        var result = false

        // The flag is read after loadClassAnnotations returns, so it counts only annotations
        // delivered to this visitor during the call.
        klass.loadClassAnnotations(object : KotlinJvmBinaryClass.AnnotationVisitor {
            override fun visitAnnotation(
                classId: ClassId,
                source: SourceElement
            ): KotlinJvmBinaryClass.AnnotationArgumentVisitor? {
                if (classId == JvmAbi.INSTANCE.getREPEATABLE_ANNOTATION_CONTAINER_META_ANNOTATION()) {
                    result = true
                }
                // Returning null skips the annotation's arguments; only the class id is compared.
                return null
            }

            override fun visitEnd() {
            }
        }, null)

        return result
    }
}
