/*
 * Shows a checkbox list of names and tracks which rows the user ticks. Selections are kept twice:
 * selectedBrands holds row positions and is the list passed in by the caller, so the caller sees
 * every change. selectedItensList holds the matching names. Binding restores each box from
 * selectedBrands, and clicks add or remove the pair together.
 */
package br.com.tortevio.racco.modules.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.tortevio.racco.R;

import java.util.ArrayList;
import java.util.List;

public class FiltersAdapter extends RecyclerView.Adapter<FiltersAdapter.MyViewHolder> {

    private Context mContext;
    private List<String> genreList;
    /**
     * Starts empty and is filled only through binds and clicks, so names of recorded rows that
     * were never bound are absent.
     */
    private List<String> selectedItensList = new ArrayList<>();
    private List<Integer> selectedBrands = new ArrayList<>();

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewBrandName;
        public CheckBox checkBoxBrands;

        public MyViewHolder(View view) {
            super(view);
            textViewBrandName = view.findViewById(R.id.textview_brand_name);
            checkBoxBrands = view.findViewById(R.id.checkbox_brands);
        }
    }


    /**
     * The given list replaces the empty default and is used directly, not copied.
     */
    public FiltersAdapter(Context mContext, List<String> genreList, List<Integer> selectedBrands) {
        this.mContext = mContext;
        this.genreList = genreList;
        this.selectedBrands = selectedBrands;
    }

    @Override
    public FiltersAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filters_card_view, parent, false);

        return new FiltersAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FiltersAdapter.MyViewHolder holder, final int position) {
        final String genre = genreList.get(position);
        holder.textViewBrandName.setText(genre);
        // The box shows whether the position is recorded, so a row bound again keeps the user's
        // choice; a recorded row's name is added once.
        holder.checkBoxBrands.setChecked(selectedBrands.contains(position));

        if (holder.checkBoxBrands.isChecked() && !selectedItensList.contains(genre)) {
            selectedItensList.add(genre);
        }
        holder.checkBoxBrands.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An unrecorded row is added only if the click left the box checked; a recorded
                // row is removed whatever the box now shows.
                if (!selectedBrands.contains(position)){
                    if (holder.checkBoxBrands.isChecked()) {
                        selectedItensList.add(genre);
                        selectedBrands.add(position);
                    }
                } else {
                    // pos is an int, so remove treats it as an index, which is why the position is
                    // first turned into its index. Example: with [4, 2] and a click on row 2, the
                    // search gives 1 and the list becomes [4].
                    int pos = searchSelectedBrand(position);
                    selectedBrands.remove(pos);
                    // The name is removed by value, first match only.
                    selectedItensList.remove(genre);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return genreList.size();
    }

    public List<String> getSelectedBrandList() {
        return selectedItensList;
    }
    public List<Integer> getSelectedBrands() {
        return selectedBrands;
    }

    // Returns the index of the given position in selectedBrands, or the position itself if absent
    public int searchSelectedBrand(int position){

        for (int i = 0; i < selectedBrands.size(); i++){
            int pos = selectedBrands.get(i);
            if (pos == position){
                position = i;
                break;
            }
        }
        return position;
    }
}
