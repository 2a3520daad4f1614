/*
 * Reads and writes the proverb game's local SQLite tables: random quiz questions filtered by full
 * subject name, published subjects, and proverbs handed out one at a time. A proverb stays
 * available to getUnplayedProverb while its played column is the empty string, and markPlayed sets
 * it to 'Yes' so the next call moves on to another row. Read methods catch every exception and
 * return what they have: an empty or partial list, or null. The update and delete statements go
 * through execSQL and can throw.
 */
package info.evlalor.testler_ve_sinaqlar.data.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import info.evlalor.testler_ve_sinaqlar.data.database.DatabaseHelper;
import info.evlalor.testler_ve_sinaqlar.data.model.Question;
import info.evlalor.testler_ve_sinaqlar.data.model.Subject;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.Proverb;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method here uses the `db` handle inherited from DatabaseHelper.
 */
public class ProverbDao extends DatabaseHelper {

    private Context context;

    public ProverbDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns up to limit rows for the given full subject name, in a new random order on each call.
     * The list is empty, never null, when nothing matches or the query throws.
     */
    public List<Question> getQuestions(String subjectName, int limit) {
        List<Question> qs = new ArrayList<Question>();
        try {
            // limit is written into the SQL text, while subjectName is bound through the ?
            // placeholder.
            String query = "select * from atalar_sozlerini_tap_testler where fenn_tam=? " +
                    "order by RANDOM() limit " + limit;
            Cursor c = db.rawQuery(query, new String[]{subjectName});

            if (c != null) {
                // On an empty cursor moveToFirst returns false and getCount is 0, so the loop body
                // never runs and the list stays empty.
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    Question q = new Question();
                    // Columns are read by position from select *, so indexes 0 to 21 rely on the
                    // table's column order; a reordered or added column would shift every field
                    // after it.
                    q.id = c.getInt(0);
                    q.number = c.getInt(1);
                    q.subjectShort = c.getString(2);
                    q.subjectName = c.getString(3);
                    q.gradeName = c.getString(4);
                    q.topic = c.getString(5);
                    q.source = c.getString(6);
                    q.level = c.getInt(7);
                    q.correctAnswer = c.getString(8);
                    q.imageName = c.getString(9);
                    q.publish = c.getString(10);
                    q.addedUnix = c.getLong(11);
                    // drop literal "\r" and "\n" escape sequences stored in the texts
                    q.questionText = stripLineEscapes(c.getString(12));
                    q.answer1 = stripLineEscapes(c.getString(13));
                    q.answer2 = stripLineEscapes(c.getString(14));
                    q.answer3 = stripLineEscapes(c.getString(15));
                    q.answer4 = stripLineEscapes(c.getString(16));
                    q.answer5 = stripLineEscapes(c.getString(17));
                    q.answerCount = c.getInt(18);
                    q.played = c.getString(19);
                    q.note = c.getString(20);
                    q.points = c.getInt(21);
                    qs.add(q);
                    c.moveToNext();
                }

                c.close();
            }
        } catch (Exception ex) {
        }
        // If reading a row throws, the rows already added are kept and returned.
        return qs;
    }

    public void markPlayed(int id) {
        // Matches a single row by id; an unknown id updates nothing and raises no error.
        String qUpdate = "update atalar_sozlerini_tap_local set played ='Yes' where id=" + id;
        db.execSQL(qUpdate);
    }

    public void insertProverb(Proverb proverb) {
        ContentValues values = new ContentValues();
        values.put("id", proverb.id);
        values.put("text", proverb.text);
        values.put("ilk_herf", proverb.firstLetter);
        values.put("array_len", proverb.arrayLength);
        // Only an empty string here makes the row eligible for getUnplayedProverb; a null played
        // never equals '' in SQL, so such a row is never returned.
        values.put("played", proverb.played);
        db.insert("atalar_sozlerini_tap_local", null, values);
    }

    public void insertSubject(Subject subject) {
        ContentValues values = new ContentValues();
        values.put("id", subject.id);
        values.put("fenn_qisa", subject.shortName);
        values.put("fenn_tam", subject.subjectName);
        values.put("fenn_siralama", subject.subjectOrder);
        values.put("publish", subject.publish);
        // The row is visible to getSubjects only when publish is 'Yes'.
        db.insert("atalar_sozlerini_tap_fenler_local", null, values);
    }

    public List<Subject> getSubjects() {
        List<Subject> subjects = new ArrayList<Subject>();
        try {
            // There is no ORDER BY, so subjects come back in SQLite's row order; subjectOrder is
            // loaded but not used for sorting.
            String qSelect = "select * from atalar_sozlerini_tap_fenler_local where publish='Yes'";
            Cursor c2 = db.rawQuery(qSelect, null);
            if (c2 != null) {
                c2.moveToFirst();
                for (int i = 0; i < c2.getCount(); i++) {
                    Subject subject = new Subject();
                    subject.id = c2.getInt(0);
                    subject.subjectName = c2.getString(1);
                    subject.shortName = c2.getString(2);
                    subject.subjectOrder = c2.getInt(3);
                    subjects.add(subject);
                    c2.moveToNext();
                }
                c2.close();
            }
        } catch (Exception ex) {
        }
        return subjects;
    }

    public Proverb getUnplayedProverb() {
        try {
            // With no ORDER BY, SQLite decides which unplayed proverb comes first, and the row
            // stays eligible until markPlayed is called for its id.
            String qSelect = "select * from atalar_sozlerini_tap_local where played =''";
            Cursor c2 = db.rawQuery(qSelect, null);
            if (c2 != null) {
                c2.moveToFirst();
                if (c2.getCount() > 0){
                    Proverb proverb = new Proverb();
                    proverb.id = c2.getInt(0);
                    proverb.text = c2.getString(1);
                    proverb.firstLetter = c2.getString(2);
                    proverb.arrayLength = c2.getInt(3);
                    proverb.played = c2.getString(4);
                    c2.close();
                    return proverb;
                }
                c2.close();
            }
        }catch (Exception e){}

        // Reached when no row has played equal to '' or when the query fails.
        return null;
    }

    public void clearSubjects() {
        String qDeleteLocal = "delete from atalar_sozlerini_tap_fenler_local";
        db.execSQL(qDeleteLocal);
    }

    public void clearProverbs() {
        // Empties the proverb table, so getUnplayedProverb returns null until rows are inserted
        // again.
        String qDeleteLocal = "delete from atalar_sozlerini_tap_local";
        db.execSQL(qDeleteLocal);
    }

}
