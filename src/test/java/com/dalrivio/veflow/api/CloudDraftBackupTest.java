/*
 * Runs a draft backup through CloudDraftRepository against a shared local server. The server URL
 * goes into a system property before the class runs. The test then initializes the SDK and flow
 * config and uploads a draft. It lists the draft, downloads its file and updates it. It checks
 * that another uuid can neither list nor delete the draft, and finally deletes it and lists again.
 * io turns each suspend repository call into a blocking one.
 */
package com.dalrivio.veflow.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.dalrivio.veflow.bean.CloudDraft;
import com.dalrivio.veflow.bean.ResponseDeleteDraft;
import com.dalrivio.veflow.bean.ResponseDraft;
import com.dalrivio.veflow.bean.ResponseUpdateDraft;
import com.dalrivio.veflow.bean.ResponseUploadDraft;
import com.dalrivio.veflow.entry.FlowSdkInit;
import com.dalrivio.veflow.viewmodel.repository.CloudDraftRepository;
import com.rensavex.psimage.App;
import com.rensavex.psimage.config.PeConfigProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.StandInServer;

/**
 * A draft backup goes to the local server through CloudDraftRepository, as the app's backup does
 * (UploadDraftHelper -> DraftRepository): created, listed, updated and deleted, for its own user only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CloudDraftBackupTest {

    @BeforeClass
    public static void server() throws Exception {
        // Set in @BeforeClass, so the property is in place before the test initializes the SDK or
        // builds a config.
        System.setProperty("psimage.server.url", StandInServer.shared().url());
    }

    /**
     * The lambda's Continuation argument is passed straight to the suspend function, so the value
     * it resumes with comes back as T.
     */
    @SuppressWarnings("unchecked")
    private static <T> T io(Function2<CoroutineScope, Continuation<? super T>, Object> block) throws Exception {
        // runBlocking holds the test thread until the block completes on the IO dispatcher, then
        // returns its value or rethrows its exception.
        return BuildersKt.runBlocking(Dispatchers.getIO(), block);
    }

    /**
     * Builds an octet-stream body from ints, each narrowed to a byte. For example, bytes(1, 2, 3)
     * is a 3-byte body.
     */
    private static RequestBody bytes(int... content) {
        byte[] b = new byte[content.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) content[i];
        return RequestBody.create(b, MediaType.get("application/octet-stream"));
    }

    @Test
    public void backupIsCreatedListedUpdatedAndDeleted() throws Exception {
        App app = ApplicationProvider.getApplicationContext();
        app.initSdk();
        FlowSdkInit.INSTANCE.setFlowConfig(new PeConfigProvider().createFlowConfig());
        CloudDraftRepository repo = CloudDraftRepository.INSTANCE;
        // Every call below acts as this uuid, the owner taken from the flow config.
        String uuid = FlowSdkInit.INSTANCE.getFlowConfig().getUuid();

        // Two bodies are sent: the first has 3 bytes and the second has 1. The returned ubid names
        // the backup in every later call.
        String ubid = CloudDraftBackupTest.<ResponseUploadDraft>io((s, c) ->
                repo.uploadDraft(uuid, 3f, "first", bytes(1, 2, 3), bytes(9), c)).getData().getUbid();
        List<CloudDraft> list = CloudDraftBackupTest.<ResponseDraft>io((s, c) -> repo.getDraft(uuid, c)).getDraftList();
        // Exactly one draft is expected, so this uuid must have no backups on the server before
        // the test.
        assertEquals(1, list.size());
        assertEquals(ubid, list.get(0).getUbid());
        assertEquals("first", list.get(0).getTitle());
        // the backed-up package is served back at the address the list gives
        byte[] zip = new OkHttpClient().newCall(new Request.Builder().url(list.get(0).getFile()).build())
                .execute().body().bytes();
        // A length of 3 matches the first uploaded body, bytes(1, 2, 3). This shows that the file
        // address in the list serves that body.
        assertEquals(3, zip.length);

        // A code of 0 counts as success throughout. The update changes the title to second, which
        // the next listing checks.
        assertEquals(0, CloudDraftBackupTest.<ResponseUpdateDraft>io((s, c) ->
                repo.updateDraft(uuid, ubid, 3f, "second", bytes(4, 5), bytes(8), c)).getCode());
        assertEquals("second", CloudDraftBackupTest.<ResponseDraft>io((s, c) -> repo.getDraft(uuid, c))
                .getDraftList().get(0).getTitle());

        // another user's uuid neither sees nor deletes the backup
        assertTrue(CloudDraftBackupTest.<ResponseDraft>io((s, c) -> repo.getDraft("someone-else", c))
                .getDraftList().isEmpty());
        // A non-zero code is expected. The owner's delete below then returns 0, which shows the
        // backup outlived the other uuid's attempt.
        assertNotEquals(0, CloudDraftBackupTest.<ResponseDeleteDraft>io((s, c) ->
                repo.deleteDraft("someone-else", ubid, c)).getCode());

        assertEquals(0, CloudDraftBackupTest.<ResponseDeleteDraft>io((s, c) -> repo.deleteDraft(uuid, ubid, c)).getCode());
        assertTrue(CloudDraftBackupTest.<ResponseDraft>io((s, c) -> repo.getDraft(uuid, c)).getDraftList().isEmpty());
    }
}
