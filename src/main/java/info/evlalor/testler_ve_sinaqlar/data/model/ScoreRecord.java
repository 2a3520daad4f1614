package info.evlalor.testler_ve_sinaqlar.data.model;

/**
 * Plain holder; unset fields stay zero or null, with no validation.
 */
public class ScoreRecord {

    public int id;
    public String title;
    public int count;
    public String text;
    public String note;
    public int score;
    public String kind;
}
