/*
 * Holds a named, selectable item that sorts in ascending order of its order field, which starts at
 * 1.
 */
package info.evlalor.testler_ve_sinaqlar.data.model.facts;

public class OrderedItem implements Comparable{
    public String name;
    public int order = 1;
    public boolean selected;

    @Override
    public int compareTo(Object o) {

        return order<  ((OrderedItem)o).order?-1: order>  ((OrderedItem)o).order?1:0;
    }
}
