/*
 * Names each native ad style, maps a configured string to a style, and maps a style to the
 * template class that builds it. fromString compares the string against each constant's lookupName
 * ignoring case and falls back to INFEED_3_NEW. getClazz then reads the class from
 * classByTemplate. Enum constants are created before the static map, so the map's initializer can
 * use them as keys.
 */
package ad.inflater.nativead.template;

import ad.inflater.nativead.dialog.Dialog1;

import java.util.HashMap;
import java.util.Map;

public enum NativeTemplate {
    BANNER_1("banner_1"),
    BANNER_2("banner_2"),
    INFEED_1("infeed_1"),
    INFEED_2("infeed_2"),
    INFEED_3("infeed_3"),
    INFEED_4("infeed_4"),
    INFEED_1_NEW("infeed_1_new"),
    INFEED_2_NEW("infeed_2_new"),
    INFEED_3_NEW("infeed_3_new"),
    INFEED_4_NEW("infeed_4_new"),
    DIALOG_1("dialog_1"),
    DIALOG_2("dialog_2");

    NativeTemplate(String lookupName) {
        this.lookupName = lookupName;
    }

    /**
     * Each value is its constant's name in lower case, so with the case-insensitive compare both
     * "infeed_2" and "INFEED_2" resolve to INFEED_2.
     */
    public final String lookupName;

    /**
     * Get enum by name, ignoring case; falls back to INFEED_3_NEW.
     */
    public static NativeTemplate fromString(String name) {
        // Linear scan over the 12 constants, and a null name never matches because
        // equalsIgnoreCase returns false for null. Example: "Infeed_4_New" matches INFEED_4_NEW,
        // while "infeed5" matches nothing and falls through to INFEED_3_NEW.
        for (NativeTemplate v : values()) {
            if (v.lookupName.equalsIgnoreCase(name)) {
                return v;
            }
        }

        return INFEED_3_NEW;
    }

    /**
     * Each of the 12 constants has a put below, so this returns non-null for all of them; a new
     * constant without its own put would make it return null.
     */
    public Class<? extends GenericNativeTemplate> getClazz() {
        return classByTemplate.get(this);
    }

    /**
     * Filled by double-brace initialization, an anonymous HashMap subclass whose instance
     * initializer runs the puts; the field is final, but the map itself remains mutable.
     */
    public static final Map<NativeTemplate, Class<? extends GenericNativeTemplate>> classByTemplate =
            new HashMap<NativeTemplate, Class<? extends GenericNativeTemplate>>() {{
                put(BANNER_1, Banner1.class);
                put(BANNER_2, Banner2.class);
                put(INFEED_1, Infeed1.class);
                put(INFEED_2, Infeed2.class);
                put(INFEED_3, Infeed3.class);
                put(INFEED_4, Infeed4.class);
                put(INFEED_1_NEW, Infeed1New.class);
                put(INFEED_2_NEW, Infeed2New.class);
                put(INFEED_3_NEW, Infeed3New.class);
                put(INFEED_4_NEW, Infeed4New.class);
                put(DIALOG_1, Dialog1.class);
                put(DIALOG_2, Dialog1.class);
            }};
}
