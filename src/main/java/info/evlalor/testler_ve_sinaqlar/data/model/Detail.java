package info.evlalor.testler_ve_sinaqlar.data.model;

/**
 * Plain holder; unset fields stay zero or null, with no validation.
 */
public class Detail {

    public int id;
    public String title;
    public String body;
    public String link;
    public int rank;
}
