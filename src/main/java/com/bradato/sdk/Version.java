/*
 * Holds the release numbers as constants and formats them as major.minor.point, adding " -
 * designator" only when a designator is set; main prints that string.
 */
package com.bradato.sdk;

public final class Version {

    public static final int MAJOR_VERSION = 5;
    public static final int MINOR_VERSION = 5;

    public static final int POINT_VERSION = 1;

    public static final String DESIGNATOR_VERSION = "";

    public static String getOfficialVersion() {
        String designatorSection = "";
        // An empty designator drops the dash section entirely.
        if (!"".equals(DESIGNATOR_VERSION)) {
            designatorSection = String.format(" - %s", DESIGNATOR_VERSION);
        }
        return String.format("%d.%d.%d%s", MAJOR_VERSION, MINOR_VERSION, POINT_VERSION, designatorSection);
    }

    public static void main(String[] args) {
        System.out.println(getOfficialVersion());
    }
}
