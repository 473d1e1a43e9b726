/*
 * Adapts a list of SortOption objects to a spinner, inflating the same row layout for the closed
 * view and for each drop-down row. Each row shows the option's title and, when it has one, its
 * icon.
 */
package app.translator.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlatra.kazakhurdutranslator.R;

import java.util.ArrayList;

import model.SortOption;

public final class SortBySpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Raw list; every element must be a SortOption, or bindView throws ClassCastException.
     */
    public ArrayList items;
    public LayoutInflater inflater;
    /**
     * Holds the option bound most recently, not the user's choice; every bindView call overwrites
     * it.
     */
    public SortOption selectedItem = null;

    public SortBySpinnerAdapter(Activity activity, ArrayList items) {
        super(activity, R.layout.sortby_spinner_item, items);
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so a new row is inflated on every call.
        return bindView(position, parent);
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, parent);
    }

    public final View bindView(int position, ViewGroup parent) {
        // Inflated against parent but not attached, so the parent's layout params apply and the
        // spinner adds the row itself.
        View dropDownView = inflater.inflate(R.layout.sortby_spinner_item, parent, false);
        selectedItem = null;
        selectedItem = ((SortOption) items.get(position));
        TextView sortByView = dropDownView.findViewById(R.id.sort_by);
        ImageView sortImageView = dropDownView.findViewById(R.id.sort_image);
        sortByView.setText(selectedItem.title);
        // An iconRes of 0 means no icon, and the image view keeps whatever the layout gives it.
        if (selectedItem.iconRes != 0) {
            sortImageView.setImageResource(selectedItem.iconRes);
        }
        return dropDownView;
    }
}
