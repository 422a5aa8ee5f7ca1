/*
 * RecyclerView adapter listing invited users, each row showing a phone number and a registration
 * date formatted as year.month.day. Rows are bound from the people list, which addPeople appends
 * to. That list can be one passed in by the caller, in which case the adapter shares it rather
 * than copying it.
 */
package com.raldavik.sjlh.app.usercenter.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldavik.sjlh.app.usercenter.R;
import com.raldavik.sjlh.app.usercenter.bean.InvitePeopleResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InvitePersonAdapter extends RecyclerView.Adapter<InvitePersonAdapter.ViewHolder> {
    private Context mContext;

    List<InvitePeopleResponse.EntryBean.InviteeListBean> people;

    private String time_format = "yyyy.MM.dd";

    /**
     * One formatter and one Date are reused for every bind, so binding must stay on a single
     * thread such as the UI thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(time_format);

    /**
     * Reset to each row's registration time in epoch milliseconds before formatting, instead of
     * creating a new Date per row.
     */
    private Date date = new Date();

    public InvitePersonAdapter(Context context) {
        mContext = context;
        people = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, so later addPeople calls also grow that list.
     */
    public InvitePersonAdapter(Context context, List<InvitePeopleResponse.EntryBean.InviteeListBean> people) {
        mContext = context;
        this.people = people;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.activity_invite_person_item,
                parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.phone.setText(people.get(position).getPhoneNumber());
        date.setTime(people.get(position).getRegisterTime());
        holder.date.setText(dateFormat.format(date));
    }

    @Override
    public int getItemCount() {
        return people.size();
    }

    /**
     * Masks the middle four digits of an 11-digit number, so 12345678901 becomes 123****8901;
     * numbers of any other length are returned unmasked.
     */
    private String hidePhone(long num) {
        String s = String.valueOf(num);
        if (s.length() != 11) {
            return s;
        } else {
            return s.substring(0, 3) + "****" + s.substring(7, 11);
        }
    }

    /**
     * Appends to the current list, so successive batches of invitees accumulate; the whole list is
     * then redrawn.
     */
    public void addPeople(List<InvitePeopleResponse.EntryBean.InviteeListBean> p) {
        people.addAll(p);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list; changes made to it appear only after a notify call.
     */
    public List<InvitePeopleResponse.EntryBean.InviteeListBean> getPeople() {
        return people;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView phone;
        public TextView date;

        ViewHolder(View v) {
            super(v);
            phone = (TextView) v.findViewById(R.id.phone);
            date = (TextView) v.findViewById(R.id.date);
        }
    }
}
