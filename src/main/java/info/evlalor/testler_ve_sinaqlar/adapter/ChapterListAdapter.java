/*
 * Backs a two-level expandable list whose groups are Subjects and whose children are Labels. The
 * Labels are found in childrenMap under each subject's toString(). Group and child rows show an
 * icon whose name comes from the subject's shortName and, for children, the label's order. Tapping
 * a child row replaces mainContent with a QuizListFragment. That fragment receives the subject and
 * class names in a Bundle and is put on the back stack.
 */
package info.evlalor.testler_ve_sinaqlar.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.evlalor.testler_ve_sinaqlar.MyApplication;
import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.data.model.Label;
import info.evlalor.testler_ve_sinaqlar.data.model.Subject;
import info.evlalor.testler_ve_sinaqlar.ui.main.quiz.QuizListFragment;
import info.evlalor.testler_ve_sinaqlar.util.Utils;

import java.util.HashMap;
import java.util.List;

public class ChapterListAdapter extends BaseExpandableListAdapter {

    /**
     * Keyed by Subject.toString(); every group needs an entry here, or getChild and
     * getChildrenCount throw NullPointerException.
     */
    private HashMap<String, List<Label>> childrenMap;
    private FragmentActivity activity;
    private List<Subject> groups;
    private MyApplication app;

    public ChapterListAdapter(FragmentActivity activity, List<Subject> groups, HashMap<String, List<Label>> childrenMap) {
        this.activity = activity;
        this.groups = groups;
        this.childrenMap = childrenMap;
        app = (MyApplication) activity.getApplication();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Subject subject = groups.get(groupPosition);
        return childrenMap.get(subject.toString()).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is just the position, and hasStableIds returns false, so the list does not use
        // ids to track rows across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {

        final Label item = (Label) getChild(groupPosition, childPosition);
        final String childText = item.toString();
        final Subject group = (Subject) getGroup(groupPosition);

        // A recycled row is reused as is, and every field is overwritten below.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.home_list_item, null);
        }

        TextView textView = (TextView) view.findViewById(R.id.lblListItem);
        ImageView imageView = ((ImageView) view.findViewById(R.id.image));
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);

        // For example, shortName "riy" and order 3 give "riy_3"; the same string is sent as
        // "image_class" on tap.
        String imageName = group.shortName + "_" + item.order;

        Log.e("getGroupView", "getGroupView: Class names");
        imageView.setImageDrawable(Utils.loadAssetDrawable(activity, imageName, "proverb", "png"));

        // The listener is replaced on each bind, so a recycled row always opens the subject and
        // label it now shows.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // image_subject and fenn_qisa both carry shortName; sinif_tam carries the label
                // text shown in the row.
                Bundle bundle = new Bundle();
                bundle.putString("fenn_tam", group.toString());
                bundle.putString("sinif_tam", childText);
                bundle.putString("image_subject", group.shortName);
                bundle.putString("image_class", group.shortName + "_" + item.order);
                bundle.putString("fenn_qisa", group.shortName);

                FragmentManager fm = activity.getSupportFragmentManager();
                try {
                    // Class.newInstance needs a public no-argument constructor; any failure here
                    // or in the transaction is only printed, and the tap does nothing.
                    Fragment quizListFragment = QuizListFragment.class.newInstance();

                    quizListFragment.setArguments(bundle);
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.addToBackStack("QuizListActivity");
                    // Custom animations apply only to operations added after this call, so it must
                    // come before replace.
                    ft.setCustomAnimations(R.anim.pull_in_from_right, R.anim.push_out_to_left, R.anim.pull_in_from_left, R.anim.push_out_to_right);
                    ft.replace(R.id.mainContent, quizListFragment).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        textView.setText(childText);
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same toString() lookup as getChild, so both fail the same way for a subject
        // missing from the map.
        return this.childrenMap.get(this.groups.get(groupPosition).toString()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

        Subject subject = (Subject) getGroup(groupPosition);

        String headerTitle = subject.toString();
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.home_list_group_item, null);
        }

        TextView lblListHeader = (TextView) view.findViewById(R.id.lblListHeader);
        ImageView imageView = ((ImageView) view.findViewById(R.id.image));

        Log.e("getGroupView", "getGroupView: Subject names");
        // A group icon is named by shortName alone, for example "riy", while its children use
        // "riy_1", "riy_2" and so on.
        imageView.setImageDrawable(Utils.loadAssetDrawable(activity, subject.shortName, "proverb", "png"));
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
