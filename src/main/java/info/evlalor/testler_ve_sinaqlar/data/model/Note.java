package info.evlalor.testler_ve_sinaqlar.data.model;

public class Note {

    public int id;
    public String title;
    public String body;
    /**
     * date is held as a String and never parsed here.
     */
    public String date;
}
