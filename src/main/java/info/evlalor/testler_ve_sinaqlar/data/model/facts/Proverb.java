/*
 * Plain mutable record of one proverb row, filled from the server and inserted by the updater.
 */
package info.evlalor.testler_ve_sinaqlar.data.model.facts;

public class Proverb {
    public int id;
    public String text;
    public String translation;
    public int number;
    public String author;
    public String firstLetter;
    public int arrayLength;
    public String played;
}
