package app.property.descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.b_2
import kotlin.reflect.jvm.internal.impl.descriptors.e_2
import kotlin.reflect.jvm.internal.impl.descriptors.s0_2
import kotlin.reflect.jvm.internal.impl.descriptors.x0_2
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.g_2

/** 由 getter 方法和可选的 setter 方法构成的属性描述符 */
class SyntheticPropertyDescriptor(
    ownerDescriptor: e_2,
    getterMethod: x0_2,
    setter: x0_2?,
    overriddenProperty: s0_2
) : PropertyDescriptorBase(
    ownerDescriptor,
    g_2.h0.b(),
    getterMethod.r(),
    getterMethod.getVisibility(),
    setter != null,
    overriddenProperty.getName(),
    getterMethod.h(),
    null,
    b_2.a_2.DECLARATION,
    false,
    null
) {
    /**
     * The base receives true only when a setter is given. The name comes from overriddenProperty,
     * while the other base values come from the getter.
     */
    private val getter = getterMethod
    private val setter = setter
    private val overriddenProperty = overriddenProperty
}
