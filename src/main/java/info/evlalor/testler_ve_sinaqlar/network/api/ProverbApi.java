/*
 * Makes the server calls for the proverb game: a proverb for a played number, the text to append
 * when sharing, and the questions for a subject. Each sends the token and one value through fetch
 * and passes the response to the matching ApiClient parser.
 */
package info.evlalor.testler_ve_sinaqlar.network.api;

import info.evlalor.testler_ve_sinaqlar.data.model.Question;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.Proverb;
import info.evlalor.testler_ve_sinaqlar.api.ApiClient;

import java.util.List;

public class ProverbApi extends BaseApi {

    public ProverbApi() {
    }

    public Proverb sendPlayedNumber(String token, int playedNumber) {
        String response = fetch("http://quizapp.example/oyunlar/atalar_sozunu_tap_server_send_atalar_sozu.php",
                "token="+token+"&played_number="+playedNumber, token);
        return ApiClient.parseProverb(response);
    }

    /**
     * ShareHelper calls this with the "atalar_sozu" section and places the result after the user's
     * own text.
     */
    public String getShareText(String token, String section) {
        String response = fetch("http://quizapp.example/share/share_wp.php",
                "token="+token+"&bolme="+section, token);
        return ApiClient.parseShareText(response);
    }

    public List<Question> getTests(String token, String subjectShort) {
        String response = fetch("http://quizapp.example/oyunlar/atalar_sozunu_tap_server_send_testler.php",
                "token="+token+"&fenn_qisa="+subjectShort, token);
        return ApiClient.parseQuestions(response);
    }
}
