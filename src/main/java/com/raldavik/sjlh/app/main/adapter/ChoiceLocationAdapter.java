/*
 * Fills a list with LocationInfor entries, showing each entry's name and address and choosing its
 * icon by its type label. Rows are recycled through a tagged holder, so on reused views getView
 * only refills the text and icon.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.common.model.LocationInfor;

import java.util.ArrayList;

public class ChoiceLocationAdapter extends BaseAdapter{

    private Context context;
    /**
     * Kept as given; getCount and getItem read it directly, so the caller's later changes are
     * picked up on the next redraw.
     */
    private ArrayList<LocationInfor> locationInfors;

    public ChoiceLocationAdapter(Context context, ArrayList<LocationInfor> locationInfors) {
        this.context = context;
        this.locationInfors = locationInfors;
    }

    @Override
    public int getCount() {
        return locationInfors.size();
    }

    @Override
    public LocationInfor getItem(int position) {
        return locationInfors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.activity_choicelocation_listview, parent, false);
            view.setTag(holder);
            holder.locationName = (TextView) view.findViewById(R.id.choiceLocation_listview_locationName);
            holder.location = (TextView) view.findViewById(R.id.choiceLocation_listview_location);
            holder.locationPic = (ImageView) view.findViewById(R.id.choiceLocation_listview_item_pic);

        }else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.locationName.setText(getItem(position).getName());
        holder.location.setText(getItem(position).getAddress());
        // The literal is the receiver of equals, so a null type label falls through to the nearby
        // icon instead of throwing; only an exact match picks the blue location logo.
        if ("当前位置".equals(getItem(position).getTypeViewName())) {
            holder.locationPic.setBackgroundResource(R.drawable.theater_location_logo_blue);
        }else {
            holder.locationPic.setBackgroundResource(R.drawable.choicelocation_nearby);
        }

        return view;
    }

    private static class ViewHolder
    {

        TextView locationName;
        TextView location;
        ImageView locationPic;

    }

}
