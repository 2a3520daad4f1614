/*
 * Lists NewsItems as quiz rows and shows each date heading only above the first item of a run with
 * the same addedDate. Each title is rendered as HTML in a WebView, with a red "(online)" tag when
 * mode is not "offline". Tapping the row, or lifting a finger on its WebView, opens a QuizFragment
 * with the quiz id. If the device is offline and the quiz is not an offline one, a toast is shown
 * instead.
 */
package info.evlalor.testler_ve_sinaqlar.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.data.model.NewsItem;
import info.evlalor.testler_ve_sinaqlar.ui.main.quiz.QuizFragment;
import info.evlalor.testler_ve_sinaqlar.util.NetworkChecker;
import info.evlalor.testler_ve_sinaqlar.util.Utils;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

    private List<NewsItem> items;
    private FragmentActivity activity;
    /**
     * Taken once from the list size in the constructor and never updated, so getCount does not
     * follow later changes to the list.
     */
    private int count;

    public NotificationAdapter(FragmentActivity activity, List<NewsItem> items) {
        this.activity = activity;
        this.items = items;
        count = items.size();
    }

    @Override
    public int getCount() {
        return count;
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
    public int getItemViewType(int i) {
        // Defers to BaseAdapter, which reports one view type (0) for every row.
        return super.getItemViewType(i);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // check if the view already exists
        // if so, no need to inflate again
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_item_quiz, viewGroup, false);

        }
        final NewsItem item = items.get(position);

        WebView webView = (WebView) view.findViewById(R.id.lblListItem);
        TextView textView = (TextView) view.findViewById(R.id.sinaq_id);
        TextView textViewDate = (TextView) view.findViewById(R.id.date);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);

        // the date is shown only above the first item of each day
        if (position > 0 && items.get(position-1).addedDate.equals(item.addedDate)) {
            // The check looks only at the row above, so dates must be adjacent: A, A, B shows
            // dates at 0 and 2.
            textViewDate.setVisibility(View.GONE);
        } else {
            textViewDate.setVisibility(View.VISIBLE);
            textViewDate.setText(item.addedDate);
        }

        String imageName;
        // For example, subjectShort "riy" gives the asset name "riy_sinaq".
        imageName = item.subjectShort + "_sinaq";
        imageView.setImageDrawable(Utils.loadAssetDrawable(activity, imageName, "proverb", "png"));

        textView.setText("Sınaq-ID - " + item.quizId);

        // Any mode other than exactly "offline" counts as online; a null mode throws here.
        if (item.mode.equals("offline"))
            webView.loadDataWithBaseURL(null, item.title, "text/html", "utf-8", null);
        else
            webView.loadDataWithBaseURL(null, item.title + " <font color=red>(online)</font>", "text/html", "utf-8", null);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The quiz id travels only under the key "sinag_id"; renaming it here means
                // renaming it wherever the fragment arguments are read.
                bundle.putString("sinag_id", item.quizId);
                // The toast is shown only when both hold: the device is offline and the quiz is
                // not marked offline. Offline quizzes open without a connection.
                if (!NetworkChecker.getInstance().isOnline(activity) && !item.mode.equals("offline")) {
                    Toast.makeText(activity, "Online deyilsiniz", Toast.LENGTH_SHORT).show();
                } else {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    try {

                        Fragment quizFragment = QuizFragment.class.newInstance();

                        quizFragment.setArguments(bundle);

                        FragmentTransaction ft = fm.beginTransaction();
                        ft.addToBackStack("QuizListActivity");

                        // Set before replace so that the replace and its back-stack reversal
                        // animate.
                        ft.setCustomAnimations(R.anim.pull_in_from_right, R.anim.push_out_to_left, R.anim.pull_in_from_left, R.anim.push_out_to_right);
                        ft.replace(R.id.mainContent, quizFragment).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The WebView takes touches for itself, so the row's click listener does not fire on the
        // text. This listener repeats the same open logic on ACTION_UP, which also ends a drag
        // that finishes over the WebView.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Bundle bundle = new Bundle();
                        bundle.putString("sinag_id", item.quizId);
                        if (!NetworkChecker.getInstance().isOnline(activity) && !item.mode.equals("offline")) {
                            Toast.makeText(activity, "Online deyilsiniz", Toast.LENGTH_SHORT).show();
                        } else {
                            FragmentManager fm = activity.getSupportFragmentManager();
                            try {
                                Fragment quizFragment = QuizFragment.class.newInstance();

                                quizFragment.setArguments(bundle);

                                FragmentTransaction ft = fm.beginTransaction();
                                ft.addToBackStack("QuizListActivity");

                                ft.setCustomAnimations(R.anim.pull_in_from_right, R.anim.push_out_to_left, R.anim.pull_in_from_left, R.anim.push_out_to_right);
                                ft.replace(R.id.mainContent, quizFragment).commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
                // Consuming every event keeps the WebView from handling touches itself, so it
                // neither scrolls nor follows links.
                return true;
            }
        });
        return view;
    }
}
