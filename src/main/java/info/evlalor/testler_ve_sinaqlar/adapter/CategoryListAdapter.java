/*
 * Backs a ListView of WhoWhatWhereCategory rows and turns a tap on a published row into fragment
 * navigation. getView inflates or reuses a row, shows a thumbnail looked up from the category's
 * shortName, and chooses between two row states. An unpublished row gets a styled suffix and no
 * click handler. A published row's click builds a Bundle and passes it to openFragment, which
 * swaps WhatWhoWhereFragment into R.id.mainContent on the back stack. The activity is the single
 * shared dependency, used for inflation, asset loading and the support FragmentManager.
 */
package info.evlalor.testler_ve_sinaqlar.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.WhoWhatWhereCategory;
import info.evlalor.testler_ve_sinaqlar.ui.main.category.WhatWhoWhereFragment;
import info.evlalor.testler_ve_sinaqlar.util.Utils;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter {
    /**
     * Needs to be a FragmentActivity because openFragment uses getSupportFragmentManager, and
     * getView inflates rows from this same context.
     */
    private FragmentActivity activity;
    private List<WhoWhatWhereCategory> items;

    public CategoryListAdapter(FragmentActivity activity, List<WhoWhatWhereCategory> items) {
        this.activity = activity;
        this.items = items;
    }

    // Shows the trailing suffix smaller and in red
    private SpannableString styleSuffix(String name) {
        // The name must end with this literal, ten characters long; for a 20-character name both
        // spans cover indices 10 to 20. A name shorter than the suffix gives a negative start, and
        // setSpan rejects it.
        final int suffixLength = "(tezlikl\u0259)".length();
        SpannableString categoryName = new SpannableString(name);
        final RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
        categoryName.setSpan(sizeSpan, categoryName.length() - suffixLength, categoryName.length(), 0);
        categoryName.setSpan(new ForegroundColorSpan(Color.RED), categoryName.length() - suffixLength, categoryName.length(), 0);
        return categoryName;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when the list contents change.
        return position;
    }

    private void openFragment(Class fragment, Bundle args) {
        FragmentManager fm = this.activity.getSupportFragmentManager();
        try {
            // Reflection needs a public no-argument constructor; if creation fails, the trace is
            // printed and no navigation happens.
            Fragment f = (Fragment) fragment.newInstance();
            f.setArguments(args);
            FragmentTransaction ft = fm.beginTransaction();
            // Naming the entry "category" means Back pops the fragment and returns to this list.
            ft.addToBackStack("category");
            ft.replace(R.id.mainContent, f).commit();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final WhoWhatWhereCategory category = items.get(position);
        // Rows are recycled, so everything set below must be set on both branches, or a reused row
        // keeps the previous category's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.first_menu_item, parent, false);
        }
        final TextView name = convertView.findViewById(R.id.name);
        final TextView header = convertView.findViewById(R.id.header);
        final ImageView thumbNail = convertView.findViewById(R.id.image);
        // The image is reloaded on every getView call, because a recycled row still shows the
        // previous category's thumbnail.
        thumbNail.setImageDrawable(Utils.loadAssetDrawable(activity, "nedir_kimdir_haradir_" + category.shortName, "www", "png"));
        // Only the exact string "Yes" counts as published, so "yes" or any other value gives the
        // disabled row. A null publish would throw here.
        if (!category.publish.equals("Yes")) {
            name.setText(styleSuffix(category.fullName + " (tezlikl\u0259)"));
            // A reused row may still hold a published category's listener.
            convertView.findViewById(R.id.layout).setOnClickListener(null);
        } else {
            name.setText(category.fullName);
            // The listener captures this call's category, so a click always opens the category the
            // row currently shows.
            convertView.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Bundle bundle = new Bundle();
                    bundle.putString("kot_qisa", category.shortName);
                    bundle.putString("kot_tam", category.fullName);
                    openFragment(WhatWhoWhereFragment.class, bundle);
                }
            });
        }
        return convertView;
    }

}
