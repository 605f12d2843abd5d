/*
 * Holds one ad network's app id and key, plus a unit key, an integer priority and an enable switch
 * for each ad format; its only behaviour is the defaults and a multi-line toString for logging.
 */
package com.dorrimex.ad.config;

public class AdConfigValue {
    public String appId="";
    public String appKey="";
    public String bannerKey = "";
    public String interKey = "";
    public String videoKey = "";
    public String nativeKey = "";
    public String floatKey = "";
    public String boxKey = "";
    public String splashKey = "";
    public int bannerPriority = 0;
    public int interPriority = 0;
    public int videoPriority = 0;
    public int nativePriority = 0;
    public int floatPriority = 0;
    public int boxPriority = 0;
    public int splashPriority = 0;
    /**
     * Every format starts enabled, while the first-interstitial and always-banner switches start
     * off.
     */
    public boolean bannerEnable=true;
    public boolean interEnable=true;
    public boolean videoEnable=true;
    public boolean nativeEnable=true;
    public boolean floatEnable=true;
    public boolean boxEnable=true;
    public boolean splashEnable=true;
    public boolean firstInterEnable=false;
    public boolean alwaysBannerEnable=false;


    /**
     * Prints ids, keys and priorities, one line per format, leaving out all enable flags.
     */
    @Override
    public String toString() {
        return "\n" +
               "AppID:"+appId+" AppKey:"+appKey+"\n"+
               "Banner:"+bannerKey+" Priority:"+bannerPriority+"\n" +
               "Inter:"+interKey+" Priority:"+interPriority+"\n" +
               "Video:"+videoKey+" Priority:"+videoPriority+"\n" +
               "Native:"+nativeKey+" Priority:"+nativePriority+"\n" +
               "Float:"+floatKey+" Priority:"+floatPriority+"\n" +
               "Box:"+boxKey+" Priority:"+boxPriority+"\n" +
               "Splash:"+splashKey+" Priority:"+splashPriority;
    }
}
