/*
 * Holds the billing public key, the default subscription SKUs queried for inventory, and the
 * activity class that IabManager.start opens.
 */
package com.brasavan.sdk.sub;

import java.util.ArrayList;
import java.util.List;

public class IabManagerOptions {

    private String publicKey;
    private List<String> defSubsSkus;
    private Class subActivityClass;

    public List<String> getDefSubsSkus() {
        return defSubsSkus;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public Class getSubActivityClass() {
        return subActivityClass;
    }

    /**
     * An unset builder gives an empty key, an empty SKU list and a null activity class.
     */
    public static class Builder {
        private String publicKey = "";
        private List<String> defSubsSkus = new ArrayList<>();
        private Class subActivityClass;

        public static Builder create() {
            return new Builder();
        }

        /**
         * The SKU list is assigned by reference, so later changes to the caller's list appear in
         * the built options.
         */
        public IabManagerOptions build() {
            IabManagerOptions options = new IabManagerOptions();
            options.publicKey = publicKey;
            options.defSubsSkus = defSubsSkus;
            options.subActivityClass = subActivityClass;
            return options;
        }

        public Builder withPublicKey(String publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        public Builder withDefSubsSkus(List<String> defSubsSkus) {
            this.defSubsSkus = defSubsSkus;
            return this;
        }

        public Builder withSubActivity(Class classObj) {
            this.subActivityClass = classObj;
            return this;
        }
    }
}
