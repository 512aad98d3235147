/*
 * Collects class and lambda pairs in the order they are added and turns them into a
 * ViewModelFactory. Adding the same class twice means the later lambda's result is the one
 * returned.
 */
package viewmodel.init

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class ViewModelFactoryBuilder {

    private val initializers = mutableListOf<Initializer<*>>()


    fun <T : ViewModel> addInitializer(
        clazz: KClass<T>,
        initializer: (CreationExtras) -> T
    ) {
        initializers.add(Initializer(clazz.java, initializer))
    }

    fun build(): ViewModelProvider.Factory {
        return ViewModelFactory(*initializers.toTypedArray())

    }
}
