package net.ku.ku.value;

/**
 * Build flavors: locale (cn, vi, th, id) by release type (production, alpha, uat), under the names
 * the build gives them (BuildConfig.FLAVOR, e.g. "idProduction").
 */
public enum Flavors {
    CnProduction, ViProduction, ThProduction, IdProduction,
    CnAlpha, ViAlpha, ThAlpha, IdAlpha,
    CnUat, ViUat, ThUat, IdUat;

    /**
     * The flavor of a build name such as "idProduction", or null for another name.
     */
    public static Flavors getEnum(String flavor) {
        for (Flavors f : values()) {
            if (f.name().equalsIgnoreCase(flavor)) {
                return f;
            }
        }
        return null;
    }
}
