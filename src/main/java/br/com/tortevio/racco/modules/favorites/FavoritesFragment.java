/*
 * Shows the user's favourite products from a JSON list stored in shared preferences and logs a
 * visit to the favourites screen. onCreateView opens the preferences and sends the navigation log
 * before inflating. onViewCreated then reads the stored list, parses it with Gson, and attaches a
 * FavoritesAdapter in a vertical list. The options menu is cleared so the screen shows no menu
 * items.
 */
package br.com.tortevio.racco.modules.favorites;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.model.enumerator.Screens;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment {

    private RecyclerView recyclerView;
    private FavoritesAdapter adapter;
    private TextView txtNameProdcut, txtValueProduct;
    private CircleImageView circleImageProduct;

    private SharedPreferences settings;
    private List<Product> myProductFavorite = new ArrayList<>();
    private APINAvigationLog apinAvigationLog;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Runs because setHasOptionsMenu(true) is called in onCreateView; clearing removes any
        // items already in the menu.
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // settings must be set here, before onViewCreated, which reads the favourites from it.
        settings = this.getContext().getSharedPreferences((getString(R.string.sharedPrefs)), Context.MODE_PRIVATE);

        // The log carries the stored user token prefixed with "token " (falling back to the
        // literal token), the Firebase instance token, the screen name, the app name and the OS
        // release; it is sent each time the view is created.
        apinAvigationLog = new APINAvigationLog(
                "token " + settings.getString("user_token", "token"),
                FirebaseInstanceId.getInstance().getToken(),
                Screens.FAVORITOS.toString(),
                getString(R.string.app_name),
                Build.VERSION.RELEASE);
        apinAvigationLog.sendNavigationLog();

        return inflater.inflate(R.layout.favorites_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtNameProdcut = view.findViewById(R.id.txt_favorite_desc_prod);
        txtValueProduct = view.findViewById(R.id.txt_favorite_valor_prod);
        circleImageProduct = view.findViewById(R.id.img_favorite_product);
        recyclerView = view.findViewById(R.id.recycle_view_favorites);

        Gson gson = new Gson();
        String savedProducts = settings.getString(getString(R.string.txtMyFavoriteProduct), "");
        // The anonymous TypeToken subclass keeps the generic List<Product> type, so Gson builds
        // Product objects rather than generic maps.
        Type type = new TypeToken<List<Product>>() {
        }.getType();
        myProductFavorite = gson.fromJson(savedProducts, type);

        // When parsing gives no list, no adapter is attached and the list stays empty.
        if (myProductFavorite != null) {
            // The adapter holds this same list object.
            adapter = new FavoritesAdapter(getContext(), myProductFavorite);

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        }
    }

}
