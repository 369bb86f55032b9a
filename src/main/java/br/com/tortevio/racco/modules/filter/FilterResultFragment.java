package br.com.tortevio.racco.modules.filter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.main.client.product.ProductAdapter;
import br.com.tortevio.racco.modules.model.Content;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.util.Pagination;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

/**
 * The products that match the filter screen's Pagination, in two columns.
 */
@RequiresPresenter(FilterResultPresenter.class)
public class FilterResultFragment extends NucleusSupportFragment<FilterResultPresenter> {

    private RecyclerView recyclerView;
    private ProgressBar loading;

    public static FilterResultFragment newInstance(Pagination page) {
        FilterResultFragment fragment = new FilterResultFragment();
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.category_filter_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Resultado");
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_categories);
        loading = (ProgressBar) view.findViewById(R.id.category_filter_loading);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        if (savedInstanceState == null) {
            getPresenter().setRequestFilter(FilterResultPresenter.NAME, (Pagination) getArguments().getSerializable("page"));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    public void onFilterResult(Content<Product> response, String name) {
        loading.setVisibility(View.GONE);
        if (response.getContentList().isEmpty()) {
            Toast.makeText(getContext(), "Produto não encontrado!", Toast.LENGTH_SHORT).show();
        }
        recyclerView.setAdapter(new ProductAdapter(getContext(), response.getContentList()));
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void onNetworkError(Throwable throwable) {
        loading.setVisibility(View.GONE);
        Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_LONG).show();
    }
}
