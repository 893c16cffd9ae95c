/*
 * Creates view models reflectively through a public constructor taking only DataManager; any model
 * without one fails with NoSuchMethodException.
 */
package e.a.a.w.b

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.DataManager

class ViewModelFactory(private val dataManager: DataManager) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.getConstructor(DataManager::class.java).newInstance(dataManager)
}
