/*
 * Shows the subcategories of one category so the user can pick one to filter. When the view is
 * created it logs the visit and sets the title from the category. It then takes every entry in the
 * App's category list whose parent id matches and binds them to a RecyclerView through
 * SubcategoryFilterAdapter. The list is built in memory without a request, so the progress bar is
 * hidden right away.
 */
package br.com.tortevio.racco.modules.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.model.Category;
import br.com.tortevio.racco.modules.model.enumerator.Screens;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

public class SubcategoryFilterFragment extends Fragment {

    private App application;
    private RecyclerView recyclerView;
    private ProgressBar loading;
    private SubcategoryFilterAdapter adapter;

    private List<Category> subcategoryList;

    private SharedPreferences settings;

    private APINAvigationLog apinAvigationLog;

    /**
     * Stores the category as the only argument; onViewCreated reads it back and needs it non-null
     * for the title.
     */
    static SubcategoryFilterFragment newInstance(Category category) {
        SubcategoryFilterFragment f = new SubcategoryFilterFragment();

        Bundle args = new Bundle();
        args.putSerializable("category", category);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same navigation log as the filter screen, tagged with the FILTRO_SUBCATEGORIA screen.
        settings = this.getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        apinAvigationLog = new APINAvigationLog("token " + settings.getString("user_token", "token"),
                FirebaseInstanceId.getInstance().getToken(), Screens.FILTRO_SUBCATEGORIA.toString(), getString(R.string.app_name), Build.VERSION.RELEASE);
        apinAvigationLog.sendNavigationLog();

        return inflater.inflate(R.layout.category_filter_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        this.setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstanceState);

        final Category category = (Category) getArguments().getSerializable("category");
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(category.nome);

        application = (App)getActivity().getApplicationContext();

        subcategoryList = new ArrayList<>();

        // Entries with a null idPai are skipped. The rest are kept when idPai equals the category
        // id as text, so category id 12 matches idPai "12". With no match the list stays empty and
        // the RecyclerView shows nothing.
        for (int i = 0; i < application.getCategoryList().size(); i++) {
            if (application.getCategoryList().get(i).idPai != null) {
                if (application.getCategoryList().get(i).idPai.equals(String.valueOf(category.id))) {
                    subcategoryList.add(application.getCategoryList().get(i));
                }
            }
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_categories);
        loading = (ProgressBar) view.findViewById(R.id.category_filter_loading);
        adapter = new SubcategoryFilterAdapter(getContext(), subcategoryList, category);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        // Loading ends at once because the list came from memory, not from a request.
        loading.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the menu; the setHasOptionsMenu(true) call in onViewCreated is what makes this
     * callback run.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }
}
