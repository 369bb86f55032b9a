/*
 * Shows a list of items fetched by BrandPresenter in a ListView titled "Marcas". The fragment
 * inflates its layout, binds an ArrayAdapter, and asks the presenter for data only on a fresh
 * start. The presenter then calls onItems with the result, or onNetworkError with the failure, on
 * the main thread.
 */
package br.com.tortevio.racco.modules.brand;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.ServerAPI;

import java.util.List;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

@RequiresPresenter(BrandPresenter.class)
public class BrandFragment extends NucleusSupportFragment<BrandPresenter> {

    /**
     * Set in onViewCreated, so it is null until the view exists.
     */
    ArrayAdapter<ServerAPI.Item> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.brand_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Marcas");
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter = new ArrayAdapter<ServerAPI.Item>(getContext(), R.layout.brand_item_list));

        // On recreation the request is not started again; the presenter's restartable is relied on
        // to deliver the data.
        if (savedInstanceState == null) {
            getPresenter().request(BrandPresenter.NAME);
        }
    }

    /**
     * Replaces all rows with the result; requester is not used here.
     */
    public void onItems(List<ServerAPI.Item> result, String requester) {
        adapter.clear();
        adapter.addAll(result);
    }

    public void onNetworkError(Throwable error) {
        Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
    }


}
