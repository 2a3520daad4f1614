/*
 * Wraps the app's server calls other than accounts and the proverb game: counting and listing
 * news, pulling table updates, sending exam results and feedback, and fetching exam questions and
 * rankings. Each method builds a form-encoded string and sends it through BaseApi's post, fetch or
 * postWithAuth. It then returns whatever the matching ApiClient parser makes of the response. The
 * token is always part of the request. Free text goes through encode, while ids and counts are
 * appended as they are.
 */
package info.evlalor.testler_ve_sinaqlar.network.api;

import info.evlalor.testler_ve_sinaqlar.data.model.Detail;
import info.evlalor.testler_ve_sinaqlar.data.model.NewsItem;
import info.evlalor.testler_ve_sinaqlar.data.model.Question;
import info.evlalor.testler_ve_sinaqlar.data.model.Result;
import info.evlalor.testler_ve_sinaqlar.data.model.Setting;
import info.evlalor.testler_ve_sinaqlar.api.ApiClient;

import java.util.List;

public class ServerApi extends BaseApi  {

    public ServerApi() {
        super();
    }

    /**
     * The time is sent as a plain number; the result is whatever parseNewsCount reads from the
     * reply.
     */
    public long getNewCount(String token, long lastUpdateViewedTime) {
        String response = fetch("http://quizapp.example/yenilikler/yenilikler_number.php",
                "token="+token+"&last_update_viewed_time="+lastUpdateViewedTime, "token="+token);
        return ApiClient.parseNewsCount(response);
    }

    // Each table is requested and parsed in its own way; unknown tables give null
    public Object getUpdate(String token, String tableName, int lastNumber) {
        // Stays null for any table name not matched below, so callers must check for null before
        // casting. A non-null result has the type its case's parser returns, e.g. "settings" gives
        // what parseSettings returns.
        Object obj = null;
        String postParams;
        String response;
        String uriPath = "http://quizapp.example/api/updater.php";
        // A string switch throws NullPointerException when tableName is null, before any request
        // is made.
        switch(tableName) {
            case "first_menu":
                postParams = "table_name=" + tableName + "&token=" + token;
                response = post(uriPath, postParams);
                obj = ApiClient.parseFirstMenu(response);
                break;
            case "settings":
                postParams = "table_name=" + tableName + "&token=" + token;
                // "settings" and the two tables for categories and pictures go through fetch with
                // an extra token argument. The other tables use post with the token only in the
                // body.
                response = fetch(uriPath, postParams, "token="+token);
                obj = ApiClient.parseSettings(response);
                break;
            case "atalar_sozlerini_tap_local":
                postParams = "table_name=" + tableName + "&token=" + token;
                response = post(uriPath, postParams);
                obj = ApiClient.parseLocalProverbs(response);
                break;
            case "atalar_sozlerini_tap_fenler_local":
                postParams = "table_name=" + tableName + "&token=" + token;
                response = post(uriPath, postParams);
                obj = ApiClient.parseLocalSubjects(response);
                break;
            case "fenler_sinifler":
                postParams = "table_name=" + tableName + "&token=" + token;
                response = post(uriPath, postParams);
                obj = ApiClient.parseSubjectClasses(response);
                break;
            case "sinaqlar_siyahi":
                postParams = "table_name=" + tableName + "&token=" + token;
                response = post(uriPath, postParams);
                obj = ApiClient.parseTests(response);
                break;
            case "testler_local":
                postParams = "table_name=" + tableName + "&token=" + token;
                response = post(uriPath, postParams);
                obj = ApiClient.parseLocalTests(response);
                break;
            case "nedir_kimdir_haradir_koteqoriyalar":
                postParams = "table_name=" + tableName + "&token=" + token;
                response = fetch(uriPath, postParams, "token="+token);
                obj = ApiClient.parseCategories(response);
                break;
            case "nedir_kimdir_haradir_shekiller":
                // The only table that sends lastNumber; every other case ignores that argument.
                postParams = "table_name=" + tableName + "&last_number="+lastNumber+"&token=" + token;
                response = fetch(uriPath, postParams, "token="+token);
                obj = ApiClient.parsePictures(response);
                break;
        }
        return obj;
    }

    public List<NewsItem> getNews(String token) {
        String response = post("http://quizapp.example/yenilikler/yenilikler.php",
                "token="+token);
        return ApiClient.parseNews(response);
    }

    public void sendResult(String token, Result result) {
        // Each Result field maps to one form field. Only the nickname is encoded; the id and the
        // counts are appended as numbers.
        String postParams="nikname="+encode(result.nickname)+"&sinag_id="+result.testId
                +"&duz_cavablarin_ayi="+result.correctCount+"&sehv_cavablarin_sayi="+result.wrongCount
                +"&buraxilmish_suallarin_sayi="+result.skippedCount+"&yigdigi_bal="+result.score
                +"&serf_etdiyi_vaxt="+result.timeSpent+"&suallarin_sayi="+result.totalCount;

        String response = postWithAuth("http://quizapp.example/api/sinagin_neticesi.php", postParams, "token="+token);
        // The parsed status is discarded, so neither this method nor sendFeedback reports success
        // to its caller.
        ApiClient.parseStatus(response);
    }
    public void sendFeedback(String token, String nikname, String email, String feedback) {
        String postParams = "nikname="+encode(nikname)
                +"&email="+encode(email)+"&token="+token
                +"&text="+encode(feedback);
        String response = postWithAuth("http://quizapp.example/api/elage_bolmesi.php?token="+token, postParams,
                "token="+token);
        ApiClient.parseStatus(response);
    }

    public List<Detail> getUpdateData(String token) {
        String response = post("http://quizapp.example/api/update.php", "token="+token);
        return ApiClient.parseUpdates(response);
    }

    public List<Question> getServerTests(String token, String examId) {
        // examId is appended without encode, the same as in getExamRanking.
        String response = fetch("http://quizapp.example/api/testler_server.php",
                "sinag_id="+examId+"&token="+token, "token="+token);
        return ApiClient.parseQuestions(response);
    }

    /**
     * Both ranking calls return Setting lists, built by parseOverallRating and parseTestRating
     * respectively.
     */
    public List<Setting> getGlobalRanking(String token) {
        String response = fetch("http://quizapp.example/api/umumi_reyting.php",
                "token="+token, "token="+token);
        return ApiClient.parseOverallRating(response);
    }
    public List<Setting> getExamRanking(String token, String examId) {
        String response = fetch("http://quizapp.example/api/sinagin_reytingi.php",
                "sinag_id="+examId+"&token="+token, "token="+token);
        return ApiClient.parseTestRating(response);
    }
}
