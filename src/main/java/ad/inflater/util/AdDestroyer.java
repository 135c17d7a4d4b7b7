/*
 * Destroys any number of ad inflaters in one call and skips null entries.
 */
package ad.inflater.util;

import ad.inflater.GenericAdInflater;

public final class AdDestroyer {
    public static void destroy(GenericAdInflater... inflaters){
        // One try covers the whole loop, so an exception from one inflater stops the remaining
        // ones and is only printed.
        try {
            for(GenericAdInflater inflater : inflaters){
                if(inflater != null){
                    inflater.destroy();
                }
            }
        }
        catch (Exception exp){
            exp.printStackTrace();
        }
    }
}
