/*
 * Lists groups on the home screen. Each row shows an icon, the group name, a light count and two
 * side buttons that appear only when the group has devices. The fragment provides the inflater
 * context and the string resources, and it also receives every click. The holder tags its row and
 * both buttons with itself and registers the fragment as their click listener, so the fragment can
 * get the holder back from the clicked view. Data enters only through resetData, which swaps in a
 * new list and redraws all rows.
 */
package com.tellevan.ble_floodlight.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.fragment.HomeGroupFragment;
import com.tellevan.blelibrary.model.GroupInfo;

import java.util.List;

public class HomeGroupAdapter extends RecyclerView.Adapter<HomeGroupAdapter.HomeGroupListViewHolder> {

    /**
     * Despite the name, this holds the fragment. It supplies getActivity() for inflation,
     * getResources() for strings, and the click listener passed to each holder.
     */
    HomeGroupFragment mContext;

    public HomeGroupAdapter(HomeGroupFragment context) {
        this.mContext = context;
    }

    /**
     * Stays null until resetData is called. getItemCount treats null as an empty list.
     */
    List<GroupInfo> groupInfos;

    @Override
    public int getItemCount() {
        return groupInfos != null ? groupInfos.size() : 0;
    }


    @NonNull
    @Override
    public HomeGroupListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext.getActivity()).inflate(R.layout.layout_item_home_group, parent, false);

        HomeGroupListViewHolder holder = new HomeGroupListViewHolder(v,mContext);


        return holder;
    }



    @Override
    public void onBindViewHolder(@NonNull HomeGroupListViewHolder holder, int position) {

        GroupInfo groupInfo = groupInfos.get(position);
        // Row 0 gets the group_all drawable and every other row gets group_icon, so the first
        // group in the list is treated as the all-lights entry.
        if (holder.getLayoutPosition() == 0) {
            holder.iv_icon.setImageResource(R.drawable.group_all);
        }else {
            holder.iv_icon.setImageResource(R.drawable.group_icon);
        }
        holder.tv_name.setText(groupInfo.groupName);
        // Joins the count, a space and the localised num_lights string. For example, a count of 3
        // gives "3 " followed by that string.
        holder.tv_count.setText(groupInfo.getCount() + " " + mContext.getResources().getString(R.string.num_lights));
        // deviceInfos must not be null. Both branches set all three visibilities because holders
        // are recycled, so a button hidden for an empty group has to be shown again when the
        // holder is reused for a group that has devices.
        if (groupInfo.deviceInfos.size() == 0) {
            holder.tv_count.setVisibility(View.VISIBLE);
            holder.btnLeft.setVisibility(View.GONE);
            holder.btnRight.setVisibility(View.GONE);
        } else {
            holder.tv_count.setVisibility(View.VISIBLE);
            holder.btnLeft.setVisibility(View.VISIBLE);
            holder.btnRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    public void resetData(List<GroupInfo> groupInfos) {
        this.groupInfos = groupInfos;
        notifyDataSetChanged();
    }

    public class HomeGroupListViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_item;
        public ImageView iv_icon;
        public ConstraintLayout btnLeft, btnRight;
        public TextView tv_count, tv_name;
        public ImageView successOff, successOn;

        public TextView tvBtnRight;
        public TextView tvBtnLeft;

        public HomeGroupListViewHolder(View itemView, HomeGroupFragment fragment) {
            super(itemView);
            ll_item = itemView.findViewById(R.id.ll_item);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            btnLeft = itemView.findViewById(R.id.group_list_ll_btn_left);
            btnRight = itemView.findViewById(R.id.group_list_ll_btn_right);
            tv_count = itemView.findViewById(R.id.tv_count);
            tv_name = itemView.findViewById(R.id.tv_name);
            successOff = itemView.findViewById(R.id.success_off);
            successOn = itemView.findViewById(R.id.success_on);
            tvBtnRight = itemView.findViewById(R.id.tv_btn_right);
            tvBtnLeft = itemView.findViewById(R.id.tv_btn_left);

            // Each view is tagged with its holder so the fragment's click handler can reach the
            // holder's other views through getTag.
            ll_item.setTag(this);
            btnLeft.setTag(this);
            btnRight.setTag(this);

            // The fragment has to implement View.OnClickListener for these calls to compile. All
            // three views share that one handler.
            ll_item.setOnClickListener(fragment);
            btnLeft.setOnClickListener(fragment);
            btnRight.setOnClickListener(fragment);


        }
    }
}
