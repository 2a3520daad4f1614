/*
 * Holds static helpers used by the games and by sharing. They snapshot a view into a bitmap, read
 * a drawable from the assets, lower-case Turkish letters, measure a view at screen width and test
 * for punctuation tokens.
 */
package info.evlalor.testler_ve_sinaqlar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class Utils {
    public static Bitmap captureView(View v) {
        // Draws the view at its current laid-out size. A view that has not been laid out has width
        // or height 0, for which createBitmap throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    public static Drawable loadAssetDrawable(Context context, String imgName, String folder, String extension) {
        Drawable drawable = null;
        try {
            // For example, ("share_wp", "proverb", "png") opens "pics/proverb/share_wp.png".
            InputStream stream = context.getAssets().open("pics"+ '/'+folder+'/'+imgName+'.'+extension);
            drawable = Drawable.createFromStream(stream, null);
            stream.close();
        } catch (IOException ex) {
            // Missing asset: return null
        }
        return drawable;
    }

    public static String toLowerTurkish(String text) {
        String newText;
        // The cases cover single capital letters only; anything else, including whole words, goes
        // through the Turkish locale. There "I" becomes "ı" and "İ" becomes "i", e.g. "KİTAB"
        // gives "kitab". A null text throws NullPointerException.
        switch (text) {
            case "Ö":
                newText = "ö";
                break;
            case "Ğ":
                newText = "ğ";
                break;
            case "Ü":
                newText = "ü";
                break;
            case "Ç":
                newText = "ç";
                break;
            case "I":
                newText = "ı";
                break;
            case "Ş":
                newText = "ş";
                break;
            case "İ":
                newText = "i";
                break;
            default:
                newText = text.toLowerCase(new Locale("tr"));
                break;
        }
        return newText;
    }

    /** The width the view takes when it fills the screen's width, as the games' match_parent views do. */
    public static int measureWidth(View view) {
        int size = View.MeasureSpec.makeMeasureSpec(view.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY);
        // The height is left unspecified so the view takes its natural height; the call also
        // leaves the view in its measured state.
        view.measure(size, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    public static boolean isPunctuation(String word) {
        // Only whole-string matches count, so "?!" and "!?" are tokens of their own, while "..."
        // or "a," are not punctuation here.
        return word.equals(",") || word.equals("-") || word.equals("!") || word.equals("?!") || word.equals("!?")
                || word.equals("?") || word.equals("`") || word.equals("'") || word.equals("\"")
                || word.equals(".")|| word.equals("_") || word.equals(":") || word.equals(";");
    }
}
