/*
 * Plain mutable record of one category row, replaced in full during updates.
 */
package info.evlalor.testler_ve_sinaqlar.data.model.facts;

public class WhoWhatWhereCategory {
    public int id;
    public int order;
    public String fullName;
    public String shortName;
    public String publish;
}
