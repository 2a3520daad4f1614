/*
 * Plain record for a subject and grade row, with labels left for the reader to fill. toString
 * returns subjectName, so code that uses the object as text shows the full name.
 */
package info.evlalor.testler_ve_sinaqlar.data.model;

import java.util.List;

/**
 * A subject (fenn) with, for fenler_sinifler rows, its grade; labels holds the grades grouped
 * under the subject.
 */
public class Subject {

    public int id;
    public String subjectName;
    public String shortName;
    public int subjectOrder;
    public String gradeShort;
    public String gradeName;
    public int gradeOrder;
    public String publish;
    public List<Label> labels;

    /**
     * Returns the full subject name, the key under which its grades are grouped.
     */
    @Override
    public String toString() {
        return subjectName;
    }
}
