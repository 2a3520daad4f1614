/*
 * Lists one subject's NewsItems as quiz rows, each with the same icon built from subjectCode, the
 * quiz id and an HTML title in a WebView. Non-offline quizzes get a red "(online)" tag. A tap on
 * the row, or a finger lifted on the WebView, opens a QuizFragment carrying the quiz id.
 * Online-only quizzes are refused with a toast while the device is offline.
 */
package info.evlalor.testler_ve_sinaqlar.adapter;

import android.content.Context;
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

public class TestListAdapter extends BaseAdapter {

    private List<NewsItem> items;
    private FragmentActivity activity;
    /**
     * Used only for the icon name: "riy" gives the asset "riy_sinaq".
     */
    private String subjectCode;

    public TestListAdapter(FragmentActivity activity, List<NewsItem> items, String subjectCode) {
        this.activity = activity;
        this.items = items;
        this.subjectCode = subjectCode;
    }

    @Override
    public int getCount() {
        // Reads the list size on each call, so items added to the same list appear after
        // notifyDataSetChanged.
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        // check if the view already exists
        // if so, no need to inflate again
        if (view == null) {

            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With a null parent, the root layout params of list_item_quiz are ignored.
            view = layoutInflater.inflate(R.layout.list_item_quiz, null);

        }
        final NewsItem item = items.get(position);

        WebView webView = (WebView) view.findViewById(R.id.lblListItem);
        TextView textView = (TextView) view.findViewById(R.id.sinaq_id);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);

        // The same "_sinaq" icon for every row.
        imageView.setImageDrawable(Utils.loadAssetDrawable(activity, subjectCode + "_sinaq", "proverb", "png"));

        textView.setText("Sınaq-ID - " + item.quizId);

        // Only the exact string "offline" suppresses the "(online)" tag; a null mode throws.
        if (item.mode.equals("offline"))
            webView.loadDataWithBaseURL(null, item.title, "text/html", "utf-8", null);
        else
            webView.loadDataWithBaseURL(null, item.title + " <font color=red>(online)</font>", "text/html", "utf-8", null);

        // Rebound on every getView, so a recycled row opens the quiz it now shows.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("sinag_id", item.quizId);
                // Blocks only when the device is offline and the quiz needs a connection; offline
                // quizzes always open.
                if (!NetworkChecker.getInstance().isOnline(activity) && !item.mode.equals("offline")) {
                    Toast.makeText(activity, "Online deyilsiniz", Toast.LENGTH_SHORT).show();
                } else {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    try {
                        Fragment quizFragment = QuizFragment.class.newInstance();

                        quizFragment.setArguments(bundle);

                        FragmentTransaction ft = fm.beginTransaction();
                        ft.addToBackStack("QuizListActivity");

                        // Must precede replace, because animations apply only to operations added
                        // after them.
                        ft.setCustomAnimations(R.anim.pull_in_from_right, R.anim.push_out_to_left, R.anim.pull_in_from_left, R.anim.push_out_to_right);
                        ft.replace(R.id.mainContent, quizFragment).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Needed because the WebView takes touches before the row's click listener can see them.
        // ACTION_UP repeats the click logic, including at the end of a drag over the WebView.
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
                // Returning true for every event stops the WebView from scrolling or following
                // links itself.
                return true;
            }
        });
        return view;
    }
}
