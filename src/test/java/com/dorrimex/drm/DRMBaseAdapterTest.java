/*
 * Checks that the success tip toast from DRMBaseAdapter follows the default locale in force when
 * it is shown: English normally, Chinese once the locale is set to China.
 */
package com.dorrimex.drm;

import static org.junit.Assert.assertEquals;

import com.dorrimex.GameTestBase;
import com.dorrimex.drm.adapter.DRMBaseAdapter;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DRMBaseAdapterTest extends GameTestBase {

    @Test
    public void successTipIsEnglishOutsideChinaAndChineseInChina() throws Exception {
        DRMBaseAdapter drm = new DRMBaseAdapter();
        drm.initDRM(activity);
        drm.drmSuccessTip();
        run(0);
        assertEquals("IAA/IAP has been removed", ShadowToast.getTextOfLatestToast());
        Locale.setDefault(Locale.CHINA);
        drm.drmSuccessTip();
        run(0);
        assertEquals("应用内广告/内购已移除", ShadowToast.getTextOfLatestToast());
    }
}
