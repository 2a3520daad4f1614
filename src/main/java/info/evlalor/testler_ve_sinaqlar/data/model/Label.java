/*
 * Name, value and order holder whose toString shows only the name.
 */
package info.evlalor.testler_ve_sinaqlar.data.model;

public class Label {

    public String name;
    public String value;
    public int order;

    @Override
    public String toString() {
        return name;
    }
}
