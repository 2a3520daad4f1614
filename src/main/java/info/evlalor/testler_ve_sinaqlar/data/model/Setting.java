/*
 * Plain holder for a nickname and an int score.
 */
package info.evlalor.testler_ve_sinaqlar.data.model;

public class Setting {

    public String nickname;
    public int score;
}
