/*
 * Lists light groups, each with an icon, name, light count and two buttons. resetData swaps in the
 * group list and redraws everything. The first row gets a distinct icon, and rows whose group has
 * no devices hide both buttons. Clicks on the row and both buttons go to the fragment, which reads
 * the holder back from the clicked view's tag.
 */
package com.tellevan.bleFloodlight.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.db.TableDevice;
import com.tellevan.bleFloodlight.fragment.HomeGroupFragment;
import com.tellevan.bleFloodlight.vo.GroupInfo;

import java.util.List;

public class HomeGroupAdapter extends RecyclerView.Adapter<HomeGroupAdapter.HomeGroupListViewHolder> {
    /**
     * The fragment supplies the context for inflation through its activity and receives every
     * click from each row.
     */
    HomeGroupFragment mContext;
    List<GroupInfo> groupInfos;

    public HomeGroupAdapter(HomeGroupFragment homeFragment) {
        mContext = homeFragment;
    }

    @Override
    public int getItemCount() {
        return groupInfos != null ? groupInfos.size() : 0;
    }

    @Override
    public HomeGroupListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the fragment's activity, so the fragment must be attached when rows are
        // created.
        View view = LayoutInflater.from(mContext.getActivity()).inflate(R.layout.layout_item_home_group, parent, false);
        return new HomeGroupListViewHolder(view, mContext);

    }

    @Override
    public void onBindViewHolder(HomeGroupListViewHolder holder, int position) {
        GroupInfo groupInfo = groupInfos.get(position);
        // Row 0 gets the group_all icon and every other row the groupicon image; the branch sets
        // the icon on each bind because holders are reused.
        if (holder.getLayoutPosition() == 0) {
            holder.iv_icon.setImageResource(R.drawable.group_all);
        } else {
            holder.iv_icon.setImageResource(R.drawable.groupicon);
        }
        holder.tv_name.setText(groupInfo.getName());
        List<TableDevice> devices = groupInfo.getDevices();
        // A null or empty device list shows "0 Lights" and hides both buttons; a group with 3
        // devices shows "3 Lights" and shows them again.
        if (devices == null || devices.size() == 0) {

            holder.tv_count.setText("0 Lights");
            holder.btnLeft.setVisibility(View.GONE);
            holder.btnRight.setVisibility(View.GONE);
        } else {
            holder.tv_count.setText(groupInfo.getDevices().size() + " Lights");
            holder.btnLeft.setVisibility(View.VISIBLE);
            holder.btnRight.setVisibility(View.VISIBLE);
        }
    }

    public class HomeGroupListViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_icon;
        public TextView tv_name;
        public TextView tv_count;
        public LinearLayout btnLeft;
        public LinearLayout btnRight;
        public LinearLayout ll_item;

        /**
         * Each clickable view is tagged with this holder so the fragment can tell which row was
         * clicked.
         */
        public HomeGroupListViewHolder(View view, HomeGroupFragment fragment) {
            super(view);
            ll_item = view.findViewById(R.id.ll_item);
            iv_icon = view.findViewById(R.id.iv_icon);
            btnLeft = view.findViewById(R.id.group_list_ll_btn_left);
            btnRight = view.findViewById(R.id.group_list_ll_btn_right);
            tv_count = view.findViewById(R.id.tv_count);
            tv_name = view.findViewById(R.id.tv_name);
            ll_item.setTag(this);
            btnLeft.setTag(this);
            btnRight.setTag(this);
            ll_item.setOnClickListener(fragment);
            btnLeft.setOnClickListener(fragment);
            btnRight.setOnClickListener(fragment);
        }
    }

    public void resetData(List<GroupInfo> list) {
        // The caller's list is kept by reference, and notifyDataSetChanged makes every row rebind.
        groupInfos = list;
        notifyDataSetChanged();
    }
}
