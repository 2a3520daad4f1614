/*
 * Plain record for one question, filled field by field by whichever reader builds it, with no
 * logic of its own. Numeric parts such as addedUnix, level and points are typed, while
 * correctAnswer stays a string, so a chosen answer must be compared with it as text.
 */
package info.evlalor.testler_ve_sinaqlar.data.model;

/**
 * One test question, from testler_local, the server's testler_server or the proverb game's
 * atalar_sozlerini_tap_testler. correctAnswer is the number of the right answer, "1" to "5".
 */
public class Question {

    public int id;
    public int collectorTableId;
    public String questionId;
    public String contentIdNumber;
    public String subjectName;
    public String gradeName;
    public String examId;
    public int paragraphNumber;
    public String paragraph;
    public String author;
    public String addedDate;
    public long addedUnix;
    public String questionText;
    public String answer1;
    public String answer2;
    public String answer3;
    public String answer4;
    public String answer5;
    public int totalNumber;
    public String correctAnswer;
    public String correctAnswerNumber;
    public int answerCount;
    public int number;
    public String subjectShort;
    public String topic;
    public String source;
    public int level;
    public String imageName;
    public String publish;
    public String played;
    public String note;
    public int points;
}
