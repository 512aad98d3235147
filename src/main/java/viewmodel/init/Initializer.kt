/*
 * Pairs a ViewModel class with the lambda that builds it from CreationExtras.
 */
package viewmodel.init

import androidx.lifecycle.ViewModel

class Initializer<T : ViewModel>(
    val modelClass: Class<T>,
    val initializer: (CreationExtras) -> T
)
