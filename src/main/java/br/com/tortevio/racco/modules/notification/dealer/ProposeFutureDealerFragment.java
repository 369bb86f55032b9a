/*
 * Shows the dealer a notification about one order. The order number and notification type come
 * from the fragment arguments, the order is requested from the presenter as the view is created,
 * and onGetOrder opens a modal dialog with the delivery window, date, products and total. The
 * dialog's title depends on the notification type, and its buttons replace the main content with a
 * proposal screen or with the tabs. The other presenter callbacks either show a toast and pop the
 * back stack or log the error, and onTimeSet writes a picked time into one of two fields.
 */
package br.com.tortevio.racco.modules.notification.dealer;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.main.MainActivity;
import br.com.tortevio.racco.modules.main.TabFragment;
import br.com.tortevio.racco.modules.main.client.order.client_saler_order_detail.ClientProposeAdapter;
import br.com.tortevio.racco.modules.main.dealer.open.detailSale.ProposeFragment;
import br.com.tortevio.racco.modules.model.Order;
import br.com.tortevio.racco.modules.model.ProposeFutureDelivery;
import br.com.tortevio.racco.modules.model.TypeNotification;
import br.com.tortevio.racco.modules.model.enumerator.Screens;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import com.google.firebase.iid.FirebaseInstanceId;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

@RequiresPresenter(ProposeFutureDealerPresenter.class)
public class ProposeFutureDealerFragment extends NucleusSupportFragment<ProposeFutureDealerPresenter> implements TimePickerDialog.OnTimeSetListener {
    private BasicFunctions basicFunctions = new BasicFunctions();
    /**
     * Order number parsed from the arguments; it is used both for the request and for the action
     * bar title.
     */
    private long pedido;
    private SharedPreferences settings;
    private Dialog dialog;
    private APINAvigationLog apinAvigationLog;
    private Button btnRealize;
    /**
     * Selects which delivery-hour view onTimeSet writes: true for textview_delivery_hour, false
     * for textview_delivery_hour_to.
     */
    private boolean isFirstHour = false;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private LinearLayout linear_buttons;

    /**
     * Order delivered by onGetOrder; crateDialogPropose reads it, so the dialog can only be built
     * after the order has arrived.
     */
    private Order orderPush;
    private String tipo;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing the menu removes any items the host activity or other fragments added while
        // this screen is shown.
        menu.clear();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        // The arguments must hold "pedido" as a decimal string; Long.valueOf throws
        // NumberFormatException otherwise. tipo is later compared with equals, so it must be
        // present too.
        pedido = Long.valueOf(args.getString("pedido"));
        tipo = args.getString("tipo");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // settings is loaded here and reused in onViewCreated, which Android calls afterwards. The
        // stored user token is sent with a "token " prefix; when no token is saved, the value
        // becomes "token token".
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        getPresenter().getOrder("token " + settings.getString("user_token", "token"), pedido);

        // The fragment's own layout is blank; the order is shown in the dialog that opens when the
        // reply arrives.
        View view = inflater.inflate((R.layout.screen_blank), container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Logs the visit to this screen with the user token, the Firebase instance token, the
        // screen name, the app name and the Android release.
        apinAvigationLog = new APINAvigationLog("token " + settings.getString("user_token", "token"),
                FirebaseInstanceId.getInstance().getToken(), Screens.REVENDEDOR_PEDIDO.toString(),
                getString(R.string.app_name), Build.VERSION.RELEASE);
        apinAvigationLog.sendNavigationLog();

        ((AppCompatActivity) (getActivity())).getSupportActionBar().setTitle("Pedido #" + pedido);

    }

    public void crateDialogPropose() {
        dialog = new Dialog(getContext());
        dialog.setCancelable(false);
        // requestFeature must come before setContentView, or the platform throws. Because
        // setCancelable(false) was set, the two buttons are the only way to close the dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(R.layout.dialog_recive_propose_dealer);
        dialog.show();


        TextView txtRangeHour = (TextView) dialog.findViewById(R.id.txt_range_hour_dealer);
        // The text reads "start time - end time" from the min and max deadlines.
        txtRangeHour.setText(getHourMin(basicFunctions.longToDate(orderPush.dataPrazoEntregaMin)) + " - " + getHourMin(basicFunctions.longToDate(orderPush.dataPrazoEntrega)));

        TextView txtDate = (TextView) dialog.findViewById(R.id.txt_date_delivered_dealer);
        // The delivery date is taken from the maximum deadline, the same value that ends the hour
        // range.
        txtDate.setText(basicFunctions.cutDate(basicFunctions.longToDate(orderPush.dataPrazoEntrega)));

        TextView txtNumOrder = (TextView) dialog.findViewById(R.id.txt_dialog_num_order_dealer);
        txtNumOrder.setText(getString(R.string.msgOrder) + "#" + orderPush.id);

        // Keeps the layout's own text when tipo matches none of the three types checkType tests.
        TextView txtTitleScreen = (TextView) dialog.findViewById(R.id.txt_title_dialog);


        checkType(txtTitleScreen);

        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view_dialog_propose_client_dealer);
        // Points MainActivity's shared progress bar field at the dialog's own one, so code that
        // uses that static field acts on the dialog while it is open.
        MainActivity.relativeProgressBar = (RelativeLayout) dialog.findViewById(R.id.relative_progress_bar_dialog);

        linear_buttons = (LinearLayout) dialog.findViewById(R.id.linear_buttons_dialog);

        // Products come from orderPush.produtos and are listed by ClientProposeAdapter.
        ClientProposeAdapter clientProposeAdapter = new ClientProposeAdapter(getContext(), orderPush.produtos);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(clientProposeAdapter);

        TextView txtValueTotal = (TextView) dialog.findViewById(R.id.txt_dialog_value_total_propose_dealer);
        txtValueTotal.setText("R$ " + basicFunctions.formatValueNumer(orderPush.valorProdutos));

        btnRealize = (Button) dialog.findViewById(R.id.btnRealizeAgain);

        Button btnClosePropose = (Button) dialog.findViewById(R.id.btnCloseProposeDealer);

        // Hidden on open; when shown and pressed, it replaces the main content with a proposal
        // screen for this order, keeps the change on the back stack and closes the dialog.
        btnRealize.setVisibility(View.GONE);
        btnRealize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment newFragment = ProposeFragment.orderInstance(orderPush.id);

                fragmentManager = getFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.flContent, newFragment).addToBackStack("ProposeFragmentOrder").commit();
                dialog.dismiss();
            }
        });
        btnClosePropose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the context to the hosting FragmentActivity to reach its fragment manager
                // and put the tabs in the main content. The dismiss is needed because the dialog
                // cannot be cancelled otherwise.
                FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.flContent, new TabFragment()).addToBackStack("ClientOrderDetailFragment").commit();
                dialog.dismiss();
            }
        });

    }

    public String getHourMin(String date) {
        // Returns everything from index 11 to the end; for a 16-character string that is the last
        // five characters. A string shorter than 11 characters throws
        // StringIndexOutOfBoundsException.
        String hourMin = date.substring(11, date.length());

        return hourMin;
    }

    private void checkType(TextView txtTitleScreen) {
        // tipo is compared with the codes of APL, CAN and PEE; any other value leaves the title
        // unchanged, and a null tipo throws NullPointerException.
        if (tipo.equals(TypeNotification.APL.getValue())) {
            txtTitleScreen.setText("Sua proposta foi aceita");
        } else if (tipo.equals(TypeNotification.CAN.getValue())) {
            txtTitleScreen.setText("Pedido cancelado pelo cliente");
        } else if (tipo.equals(TypeNotification.PEE.getValue())) {
            txtTitleScreen.setText("Cliente confirmou a entrega");
        }
    }

    public void onGetOrder(Order order, String name) {
        // Stores the order before building the dialog, since crateDialogPropose reads all of its
        // order data from orderPush; name is not used.
        orderPush = order;
        crateDialogPropose();
    }

    public void onAcceptOrder(Order order, String name) {
        Toast.makeText(getContext(), "Pedido Aceite", Toast.LENGTH_LONG).show();
    }

    public void onGetProposeFuture(ProposeFutureDelivery proposeFutureDelivery, String name) {
    }

    public void onCancelOrder(Order wsOrder, String name) {

        Toast.makeText(getContext(), "Proposta cancelada. Aguardando nova proposta", Toast.LENGTH_SHORT).show();
        // Popping the back stack leaves this screen once the toast is queued; onWaitPropose and
        // onNewPropose end the same way.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public void onWaitPropose(ProposeFutureDelivery proposeFutureDelivery, String name) {
        Toast.makeText(getContext(), "Aguardando nova proposta realizada com sucesso", Toast.LENGTH_SHORT).show();
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public void onNewPropose(ProposeFutureDelivery proposeFutureDelivery, String name) {
        Toast.makeText(getContext(), "Nova Data e Hora agendada com o cliente.\nEspere o cliente aceitar o agendamento.", Toast.LENGTH_SHORT).show();

        getActivity().getSupportFragmentManager().popBackStack();
    }

    public void onNetworkError(Throwable throwable) {
        // String.valueOf turns a null message into "null", so logging a message-less error does
        // not throw.
        Log.e("ERROR ORDER", String.valueOf(throwable.getMessage()));
    }

    public void onNetworkErrorGetOrder(Throwable throwable) {
        Log.e("ERROR ORDER", String.valueOf(throwable.getMessage()));
    }

    public void onNetworkErrorAcceptOrder(Throwable throwable) {
        Log.e("ERROR ORDER", String.valueOf(throwable.getMessage()));
    }

    public void onNetworkErrorNewPropose(Throwable throwable) {
        // The status code arrives as the exception message, with a trailing space as on the other
        // screens. Messages other than "500 " and "406 " show nothing, a null message included.
        if ("500 ".equals(throwable.getMessage())) {
            Toast.makeText(getContext(), "Erro ao enviar nova proposta.\nPor favor tente novamente.", Toast.LENGTH_LONG).show();
        } else if ("406 ".equals(throwable.getMessage())) {
            Toast.makeText(getContext(), "Tempo esgotado para enviar uma nova proposta.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        if (isFirstHour) {
            // getView() must already be available when the picker reports, since both target views
            // are looked up in it.
            TextView deliveryHour = (TextView) getView().findViewById(R.id.textview_delivery_hour);

            // %02d pads both parts to two digits: hour 9 and minute 5 give "09:05".
            deliveryHour.setText(String.format("%02d:%02d", hour, minute));
        } else {
            TextView deliveryHour = (TextView) getView().findViewById(R.id.textview_delivery_hour_to);

            deliveryHour.setText(String.format("%02d:%02d", hour, minute));
        }
    }
}
