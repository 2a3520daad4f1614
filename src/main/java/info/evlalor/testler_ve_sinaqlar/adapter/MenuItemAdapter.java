/*
 * Fills the main menu from ScoreRecord items. It draws a category header above the first item of
 * each run of equal categories, so items must arrive grouped by category. An item's kind picks its
 * icon and the screen opened on tap. Items whose publish is not "Yes" get a small red suffix.
 */
package info.evlalor.testler_ve_sinaqlar.adapter;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.data.model.ScoreRecord;
import info.evlalor.testler_ve_sinaqlar.ui.main.quiz.HomeFragment;
import info.evlalor.testler_ve_sinaqlar.ui.main.category.CategoryFragment;
import info.evlalor.testler_ve_sinaqlar.ui.main.proverb.game.ProverbGameFragment2;
import info.evlalor.testler_ve_sinaqlar.util.Utils;

import java.util.List;

public class MenuItemAdapter extends BaseAdapter {

    private FragmentActivity activity;
    private List<ScoreRecord> items;

    public MenuItemAdapter(FragmentActivity activity, List<ScoreRecord> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Shrinks the last 10 characters to 80% size and colours them red; " (tezliklə)" has 11
     * characters, so the styled part is "(tezliklə)" without the leading space. A string shorter
     * than 10 characters would give a negative start and make setSpan throw, but the only caller
     * always appends the suffix.
     */
    private SpannableString styleTitle(String title) {

        SpannableString spannableString = new SpannableString(title);

        RelativeSizeSpan smallSpan = new RelativeSizeSpan(0.8f);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);


        int start = spannableString.length() - 10;
        int end = spannableString.length();

        spannableString.setSpan(smallSpan, start, end, 0);
        spannableString.setSpan(redSpan, start, end, 0);

        return spannableString;

    }

    /**
     * Creates the fragment by reflection and swaps it into mainContent on the "FirstMenu" back
     * stack entry, with no custom animations. Only the two reflection exceptions are caught and
     * printed.
     */
    private void showFragment(Class clazz) {
        FragmentManager fm = activity.getSupportFragmentManager();
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.addToBackStack("FirstMenu");
            ft.replace(R.id.mainContent, (Fragment) clazz.newInstance()).commit();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // check if the view already exists
        // if so, no need to inflate again
        final ScoreRecord item = items.get(position);
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.first_menu_item, viewGroup, false);

        }

        TextView textView = (TextView) view.findViewById(R.id.name);
        TextView header = (TextView) view.findViewById(R.id.header);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        imageView.setImageDrawable(Utils.loadAssetDrawable(activity, item.kind, "proverb", "png"));

        // Any publish other than exactly "Yes" gets the styled suffix. A null publish throws here.
        if (!item.publish.equals("Yes")) {
            textView.setText(styleTitle(item.name + " (tezliklə)"));
        } else {
            textView.setText(item.name);
        }

        // Example: categories A, A, B give headers at positions 0 and 2. A later A after B would
        // get a second header.
        if (position == 0 || !items.get(position - 1).category.equals(item.category)) {
            Log.e("getView", "getView: inside");
            header.setVisibility(View.VISIBLE);
            // toUpperCase() uses the device's default locale.
            header.setText(item.category.toUpperCase());
        } else {
            // GONE also hides a header left visible on a recycled row.
            header.setVisibility(View.GONE);
        }

        View layout = view.findViewById(R.id.layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The target screen depends on kind alone, not on publish; a kind other than these
                // three does nothing on tap.
                if (item.kind.equals("fenler_uzre_sinaqlar")) {

                    showFragment(HomeFragment.class);

                } else if (item.kind.equals("atalar_sozunu_tap")) {

                    showFragment(ProverbGameFragment2.class);

                } else if (item.kind.equals("bu_nedir")) {
                    showFragment(CategoryFragment.class);
                }
            }
        });

        return view;
    }
}
