/*
 * Shows the dealer's open orders in a list, refreshes them every minute while this tab is the page
 * shown, and lets the dealer turn push notifications on or off. The lifecycle drives the
 * presenter: onCreateView, onResume and onPause ask for the push status, onResume starts a Timer
 * that posts the orders request to the main thread, and onPause cancels it. Results come in
 * through public methods: onItems rebuilds the list, recivePush sets the switch and asks for app
 * info, onAppInfo may offer an update, and onNetworkError shows toasts. A navigation log is sent
 * whenever the fragment is both started and visible.
 */
package br.com.tortevio.racco.modules.main.dealer.open;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.main.TabFragment;
import br.com.tortevio.racco.modules.model.AppInfo;
import br.com.tortevio.racco.modules.model.Client;
import br.com.tortevio.racco.modules.model.Open;
import br.com.tortevio.racco.modules.model.enumerator.Screens;
import br.com.tortevio.racco.modules.model.request.ClientOnOfRequest;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

import retrofit.RetrofitError;

@RequiresPresenter(OpenPresenter.class)
public class OpenFragment extends NucleusSupportFragment<OpenPresenter>{


    private RecyclerView recyclerView;
    private CoordinatorLayout coordinatorLayout;
    private ProgressBar loading;
    private OpenAdapter openAdapter;
    private List<Open> listOpen;
    private SharedPreferences settings;
    private RelativeLayout relativeLayoutEmptyOpenList;
    private LinearLayout bottomBox;
    private CoordinatorLayout mainContent;
    Handler handlerAsync;
    TimerTask doAsynchronousTask ;
    private boolean isTouched = false;
    Fragment frag;
    Timer timer ;
    private SwitchCompat switchNotification;
    private TextView textview;
    private Client client;
    public boolean isCancel;
    private Boolean isStarted = false;
    private Boolean isVisible = false;
    private APINAvigationLog apinAvigationLog;
    @Override
    public void onStart()
    {
        super.onStart();

        isStarted = true;
        // setUserVisibleHint can arrive before or after onStart, so both places check both flags,
        // and whichever comes second sends the log.
        if (isVisible && isStarted) {
            viewDidAppear();
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isStarted && isVisible) {
            viewDidAppear();
        }
    }

    /**
     * Reads settings, which onCreateView loads, so this works only once the view exists; the user
     * token falls back to the text token when none is stored.
     */
    public void viewDidAppear(){

        apinAvigationLog = new APINAvigationLog("token " + settings.getString("user_token", "token"), FirebaseInstanceId.getInstance().getToken(),
                Screens.REVENDEDOR_ABERTOS.toString(),
                getString(R.string.app_name),
                Build.VERSION.RELEASE);
        apinAvigationLog.sendNavigationLog();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu leaves this tab with no option items from the host activity or from
        // other fragments.
        menu.clear();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.actionbar_orders_open, container, false);
        // settings is loaded here, before anything else reads it; every later request builds its
        // authorization as the text token plus a space plus the stored user_token.
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        getPresenter().statuPush("token "+settings.getString("user_token", "token"));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Pedidos");

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_list_open);
        relativeLayoutEmptyOpenList = (RelativeLayout)view.findViewById(R.id.empty_open_list_layout);
        switchNotification = (SwitchCompat)view.findViewById(R.id.btn_online_offline_open);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
        mainContent = (CoordinatorLayout) view.findViewById(R.id.open_fragment_content);
        bottomBox = (LinearLayout) view.findViewById(R.id.bottomBox);
        loading = (ProgressBar) view.findViewById(R.id.open_fragment_loading);

        client = new Client();

        // Only changes made by a finger reach the presenter: the touch listener raises isTouched
        // and this listener clears it, so setChecked from recivePush updates the switch without
        // sending on_Of back. client.recebepush mirrors the new state locally.
        switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isTouched ) {
                    isTouched = false;
                    if (isChecked) {
                       getPresenter().on_Of("token "+settings.getString("user_token", "token"),  true);
                        client.recebepush = true;

                    } else {
                        getPresenter().on_Of("token "+settings.getString("user_token", "token"), false);
                        client.recebepush = false;
                    }
                }
            }
        });

        switchNotification.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false lets the switch still handle the touch and toggle itself, which
                // then fires the change listener above.
                isTouched = true;
                return false;
            }
        });
    }

    public void onItems(List<Open> itemsOpen, String name) {
        // An empty list shows the empty layout, a later non-empty one the list again; the adapter
        // is still rebuilt below.
        if(itemsOpen.size() == 0){
            recyclerView.setVisibility(View.GONE);
            relativeLayoutEmptyOpenList.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            relativeLayoutEmptyOpenList.setVisibility(View.GONE);
        }

        // The adapter gets a copy, so its moves and dismissals change listOpen rather than the
        // list the caller passed; a new adapter and layout manager replace the old ones on each
        // call.
        listOpen = new ArrayList<>();
        listOpen.addAll(itemsOpen);
        openAdapter = new OpenAdapter(getContext(), listOpen);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(openAdapter);
        loading.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);
        bottomBox.setVisibility(View.VISIBLE);
    }

    public void onlineOffline(Client items, String name) {

    }

    public void onAppInfo(AppInfo response){

        // Any versao other than this fixed string, older or newer, offers the update; the action
        // opens the app's store listing through a market URI.
        if (!response.versao.equals("1.14")) {
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, "Atualização disponível!", Snackbar.LENGTH_LONG);
            snackbar.setAction("Atualizar", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intentPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=br.com.tortevio.racco"));
                    startActivity(intentPlayStore);
                }
            });
            snackbar.setActionTextColor(Color.RED);
            snackbar.show();
        }
    }

    public void onNetworkError(Throwable throwable) {
        // A message exactly equal to this text, trailing space included, shows the address alert.
        // Otherwise only a RetrofitError of kind NETWORK gets a toast, and every other error is
        // ignored without feedback.
        if ("417 ".equals(throwable.getMessage())) {

            Toast.makeText(getContext(), R.string.address_message_alert,Toast.LENGTH_LONG).show();

        } else if (throwable instanceof RetrofitError) {

            RetrofitError error = (RetrofitError) throwable;

            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                Toast.makeText(getContext(), "Verifique sua conexão com a internet!", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Cancels the task and the timer and sets isCancel, so a refresh already posted to the handler
     * skips its request; timer is null before the first onResume, hence the check.
     */
    public void onPause() {
        super.onPause();
        if(timer != null){
            doAsynchronousTask.cancel();
            timer.cancel();
            timer = null;
            isCancel = true;
        }
        getPresenter().statuPush("token "+settings.getString("user_token", "token"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears isCancel before starting a new timer, so its first run, scheduled with no delay,
        // can request the orders right away.
        isCancel = false;
        callAsynchronousTask();
        getPresenter().statuPush("token "+settings.getString("user_token", "token"));
    }

    // Refreshes the open orders every minute while this tab is the one shown in the pager.
    public void callAsynchronousTask() {

        // The Handler is created on the thread that calls this, the main thread from onResume, so
        // the Timer's background thread only posts and the presenter request runs on the main
        // thread.
        handlerAsync = new Handler();
        timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handlerAsync.post(new Runnable() {
                    public void run() {
                        try {
                            if(!isCancel) {
                                // FragmentPagerAdapter tags its pages as android:switcher:<pager
                                // id>:<position>, so this finds the page currently shown and
                                // refreshes only when it is this fragment. A missing page leaves
                                // frag null, and the resulting exception is caught below.
                                int position = TabFragment.viewPager.getCurrentItem();
                                frag = getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
                                if (frag.getClass().getName().contains("OpenFragment")) {
                                    getPresenter().request("token "+settings.getString("user_token", "token"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // The first run is immediate, then one every 60000 ms, which is one minute.
        timer.schedule(doAsynchronousTask, 0, 60000);
    }

    /**
     * Both branches set the switch to clientOn.ativar, and isTouched is false here, so this does
     * not send on_Of. App info is requested even when clientOn is null.
     */
    public void recivePush(ClientOnOfRequest clientOn, String nome){
        if(clientOn != null){
            if(clientOn.ativar){
                switchNotification.setChecked(clientOn.ativar);
            }else{
                switchNotification.setChecked(clientOn.ativar);
            }
        }
        getPresenter().getAppInfo();

    }
}
