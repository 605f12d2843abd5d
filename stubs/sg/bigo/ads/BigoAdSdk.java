/* Stand-in for Bigo Ads' SDK entry point: keeps each consent it is given. */
package sg.bigo.ads;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

public class BigoAdSdk {
    private static final Map<ConsentOptions, Boolean> userConsent = new EnumMap<>(ConsentOptions.class);

    public static synchronized void setUserConsent(Context context, ConsentOptions option, boolean consent) {
        userConsent.put(option, consent);
    }
}
