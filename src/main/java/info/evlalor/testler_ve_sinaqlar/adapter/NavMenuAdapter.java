/*
 * Fills the navigation menu with Choice rows, each showing a label and an icon. A Choice's id
 * serves both as the row id and as the drawable resource for its icon.
 */
package info.evlalor.testler_ve_sinaqlar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.data.model.Choice;

import java.util.List;

public class NavMenuAdapter extends BaseAdapter {

    List<Choice> items;
    Activity activity;

    public NavMenuAdapter(Activity activity, List<Choice> items) {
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
    public long getItemId(int position) {
        // This is the same value used as the icon's drawable resource, so two choices with the
        // same icon also share a row id.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View vi = view;

        if (vi == null)
            vi = LayoutInflater.from(activity).inflate(R.layout.nav_menu_item, viewGroup, false);

        TextView titleView = (TextView) vi.findViewById(R.id.title);
        ImageView imageView = (ImageView) vi.findViewById(R.id.icon);

        titleView.setText(items.get(position).label);
        // id must be a valid drawable resource, or setImageResource cannot load an image.
        imageView.setImageResource(items.get(position).id);

        return vi;
    }

}
