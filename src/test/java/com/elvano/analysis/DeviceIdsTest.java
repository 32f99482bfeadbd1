/*
 * Checks when the analysis SDK makes and stores device identifiers, depending on consent given
 * through setHttpReport or init. Stored values are read straight from SharedPreferences files and
 * compared with what OpenIdUtils, YZIDManager, OpenIdSDK and the tools module return. One test
 * clears the private isInit flag by reflection so init can run again. Its finally block clears the
 * flag once more and re-runs init, so the singleton stays initialised with an activity for later
 * tests.
 */
package com.elvano.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.drabetro.next.mrglo.AppTestSupport;
import com.elvano.analysis.internal.OpenIdUtils;
import com.elvano.analysis.yzid.YZIDManager;
import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.openid.base.OpenIdSDK;
import com.google.android.gms.ads.identifier.AdvertisingIdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdsTest {

    /** Launches the app and hands the analysis SDK this test's activity, as StatsModule.initStats does. */
    private Activity start() {
        Activity activity = AppTestSupport.launch();
        AnalysisSDK.getInstance().init(activity, true);
        return activity;
    }

    private static String stored(Context context, String file, String key) {
        // Returns "" when the key is absent, so an isEmpty check means nothing was stored.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    @Test
    public void consentMakesTheIdsOnceAndStoresThemWhereToolsReadThem() {
        Activity activity = start();
        AnalysisSDK.getInstance().setHttpReport(true, "2001");
        String elvanoId = stored(activity, "yzid_sp_name", "elvano_id");
        String shumeiId = stored(activity, "elvano_device_id_sp_name", "shumei_id");
        assertFalse(elvanoId.isEmpty());
        assertFalse(shumeiId.isEmpty());
        assertEquals(elvanoId, OpenIdUtils.getInstance().getElvanoId(activity));
        assertEquals(shumeiId, OpenIdUtils.getInstance().getShumeiId(activity));
        // A second consent and repeated getYZID calls must give back the same values: the ids are
        // made once, not replaced.
        AnalysisSDK.getInstance().setHttpReport(true, "2001");
        assertEquals(elvanoId, YZIDManager.getInstance().getYZID(activity));
        assertEquals(elvanoId, YZIDManager.getInstance().getYZID(activity));
        assertEquals(shumeiId, stored(activity, "elvano_device_id_sp_name", "shumei_id"));
    }

    @Test
    public void foreignConsentStoresPlayServicesAdIdWhichToolsHandsTheGame() throws Exception {
        start();
        AnalysisSDK.getInstance().setHttpReport(true, "2001");
        // The ad id arrives in the background, so this polls for up to 5000 ms until tools returns
        // the stubbed AdvertisingIdService value.
        assertTrue(AppTestSupport.waitFor(() -> AdvertisingIdService.ID.equals(yzadid()), 5000));
        try {
            // sp_url_type 1 makes tools hand back the home id, which a foreign start never made;
            // the finally block restores 2, the value other tests expect.
            AppTestSupport.setConfig("sp_url_type", "1");
            assertEquals("0", yzadid()); // at home it is the OAID, which a foreign start does not make
        } finally {
            AppTestSupport.setConfig("sp_url_type", "2");
        }
    }

    private static Object yzadid() {
        return BCoreModuleManager.getInstance().invoke("tools", "getYzadid", new HashMap<String, Object>());
    }

    @Test
    public void withoutConsentNothingIsMade() {
        Activity activity = start();
        // Consent is refused before initOpenId. The expected results are "" for the elvano id, "0"
        // for the shumei id, "" for the oaid, and no elvano_id key in the file.
        AnalysisSDK.getInstance().setHttpReport(false, "2001");
        AnalysisSDK.getInstance().initOpenId(activity);
        assertEquals("", OpenIdUtils.getInstance().getElvanoId(activity));
        assertEquals("0", OpenIdSDK.getInstance().getShumeiId(activity));
        assertEquals("", OpenIdSDK.getInstance().getOaid(activity, true));
        assertFalse(activity.getSharedPreferences("yzid_sp_name", Context.MODE_PRIVATE).contains("elvano_id"));
    }

    /** The slip: init(..., true) must store the consent, so the ids it starts are made. */
    @Test
    public void initWithConsentStoresItAndMakesTheDomesticIds() throws Exception {
        Activity activity = AppTestSupport.launch();
        // The field is private, so it is cleared by reflection to let the init below run as on a
        // first start.
        Field isInit = AnalysisSDK.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.set(AnalysisSDK.getInstance(), false);
        try {
            // The three-argument init with true last must set isHttpReport and leave both the
            // elvano id and the oaid stored.
            AnalysisSDK.getInstance().init(activity, false, true);
            assertTrue(AnalysisSDK.getInstance().isHttpReport);
            assertFalse(stored(activity, "yzid_sp_name", "elvano_id").isEmpty());
            assertFalse(stored(activity, "analysis_sp_name", "oaid").isEmpty());
        } finally {
            // Clears the flag again and re-runs the two-argument init, leaving the SDK initialised
            // with this activity as start() does.
            isInit.set(AnalysisSDK.getInstance(), false);
            AnalysisSDK.getInstance().init(activity, true);
        }
    }
}
