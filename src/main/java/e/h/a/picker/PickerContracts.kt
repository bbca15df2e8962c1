/*
 * Holds one ContractProvider and exposes its album and music picker contracts. Each getter asks
 * the provider again on every read, and both return null until setProvider has been given a
 * non-null provider.
 */
package e.h.a.picker

import androidx.activity.result.contract.ActivityResultContract
import com.dalrivio.camera.entry.ContractProvider

object PickerContracts {
    private var provider: ContractProvider? = null

    val albumContract: ActivityResultContract<Void?, ArrayList<String>?>?
        get() = provider?.onActionAlbum()

    val musicContract: ActivityResultContract<Void?, ArrayList<String>?>?
        get() = provider?.onActionMusic()

    fun setProvider(provider: ContractProvider?) {
        PickerContracts.provider = provider
    }
}
