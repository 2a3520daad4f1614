/*
 * Plain record for one picture question, read and written directly through its public fields with
 * no checks. Width and height are ints and every other field is text.
 */
package info.evlalor.testler_ve_sinaqlar.data.model.facts;

/**
 * A picture question of nedir_kimdir_haradir_shekiller: pictureName is the word to guess,
 * pictureNameShort the picture's file name part, usageType "offline" for a bundled picture.
 */
public class Proverb2 {
    public int id;
    public String question;
    public String pictureName;
    public String pictureNameShort;
    public int width;
    public int height;
    public String categoryShort;
    public String bookExplanation;
    public String pictureNameOnPaste;
    public String pictureNameCorrected;
    public String usageType;
    public String publish;
    public String shown;
}
