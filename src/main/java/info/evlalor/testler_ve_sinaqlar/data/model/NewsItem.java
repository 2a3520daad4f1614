/*
 * Plain data holder with public fields and no logic. Readers fill and read the fields directly,
 * and every field but id is kept as text, the date and unix time included.
 */
package info.evlalor.testler_ve_sinaqlar.data.model;

/**
 * A test of sinaqlar_siyahi or a news row: title is the test's name (sinagin_adi), quizId its
 * sinag_id, mode its istifade_novu ("offline" or not).
 */
public class NewsItem {

    public int id;
    public String title;
    public String subjectName;
    public String gradeName;
    public String quizId;
    public String subjectShort;
    public String mode;
    public String addedDate;
    public String addedTime;
    public String addedUnix;
    public String paid;
}
