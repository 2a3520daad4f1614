package info.evlalor.testler_ve_sinaqlar.data.model;

/**
 * One row of the server's update_table: a table (name) and its version. Plain holder; unset fields
 * stay zero or null, with no validation.
 */
public class Detail {

    public int id;
    public String name;
    public String target;
    public String updateMethod;
    public int version;
}
