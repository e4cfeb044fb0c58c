package ads;

import adsdk.LoadCallback;

/**
 * Callback type accepted by RewardedAdLoadTask; it adds nothing to LoadCallback.
 */
public abstract class RewardedAdLoadCallback extends LoadCallback {

}
