/*
 * Java property descriptor built from a getter and an optional setter. Modality, visibility and
 * source come from the getter, and the name comes from the overridden property. The property is
 * mutable exactly when a setter is given. It carries no annotations and is of kind DECLARATION.
 * The three inputs are also kept as private fields.
 */
package app.property.descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationsImpl
import kotlin.reflect.jvm.internal.impl.load.java.descriptors.JavaPropertyDescriptor

/** 由 getter 方法和可选的 setter 方法构成的属性描述符 */
class SyntheticPropertyDescriptor(
    ownerDescriptor: ClassDescriptor,
    getterMethod: SimpleFunctionDescriptor,
    setter: SimpleFunctionDescriptor?,
    overriddenProperty: PropertyDescriptor
) : JavaPropertyDescriptor(
    ownerDescriptor,
    AnnotationsImpl(emptyList()),
    getterMethod.getModality(),
    getterMethod.getVisibility(),
    setter != null,
    overriddenProperty.getName(),
    getterMethod.getSource(),
    null,
    CallableMemberDescriptor.Kind.DECLARATION,
    false,
    null
) {
    /**
     * The superclass receives only values derived from these three arguments, not the descriptors
     * themselves.
     */
    private val getter = getterMethod
    private val setter = setter
    private val overriddenProperty = overriddenProperty
}
