/*
 * Draws the home screen's light cards, one per DeviceInfo. Each card's background depends on the
 * device's on/off state, its device type and its light mode. Off and offline devices get a dark
 * grey card. Devices that are on get one of four backgrounds: a scene image, a colour built from
 * the RGB value, a colour taken from the warm-to-cool ctColors table by colour temperature, or
 * plain white. setElementColorDefault then switches the text between white and black to suit the
 * background. The holder tags its card and power icon with itself and sends their clicks to the
 * fragment. resetData is the only way data enters the adapter.
 */
package com.tellevan.ble_floodlight.adapter;

import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.fragment.HomeLightFragment;
import com.tellevan.ble_floodlight.utils.BaseUtils;
import com.tellevan.ble_floodlight.utils.SceneIconUtils;
import com.tellevan.ble_floodlight.utils.Utils;
import com.tellevan.blelibrary.model.DeviceInfo;

import java.util.List;

public class HomeLightAdapter extends RecyclerView.Adapter<HomeLightAdapter.HomeLightListViewHolder> {


    private List<DeviceInfo> listDevice;
    private HomeLightFragment mContext;
    /**
     * Mode codes matched against DeviceInfo.lightMode: 2 is scene, 0 is colour and 1 is colour
     * temperature.
     */
    private static int ModeScene = 2;
    private static int ModeColor = 0;
    private static int ModeCCT = 1;
    private static int lightOff = 0;
    private static int lightOn = 1;
    private static int lightAuto = 2;
    private static int lightDisable = 3;
    private static int ModeDisable = -1;
    private int[] colors = new int[2];
    private int[] colorss = new int[2];

    public HomeLightAdapter(HomeLightFragment context) {
        this.mContext = context;
    }

    @Override
    public int getItemCount() {

        return listDevice != null ? listDevice.size() : 0;
    }


    @NonNull
    @Override
    public HomeLightListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext.getActivity()).inflate(R.layout.layout_item_home_light, parent, false);

        HomeLightListViewHolder holder = new HomeLightListViewHolder(v, mContext);


        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HomeLightListViewHolder holder, int position) {
        DeviceInfo info = listDevice.get(position);
        // TextUtils.isEmpty treats both null and "" as missing, so an empty name also falls back
        // to the MAC address.
        holder.tvName.setText(TextUtils.isEmpty(info.name)?info.macAddress:info.name);
        // Text colour and alpha go back to white at 0.9 and 0.5 on every bind because holders are
        // recycled. setElementColorDefault may then switch the colour to black but leaves these
        // alphas in place.
        holder.tvName.setTextColor(mContext.getResources().getColor(R.color.white));
        holder.tvName.setAlpha((float) 0.9);
        holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.white));
        holder.tvStatus.setAlpha((float) 0.5);
        if (info.getDeviceType() == 1) {
            holder.ivLight.setBackgroundResource(R.drawable.icon_24838);
        } else if (info.getDeviceType() == 2) {
            holder.ivLight.setBackgroundResource(R.drawable.icon_24839);
        } else if (info.getDeviceType() == 3) {
            holder.ivLight.setBackgroundResource(R.drawable.icon_24840);
        } else if (info.getDeviceType() == 4) {
            holder.ivLight.setBackgroundResource(R.drawable.icon_24841);
        } else if (info.getDeviceType() == 5) {
            holder.ivLight.setBackgroundResource(R.drawable.icon_24844);
        } else if (info.getDeviceType() == 6) {
            holder.ivLight.setBackgroundResource(R.drawable.icon_24845);
        }
        // 0 means off and 1 means on. Any other value takes the offline branch, which shows the
        // Offline string instead of the group name.
        int onOff = info.getOnOff();
        if (onOff == 0) {
            holder.rl_bg.setBackgroundColor(Color.DKGRAY);
            holder.tvStatus.setText(info.groupName);
            holder.ivOnoff.setBackgroundResource(R.drawable.icon_power_white);
        } else if (onOff == 1) {
            holder.tvStatus.setText(info.groupName);
            int lightMode = info.lightMode;
            int model = info.getDeviceType();
            switch (model) {
                case 1:
                    if (lightMode == ModeScene) {
                        Integer icon1 = SceneIconUtils.getIconhome(String.valueOf(info.sceneIdValue));
                        holder.rl_bg.setBackgroundResource(icon1);
                        holder.ivOnoff.setBackgroundResource(R.drawable.icon_power_s);
                    } else if (lightMode == ModeColor || lightMode == ModeCCT) {
                        setElementColorDefault(holder, lightMode, model);
                        // rgbValue is converted by Utils.toHexEncoding and then parsed by
                        // Color.parseColor, which throws IllegalArgumentException if the resulting
                        // string is not a colour it recognises.
                        int rgbInt = Color.parseColor(Utils.toHexEncoding(info.rgbValue));
                        holder.rl_bg.setBackgroundColor(rgbInt);
                        holder.ivOnoff.setBackgroundResource(R.drawable.icon_power_s);
                    } else {
                        setElementColorDefault(holder, lightMode, model);
                        holder.rl_bg.setBackgroundColor(Color.WHITE);
                        holder.ivOnoff.setBackgroundResource(R.drawable.icon_power_s);
                    }

                    break;
                case 3:
                    if (lightMode == ModeScene) {
                        int icon = 0;
                        String scemeId = String.valueOf(info.sceneIdValue);
                        // 127 marks a user-defined (DIY) scene
                        if (Integer.valueOf(scemeId) == 127) {
                            // A DIY scene with stored colours gets a top-left to bottom-right
                            // gradient of those colours with rounded corners. Without stored
                            // colours it falls back to a fixed drawable.
                            if (info.diy_colors.size() > 0) {
                                // Each stored colour is a bare hex string that hexStrArrToIntArr
                                // prefixes with '#'.
                                int[] hexIntArr = hexStrArrToIntArr(info.diy_colors.toArray(new String[info.diy_colors.size()]));
                                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, hexIntArr);
                                gd.setCornerRadius(30f);
                                holder.rl_bg.setBackgroundDrawable(gd);
                            } else {
                                holder.rl_bg.setBackgroundResource(R.drawable.cj_diy2);
                            }
                        } else {
                            icon = SceneIconUtils.getIconhome(scemeId);
                            holder.rl_bg.setBackgroundResource(icon);
                        }
                        holder.ivOnoff.setBackgroundResource(R.drawable.icon_power_s);
                    } else if (lightMode == ModeColor) {
                        setElementColorDefault(holder, lightMode, model);
                        int rgbInt = Color.parseColor(Utils.toHexEncoding(info.rgbValue));
                        // Passing the same colour twice gives a fade from that colour at alpha 200
                        // to the same colour fully opaque.
                        GradientDrawable gradientDrawable = setGradientDrawableColor(rgbInt, rgbInt);
                        holder.rl_bg.setBackgroundDrawable(gradientDrawable);
                        holder.ivOnoff.setBackgroundResource(R.drawable.icon_power_s);
                    } else if (lightMode == ModeCCT) {
                        setElementColorDefault(holder, lightMode, model);
                        // Maps 0 to 6500 onto the 8-entry ctColors table. For example, 3250 gives
                        // sub 0.5 and i = 4, so ctColors[3] is used, and 6500 gives i = 8, so
                        // ctColors[7] is used.
                        float sub = (info.temperatureValue / 6500f);
                        int i = (int) (ctColors.length * sub);
                        // Clamps i to the range 1 to 8 before the minus-one index. Readings of 0,
                        // below 0 or above 6500 therefore land on the first or last entry instead
                        // of going out of bounds.
                        i = Math.max(1, Math.min(ctColors.length, i));
                        holder.rl_bg.setBackgroundDrawable(setGradientDrawableColor(ctColors[i - 1], ctColors[i - 1]));
                        holder.ivOnoff.setBackgroundResource(R.drawable.icon_power_s);
                    } else {
                        setElementColorDefault(holder, lightMode, model);
                        holder.rl_bg.setBackgroundColor(Color.WHITE);
                        holder.ivOnoff.setBackgroundResource(R.drawable.icon_power_s);
                    }
                    break;
                // Types 4 and 2 always get a white card, whatever their light mode.
                case 4:
                    setElementColorDefault(holder, lightMode, model);
                    holder.rl_bg.setBackgroundColor(Color.WHITE);
                    holder.ivOnoff.setBackgroundResource(R.drawable.icon_power_s);
                    break;
                case 2:
                    setElementColorDefault(holder, lightMode, model);
                    holder.rl_bg.setBackgroundColor(Color.WHITE);
                    holder.ivOnoff.setBackgroundResource(R.drawable.icon_power_s);
                    break;
                case 5:
                case 6:
                    if (lightMode == ModeScene) {
                        // Types 5 and 6 take their scene images from the ceiling-lamp icon set.
                        Integer icon = SceneIconUtils.getHomeCeilingLampIcon(String.valueOf(info.sceneIdValue));
                        holder.rl_bg.setBackgroundResource(icon);
                        holder.ivOnoff.setBackgroundResource(R.drawable.icon_power_s);
                    } else if (lightMode == ModeCCT) {
                        setElementColorDefault(holder, lightMode, model);

                        // Maps the 2700 to 5700 range onto 0 to 1 and clamps anything outside it.
                        // For example, 4200 gives 0.5, then i = 4 and ctColors[3]. 2700 gives 0,
                        // which is clamped up to i = 1 and ctColors[0]. 5700 and above give i = 8
                        // and ctColors[7].
                        float sub = (info.temperatureValue - 2700) / 3000f;
                        sub = Math.max(0.0f, Math.min(1.0f, sub));
                        int i = (int) (ctColors.length * sub);
                        i = Math.max(1, Math.min(ctColors.length, i));

                        holder.rl_bg.setBackgroundDrawable(setGradientDrawableColor(ctColors[i - 1], ctColors[i - 1]));
                        holder.ivOnoff.setBackgroundResource(R.drawable.icon_power_s);
                    } else {
                        setElementColorDefault(holder, lightMode, model);
                        holder.rl_bg.setBackgroundColor(Color.WHITE);
                        holder.ivOnoff.setBackgroundResource(R.drawable.icon_power_s);
                    }
                    break;
                // An unlisted type that is switched on gets no new background, so the card keeps
                // whatever the recycled view last showed.
                default:
                    break;
            }
        } else {
            holder.tvStatus.setText(mContext.getResources().getString(R.string.Offline));
            holder.rl_bg.setBackgroundColor(Color.DKGRAY);
            holder.ivOnoff.setBackgroundResource(R.drawable.icon_power_white);
        }
        // The rounded outline uses a 10dp radius. Its size is read from the view when the outline
        // is requested, so it follows later layout changes. setClipToOutline then clips the card's
        // drawing to that shape.
        holder.rl_bg.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), BaseUtils.dip2px(mContext.getContext(), 10));
            }
        });
        holder.rl_bg.setClipToOutline(true);
    }

    /**
     * Builds a two-stop top-left to bottom-right gradient. It starts at the second argument with
     * alpha 200 and ends at the first argument fully opaque.
     */
    private GradientDrawable setGradientDrawableColor(int color, int colors) {
        int[] pressedColor = {ColorUtils.setAlphaComponent(colors, 200), ColorUtils.setAlphaComponent(color, 255)};
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR, pressedColor);
    }


    /**
     * Scene mode gets white text at 0.9 and 0.5 alpha so it reads over scene images. Every other
     * mode gets black text for the light coloured backgrounds.
     */
    private void setElementColorDefault(HomeLightAdapter.HomeLightListViewHolder holder, int lightMode, int model) {
        if (lightMode == ModeScene) {
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tvName.setAlpha((float) 0.9);
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tvStatus.setAlpha((float) 0.5);
        } else {
            holder.tvName.setTextColor(Color.BLACK);
            holder.tvStatus.setTextColor(Color.BLACK);
        }
    }

    /**
     * An empty array returns three fixed default colours. Otherwise each entry is prefixed with
     * '#' and parsed, and a malformed entry makes Color.parseColor throw.
     */
    public int[] hexStrArrToIntArr(String[] hexStrArr) {
        if (hexStrArr.length == 0) {
            int[] chexintrgb = new int[3];
            chexintrgb[0] = Color.parseColor("#" + "255779");
            chexintrgb[1] = Color.parseColor("#" + "3E7492");
            chexintrgb[2] = Color.parseColor("#" + "A6C0CD");
            return chexintrgb;
        } else {
            int[] chexintrgb = new int[hexStrArr.length];
            for (int i = 0; i < hexStrArr.length; i++) {
                chexintrgb[i] = Color.parseColor("#" + hexStrArr[i]);
            }
            return chexintrgb;
        }


    }

    /**
     * Keeps the caller's list by reference and redraws every card.
     */
    public void resetData(List<DeviceInfo> listDevice) {
        this.listDevice = listDevice;
        notifyDataSetChanged();
    }

    // Background colours from warm to cool colour temperature
    private int[] ctColors = new int[]{
            Color.parseColor("#FFB161"),
            Color.parseColor("#FFC78B"),
            Color.parseColor("#FFD3A5"),
            Color.parseColor("#FFDDBC"),
            Color.parseColor("#FFE6D0"),
            Color.parseColor("#FFEDE1"),
            Color.parseColor("#FFF3F0"),
            Color.parseColor("#FEF8FF")
    };

    public class HomeLightListViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_bg;
        public ImageView ivLight;
        public ImageView ivOnoff;
        public TextView tvName;
        public TextView tvStatus;

        public HomeLightListViewHolder(View itemView, HomeLightFragment fragment) {
            super(itemView);
            rl_bg = itemView.findViewById(R.id.rl_bg);
            ivLight = itemView.findViewById(R.id.iv_light);
            ivOnoff = itemView.findViewById(R.id.iv_onoff);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvName = itemView.findViewById(R.id.tv_name);

            // Tagging with the holder lets the fragment's click handler reach the card's views
            // from whichever of the two views was clicked.
            rl_bg.setTag(this);
            ivOnoff.setTag(this);

            rl_bg.setOnClickListener(fragment);
            ivOnoff.setOnClickListener(fragment);


        }
    }
}
