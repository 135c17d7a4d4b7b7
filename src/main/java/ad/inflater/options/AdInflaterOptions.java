/*
 * Collects startup settings through a fluent Builder and fixes them in public fields. By default
 * AdMob and FAN are off and the logger is on. withAdMob turns AdMob on and stores its app id,
 * withFAN turns FAN on, and enableLogger sets the logger flag. Several other with-methods only
 * return the builder and record nothing. build copies the four builder values into the new object
 * through the static getters.
 */
package ad.inflater.options;

import androidx.annotation.NonNull;

public final class AdInflaterOptions {
    public static class Builder{
        public boolean adMobEnabled = false;
        public String adMobAppId = "";
        public boolean fanEnabled = false;
        public boolean loggerEnabled = true;
        public Builder() {}


        /**
         * Turning AdMob on and storing its app id happen in the same call.
         */
        public Builder withAdMob(@NonNull String appId){
            this.adMobEnabled = true;
            this.adMobAppId = appId;
            return this;
        }

        public Builder withFAN(){
            this.fanEnabled = true;
            return this;
        }

        public Builder withAppLovin(){
            return this;
        }

        public Builder withMoPub(@NonNull String accountID){
            return this;
        }

        public Builder withDU(@NonNull String appID){
            return this;
        }

        public Builder enableLogger(@NonNull boolean enabled){
            this.loggerEnabled = enabled;
            return this;
        }

        public Builder withSMAX(Object object) {
            return this;
        }

        public Builder withYouAppi(@NonNull String appID) {
            return this;
        }
        /**
         * Static readers that the constructor uses to copy each builder value.
         */
        public static boolean getAdMobEnabled(Builder builder){
            return builder.adMobEnabled;
        }
        public static String getAdMobAppId(Builder builder){
            return builder.adMobAppId;
        }
        public static boolean getFanEnabled(Builder builder){
            return builder.fanEnabled;
        }
        public static boolean getLoggerEnabled(Builder builder){
            return builder.loggerEnabled;
        }
        public AdInflaterOptions build(){return new AdInflaterOptions(this);}
    }

    public boolean isInitGad;
    public String gadAppId;
    public boolean isInitFAN;
    public boolean isEnableLogger;

    /**
     * The builder is read once here, so later changes to the builder do not reach this object.
     */
    public AdInflaterOptions(Builder builder) {
        this.isInitGad = Builder.getAdMobEnabled(builder);
        this.gadAppId = Builder.getAdMobAppId(builder);
        this.isInitFAN = Builder.getFanEnabled(builder);
        this.isEnableLogger = Builder.getLoggerEnabled(builder);
    }
}
