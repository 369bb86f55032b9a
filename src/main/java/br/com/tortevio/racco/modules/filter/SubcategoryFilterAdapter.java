/*
 * Lists subcategories as tappable names. A tap opens FiltersFragment for the parent category plus
 * the tapped subcategory. The adapter keeps a reference to the list it is given, so the item count
 * follows that list's current size.
 */
package br.com.tortevio.racco.modules.filter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.model.Category;

import java.util.List;

public class SubcategoryFilterAdapter extends RecyclerView.Adapter<SubcategoryFilterAdapter.MyViewHolder> {

    private Context mContext;
    private List<Category> subcategoryList;
    /**
     * Parent category passed to every FiltersFragment opened from this list.
     */
    private Category category;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewCategoryName;

        public MyViewHolder(View view) {
            super(view);

            textViewCategoryName = (TextView) view.findViewById(R.id.textview_category_name);
        }
    }

    /**
     * mContext must be a FragmentActivity, because the click handler casts it to get the fragment
     * manager.
     */
    public SubcategoryFilterAdapter(Context mContext, List<Category> subcategoryList, Category category) {
        this.mContext = mContext;
        this.subcategoryList = subcategoryList;
        this.category = category;
    }

    @Override
    public SubcategoryFilterAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_filter_card_view, parent, false);

        return new SubcategoryFilterAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SubcategoryFilterAdapter.MyViewHolder holder, int position) {

        // Final so the click listener can capture the subcategory at this position.
        final Category subcategory = subcategoryList.get(position);

        holder.textViewCategoryName.setText(subcategory.nome);

        holder.textViewCategoryName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Replaces flContent and adds to the back stack, so Back returns to the
                // subcategory list.
                Fragment newFragment = FiltersFragment.newInstance(category, subcategory);
                FragmentManager fragmentManager = ((FragmentActivity)mContext).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.flContent, newFragment).addToBackStack("fragment_details_product");
                fragmentTransaction.commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return subcategoryList.size();
    }
}
