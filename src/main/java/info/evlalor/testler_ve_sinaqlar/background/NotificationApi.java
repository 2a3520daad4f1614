/*
 * Sends a device's notification token to the server, together with the user's friend code and
 * nickname.
 */
package info.evlalor.testler_ve_sinaqlar.background;

import info.evlalor.testler_ve_sinaqlar.network.api.BaseApi;

public class NotificationApi extends BaseApi {

    public NotificationApi() {
    }

    /**
     * Always returns 0, whether the request succeeds or throws; failures are only printed. Only
     * the nickname goes through encode.
     */
    public int registerToken(String token, String notificationToken, long userId, String nik) {
        try {
            fetch("http://quizapp.example/nt/token_adder.php",
                    "notification_tokens="+notificationToken+"&token=ACCESS_TOKEN_PLACEHOLDER"+"&dostluq_kodu="+userId
                    +"&nik="+encode(nik), token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
