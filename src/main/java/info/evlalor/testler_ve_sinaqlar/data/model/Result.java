/*
 * Carries one quiz outcome between Android components by writing its twelve fields to a Parcel and
 * rebuilding them through CREATOR.
 */
package info.evlalor.testler_ve_sinaqlar.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome of one quiz; duration is the spent time as text, timeSpent the same in seconds.
 */
public class Result implements Parcelable {

    public String nickname;
    public String testId;
    public int correctCount;
    public int wrongCount;
    public int skippedCount;
    public int totalCount;
    public int score;
    public String duration;
    public long timeSpent;
    public String date;
    public String time;
    public long timestamp;

    public Result() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so adding, removing or reordering a field on one side only shifts every later value,
     * for example reading a string where an int was written.
     */
    private Result(Parcel in) {
        nickname = in.readString();
        testId = in.readString();
        correctCount = in.readInt();
        wrongCount = in.readInt();
        skippedCount = in.readInt();
        totalCount = in.readInt();
        score = in.readInt();
        duration = in.readString();
        timeSpent = in.readLong();
        date = in.readString();
        time = in.readString();
        timestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(nickname);
        out.writeString(testId);
        out.writeInt(correctCount);
        out.writeInt(wrongCount);
        out.writeInt(skippedCount);
        out.writeInt(totalCount);
        out.writeInt(score);
        out.writeString(duration);
        out.writeLong(timeSpent);
        out.writeString(date);
        out.writeString(time);
        out.writeLong(timestamp);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android needs this static field to recreate Result objects from a Parcel and to build typed
     * arrays of them.
     */
    public static final Creator<Result> CREATOR = new Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel in) {
            return new Result(in);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };
}
