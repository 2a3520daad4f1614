/*
 * Plain holder of a named, ordered entry inside an ordered category, plus publish and kind
 * strings.
 */
package info.evlalor.testler_ve_sinaqlar.data.model;

public class ScoreRecord {

    public int id;
    public String category;
    public int categoryOrder;
    public String name;
    public String publish;
    public int nameOrder;
    public String kind;
}
