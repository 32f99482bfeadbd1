/*
 * Runs MainActivity through a full lifecycle with the log printed to stdout, then prints what two
 * tools actions return, the messages sent to the game and the requests the server received; it
 * asserts nothing. The server and the ad-id service are set up before setup() so startup has them.
 * Fixed waits, rather than conditions, give background work time to finish.
 */
package com.drabetro.next.mrglo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.elvano.bcore.base.BCoreModuleManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

import stubserver.StubServer;

/**
 * The README's start command: launches MainActivity under Robolectric through its whole lifecycle
 * with the stand-in server running, and prints the log. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AppTestSupport.startServer();
        AppTestSupport.installAdIdService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The condition is never true, so this pumps the main looper for the whole 8 seconds.
        AppTestSupport.waitFor(() -> false, 8000);
        for (String action : new String[]{"getYzadid", "getDeviceInfo"}) {
            System.out.println("---- tools " + action + ": "
                    + BCoreModuleManager.getInstance().invoke("tools", action, new HashMap<String, Object>()));
        }
        // Replays a new intent, a configuration change and a stop/restart cycle so those hooks run
        // before teardown.
        controller.get().onNewIntent(new Intent());
        controller.saveInstanceState(new Bundle()).configurationChange(new Configuration())
                .pause().stop().restart().resume();
        AppTestSupport.waitFor(() -> false, 2000);
        controller.pause().stop().destroy();
        System.out.println("---- messages to the game:");
        for (String message : UnityPlayer.messages) {
            System.out.println(message);
        }
        System.out.println("---- requests the stand-in server got:");
        for (StubServer.Received request : StubServer.received("/")) {
            System.out.println(request);
        }
    }
}
