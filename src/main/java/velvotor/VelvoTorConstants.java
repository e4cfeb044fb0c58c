/*
 * Declares a feature descriptor named "app_set_id", built with the number 1, and an array holding
 * only that descriptor.
 */
package velvotor;

import features.FeatureDescriptor;

public abstract class VelvoTorConstants {

    public static final FeatureDescriptor APP_SET_ID_DESCRIPTOR =
            new FeatureDescriptor("app_set_id", 1L);

    /**
     * This array has just one entry, APP_SET_ID_DESCRIPTOR.
     */
    public static final FeatureDescriptor[] DESCRIPTORS =
            new FeatureDescriptor[]{APP_SET_ID_DESCRIPTOR};
}
