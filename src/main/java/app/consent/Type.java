package app.consent;

/**
 * Page type strings sent in intents and matched by ConsentActivity.
 */
public class Type {
    /**
     * The EULA page constant
     */
    public static final String EULA = "eula";
    /**
     * The privacy policy page constant
     */
    public static final String POLICY = "policy";
}
