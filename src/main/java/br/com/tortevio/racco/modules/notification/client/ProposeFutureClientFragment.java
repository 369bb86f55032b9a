/*
 * Loads one order and its delivery proposal through the presenter, then shows them in a modal
 * dialog where the user can accept, close or wait, each behind a yes/no confirmation. onCreateView
 * starts the chain by requesting the order. onGetOrder stores the order and requests the proposal,
 * and onGetProposeFuture stores the proposal, copies its ids into orderAccept and opens
 * dialogScreen. The fields order, proposeFuture, orderAccept, settings and dialog are shared
 * across these steps, so dialogScreen needs order and proposeFuture set first, and onAcceptOrder
 * and onWaitPropose need the dialog already open. Those two handlers and onCancelOrder replace
 * flContent with OrderFragment, while onNetworkErrorGetOrder and onNetworkError only show a toast
 * and leave the dialog as it is.
 */
package br.com.tortevio.racco.modules.notification.client;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.main.MainActivity;
import br.com.tortevio.racco.modules.main.client.order.OrderFragment;
import br.com.tortevio.racco.modules.main.client.order.client_saler_order_detail.ClientProposeAdapter;
import br.com.tortevio.racco.modules.model.Order;
import br.com.tortevio.racco.modules.model.OrderAccept;
import br.com.tortevio.racco.modules.model.ProposeFutureDelivery;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import java.util.ArrayList;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

/**
 * Nucleus builds the ProposeFutureClientPresenter named here, and getPresenter() returns it for
 * every request this fragment sends.
 */
@RequiresPresenter(ProposeFutureClientPresenter.class)
public class ProposeFutureClientFragment extends NucleusSupportFragment<ProposeFutureClientPresenter> {

    private RelativeLayout relativeProgressBar;
    private LinearLayout relative_buttons;
    /**
     * Order number read from the arguments in onCreate; it stays 0 when no usable "pedido"
     * argument is present, and dialogScreen tests for that 0.
     */
    long pedido;
    /**
     * Holds the builder of the most recent confirmation; each button click replaces it with a new
     * one.
     */
    private AlertDialog.Builder alertDialog2;
    private Dialog dialog;
    private BasicFunctions basicFunctions;
    /**
     * Proposal currently on screen, set by onGetProposeFuture and overwritten by each
     * onFutureDelivery.
     */
    private ProposeFutureDelivery proposeFuture;
    /**
     * Request body for accepting; its idPedido and idproposta are filled from whichever proposal
     * arrived last.
     */
    private OrderAccept orderAccept;
    /**
     * Created in onViewCreated, so onFutureDelivery can only append after the view exists.
     */
    private ArrayList<ProposeFutureDelivery> proposeFutureDeliveryList;
    private Order order;
    private String tipo;

    /**
     * Assigned in onCreateView; every request reads user_token from it, so no request can be sent
     * before that point.
     */
    SharedPreferences settings;

    /**
     * Android re-creates fragments through this public no-argument constructor, so the helpers are
     * built here rather than passed in.
     */
    public ProposeFutureClientFragment() {
        this.basicFunctions = new BasicFunctions();
        this.orderAccept = new OrderAccept();
    }

    /**
     * Clearing the menu hides any items added by the activity or other fragments; this is only
     * called because onCreate sets setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    /**
     * The order goes under "objectPedido", but onCreate reads only "pedido" and "tipo", so a
     * fragment made here keeps pedido at 0.
     */
    public static ProposeFutureClientFragment newInstance(Order order) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("objectPedido", order);
        ProposeFutureClientFragment fragment = new ProposeFutureClientFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();

        // Bundle.getString returns null when "pedido" is missing or stored as a long, so a string
        // id is parsed here and a long id falls through to the else branch.
        if (arguments.getString("pedido") != null) {
            this.pedido = Long.valueOf(arguments.getString("pedido")); //GET BUNDLE PEDIDO
            this.tipo = arguments.getString("tipo");
        } else {
            // getLong gives 0 for a missing key, so only a positive id is taken; otherwise pedido
            // and tipo keep their defaults.
            if(arguments.getLong("pedido") > 0){
                this.pedido = arguments.getLong("pedido"); //GET BUNDLE PEDIDO
                this.tipo = arguments.getString("tipo");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The preferences must be loaded before the request below, which reads the token from
        // them.
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);

        // The header is "token " plus the stored value; with nothing stored it becomes "token
        // token". The request is started before the blank layout is inflated, and the layout
        // itself never shows the order.
        getPresenter().getOrder("token " +settings.getString("user_token", "token"), this.pedido);
        View blankFrameLayoutView = inflater.inflate(R.layout.screen_blank, container, false);

        return blankFrameLayoutView;
    }

    /**
     * Titles the activity's action bar with the order number, which assumes the host is an
     * AppCompatActivity.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Pedido #" + this.pedido);

        proposeFutureDeliveryList = new ArrayList<>();

    }

    /**
     * Requires order and proposeFuture to be non-null.
     */
    public void dialogScreen() {
        // String.valueOf lets a null status turn into text that lacks the marker instead of
        // throwing.
        if (String.valueOf(this.order.status).contains("AGUARDANDO_RETORNO_CLIENTE")) {
            // When pedido is 0 and onGetProposeFuture has already sent this request for the same
            // status, the same request is sent a second time here.
            if (this.pedido == 0) {
                getPresenter().getIdFutureDelivery("token " +settings.getString("user_token", "token"), this.order.id);
            }
        }
        this.dialog = new Dialog(getContext());
        // Android requires a window feature to be requested before content is set, so this call
        // must stay ahead of setContentView.
        this.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.dialog.setContentView(R.layout.dialog_recive_propose_client);
        // The dialog is shown before its views are filled; findViewById below works because the
        // content view is already set.
        this.dialog.show();

        TextView txtRangeHour = (TextView) this.dialog.findViewById(R.id.txt_range_hour);
        // Shows the proposal's window as the start hour (dataEntregaMin), then " á ", then the end
        // hour (dataEntrega).
        txtRangeHour.setText(getHourMin(this.basicFunctions.longToDate(this.proposeFuture.dataEntregaMin)) + " á " +
                getHourMin(this.basicFunctions.longToDate(this.proposeFuture.dataEntrega)));


        // Declared final so the confirmation listeners below can read the shown date when they
        // build their messages.
        final TextView txtDate = (TextView) this.dialog.findViewById(R.id.txt_date_delivered);
        txtDate.setText(this.basicFunctions.cutDate(this.basicFunctions.longToDate(this.proposeFuture.dataEntrega)));
        TextView txtNumOrder = (TextView) this.dialog.findViewById(R.id.txt_dialog_num_order);
        txtNumOrder.setText(getString(R.string.msgOrder) + " #" + this.order.id);

        RecyclerView recyclerView = (RecyclerView) this.dialog.findViewById(R.id.recycler_view_dialog_propose_client);

        // These two views are kept in fields so each confirmation can swap the buttons for the
        // progress bar while its request is pending.
        this.relativeProgressBar = (RelativeLayout) this.dialog.findViewById(R.id.relative_progress_bar_dialog);
        this.relative_buttons = (LinearLayout) this.dialog.findViewById(R.id.linear_buttons_dialog);

        // The product list comes from the order, not from the proposal.
        ClientProposeAdapter clientProposeAdapter = new ClientProposeAdapter(getContext(), this.order.produtos);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(clientProposeAdapter);

        TextView txtValueTotal = (TextView) this.dialog.findViewById(R.id.txt_dialog_value_total_propose);
        txtValueTotal.setText("R$ " + this.basicFunctions.formatValueNumer(this.order.valorTotal));

        Button btnOrder = (Button) this.dialog.findViewById(R.id.btnAccept);
        Button btnClose = (Button) this.dialog.findViewById(R.id.btnClose);
        Button btnWait = (Button) this.dialog.findViewById(R.id.btnWait);

        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message repeats pedido, the shown date and the order's dataPrazoEntrega
                // followed by dataPrazoEntregaMin. setCancelable(false) means only the yes or no
                // buttons close the confirmation.
                alertDialog2 = new AlertDialog.Builder(getContext());
                alertDialog2.setTitle(getString(R.string.titleBtnOrderDialogProposeFuture));
                alertDialog2.setMessage(getString(R.string.msgOrderBtnOrderDialogProposeFuture)
                        + pedido + "\n" + getString(R.string.msgDateDeliveryBtnOrderDialogProposeFuture)
                        + txtDate.getText().toString() + "\n" + getString(R.string.msgHourDeliveryBtnOrderDialogProposeFuture)
                        + getHourMin(basicFunctions.longToDate(order.dataPrazoEntrega))
                        + " - " + getHourMin(basicFunctions.longToDate(order.dataPrazoEntregaMin)));
                alertDialog2.setIcon(0);
                alertDialog2.setCancelable(false);
                alertDialog2.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        relative_buttons.setVisibility(View.GONE);
                        relativeProgressBar.setVisibility(View.VISIBLE);
                        // Sends orderAccept, so the ids used are those of the latest proposal
                        // received through onGetProposeFuture or onFutureDelivery.
                        getPresenter().getAcceptOrder("token " + settings.getString("user_token", "token"), orderAccept);
                    }
                });

                alertDialog2.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog2.show();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog2 = new AlertDialog.Builder(getContext());
                alertDialog2.setTitle(getString(R.string.titleDeliverybtnCloseDialogProposeFuture));
                alertDialog2.setMessage(getString(R.string.msgOrderBtnOrderDialogProposeFuture)
                        + pedido + "\n" + getString(R.string.msgDateDeliveryBtnOrderDialogProposeFuture)
                        + txtDate.getText().toString() + "\n" + getString(R.string.msgHourDeliveryBtnOrderDialogProposeFuture)
                        + getHourMin(basicFunctions.longToDate(order.dataPrazoEntrega))
                        + " - " + getHourMin(basicFunctions.longToDate(order.dataPrazoEntregaMin)));
                alertDialog2.setIcon(0);
                alertDialog2.setCancelable(false);
                alertDialog2.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        relative_buttons.setVisibility(View.GONE);
                        relativeProgressBar.setVisibility(View.VISIBLE);
                        // Unlike accept, this sends the whole order object rather than the
                        // proposal ids.
                        getPresenter().request("token " + settings.getString("user_token", "token"), order);
                    }
                });

                alertDialog2.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog2.show();
            }
        });

        btnWait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog2 = new AlertDialog.Builder(getContext());
                alertDialog2.setTitle(getString(R.string.titleDeliverybtnWaitDialogProposeFuture));
                alertDialog2.setMessage(getString(R.string.msgDeliverybtnWaitDialogProposeFuture));
                alertDialog2.setIcon(0);
                alertDialog2.setCancelable(false);
                alertDialog2.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        relative_buttons.setVisibility(View.GONE);
                        relativeProgressBar.setVisibility(View.VISIBLE);
                        // Only the proposal id is sent; onWaitPropose then closes the dialog and
                        // leaves the screen.
                        getPresenter().getWaitPropose("token " + settings.getString("user_token", "token"), orderAccept.idproposta);
                    }
                });

                alertDialog2.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                alertDialog2.show();
            }
        });
    }

    /**
     * Returns the characters from index 11 to the end, so a 16-character string gives its last
     * five. A string shorter than 11 characters throws StringIndexOutOfBoundsException.
     */
    public String getHourMin(String date) {
        String hourMin = date.substring(11, date.length());
        return hourMin;
    }

    /**
     * For "POP" and "PED" alike the dialog opens from onGetProposeFuture, once the proposal is here.
     */
    public void onGetOrder(Order response, String name) {
        // The order must be stored before the proposal request, because onGetProposeFuture reads
        // this.order.status.
        this.order = response;
        getPresenter().getProposeFuture("token " +settings.getString("user_token", "token"), this.pedido);
    }

    /**
     * Only a toast is shown; the screen stays on the blank layout because no dialog has been
     * opened yet.
     */
    public void onNetworkErrorGetOrder(Throwable throwable) {
        Toast.makeText(getContext(), getString(R.string.msgErrorConnection), Toast.LENGTH_LONG).show();
    }

    public void onGetProposeFuture(ProposeFutureDelivery proposeFutureDelivery, String name) {
        // The proposal ids are copied first so the accept and wait buttons have them once the
        // dialog opens.
        this.orderAccept.idPedido = proposeFutureDelivery.idPedido;
        this.orderAccept.idproposta = proposeFutureDelivery.id;

        this.proposeFuture = proposeFutureDelivery;

        if (String.valueOf(this.order.status).contains("AGUARDANDO_RETORNO_CLIENTE")) {
            getPresenter().getIdFutureDelivery("token " +settings.getString("user_token", "token"), this.order.id);
        }

        // Opening the dialog last makes sure order, proposeFuture and orderAccept are all set
        // before dialogScreen reads them.
        dialogScreen();
    }

    public void onFutureDelivery(ProposeFutureDelivery proposeFutureDelivery, String name) {
        // Overwrites the ids and the current proposal, so later accept or wait requests use this
        // one; the texts already shown in the dialog are not refreshed.
        this.proposeFutureDeliveryList.add(proposeFutureDelivery);
        this.orderAccept.idPedido = proposeFutureDelivery.idPedido;
        this.orderAccept.idproposta = proposeFutureDelivery.id;

        this.proposeFuture = proposeFutureDelivery;
    }

    public void onNetworkError(Throwable throwable) {
        // String.valueOf turns a null message into text before it is passed to Log.e.
        Log.e("ERROR ORDER", String.valueOf(throwable.getMessage()));
        // Compares the exact message text, including the trailing space. A null message counts
        // as a connection error.
        if ("406 ".equals(throwable.getMessage())) {
            Toast.makeText(getContext(), getString(R.string.msgErrorNotCancel), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), getString(R.string.msgErrorConnection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The casts to FragmentActivity only hold while the fragment is attached to such a host.
     */
    public void onWaitPropose(ProposeFutureDelivery response, String name) {
        Toast.makeText(getContext(), getString(R.string.msgWaitNewPropose), Toast.LENGTH_LONG).show();
        // Assumes dialogScreen has already run, since this.dialog is null before that.
        this.dialog.dismiss();
        MainActivity.frameLayout.setVisibility(View.VISIBLE);
        ((FragmentActivity) getContext()).getSupportFragmentManager().popBackStack();
        FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.flContent, new OrderFragment()).addToBackStack("orderFragment").commit();
    }

    public void onAcceptOrder(Order response, String name) {
        // Unlike onWaitPropose, no entry is popped first, so OrderFragment is pushed on top of the
        // existing back stack under "OrderFragment".
        this.dialog.dismiss();
        FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.flContent, new OrderFragment()).addToBackStack("OrderFragment").commit();
        MainActivity.frameLayout.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), getString(R.string.msgOrderAccept), Toast.LENGTH_LONG).show();
    }

    public void onCancelOrder() {
        // This handler does not touch this.dialog, so it also works when no dialog has been
        // opened.
        Toast.makeText(getContext(), getString(R.string.msgOrderCancelSuccess), Toast.LENGTH_SHORT).show();
        MainActivity.frameLayout.setVisibility(View.VISIBLE);
        FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        // Slide animations are set on the transaction before replace, so they apply to this change
        // only.
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // The transaction is saved under "ProposeFutureClientFragment" as its back stack name, so
        // back returns to the state before OrderFragment was shown.
        fragmentTransaction.replace(R.id.flContent, new OrderFragment()).addToBackStack("ProposeFutureClientFragment").commit();
    }
}
