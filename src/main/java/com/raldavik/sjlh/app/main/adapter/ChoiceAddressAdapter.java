/*
 * Lists delivery addresses, one Address per row, with a marker on the latest address, a company or
 * home sign, and the receiver's name and mobile number. Newly inflated rows play an entry
 * animation until setTouched(true) turns that off. Recycled rows reuse their tagged holder and are
 * only refilled.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.Address;

import java.util.ArrayList;

public class ChoiceAddressAdapter extends BaseAdapter{

    private Context context;
    /**
     * The constructor replaces this with the caller's list, so getCount and getItem read that list
     * directly and see the caller's later changes to it.
     */
    private ArrayList<Address> list = new ArrayList<>();
    //动画
    private Animation animation;
    /**
     * Once true, rows inflated from then on are not animated; rows already on screen are
     * unaffected.
     */
    private boolean touched;

    public ChoiceAddressAdapter(Context context, ArrayList<Address> list) {
        this.context = context;
        this.list = list;
        animation = AnimationUtils.loadAnimation(context, R.anim.from_top_in);
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Address getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not distinguish rows.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.choice_address_item, parent, false);
            view.setTag(holder);
            //动画
            if (!touched) {
                // Only newly inflated rows reach this point, so a recycled convertView never
                // replays the animation when scrolled back into view.
                view.startAnimation(animation);
            }
            holder.choiceAddressChoiceIv = (ImageView) view.findViewById(R.id.choice_address_choice_iv);
            holder.choiceAddressSign = (ImageView) view.findViewById(R.id.choice_address_sign);
            holder.choiceAddressAddress = (TextView) view.findViewById(R.id.choice_address_address);
            holder.choiceAddressName = (TextView) view.findViewById(R.id.choice_address_name);
            holder.choiceAddressTel = (TextView) view.findViewById(R.id.choice_address_tel);
            holder.choiceAddressLine = view.findViewById(R.id.choice_address_line);

        }else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Each property is set on both branches because a recycled row keeps the state of the
        // address it showed before.
        if (getItem(position).isLatest()) {
            holder.choiceAddressChoiceIv.setVisibility(View.VISIBLE);
        }else {
            holder.choiceAddressChoiceIv.setVisibility(View.GONE);
        }
        // Company is checked before home, so an address flagged as both shows the company sign;
        // the two leading spaces before the text appear only when a sign is shown.
        if (getItem(position).isCompany()) {
            holder.choiceAddressSign.setVisibility(View.VISIBLE);
            holder.choiceAddressSign.setImageDrawable(context.getResources().getDrawable(R.drawable.choice_address_company));
            holder.choiceAddressAddress.setText("  " + getItem(position).getAddress_part1()+getItem(position).getAddress_part2());
        }else if (getItem(position).isHome()) {
            holder.choiceAddressSign.setVisibility(View.VISIBLE);
            holder.choiceAddressSign.setImageDrawable(context.getResources().getDrawable(R.drawable.choice_address_home));
            holder.choiceAddressAddress.setText("  " + getItem(position).getAddress_part1()+getItem(position).getAddress_part2());
        }else {
            holder.choiceAddressSign.setVisibility(View.GONE);
            holder.choiceAddressAddress.setText(getItem(position).getAddress_part1()+getItem(position).getAddress_part2());
        }
        holder.choiceAddressName.setText(getItem(position).getReceiver_name());
        holder.choiceAddressTel.setText(getItem(position).getReceiver_mobile());

        return view;
    }

    private static class ViewHolder
    {

        ImageView choiceAddressChoiceIv;
        ImageView choiceAddressSign;
        TextView choiceAddressAddress;
        TextView choiceAddressName;
        TextView choiceAddressTel;
        View choiceAddressLine;

    }
}
