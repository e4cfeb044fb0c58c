/*
 * Forwards a WebView feature name to androidx WebViewFeatureInternal and returns its answer
 * unchanged.
 */
package webkit.compat;

import androidx.webkit.internal.WebViewFeatureInternal;

public abstract class FeatureCheck {
    public static boolean isFeatureSupported(String feature) {
        return WebViewFeatureInternal.isSupported(feature);
    }
}
