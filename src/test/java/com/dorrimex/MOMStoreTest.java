package com.dorrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.json.JSONObject;
import org.junit.Test;

public class MOMStoreTest extends GameTestBase {

    @Test
    public void configAndMarketUrlNameTheStoreFlavourAndThisApp() {
        mom = new MOM();
        JSONObject config = mom.getConfig();
        assertEquals("googleplay", config.optString("TypeName"));
        assertTrue(config.optBoolean("IAPEnable"));
        assertEquals("https://play.google.com/store/apps/details?id=com.dorrimex.SolitaireSpider", mom.getMarketURL());
    }

    @Test
    public void doInitAnswersTheConfigAndStartsAnImmediateUpdate() throws Exception {
        AppUpdateManager.setUpdateAvailable(true);
        startGame();
        JSONObject message = callback(1);
        assertTrue(message.getBoolean("Status"));
        assertEquals("googleplay", message.getJSONObject("Data").getString("TypeName"));
        assertEquals(1, AppUpdateManager.getStartedFlowCount());
        assertEquals(AppUpdateType.IMMEDIATE, AppUpdateManager.getLastFlowType());
    }
}
