package com.dalrivio.veflow.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dalrivio.veflow.bean.CloudDraft;
import com.dalrivio.veflow.bean.ResponseDeleteDraft;
import com.dalrivio.veflow.bean.ResponseDraft;
import com.dalrivio.veflow.bean.ResponseUpdateDraft;
import com.dalrivio.veflow.bean.ResponseUploadDraft;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.StandInServer;

/** A draft backup goes to the local server through the flow's CloudDraftApi: create, list, update, delete. */
public class CloudDraftBackupTest {

    private static Map<String, RequestBody> fields(String uuid, String title, String ubid) {
        Map<String, RequestBody> map = new HashMap<>();
        map.put("appkey", RequestBody.create("key", MultipartBody.FORM));
        map.put("uuid", RequestBody.create(uuid, MultipartBody.FORM));
        map.put("duration", RequestBody.create("3.0", MultipartBody.FORM));
        map.put("title", RequestBody.create(title, MultipartBody.FORM));
        map.put("type", RequestBody.create("image_flow", MultipartBody.FORM));
        if (ubid != null) map.put("ubid", RequestBody.create(ubid, MultipartBody.FORM));
        return map;
    }

    private static MultipartBody.Part part(String name, String file, byte[] content) {
        return MultipartBody.Part.createFormData(name, file,
                RequestBody.create(content, MediaType.get("application/octet-stream")));
    }

    private static Map<String, String> query(String uuid, String ubid) {
        Map<String, String> map = new HashMap<>();
        map.put("appkey", "key");
        map.put("uuid", uuid);
        map.put("type", "image_flow");
        if (ubid != null) map.put("ubid", ubid);
        return map;
    }

    @Test
    public void backupIsCreatedListedUpdatedAndDeleted() throws Exception {
        StandInServer server = StandInServer.shared();
        CloudDraftApi api = new Retrofit.Builder().baseUrl(server.url())
                .addConverterFactory(GsonConverterFactory.create()).build().create(CloudDraftApi.class);
        String uuid = "user-backup";

        ResponseUploadDraft created = api.createCloudDraft(fields(uuid, "first", null),
                part("file", "file.zip", new byte[]{1, 2, 3}), part("cover", "cover.webp", new byte[]{9})).execute().body();
        assertEquals(0, created.getCode());
        String ubid = created.getData().getUbid();

        List<CloudDraft> list = api.getCloudDraft(query(uuid, null)).execute().body().getDraftList();
        assertEquals(1, list.size());
        assertEquals(ubid, list.get(0).getUbid());
        assertEquals("first", list.get(0).getTitle());
        // the backed-up package is served back at the address the list gives
        byte[] zip = new OkHttpClient().newCall(new Request.Builder().url(list.get(0).getFile()).build())
                .execute().body().bytes();
        assertEquals(3, zip.length);

        ResponseUpdateDraft updated = api.updateCloudDraft(fields(uuid, "second", ubid),
                part("file", "file.zip", new byte[]{4, 5}), part("cover", "cover.webp", new byte[]{8})).execute().body();
        assertEquals(0, updated.getCode());
        ResponseDraft afterUpdate = api.getCloudDraft(query(uuid, null)).execute().body();
        assertEquals("second", afterUpdate.getDraftList().get(0).getTitle());

        // another user's uuid neither sees nor deletes the backup
        assertTrue(api.getCloudDraft(query("someone-else", null)).execute().body().getDraftList().isEmpty());
        assertNotEquals(0, api.deleteCloudDraft(query("someone-else", ubid)).execute().body().getCode());

        ResponseDeleteDraft deleted = api.deleteCloudDraft(query(uuid, ubid)).execute().body();
        assertEquals(0, deleted.getCode());
        assertTrue(api.getCloudDraft(query(uuid, null)).execute().body().getDraftList().isEmpty());
    }
}
