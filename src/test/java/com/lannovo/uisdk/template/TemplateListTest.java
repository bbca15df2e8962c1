package com.lannovo.uisdk.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.lifecycle.LiveData;

import com.lannovo.bean.DataBean;
import com.lannovo.bean.PageDataResult;
import com.lannovo.bean.SortBean;
import com.lannovo.uisdk.data.vm.template.TemplateActivityVM;
import com.rensavex.psimage.App;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TemplateListTest {

    @BeforeClass
    public static void server() throws Exception {
        System.setProperty("psimage.server.url", StandInServer.shared().url());
    }

    private static <T> T await(LiveData<T> data) throws InterruptedException {
        for (int i = 0; i < 100 && data.getValue() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return data.getValue();
    }

    @Test
    public void theTemplateListShowsTheSortsAndTheTemplatesOfTheLocalServer() throws Exception {
        ((App) RuntimeEnvironment.getApplication()).initSdk();
        TemplateActivityVM vm = new TemplateActivityVM();

        vm.loadSortsAsync();
        List<String> sorts = new ArrayList<>();
        for (SortBean sort : await(vm.getSortList())) {
            sorts.add(sort.getName());
        }
        assertEquals("[Scenery, Frames]", sorts.toString());

        // the "all" tab (empty sort id) pages every template of the server
        vm.loadPageAsync("", 1);
        PageDataResult page = await(vm.getPageResult());
        assertNotNull(page.getData());
        List<String> names = new ArrayList<>();
        for (DataBean bean : page.getData().getData()) {
            names.add(bean.getName());
        }
        assertEquals("[Blue sky, Spring]", names.toString());
        assertEquals(1, page.getData().getLast_page());
    }
}
