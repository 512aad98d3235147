/*
 * Creates a ViewModel by matching the requested class against the given initializers and calling
 * each matching lambda with the extras. The one-argument create passes CreationExtras.Empty, whose
 * get returns null for every key.
 */
package viewmodel.init

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(vararg initializers: Initializer<*>) : ViewModelProvider.Factory {
    private val initializers: Array<out Initializer<*>> = initializers

    override fun <T : ViewModel> create(modelClass: Class<T>): T = create(modelClass, CreationExtras.Empty)

    @Suppress("UNCHECKED_CAST")
    fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {

        // every matching initializer runs; the last match decides the result
        var viewModel: T? = null
        for (initializer in initializers) {
            // Classes are compared by equality, so an initializer registered for a superclass does
            // not match.
            if (initializer.modelClass == modelClass) {
                viewModel = initializer.initializer.invoke(extras) as? T
            }
        }
        // Throws IllegalArgumentException naming the class when no initializer matches.
        requireNotNull(viewModel) { "No initializer set for given class ${modelClass.name}" }

        return viewModel
    }


}
