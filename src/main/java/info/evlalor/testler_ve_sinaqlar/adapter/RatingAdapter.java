/*
 * Shows a leaderboard from Setting items. Position 0 is drawn as a fixed header row, so whatever
 * Setting sits at index 0 is never displayed. From position 1 on, each row shows its position as
 * the rank, then the nickname and score.
 */
package info.evlalor.testler_ve_sinaqlar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.data.model.Setting;

import java.util.List;

public class RatingAdapter extends BaseAdapter {

    List<Setting> items;
    Activity activity;

    public RatingAdapter(Activity activity, List<Setting> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View vi = view;

        if (vi == null)
            vi = LayoutInflater.from(activity).inflate(R.layout.quiz_rating_item, null);

        TextView textViewNick = (TextView) vi.findViewById(R.id.nikname);
        TextView textViewResult = (TextView) vi.findViewById(R.id.score);
        TextView textViewNo = (TextView) vi.findViewById(R.id.index);

        // the first row is the table header
        if (position == 0) {
            textViewNo.setText("No");
            textViewNick.setText("Nik");
            textViewResult.setText("Yığdığı bal");
        } else {
            // Position 3 shows "3."; the rank equals the list index, because index 0 is taken by
            // the header.
            textViewNo.setText(String.valueOf(position) + ".");
            textViewNick.setText(items.get(position).nickname);
            textViewResult.setText(String.valueOf(items.get(position).score));
        }


        return vi;
    }
}
