/*
 * Supplies the contract that hands back a list of strings from a picker launched without input.
 */
package com.lannovo.album.api

import androidx.activity.result.contract.ActivityResultContract

interface AlbumContractProvider {

    fun createContract(): ActivityResultContract<Void?, ArrayList<String>?>
}
