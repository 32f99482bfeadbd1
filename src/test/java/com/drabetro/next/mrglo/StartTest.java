package com.drabetro.next.mrglo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.elvano.bcore.base.BCoreModuleManager;
import com.tencent.gcloud.GCloud;
import com.tencent.gcloud.plugin.PluginUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startRunsTheLifecycleThroughGCloudAndTheModules() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        controller.setup();
        assertTrue(PluginUtils.loaded.contains("gcloud"));
        assertTrue(GCloud.Instance.calls.contains("initialize"));
        assertNotNull(BCoreModuleManager.getInstance().getActivity());
        controller.get().onNewIntent(new Intent());
        controller.get().onActivityResult(1, 0, null);
        controller.saveInstanceState(new Bundle()).configurationChange(new Configuration())
                .pause().stop().restart().destroy();
        assertTrue(GCloud.Instance.calls.containsAll(java.util.Arrays.asList(
                "onNewIntent", "onActivityResult", "onPause", "onRestart", "onDestroy")));
    }

    @Test
    public void unknownModuleAnswersMinusSixToTheGame() {
        Robolectric.buildActivity(MainActivity.class).setup();
        UnityPlayer.messages.clear();
        assertNull(BCoreModuleManager.getInstance().invoke("nosuch", "act", new HashMap<String, Object>()));
        assertEquals(1, UnityPlayer.messages.size());
        assertTrue(UnityPlayer.messages.get(0).contains("-6"));
    }
}
