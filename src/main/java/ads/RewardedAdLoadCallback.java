package ads;

import com.google.android.gms.ads.AdLoadCallback;

/**
 * Callback type accepted by RewardedAdLoadTask; it adds nothing to AdLoadCallback.
 */
public abstract class RewardedAdLoadCallback extends AdLoadCallback {

}
