/*
 * Shows the top-level product categories fetched by CategoryFilterPresenter and logs a visit to
 * the category filter screen. onCreateView sends the navigation log, and onViewCreated sets the
 * title and starts the request on a fresh start. The presenter later calls onItems or
 * onNetworkError. onItems stores the full category list in App, where CategoryFilterAdapter looks
 * up children, then shows only categories without a parent, swapping the loading bar for the list.
 */
package br.com.tortevio.racco.modules.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.model.Category;
import br.com.tortevio.racco.modules.model.enumerator.Screens;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

@RequiresPresenter(CategoryFilterPresenter.class)
public class CategoryFilterFragment extends NucleusSupportFragment<CategoryFilterPresenter> {

    private RecyclerView recyclerView;
    private CategoryFilterAdapter adapter;
    private SharedPreferences settings;
    private APINAvigationLog apinAvigationLog;
    private App application;
    private ProgressBar loading;
    private List<Category> categoryList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        settings = this.getContext().getSharedPreferences((getString(R.string.sharedPrefs)), Context.MODE_PRIVATE);

        // Same log shape as the other screens, tagged with the category filter screen name; sent
        // whenever the view is created.
        apinAvigationLog = new APINAvigationLog(
                "token " + settings.getString("user_token", "token"),
                FirebaseInstanceId.getInstance().getToken(),
                Screens.FILTRO_CATEGORIA.toString(),
                getString(R.string.app_name),
                Build.VERSION.RELEASE);
        apinAvigationLog.sendNavigationLog();

        return inflater.inflate(R.layout.category_filter_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Enables onCreateOptionsMenu below, which empties the menu for this screen.
        setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Categorias");
        application = (App) getActivity().getApplicationContext();

        recyclerView = view.findViewById(R.id.recycler_view_categories);
        loading = view.findViewById(R.id.category_filter_loading);

        // Skipped on recreation; the presenter's cached restartable is relied on to deliver again.
        if (savedInstanceState == null) {
            getPresenter().request(CategoryFilterPresenter.NAME);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    public void onItems(List<Category> result, String requester) {
        categoryList = new ArrayList<>();
        // Stored before filtering so the adapter can count subcategories from the full list,
        // including children not shown here.
        application.setCategoryList(result);

        // Only top-level categories are listed here
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i).idPai == null) {
                categoryList.add(result.get(i));
            }
        }

        // A new adapter is built for every delivery, so a repeated result rebuilds the list.
        adapter = new CategoryFilterAdapter(getContext(), categoryList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        // The loading bar is only hidden here; on error it stays visible.
        loading.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void onNetworkError(Throwable error) {
        Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
    }

}
