/*
 * Plain account record with public fields. friendCode is a long and yearOfBirth an int, so readers
 * convert the server's text, and ApiClientTest shows an absent year read as 0.
 */
package info.evlalor.testler_ve_sinaqlar.data.model;

/**
 * A registered user; friendCode is the 8-digit dostluq_kodu.
 */
public class User {

    public int id;
    public String nickname;
    public String name;
    public String surname;
    public String email;
    public String city;
    public String gender;
    public String status;
    public int yearOfBirth;
    public String source;
    public String password;
    public String androidVersion;
    public String phoneModel;
    public String phoneNumber;
    public long friendCode;
    public String date;
    public String time;
    public long unixTime;
}
