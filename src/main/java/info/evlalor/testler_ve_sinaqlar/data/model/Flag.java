/*
 * Holds a single boolean switch, false until it is set.
 */
package info.evlalor.testler_ve_sinaqlar.data.model;

public class Flag {

    public boolean enabled;
}
