/*
 * Lists addresses, each row showing its street with an edit icon and a delete icon. Tapping the
 * street opens AddAddressFragment in R.id.flContent, blank when the street is empty and otherwise
 * filled with the address fields and "tipo" set to "edit", the same as the edit icon. Delete
 * removes the row from the list, refreshes and reports the address id. Every handler calls the
 * OnEventListener without a null check, so setOnEventListener must be called before any click, and
 * the context must be a FragmentActivity for the casts.
 */
package br.com.tortevio.racco.modules.perfil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.model.Address;

import java.util.List;

public class PerfilAdapter extends RecyclerView.Adapter<PerfilAdapter.MyViewHolder> implements View.OnClickListener{

    Context mContext;
    List<Address> addressList;
    SharedPreferences settings;
    private OnEventListener mOnEventListener;
    PerfilFragment perfilFragment = new PerfilFragment();

    @Override
    public void onClick(View v) {

    }

    /**
     * onEvent fires whenever a row opens the address form; onEventDeleteAddress receives the id of
     * the address just removed from the list.
     */
    public interface OnEventListener {
        public void onEvent();
        public void onEventDeleteAddress(String address_id);
    }

    public void setOnEventListener(OnEventListener eventListener) {
        mOnEventListener = eventListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView street;
        public ImageView icone;
        public ImageView icone_delete;

        public MyViewHolder(View view) {
            super(view);
            street = (TextView) view.findViewById(R.id.txt_perfil_item_rua);
            icone = (ImageView) view.findViewById(R.id.img_perfil_edit);
            icone_delete = (ImageView) view.findViewById(R.id.img_perfil_erase);
        }
    }

    public PerfilAdapter(Context context, List<Address> addresses) {

        mContext = context;
        addressList = addresses;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.perfil_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final Address address = addressList.get(position);

        holder.street.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A street equal to the empty string opens the form without arguments, so it
                // starts as a new address rather than an edit.
                if (addressList.get(position).rua.equals("")) {
                    FragmentManager supportFragmentManager = ((FragmentActivity)mContext).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                    AddAddressFragment newAddress = new AddAddressFragment();
                    fragmentTransaction.replace(R.id.flContent, newAddress).addToBackStack("addAddress_fragment").commit();
                    mOnEventListener.onEvent();
                } else {
                    FragmentManager supportFragmentManager = ((FragmentActivity)mContext).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                    AddAddressFragment editAddressFragment = new AddAddressFragment();
                    // The argument keys do not all match the field names: "uf" carries estado and
                    // "district" carries bairro.
                    Bundle args = new Bundle();
                    args.putString("id", address.id);
                    args.putString("cep", address.cep);
                    args.putString("rua", address.rua);
                    args.putString("numero", address.numero);
                    args.putString("complemento", address.complemento);
                    args.putString("cidade", address.cidade);
                    args.putString("uf", address.estado);
                    args.putString("district", address.bairro);
                    args.putString("tipo", "edit");
                    editAddressFragment.setArguments(args);
                    mOnEventListener.onEvent();
                    fragmentTransaction.replace(R.id.flContent, editAddressFragment).addToBackStack("addAddress_fragment").commit();
                }

            }

        });

        holder.street.setText(address.rua);
        holder.icone.setImageResource(R.drawable.ic_mode_edit_black_24dp);
        holder.icone.setColorFilter(ContextCompat.getColor(this.mContext, R.color.login_button));
        holder.icone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager supportFragmentManager = ((FragmentActivity)mContext).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                AddAddressFragment editAddressFragment = new AddAddressFragment();
                Bundle args = new Bundle();
                args.putString("id", address.id);
                args.putString("cep", address.cep);
                args.putString("rua", address.rua);
                args.putString("numero", address.numero);
                args.putString("complemento", address.complemento);
                args.putString("cidade", address.cidade);
                args.putString("uf", address.estado);
                args.putString("district", address.bairro);
                args.putString("tipo", "edit");
                editAddressFragment.setArguments(args);
                mOnEventListener.onEvent();
                fragmentTransaction.replace(R.id.flContent, editAddressFragment).addToBackStack("addAddress_fragment").commit();
            }
        });

        holder.icone_delete.setImageResource(R.drawable.ic_delete_black_24dp);
        holder.icone_delete.setColorFilter(ContextCompat.getColor(this.mContext, R.color.login_button));

        holder.icone_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings = mContext.getSharedPreferences(mContext.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
                // addressList is the list reference passed to the constructor, so this removal
                // also changes the caller's list.
                addressList.remove(position);
                // notifyDataSetChanged rebinds every row, giving each row's listeners the
                // positions that follow the removal.
                notifyDataSetChanged();
                mOnEventListener.onEventDeleteAddress(address.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }
}
