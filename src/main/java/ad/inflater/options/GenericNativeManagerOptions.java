/*
 * Adds the number of ads to request, one by default, to the generic options; setAdNum returns the
 * subclass type so calls can be chained.
 */
package ad.inflater.options;

public class GenericNativeManagerOptions<G extends GenericNativeManagerOptions>
        extends GenericOptions<G> {
    public int adNum = 1;
    public int getAdNum() {
        return adNum;
    }
    public G setAdNum(int adNum) {
        this.adNum = adNum;
        return (G)this;
    }
}
