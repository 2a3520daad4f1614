/*
 * Makes the account calls to the server: password reset, login and registration. Each builds a
 * form-encoded parameter string, sends it with postWithAuth and hands the raw response to a
 * matching ApiClient parser. What a result looks like therefore depends wholly on that parser.
 */
package info.evlalor.testler_ve_sinaqlar.network.api;

import info.evlalor.testler_ve_sinaqlar.data.model.Flag;
import info.evlalor.testler_ve_sinaqlar.data.model.User;
import info.evlalor.testler_ve_sinaqlar.api.ApiClient;

public class AccountApi extends BaseApi {
    public AccountApi() {
    }

    /**
     * The parsed status is discarded, so the caller gets nothing back from this call.
     */
    public void resetPassword(String token, String login) {
        String postParams="&email="+encode(login)+"&token="+token;
        String response = postWithAuth("http://quizapp.example/api/shifreni_unutmusham.php?token="+token, postParams,
                "token="+token);
        ApiClient.parseStatus(response);
    }

    /**
     * The token goes in both the query string and the body; the login and password the user typed
     * go through encode.
     */
    public User login(String token, String login, String pass) {
        String response = postWithAuth("https://quizapp.example/api/login_new.php?token="+token,
                "token="+token+"&uname="+encode(login)+"&pass="+encode(pass), token);
        return ApiClient.parseUser(response);
    }

    public Flag register(String token, User user) {
        // Every text field of the user goes through encode; yearOfBirth and friendCode are
        // appended as they are.
        String response = postWithAuth("https://quizapp.example/api/register.php",
                "token="+token+"&nikname="+encode(user.nickname)
                        +"&name="+encode(user.name)+"&surname="+encode(user.surname)
                        +"&email="+encode(user.email)+"&city="+encode(user.city)
                        +"&gender="+encode(user.gender)+"&status="+encode(user.status)
                        +"&status="+encode(user.status)+"&year_of_birthday="+user.yearOfBirth
                        +"&melumati_aldigi_yer="+encode(user.source)+"&pasw="+encode(user.password)
                        +"&android_version="+encode(user.androidVersion)+"&telephon_number="+encode(user.phoneNumber)
                        +"&dostluq_kodu="+user.friendCode
                        +"&phone_model="+encode(user.phoneModel),
                "ACCESS_TOKEN_PLACEHOLDER");
        return ApiClient.parseRegister(response);
    }
}
