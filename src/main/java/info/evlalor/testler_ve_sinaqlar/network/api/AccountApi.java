package info.evlalor.testler_ve_sinaqlar.network.api;

import info.evlalor.testler_ve_sinaqlar.data.model.Flag;
import info.evlalor.testler_ve_sinaqlar.data.model.User;
import info.evlalor.testler_ve_sinaqlar.api.ApiClient;

public class AccountApi extends BaseApi {
    public AccountApi() {
    }

    public void resetPassword(String token, String login) {
        String postParams="&email="+login+"&token="+token;
        String response = postWithAuth("http://quizapp.example/api/shifreni_unutmusham.php?token="+token, postParams,
                "token="+token);
        ApiClient.parseStatus(response);
    }

    public User login(String token, String login, String pass) {
        String response = postWithAuth("http://quizapp.example/api/login_new.php?token="+token,
                "token="+token+"&uname="+login+"&pass="+pass, token);
        return ApiClient.parseUser(response);
    }

    public Flag register(String token, User user) {
        String response = postWithAuth("http://quizapp.example/api/register.php",
                "token="+token+"&nikname="+user.nickname
                        +"&name="+user.name+"&surname="+user.surname
                        +"&email="+user.email+"&city="+user.city
                        +"&gender="+user.gender+"&status="+user.status
                        +"&status="+user.status+"&year_of_birthday="+user.yearOfBirth
                        +"&melumati_aldigi_yer="+user.source+"&pasw="+user.password
                        +"&android_version="+user.androidVersion+"&telephon_number="+user.phoneNumber
                        +"&dostluq_kodu="+user.friendCode
                        +"&phone_model="+user.phoneModel,
                "ACCESS_TOKEN_PLACEHOLDER");
        return ApiClient.parseRegister(response);
    }
}
