/*
 * Lists categories by name and, on tap, opens either a subcategory picker or the filters screen
 * for that category. The choice depends on how many entries in the app-wide category list held by
 * App name this category as parent. That list must therefore be filled before a row is tapped.
 * Both paths replace the content container and add the transaction to the back stack.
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
import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.model.Category;

import java.util.List;

public class CategoryFilterAdapter extends RecyclerView.Adapter<CategoryFilterAdapter.MyViewHolder> {

    private Context mContext;
    private List<Category> catogoryList;
    private App application;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewCategoryName;

        public MyViewHolder(View view) {
            super(view);
            textViewCategoryName = view.findViewById(R.id.textview_category_name);
        }
    }

    public CategoryFilterAdapter(Context mContext, List<Category> catogoryList) {
        this.mContext = mContext;
        this.catogoryList = catogoryList;
        // Casting the application context assumes the app's Application class is App; the adapter
        // reads the full category list from it, not from catogoryList.
        application = (App) mContext.getApplicationContext();
    }

    @Override
    public CategoryFilterAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_filter_card_view, parent, false);

        return new CategoryFilterAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CategoryFilterAdapter.MyViewHolder holder, int position) {

        final Category category = catogoryList.get(position);
        holder.textViewCategoryName.setText(category.nome);

        // Only the name text is clickable, not the whole row.
        holder.textViewCategoryName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A category with at least one child goes to the subcategory picker; a category
                // with none goes straight to filters with no subcategory.
                if (verifyAmountOfSubcategories(category) > 0) {
                    Fragment newFragment = SubcategoryFilterFragment.newInstance(category);

                    FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.flContent, newFragment).addToBackStack("fragment_details_product");
                    fragmentTransaction.commit();
                } else {
                    Fragment newFragment = FiltersFragment.newInstance(category, null);

                    FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.flContent, newFragment).addToBackStack("fragment_details_product");
                    fragmentTransaction.commit();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return catogoryList.size();
    }

    /**
     * Counts entries whose idPai equals this category's id in string form, skipping entries with
     * no parent. Example: for a category with id 7 and entries whose idPai is "7", null and "7",
     * the result is 2. The list is fetched from App on every loop step.
     */
    private int verifyAmountOfSubcategories(Category category) {
        int amount = 0;

        for (int i = 0; i < application.getCategoryList().size(); i++) {
            if (application.getCategoryList().get(i).idPai != null) {
                if (application.getCategoryList().get(i).idPai.equals(String.valueOf(category.id))) {
                    amount++;
                }
            }
        }

        return amount;
    }
}
