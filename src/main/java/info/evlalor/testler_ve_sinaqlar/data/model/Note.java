package info.evlalor.testler_ve_sinaqlar.data.model;

public class Note {

    public int id;
    public String parameterName;
    public String parameterValue;
    /**
     * The unit of the value (degige, saniye or saat), held as a String and never parsed here.
     */
    public String parameterSubject;
}
