/*
 * Turns JSON response strings into the app's model objects through stateless static methods, each
 * reading one top-level key and copying named fields into a new model instance. The methods fail
 * in different ways, and callers must know which one applies. Most list parsers return null for an
 * empty array, a missing key, or any malformed item, and throw away everything parsed so far.
 * parseLocalProverbs, parseFirstMenu, parseCategories and parsePictures instead always return a
 * list, keeping the items read before a failure. Single-value parsers return null, a default Flag,
 * or 0 on failure. No method throws JSONException to its caller.
 */
package info.evlalor.testler_ve_sinaqlar.api;

import android.util.Log;

import info.evlalor.testler_ve_sinaqlar.data.model.NewsItem;
import info.evlalor.testler_ve_sinaqlar.data.model.Note;
import info.evlalor.testler_ve_sinaqlar.data.model.Detail;
import info.evlalor.testler_ve_sinaqlar.data.model.Flag;
import info.evlalor.testler_ve_sinaqlar.data.model.Question;
import info.evlalor.testler_ve_sinaqlar.data.model.ScoreRecord;
import info.evlalor.testler_ve_sinaqlar.data.model.Setting;
import info.evlalor.testler_ve_sinaqlar.data.model.Subject;
import info.evlalor.testler_ve_sinaqlar.data.model.User;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.Proverb;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.Proverb2;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.WhoWhatWhereCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Returns a filled User only when "login" is present and equals the string "true"; every other
     * case, including any missing field, returns null. The whole raw response is logged at error
     * level under the tag "getUser" before parsing.
     */
    public static User parseUser(final String response) {
        Log.e("getUser", response);
        try {
            final JSONObject jsonObject = new JSONObject(response);
            // isNull is true for both a missing key and a JSON null. Checking it first sends those
            // cases straight to the null return instead of into getString's exception.
            if (!jsonObject.isNull("login") && jsonObject.getString("login").equals("true")) {
                final User user = new User();
                user.id = jsonObject.getInt("id");
                // The server key is spelled "nikname"; it is read as written.
                user.nickname = jsonObject.getString("nikname");
                user.name = jsonObject.getString("name");
                user.surname = jsonObject.getString("surname");
                user.email = jsonObject.getString("mail");
                user.city = jsonObject.getString("city");
                user.gender = jsonObject.getString("gender");
                user.status = jsonObject.getString("status");
                user.friendCode = jsonObject.getInt("dostluq_kodu");
                // A JSON null comes back from getString as the text "null", so it is screened out
                // along with the empty string. For example, "1995" becomes 1995, while "null" or
                // "" leaves yearOfBirth at its default.
                final String yearOfBirth = jsonObject.getString("year_of_birth");
                if (yearOfBirth != null && !yearOfBirth.equals("null") && !yearOfBirth.isEmpty()) {
                    user.yearOfBirth = Integer.parseInt(yearOfBirth);
                }
                user.phoneNumber = jsonObject.getString("phone_number");
                user.phoneModel = jsonObject.getString("phone_model");
                user.date = jsonObject.getString("date");
                user.time = jsonObject.getString("time");
                // Same guard as yearOfBirth, but parsed to a long; "null" or "" leaves unixTime
                // unset.
                final String unix_time = jsonObject.getString("unix_time");
                if (unix_time != null && !unix_time.isEmpty() && !unix_time.equals("null")) {
                    user.unixTime = Long.parseLong(unix_time);
                }
                return user;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads "sinaqlar_siyahi" into NewsItem objects. Unlike parseNews it does not read
     * "fenn_qisa", so subjectShort stays unset on these items. Callers must handle null, which
     * comes back both for an empty array and for any JSON error.
     */
    public static List<NewsItem> parseTests(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray sinaqlar_siyahi = jObj.getJSONArray("sinaqlar_siyahi");
            // An empty array returns null rather than an empty list, so "no tests" and "bad
            // response" look the same to the caller.
            if (sinaqlar_siyahi.length() > 0) {
                List<NewsItem> items = new ArrayList<>();
                for (int i = 0; i < sinaqlar_siyahi.length(); i++) {
                    JSONObject object = sinaqlar_siyahi.getJSONObject(i);
                    NewsItem item = new NewsItem();
                    item.id = object.getInt("id");
                    item.title = object.getString("sinagin_adi");
                    item.subjectName = object.getString("fenn_tam");
                    item.gradeName = object.getString("sinif_tam");
                    // quizId and addedUnix are kept as strings here, while Question stores its
                    // added time as a long.
                    item.quizId = object.getString("sinag_id");
                    item.mode = object.getString("istifade_novu");
                    item.addedDate = object.getString("daxil_edilme_date");
                    item.addedTime = object.getString("daxil_edilme_time");
                    item.addedUnix = object.getString("daxil_edilme_unix");
                    item.paid = object.getString("paid");
                    items.add(item);
                }
                return items;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same shape and null contract as parseTests, read from "yenilikler", and it also fills
     * subjectShort from "fenn_qisa". One item missing any field discards the whole list.
     */
    public static List<NewsItem> parseNews(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray jsonArray = jObj.getJSONArray("yenilikler");
            if (jsonArray.length() > 0) {
                List<NewsItem> items = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    NewsItem item = new NewsItem();
                    item.id = object.getInt("id");
                    item.title = object.getString("sinagin_adi");
                    item.subjectName = object.getString("fenn_tam");
                    item.gradeName = object.getString("sinif_tam");
                    item.quizId = object.getString("sinag_id");
                    item.subjectShort = object.getString("fenn_qisa");
                    item.mode = object.getString("istifade_novu");
                    item.addedDate = object.getString("daxil_edilme_date");
                    item.addedTime = object.getString("daxil_edilme_time");
                    item.addedUnix = object.getString("daxil_edilme_unix");
                    item.paid = object.getString("paid");
                    items.add(item);
                }
                return items;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads "fenler_sinifler" into Subject objects carrying both the subject and the grade fields
     * with their sort orders. Items keep the order the server sent; nothing here sorts by
     * subjectOrder or gradeOrder.
     */
    public static List<Subject> parseSubjectClasses(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray sir_fenn_array = jObj.getJSONArray("fenler_sinifler");
            if (sir_fenn_array.length() > 0) {
                List<Subject> items = new ArrayList<>();
                for (int i = 0; i < sir_fenn_array.length(); i++) {
                    JSONObject object = sir_fenn_array.getJSONObject(i);
                    Subject subject = new Subject();
                    subject.id = object.getInt("id");
                    subject.subjectName = object.getString("fenn_tam");
                    subject.shortName = object.getString("fenn_qisa");
                    // org.json's getInt also accepts numeric strings, so an order sent as "3"
                    // still parses.
                    subject.subjectOrder = object.getInt("fenn_siralama");
                    subject.gradeShort = object.getString("sinif_qisa");
                    subject.gradeName = object.getString("sinif_tam");
                    subject.gradeOrder = object.getInt("sinif_siralama");
                    subject.publish = object.getString("publish");
                    items.add(subject);
                }
                return items;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads "atalar_sozlerini_tap_fenler_local" into Subject objects. Only the subject fields are
     * filled; gradeShort, gradeName and gradeOrder stay at their defaults. An empty array or any
     * error returns null.
     */
    public static List<Subject> parseLocalSubjects(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray myArray = jsonObject.getJSONArray("atalar_sozlerini_tap_fenler_local");
            if (myArray.length() > 0) {
                List<Subject> subjects = new ArrayList<>();
                for (int i = 0; i < myArray.length(); i++) {
                    JSONObject obj = myArray.getJSONObject(i);
                    Subject subject = new Subject();
                    subject.id = obj.getInt("id");
                    subject.subjectName = obj.getString("fenn_tam");
                    subject.shortName = obj.getString("fenn_qisa");
                    subject.subjectOrder = obj.getInt("fenn_siralama");
                    subject.publish = obj.getString("publish");
                    subjects.add(subject);
                }
                return subjects;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads "update_table" into Detail objects, with version as an int. An empty array or any
     * error returns null, so the caller cannot tell "nothing to update" from a failed parse.
     */
    public static List<Detail> parseUpdates(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray update_table = jObj.getJSONArray("update_table");
            if (update_table.length() > 0) {
                List<Detail> details = new ArrayList<>();
                for (int i = 0; i < update_table.length(); i++) {
                    JSONObject object = update_table.getJSONObject(i);
                    Detail detail = new Detail();
                    detail.id = object.getInt("id");
                    detail.name = object.getString("adi");
                    detail.target = object.getString("update_olunmali_obyekt");
                    detail.version = object.getInt("versiya");
                    detail.updateMethod = object.getString("yenileme_usulu");
                    details.add(detail);
                }
                return details;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same contract as parseQuestions, but question and answer texts are stored as received,
     * without removing literal escape sequences.
     */
    public static List<Question> parseLocalTests(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            // The array key is "testler_local", where parseQuestions reads "testler_server". Both
            // fill the same Question fields, though in a different order.
            JSONArray tests_array = jObj.getJSONArray("testler_local");
            if (tests_array.length() > 0) {
                List<Question> items = new ArrayList<>();
                for (int i = 0; i < tests_array.length(); i++) {
                    JSONObject object = tests_array.getJSONObject(i);
                    Question item = new Question();
                    item.id = object.getInt("id");
                    item.contentIdNumber = object.getString("mundericat_id_number");
                    item.collectorTableId = object.getInt("id_in_collector_table");
                    item.subjectName = object.getString("fenn_tam");
                    item.gradeName = object.getString("sinif_tam");
                    item.examId = object.getString("sinag_id");
                    item.paragraphNumber = object.getInt("paraq_num");
                    item.paragraph = object.getString("paraqraf");
                    item.author = object.getString("muellif");
                    item.addedDate = object.getString("elave_edilme_tarixi");
                    // addedUnix is read with getLong, so a missing or non-numeric value fails the
                    // whole list.
                    item.addedUnix = object.getLong("elave_edilme_tarixi_unix");
                    item.questionText = object.getString("sual");
                    item.answer1 = object.getString("cavab1");
                    item.answer2 = object.getString("cavab2");
                    item.answer3 = object.getString("cavab3");
                    item.answer4 = object.getString("cavab4");
                    item.answer5 = object.getString("cavab5");
                    item.totalNumber = object.getInt("total_number");
                    item.correctAnswer = object.getString("duz_cavab");
                    item.correctAnswerNumber = object.getString("duz_cavab_number");
                    item.answerCount = object.getInt("cavablarin_sayi");
                    item.questionId = object.getString("sual_id");
                    items.add(item);
                }
                return items;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Never returns null. On a parse error or a missing "register", the Flag keeps its default
     * enabled value.
     */
    public static Flag parseRegister(String response) {
        // The Flag is created before parsing, so it is returned even when the response is not
        // valid JSON.
        Flag flag = new Flag();
        try {
            JSONObject jObj = new JSONObject(response);
            flag.enabled = jObj.getBoolean("register");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Only the first element of "atalar_sozu" is used, and any further elements are ignored. An
     * empty array or a JSON error returns null, and the Proverb built above is then discarded.
     */
    public static Proverb parseProverb(String response) {
        try {
            final Proverb proverb = new Proverb();
            JSONObject jObj = new JSONObject(response);
            final JSONArray array = jObj.getJSONArray("atalar_sozu");
            if (array.length() > 0) {
                final JSONObject object = array.getJSONObject(0);
                proverb.id = object.getInt("id");
                proverb.text = object.getString("text");
                proverb.firstLetter = object.getString("ilk_herf");
                proverb.arrayLength = object.getInt("array_len");
                proverb.played = object.getString("played");
                return proverb;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Never returns null. An empty or missing array gives an empty list. If an element fails, the
     * list holds the elements before it; for example, a third entry missing "played" yields a list
     * of two.
     */
    public static List<Proverb> parseLocalProverbs(String response) {
        final List<Proverb> proverbs = new ArrayList<>();
        try {
            final JSONObject jsonObject = new JSONObject(response);
            final JSONArray array = jsonObject.getJSONArray("atalar_sozlerini_tap_local");
            for (int i = 0; i < array.length(); i++) {
                final JSONObject obj = array.getJSONObject(i);
                final Proverb proverb = new Proverb();
                proverb.id = obj.getInt("id");
                proverb.text = obj.getString("text");
                proverb.firstLetter = obj.getString("ilk_herf");
                proverb.arrayLength = obj.getInt("array_len");
                proverb.played = obj.getString("played");
                proverbs.add(proverb);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return proverbs;
    }

    /**
     * Same contract as parseLocalProverbs, reading "first_menu" into ScoreRecord objects.
     */
    public static List<ScoreRecord> parseFirstMenu(String response) {
        final List<ScoreRecord> records = new ArrayList<>();
        try {
            final JSONObject jsonObject = new JSONObject(response);
            final JSONArray array = jsonObject.getJSONArray("first_menu");
            for (int i = 0; i < array.length(); i++) {
                final JSONObject obj = array.getJSONObject(i);
                final ScoreRecord record = new ScoreRecord();
                record.id = obj.getInt("id");
                record.category = obj.getString("koteqoriya");
                record.categoryOrder = obj.getInt("koteqoriya_siralama");
                record.name = obj.getString("name");
                // The "name_qisa" value is stored in the field kind, not in a short-name field.
                record.kind = obj.getString("name_qisa");
                record.nameOrder = obj.getInt("name_siralama");
                record.publish = obj.getString("publish");
                records.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Same contract as parseLocalProverbs, reading "nedir_kimdir_haradir_koteqoriyalar". getString
     * throws rather than returning null, so every category in the result has a non-null publish,
     * shortName and fullName, which CategoryListAdapter dereferences in getView.
     */
    public static List<WhoWhatWhereCategory> parseCategories(String response) {
        final List<WhoWhatWhereCategory> categories = new ArrayList<>();
        try {
            final JSONObject jsonObject = new JSONObject(response);
            final JSONArray array = jsonObject.getJSONArray("nedir_kimdir_haradir_koteqoriyalar");
            for (int i = 0; i < array.length(); i++) {
                final JSONObject obj = array.getJSONObject(i);
                final WhoWhatWhereCategory category = new WhoWhatWhereCategory();
                category.id = obj.getInt("id");
                category.order = obj.getInt("koteqoriya_siralama");
                category.publish = obj.getString("publish");
                category.shortName = obj.getString("koteqoriya_qisa");
                category.fullName = obj.getString("koteqoriya_tam");
                categories.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * Same contract as parseLocalProverbs, reading "nedir_kimdir_haradir_shekiller" into Proverb2
     * objects. Every one of the eleven fields must be present, or that element and everything
     * after it is dropped.
     */
    public static List<Proverb2> parsePictures(String response) {
        final List<Proverb2> pictures = new ArrayList<>();
        try {
            final JSONObject jsonObject = new JSONObject(response);
            final JSONArray array = jsonObject.getJSONArray("nedir_kimdir_haradir_shekiller");
            for (int i = 0; i < array.length(); i++) {
                final JSONObject obj = array.getJSONObject(i);
                final Proverb2 picture = new Proverb2();
                picture.id = obj.getInt("id");
                picture.pictureNameShort = obj.getString("shekilin_adi_qisa");
                picture.publish = obj.getString("publish");
                picture.pictureName = obj.getString("shekilin_adi");
                picture.usageType = obj.getString("istifade_novu");
                picture.height = obj.getInt("height");
                picture.width = obj.getInt("width");
                picture.categoryShort = obj.getString("kategoriya_qisa");
                picture.bookExplanation = obj.getString("kitabdaki_izah");
                picture.question = obj.getString("sual");
                picture.shown = obj.getString("shown");
                pictures.add(picture);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pictures;
    }

    /**
     * Returns "parametr_text" from the first element of "share"; an empty array, a missing key or
     * any JSON error gives null.
     */
    public static String parseShareText(String response) {
        try {
            final JSONObject jsonObject = new JSONObject(response);
            final JSONArray array = jsonObject.getJSONArray("share");
            if (array.length() > 0) {
                JSONObject obj = array.getJSONObject(0);
                return obj.getString("parametr_text");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void parseStatus(String response) {
    }

    /**
     * Returns 0 on a parse error or a missing "yenilikler_number", which is indistinguishable from
     * a real count of zero.
     */
    public static long parseNewsCount(String response) {
        long count = 0;
        try {
            JSONObject jsonObject = new JSONObject(response);
            count = jsonObject.getLong("yenilikler_number");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Reads "testler_server" into Question objects, with the same empty-or-error null contract as
     * the other list parsers.
     */
    public static List<Question> parseQuestions(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray tests_array = jObj.getJSONArray("testler_server");
            if (tests_array.length() > 0) {
                List<Question> items = new ArrayList<>();
                for (int i = 0; i < tests_array.length(); i++) {
                    JSONObject object = tests_array.getJSONObject(i);
                    Question item = new Question();
                    item.id = object.getInt("id");
                    item.collectorTableId = object.getInt("id_in_collector_table");
                    item.questionId = object.getString("sual_id");
                    item.contentIdNumber = object.getString("mundericat_id_number");
                    item.subjectName = object.getString("fenn_tam");
                    item.gradeName = object.getString("sinif_tam");
                    item.examId = object.getString("sinag_id");
                    item.paragraphNumber = object.getInt("paraq_num");
                    item.paragraph = object.getString("paraqraf");
                    item.author = object.getString("muellif");
                    item.addedDate = object.getString("elave_edilme_tarixi");
                    item.addedUnix = object.getLong("elave_edilme_tarixi_unix");
                    // Drop literal "\r" and "\n" sequences left in the server text
                    item.questionText = object.getString("sual").replaceAll("\\\\r", "").replaceAll("\\\\n", "");
                    // In source form "\\\\r" is the regex \\r, which matches a backslash followed
                    // by r, not a carriage return character. So text holding the two characters
                    // backslash and n, as in "a" backslash n "b", becomes "ab". Real line breaks
                    // are left untouched.
                    item.answer1 = object.getString("cavab1").replaceAll("\\\\r", "").replaceAll("\\\\n", "");
                    item.answer2 = object.getString("cavab2").replaceAll("\\\\r", "").replaceAll("\\\\n", "");
                    item.answer3 = object.getString("cavab3").replaceAll("\\\\r", "").replaceAll("\\\\n", "");
                    item.answer4 = object.getString("cavab4").replaceAll("\\\\r", "").replaceAll("\\\\n", "");
                    item.answer5 = object.getString("cavab5").replaceAll("\\\\r", "").replaceAll("\\\\n", "");
                    item.totalNumber = object.getInt("total_number");
                    // The correct answer and its number stay as strings, exactly as the server
                    // sent them; nothing here checks them against answerCount.
                    item.correctAnswer = object.getString("duz_cavab");
                    item.correctAnswerNumber = object.getString("duz_cavab_number");
                    item.answerCount = object.getInt("cavablarin_sayi");
                    items.add(item);
                }
                return items;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads "sinaqin_reytingi" into Setting objects holding only nickname and the "sum1" score.
     * Items keep the server's order, and an empty array or any error returns null.
     */
    public static List<Setting> parseTestRating(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray array = jsonObject.getJSONArray("sinaqin_reytingi");
            if (array.length() > 0) {
                List<Setting> ratings = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Setting setting = new Setting();
                    setting.nickname = obj.getString("nikname");
                    setting.score = obj.getInt("sum1");
                    ratings.add(setting);
                }
                return ratings;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Identical to parseTestRating except that it reads the "umumi_reyting" array.
     */
    public static List<Setting> parseOverallRating(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray array = jsonObject.getJSONArray("umumi_reyting");
            if (array.length() > 0) {
                List<Setting> ratings = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Setting setting = new Setting();
                    setting.nickname = obj.getString("nikname");
                    setting.score = obj.getInt("sum1");
                    ratings.add(setting);
                }
                return ratings;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads "settings" into Note name, value and subject triples, all kept as strings. An empty
     * array or any error returns null.
     */
    public static List<Note> parseSettings(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray myArray = jsonObject.getJSONArray("settings");
            if (myArray.length() > 0) {
                List<Note> notes = new ArrayList<>();
                for (int i = 0; i < myArray.length(); i++) {
                    JSONObject obj = myArray.getJSONObject(i);
                    Note note = new Note();
                    note.id = obj.getInt("id");
                    note.parameterName = obj.getString("parameter_name");
                    note.parameterValue = obj.getString("parameter_value");
                    note.parameterSubject = obj.getString("parameter_subject");
                    notes.add(note);
                }
                return notes;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
