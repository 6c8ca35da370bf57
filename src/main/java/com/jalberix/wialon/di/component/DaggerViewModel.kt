package com.jalberix.wialon.di.component

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * The view model of type VM from the current ViewModelStoreOwner, made by [create] (a provision of
 * the activity's component) only when the store holds none yet under [key].
 */
@Composable
inline fun <reified VM : ViewModel> daggerViewModel(key: String? = null, crossinline create: () -> VM): VM =
    viewModel(
        modelClass = VM::class.java,
        key = key,
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = create() as T
        }
    )
