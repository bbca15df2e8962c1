package com.dalrivio.veflow.viewmodel.repository

import com.dalrivio.common.helper.CallAwaiter
import com.dalrivio.veflow.api.CloudDraftApi
import com.dalrivio.veflow.api.RetrofitCreator
import com.dalrivio.veflow.bean.ResponseDeleteDraft
import com.dalrivio.veflow.bean.ResponseDraft
import com.dalrivio.veflow.bean.ResponseUpdateDraft
import com.dalrivio.veflow.bean.ResponseUploadDraft
import com.dalrivio.veflow.entry.FlowSdkInit

import okhttp3.MultipartBody
import okhttp3.RequestBody

internal object CloudDraftRepository {

    /**
     * Created once, on first use of this object; every draft call shares this client.
     */
    private val api = RetrofitCreator.create(1, CloudDraftApi::class.java)

    suspend fun uploadDraft(
        uuid: String, duration: Float, title: String,
        file: RequestBody, cover: RequestBody
    ): ResponseUploadDraft {
        return CallAwaiter.awaitWith(api) {
            it.createCloudDraft(buildUploadParams(uuid, duration, title), buildFilePart(file), buildCoverPart(cover))
        }
    }

    suspend fun deleteDraft(uuid: String, ubid: String): ResponseDeleteDraft {
        return CallAwaiter.awaitWith(api) {
            it.deleteCloudDraft(buildBaseParams(uuid, ubid))
        }
    }

    suspend fun getDraft(uuid: String): ResponseDraft {
        return CallAwaiter.awaitWith(api) {
            it.getCloudDraft(buildBaseParams(uuid))
        }
    }

    /**
     * Same form fields as uploadDraft plus "ubid"; the file and cover parts are always sent again.
     */
    suspend fun updateDraft(
        uuid: String, ubid: String, duration: Float, title: String,
        file: RequestBody, cover: RequestBody
    ): ResponseUpdateDraft {
        return CallAwaiter.awaitWith(api) {
            it.updateCloudDraft(buildUploadParams(uuid, duration, title, ubid), buildFilePart(file), buildCoverPart(cover))
        }
    }

    /**
     * Builds the query parameters for a cloud draft request.
     *
     * @param uuid The uuid to send.
     * @param ubid (Optional) The draft's ubid, added only when not null.
     * @return A map containing the query parameters.
     */
    private fun buildBaseParams(uuid: String, ubid: String? = null): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            put("appkey", FlowSdkInit.APP_KEY)
            put("uuid", uuid)
            // The type is fixed to "image_flow" here and in buildUploadParams; keep both in step.
            put("type", "image_flow")
            // Omitted entirely when null, so the getDraft query carries only appkey, uuid and
            // type.
            ubid?.let { put("ubid", it) }
        }
    }

    /**
     * Builds the multipart form parameters for a cloud draft upload or update.
     *
     * @param uuid The uuid to send.
     * @param duration The duration of the draft.
     * @param title The title of the draft.
     * @param ubid (Optional) The draft's ubid, added only when not null.
     * @return A map containing the multipart form parameters.
     */
    private fun buildUploadParams(uuid: String, duration: Float, title: String, ubid: String? = null): Map<String, RequestBody> {
        return mutableMapOf<String, RequestBody>().apply {
            // Brings create into scope; each value is wrapped as a text part with the
            // multipart/form-data media type.
            with(RequestBody.Companion) {
                put("appkey", create(MultipartBody.FORM, FlowSdkInit.APP_KEY))
                put("uuid", create(MultipartBody.FORM, uuid))
                // Float.toString: 12.5 gives "12.5", 3f gives "3.0", and values of 1e7 or more
                // switch to the "1.0E7" form.
                put("duration", create(MultipartBody.FORM, duration.toString()))
                put("title", create(MultipartBody.FORM, title))
                put("type", create(MultipartBody.FORM, "image_flow"))
                ubid?.let { put("ubid", create(MultipartBody.FORM, it)) }
            }
        }
    }

    /**
     * Builds the "file" form part (file.zip) of the upload.
     *
     * @return A MultipartBody.Part containing the file data.
     */
    private fun buildFilePart(body: RequestBody): MultipartBody.Part {
        // The field name "file" and the filename "file.zip" are fixed whatever the body holds.
        return MultipartBody.Part.createFormData("file", "file.zip", body)
    }

    /**
     * Builds the "cover" form part (cover.webp) of the upload.
     *
     * @return A MultipartBody.Part containing the cover image data.
     */
    private fun buildCoverPart(body: RequestBody): MultipartBody.Part {
        // The filename is always "cover.webp", whatever image format the body holds.
        return MultipartBody.Part.createFormData("cover", "cover.webp", body)
    }


}
