package annotations

import kotlin.reflect.jvm.internal.impl.descriptors.y0_2
import kotlin.reflect.jvm.internal.impl.load.java.JvmAnnotationNames
import kotlin.reflect.jvm.internal.impl.load.java.z_2
import kotlin.reflect.jvm.internal.impl.load.kotlin.p_2

import name.ClassId
import name.FqName

object RepeatableAnnotations {
    /**
     * LinkedHashSet keeps the listed order and drops duplicate ids.
     */
    val annotationClassIds: Set<ClassId> = listOf<FqName>(
        JvmAnnotationNames.a, JvmAnnotationNames.h, JvmAnnotationNames.i,
        JvmAnnotationNames.c, JvmAnnotationNames.d, JvmAnnotationNames.f
    ).mapTo(LinkedHashSet<ClassId>(), object : Function1<FqName, ClassId> {
        override fun invoke(fqName: FqName): ClassId {
            return ClassId.topLevel(fqName)
        }
    })

    val repeatableContainerId: ClassId =
        ClassId.topLevel(JvmAnnotationNames.REPEATABLE_ANNOTATION)

    /**
     * Result stays false unless the visitor sees a class id equal to z_2.a.a().
     */
    fun hasRepeatableAnnotation(klass: p_2): Boolean {
        var result = false

        klass.c(object : p_2.c_2 {
            override fun b(
                classId: ClassId,
                source: y0_2
            ): p_2.a_2? {
                if (classId == z_2.a.a()) {
                    result = true
                }
                // Returning null skips visiting that annotation's arguments.
                return null
            }

            override fun visitEnd() {
            }
        }, null)

        return result
    }
}
