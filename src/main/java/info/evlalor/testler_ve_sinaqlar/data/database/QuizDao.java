/*
 * Maps the quiz tables to model objects through the db handle that DatabaseHelper opens when
 * constructed: subject and grade pairs, test lists, questions, menu entries, settings, users,
 * results and per-name version numbers. Each reader runs a query, moves to the first row, walks
 * getCount() rows reading columns by position, then closes the cursor. The list readers catch
 * every exception and return what they gathered, so a null db yields an empty list; the single-row
 * readers and all writers let exceptions through. Writers build ContentValues keyed by column
 * name, and the clear methods empty whole tables.
 */
package info.evlalor.testler_ve_sinaqlar.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import info.evlalor.testler_ve_sinaqlar.data.model.Label;
import info.evlalor.testler_ve_sinaqlar.data.model.NewsItem;
import info.evlalor.testler_ve_sinaqlar.data.model.Note;
import info.evlalor.testler_ve_sinaqlar.data.model.Question;
import info.evlalor.testler_ve_sinaqlar.data.model.Result;
import info.evlalor.testler_ve_sinaqlar.data.model.ScoreRecord;
import info.evlalor.testler_ve_sinaqlar.data.model.Subject;
import info.evlalor.testler_ve_sinaqlar.data.model.User;

import java.util.ArrayList;
import java.util.List;

public class QuizDao extends DatabaseHelper {
    /**
     * Set to the same Context as the parent; the parent keeps its own private copy, which this
     * field does not replace.
     */
    private Context context;

    public QuizDao(Context context) {
        // The parent constructor tries getWritableDatabase() and stores it in db; if that fails it
        // swallows the error and db stays null, which every method here depends on.
        super(context);
        this.context = context;
    }


    /**
     * Returns the questions for one sinag_id in the order the table gives them. Any exception
     * stops reading and returns the rows collected so far. A NULL text column is read as null.
     */
    public List<Question> getQuestions(String sinagId){
        List<Question> questions = new ArrayList<>();
        try{
            Cursor cursor = db.rawQuery("select * from testler_local where sinag_id=?", new String[]{sinagId});
            if (cursor != null){
                // The cursor starts before the first row, so this moves it there; on an empty
                // result the loop below runs zero times and nothing is read.
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++){
                    Question question = new Question();

                    // Columns are read by index, so these numbers must follow the table's column
                    // order (0 id, 1 id_in_collector_table, 2 question id and so on);
                    // insertQuestion writes by name, so the two can stay in step only while that
                    // layout holds.
                    question.id = cursor.getInt(0);
                    question.collectorTableId = cursor.getInt(1);
                    question.questionId = cursor.getString(2);
                    question.contentIdNumber = cursor.getString(3);
                    question.subjectName = cursor.getString(4);
                    question.gradeName = cursor.getString(5);
                    question.examId = cursor.getString(6);
                    question.paragraphNumber = cursor.getInt(7);
                    question.paragraph = cursor.getString(8);
                    question.author = cursor.getString(9);
                    question.addedDate = cursor.getString(10);
                    question.addedUnix = cursor.getLong(11);
                    // A stored literal backslash-n such as "a\nb" comes back as "ab"; the five
                    // answers get the same treatment, the other text columns do not.
                    question.questionText = stripLineEscapes(cursor.getString(12));
                    question.answer1 = stripLineEscapes(cursor.getString(13));
                    question.answer2 = stripLineEscapes(cursor.getString(14));
                    question.answer3 = stripLineEscapes(cursor.getString(15));
                    question.answer4 = stripLineEscapes(cursor.getString(16));
                    question.answer5 = stripLineEscapes(cursor.getString(17));
                    question.totalNumber = cursor.getInt(18);
                    question.correctAnswer = cursor.getString(19);
                    question.correctAnswerNumber = cursor.getString(20);
                    question.answerCount = cursor.getInt(21);
                    questions.add(question);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        catch (Exception e){}
        return questions;
    }

    /**
     * Returns the tests for one subject and grade pair, in table order, or an empty list on no
     * match or on any exception.
     */
    public List<NewsItem> getTests(String fennTam, String sinifTam){
        List<NewsItem> tests = new ArrayList<>();
        try{
            Cursor cursor = db.rawQuery("select * from sinaqlar_siyahi where fenn_tam=? and sinif_tam=?", new String[]{fennTam, sinifTam});
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    NewsItem newsItem = new NewsItem();
                    newsItem.id = cursor.getInt(0);
                    newsItem.title = cursor.getString(1);
                    // The subject and grade come from the arguments, which equal the matched
                    // column values, so columns 2 and 3 are not read; column 9 is skipped and paid
                    // comes from column 10.
                    newsItem.subjectName = fennTam;
                    newsItem.gradeName = sinifTam;
                    newsItem.quizId = cursor.getString(4);
                    newsItem.mode = cursor.getString(5);
                    newsItem.addedDate = cursor.getString(6);
                    newsItem.addedTime = cursor.getString(7);
                    newsItem.addedUnix = cursor.getString(8);
                    newsItem.paid = cursor.getString(10);
                    tests.add(newsItem);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        catch (Exception e){}
        return tests;
    }

    /**
     * Linear search by subject name giving the first matching index or -1; equals() is called on
     * the stored name, so a stored null name throws, which getSubjects catches.
     */
    private int findSubjectIndex(List<Subject> subjects, String subjectName){
        for (int i = 0; i < subjects.size(); i++){
            if (subjects.get(i).subjectName.equals(subjectName)){
                return i;
            }
        }
        return -1;
    }

    // rows are grouped by subject, each grade becomes a label of that subject
    public List<Subject> getSubjects(){
        List<Subject> subjects = new ArrayList<>();

        try{
            String query = "select * from fenler_sinifler where publish='Yes' " + "order by fenn_siralama asc, sinif_siralama asc";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null){
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++){
                    Subject subject = new Subject();
                    subject.subjectName = cursor.getString(1);
                    subject.shortName = cursor.getString(2);
                    int index = findSubjectIndex(subjects, subject.subjectName);
                    if (index != -1) {
                        // The Subject built for this row is dropped and the existing one gains a
                        // label; set() writes back the same object, since labels was mutated in
                        // place.
                        subject = subjects.get(index);
                        List<Label> labels = subject.labels;
                        Label label = new Label();
                        label.name = cursor.getString(4);
                        label.value = cursor.getString(5);
                        label.order = cursor.getInt(6);
                        labels.add(label);
                        subject.labels = labels;
                        subjects.set(index, subject);
                    }
                    else{
                        // First row for this subject: it starts a new label list holding this
                        // row's grade and is appended to the result.
                        List<Label> labels = new ArrayList<>();
                        Label label = new Label();
                        label.name = cursor.getString(4);
                        label.value = cursor.getString(5);
                        label.order = cursor.getInt(6);
                        labels.add(label);
                        subject.labels = labels;
                        subjects.add(subject);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        catch (Exception e){}
        return subjects;
    }

    public void insertSubject(Subject subject){
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", subject.id);
        contentValues.put("fenn_qisa", subject.shortName);
        contentValues.put("fenn_tam", subject.subjectName);
        contentValues.put("fenn_siralama", subject.subjectOrder);
        contentValues.put("sinif_qisa", subject.gradeShort);
        contentValues.put("sinif_tam", subject.gradeName);
        contentValues.put("sinif_siralama", subject.gradeOrder);
        contentValues.put("publish", subject.publish);
        // SQLiteDatabase.insert returns -1 instead of throwing when a row breaks a constraint, and
        // that return value is ignored, so a failed insert goes unreported.
        db.insert("fenler_sinifler", null, contentValues);
    }

    public void insertTest(NewsItem newsItem){
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", newsItem.id);
        contentValues.put("sinagin_adi", newsItem.title);
        contentValues.put("sinag_id", newsItem.quizId);
        contentValues.put("fenn_tam", newsItem.subjectName);
        contentValues.put("istifade_novu", newsItem.mode);
        contentValues.put("sinif_tam", newsItem.gradeName);
        contentValues.put("daxil_edilme_date", newsItem.addedDate);
        contentValues.put("daxil_edilme_time", newsItem.addedTime);
        contentValues.put("daxil_edilme_unix", newsItem.addedUnix);
        contentValues.put("paid", newsItem.paid);
        // Every inserted test gets an empty posted column regardless of the NewsItem's state.
        contentValues.put("posted", "");
        db.insert("sinaqlar_siyahi", null, contentValues);
    }

    public void insertQuestion(Question question){
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", question.id);
        contentValues.put("id_in_collector_table", question.collectorTableId);
        contentValues.put("mundericat_id_number", question.contentIdNumber);
        contentValues.put("fenn_tam", question.subjectName);
        contentValues.put("sinif_tam", question.gradeName);
        contentValues.put("sinag_id", question.examId);
        contentValues.put("paraq_num", question.paragraphNumber);
        contentValues.put("paraqraf", question.paragraph);
        contentValues.put("muellif", question.author);
        contentValues.put("elave_edilme_tarixi", question.addedDate);
        contentValues.put("elave_edilme_tarixi_unix", question.addedUnix);
        contentValues.put("sual", question.questionText);
        contentValues.put("cavab1", question.answer1);
        contentValues.put("cavab2", question.answer2);
        contentValues.put("cavab3", question.answer3);
        contentValues.put("cavab4", question.answer4);
        contentValues.put("cavab5", question.answer5);
        contentValues.put("total_number", question.totalNumber);
        contentValues.put("duz_cavab", question.correctAnswer);
        contentValues.put("duz_cavab_number", question.correctAnswerNumber);
        contentValues.put("cavablarin_sayi", question.answerCount);
        contentValues.put("sual_id", question.questionId);
        db.insert("testler_local", null, contentValues);
    }

    public void updateVersion(String name, int version){
        // The int version is spliced into the SQL text while the name is bound as a parameter; a
        // name with no row updates nothing.
        String query = "update update_table  set versiya = " + version + " where adi=?";
        db.execSQL(query, new Object[]{name});
    }

    /**
     * Returns the stored nickname when a user row matches and "" otherwise, so callers test
     * emptiness to learn whether the nickname exists. Exceptions are not caught.
     */
    public String getNickname(String nikname){
        String found = "";
        Cursor cursor = db.rawQuery("select nikname from users where nikname=?", new String[]{nikname});
        if(cursor != null){
            cursor.moveToFirst();
            if (cursor.getCount() > 0){
                found = cursor.getString(0);
            }
            cursor.close();
        }
        return found;
    }

    /**
     * Returns -1 when no update_table row has this name, so -1 means the stored version is
     * unknown; with duplicates only the first row counts.
     */
    public int getVersion(String name){
        int version = -1;
        String query = "select versiya from update_table where adi=?";
        Cursor cursor = db.rawQuery(query, new String[]{name});
        if (cursor != null){
            cursor.moveToFirst();
            if (cursor.getCount() > 0){
                version = cursor.getInt(0);
            }
            cursor.close();
        }
        return version;
    }

    public void insertUser(User user){
        ContentValues contentValues = new ContentValues();
        contentValues.put("nikname", user.nickname);
        contentValues.put("name", user.name);
        contentValues.put("surname", user.surname);
        contentValues.put("email", user.email);
        contentValues.put("city", user.city);
        contentValues.put("gender", user.gender);
        contentValues.put("status", user.status);
        contentValues.put("year_of_birthday", user.yearOfBirth);
        contentValues.put("melumati_aldigi_yer", user.source);
        contentValues.put("pasw", user.password);
        contentValues.put("android_version", user.androidVersion);
        contentValues.put("phone_model", user.phoneModel);
        contentValues.put("telephon_number", user.phoneNumber);
        contentValues.put("date", user.date);
        contentValues.put("time", user.time);
        contentValues.put("unix_time", user.unixTime);
        db.insert("users", null, contentValues);
    }

    /**
     * Writes one row to the settings table; clearSettings empties that table.
     */
    public void insertSetting(Note note){
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", note.id);
        contentValues.put("parameter_name", note.parameterName);
        contentValues.put("parameter_value", note.parameterValue);
        contentValues.put("parameter_subject", note.parameterSubject);
        db.insert("settings", null, contentValues);
    }

    /**
     * Returns null when the setting is absent; the id in column 0 is not read, so the Note's id
     * keeps its default value.
     */
    public Note getSetting(String settingName){
        Note note = null;
        String query = "select * from settings where parameter_name=?";
        Cursor cursor = db.rawQuery(query, new String[]{settingName});
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                note = new Note();
                note.parameterName = cursor.getString(1);
                note.parameterValue = cursor.getString(2);
                note.parameterSubject = cursor.getString(3);
            }
            cursor.close();
        }
        return note;
    }

    public void insertMenuItem(ScoreRecord item){
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", item.id);
        contentValues.put("koteqoriya", item.category);
        contentValues.put("koteqoriya_siralama", item.categoryOrder);
        contentValues.put("name_qisa", item.kind);
        contentValues.put("name", item.name);
        contentValues.put("publish", item.publish);
        contentValues.put("name_siralama", item.nameOrder);
        db.insert("first_menu", null, contentValues);
    }

    /**
     * Rows are ordered by category order then name order; as in the other readers, indices 3 and 4
     * assume the table's own column order, not the order insertMenuItem lists them in.
     */
    public List<ScoreRecord> getMenuItems(){
        List<ScoreRecord> scoreRecords = new ArrayList<>();
        try{
            String query = "select * from first_menu order by koteqoriya_siralama asc, name_siralama asc";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null){
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++){
                    ScoreRecord scoreRecord = new ScoreRecord();
                    scoreRecord.id = cursor.getInt(0);
                    scoreRecord.category = cursor.getString(1);
                    scoreRecord.categoryOrder = cursor.getInt(2);
                    scoreRecord.name = cursor.getString(3);
                    scoreRecord.kind = cursor.getString(4);
                    scoreRecord.nameOrder = cursor.getInt(5);
                    scoreRecord.publish = cursor.getString(6);
                    scoreRecords.add(scoreRecord);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        catch (Exception e){}
        return scoreRecords;
    }

    /**
     * True when at least one result row exists for this test id, across all nicknames.
     */
    private boolean hasResult(String sinagId) {
        boolean found = false;
        String query = "select sinag_id from sinaqlarin_neticesi where sinag_id = ?";
        Cursor cursor = db.rawQuery(query, new String[]{sinagId});
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                found = true;
            }
            cursor.close();
        }
        return found;
    }

    private void deleteResult(String sinagId) {
        String query = "delete from sinaqlarin_neticesi where sinag_id = ?";
        db.execSQL(query, new Object[]{sinagId});
    }

    /**
     * Keeps at most one result row per test id: any existing row for the id is deleted first,
     * whatever nickname it has. No transaction wraps the delete and insert, so a failed insert
     * leaves that test with no result row.
     */
    public void saveResult(Result result) {
        if (hasResult(result.testId)) {
            deleteResult(result.testId);
        }
        ContentValues values = new ContentValues();
        values.put("nikname", result.nickname);
        values.put("sinag_id", result.testId);
        values.put("yigdigi_bal", result.score);
        values.put("date", result.date);
        values.put("time", result.time);
        values.put("unix_date_time", result.timestamp);
        db.insert("sinaqlarin_neticesi", null, values);
    }

    //__________________________________________________________
    //methods for clear tables
    public void clearSubjects(){
        db.execSQL("delete from fenler_sinifler");
    }

    public void clearSettings(){
        db.execSQL("delete from settings");
    }

    public void clearTests(){
        db.execSQL("delete from sinaqlar_siyahi");
    }

    public void clearQuestions(){
        db.execSQL("delete from testler_local");
    }

    public void clearMenuItems(){
        db.execSQL("delete from first_menu");
    }
}
