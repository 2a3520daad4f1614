/*
 * Feeds the ApiClient parsers bodies that are empty, wrongly shaped or partly broken, and checks
 * the value each one falls back to. One call goes through AccountApi end to end, so the empty body
 * from BaseApi is parsed as well.
 */
package info.evlalor.testler_ve_sinaqlar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.evlalor.testler_ve_sinaqlar.api.ApiClient;
import info.evlalor.testler_ve_sinaqlar.data.model.User;
import info.evlalor.testler_ve_sinaqlar.network.api.AccountApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers' fallbacks for failed requests, missing keys and partly broken lists. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Test
    public void aFailedRequestGivesEachParsersFallback() {
        // The server can't be reached: the request gives an empty body.
        User nobody = new AccountApi().login("token", "aysel", "gizli123");
        assertNull(nobody);
        assertNull(ApiClient.parseTests(""));
        // An empty question array gives null rather than an empty list, while parseLocalProverbs
        // gives an empty list for an empty body. Callers must check for whichever kind their
        // parser returns.
        assertNull(ApiClient.parseQuestions("{\"testler_server\": []}"));
        assertFalse(ApiClient.parseRegister("").enabled);
        assertTrue(ApiClient.parseLocalProverbs("").isEmpty());
        // A count that is not a number parses as 0.
        assertEquals(0, ApiClient.parseNewsCount("{\"yenilikler_number\": \"bir\"}"));
        assertNull(ApiClient.parseShareText("{\"share\": []}"));
        assertNull(ApiClient.parseUser("{\"login\": \"false\"}"));
    }

    @Test
    public void aBrokenEntryEndsTheListsThatKeepWhatCameBefore() {
        // The second entry lacks every field but id, so parsing stops there: the first row is kept
        // and the third is lost.
        String menu = "{\"first_menu\": [{\"id\": 1, \"koteqoriya\": \"Testlər\", \"koteqoriya_siralama\": 1, \"name\": \"Sınaqlar\","
                + " \"name_qisa\": \"fenler_uzre_sinaqlar\", \"name_siralama\": 1, \"publish\": \"Yes\"}, {\"id\": 2}, "
                + "{\"id\": 3, \"koteqoriya\": \"Oyunlar\", \"koteqoriya_siralama\": 2, \"name\": \"Bu nədir?\","
                + " \"name_qisa\": \"bu_nedir\", \"name_siralama\": 1, \"publish\": \"Yes\"}]}";
        assertEquals(1, ApiClient.parseFirstMenu(menu).size());
        assertEquals("fenler_uzre_sinaqlar", ApiClient.parseFirstMenu(menu).get(0).kind);
        String ranking = "{\"umumi_reyting\": [{\"nikname\": \"aysel\", \"sum1\": 15}, {\"nikname\": \"murad\"}]}";
        // Unlike the menu, the ranking keeps nothing when one entry lacks sum1.
        assertNull("one bad entry drops the whole ranking", ApiClient.parseOverallRating(ranking));
    }

    @Test
    public void aLoginReadsTheUserWithItsOptionalFields() {
        // A year_of_birth of the text null and an empty unix_time are both read as 0, so a user
        // can be built from a sparse login reply.
        User user = ApiClient.parseUser("{\"login\": \"true\", \"id\": 3, \"nikname\": \"aysel\", \"name\": \"Aysel\", \"surname\": \"M\","
                + " \"mail\": \"a@example.com\", \"city\": \"Bakı\", \"gender\": \"woman\", \"status\": \"Tələbə\", \"dostluq_kodu\": 12345678,"
                + " \"year_of_birth\": \"null\", \"phone_number\": \"\", \"phone_model\": \"\", \"date\": \"01.09.2026\","
                + " \"time\": \"10:00:00\", \"unix_time\": \"\"}");
        assertEquals("aysel", user.nickname);
        assertEquals(12345678L, user.friendCode);
        assertEquals(0, user.yearOfBirth);
        assertEquals("01.09.2026", user.date);
        assertEquals("10:00:00", user.time);
        assertEquals(0L, user.unixTime);
    }
}
