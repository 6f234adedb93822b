/*
 * Shows the wallpaper's preferences screen, writing each edit to the named preferences file that
 * Hinnoya also uses.
 */
package lt.lanvedex.hinnoya;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings screen: edits the preferences that the watch engine reads.
 */
public class HinnoyaSettings extends PreferenceActivity {
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Must come before the XML is loaded, or the preferences bind to the default file.
        getPreferenceManager().setSharedPreferencesName(Hinnoya.SHARED_PREFS_NAME);
        addPreferencesFromResource(R.xml.hinnoya_settings);
    }
}
