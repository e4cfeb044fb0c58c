/*
 * Offers static entry points to optional WebView features. Each public method except
 * getPackageInfo first asks WebViewFeatures whether its feature is supported, and throws the
 * exception WebViewFeatures supplies when it is not. Per-WebView calls then go from the
 * WebViewGlue factory, to a provider created for the given WebView, to a new ProviderAdapter that
 * performs the operation. No adapter is cached, so every call builds a fresh provider and adapter.
 */
package webkit.compat;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import java.util.Set;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

import webkit.internal.ProviderAdapter;
import webkit.internal.ProviderFactory;
import webkit.internal.WebViewFeatures;
import webkit.internal.WebViewGlue;
import webkit.internal.WebViewPackages;

public abstract class WebViewSupport {
    private static final Uri wildcardUri = Uri.parse("*");
    private static final Uri emptyUri = Uri.parse("");

    /**
     * Called with the message, the origin of the sender, whether it came from the main frame, and
     * a ReplyProxy for responding.
     */
    public interface MessageListener {
        void onMessage(WebView view, MessageData message, Uri sourceOrigin, boolean isMainFrame,
                ReplyProxy replyProxy);
    }

    public static void addListener(WebView webview, String jsObjectName,
                                   Set<String> allowedOriginRules, MessageListener listener) {
        if (!WebViewFeatures.WEB_MESSAGE_LISTENER.isSupported()) {
            throw WebViewFeatures.getUnsupportedOperationException();
        }
        // The origin rules are copied into a String array in the set's iteration order; an empty
        // set yields a zero-length array.
        getProviderAdapter(webview).addMessageListener(jsObjectName,
                allowedOriginRules.toArray(new String[0]), listener);
    }

    private static WebViewProviderBoundaryInterface createProvider(WebView webview) {
        return getProviderFactory().createWebView(webview);
    }

    /**
     * Has no feature check and returns whatever WebViewPackages reports as the current WebView
     * package.
     */
    public static PackageInfo getPackageInfo() {
        return WebViewPackages.getCurrentPackage();
    }

    private static ProviderFactory getProviderFactory() {
        return WebViewGlue.getFactory();
    }

    private static ProviderAdapter getProviderAdapter(WebView webview) {
        return new ProviderAdapter(createProvider(webview));
    }

    public static boolean isMultiProcessEnabled2() {
        if (!WebViewFeatures.MULTI_PROCESS.isSupported()) {
            throw WebViewFeatures.getUnsupportedOperationException();
        }
        // Reads the process mode from the factory's static interface, so no WebView instance is
        // needed.
        return getProviderFactory().getStatics().isMultiProcessEnabled();
    }

    public static void setProfile(WebView webview, String profileName) {
        if (!WebViewFeatures.MULTI_PROFILE.isSupported()) {
            throw WebViewFeatures.getUnsupportedOperationException();
        }
        getProviderAdapter(webview).setProfile(profileName);
    }

    public static void setBackgroundThrottling(WebView webview, boolean activated) {
        if (!WebViewFeatures.BACKGROUND_THROTTLING.isSupported()) {
            throw WebViewFeatures.getUnsupportedOperationException();
        }
        getProviderAdapter(webview).setBackgroundThrottling(activated);
    }
}
