/*
 * Shows each brand as a checkbox row and keeps brandPerfilList, the ids of selected brands, in
 * step with the boxes. A row starts checked when its brand id is in that list, and checking or
 * unchecking adds or removes the id. The list is the one given to the constructor and
 * getmSelectedItems returns that same reference, so the caller reads the selection from it.
 */
package br.com.tortevio.racco.modules.perfil;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.model.Brand;

import java.util.List;

public class PerfilBrandAdapter extends RecyclerView.Adapter<PerfilBrandAdapter.MyViewHolder> {

    Context mContext;
    List<Brand> brandList;
    List<Integer> brandPerfilList;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView textBrand;

        public MyViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.chkBrands);
            textBrand = (TextView) view.findViewById(R.id.txtNameBrands);

        }
    }

    public PerfilBrandAdapter(Context context, List<Brand> brands, List<Integer> brandPerfilList) {
        mContext = context;
        brandList = brands;
        this.brandPerfilList = brandPerfilList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.perfil_multi_choice_brand, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final Brand brand = brandList.get(position);
        holder.textBrand.setText(brand.nome);
        // Reset first because a recycled holder keeps the previous row's checked state. Its old
        // listener is dropped first, so the reset does not add or remove the previous row's id.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(false);

        if(!brandPerfilList.isEmpty()) {
            holder.textBrand.setText(brand.nome);

            // Each bind scans the whole selection list; a repeated id just sets the box checked
            // again.
            for (int brandSelected : brandPerfilList) {

                if (brandSelected == brand.id) {
                    holder.checkBox.setChecked(true);
                }
            }
        }



        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    brandPerfilList.add(brand.id);
                } else {
                    // The Integer cast selects remove(Object), so the id value is removed rather
                    // than an index: for id 3 the value 3 goes, not the element at index 3. Only
                    // its first occurrence is removed.
                    brandPerfilList.remove((Integer) brand.id);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return brandList.size();
    }

    /**
     * Returns the live list the checkbox listeners modify, not a copy.
     */
    public List<Integer> getmSelectedItems() {
        return brandPerfilList;
    }
}
