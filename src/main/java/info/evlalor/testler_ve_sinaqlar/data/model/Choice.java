/*
 * Plain holder pairing an int id with a label string.
 */
package info.evlalor.testler_ve_sinaqlar.data.model;

public class Choice {

    public int id;
    public String label;
}
