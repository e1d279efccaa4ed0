/*
 * Renders each invitation as a row that tracks a friend's progress through up to four reward
 * stages, using a progress bar, one visible avatar marker out of five positions, and four reward
 * icons with labels. getView reuses a ViewHolder and first resets every icon, label, animation,
 * listener and marker, because rows are recycled. It then applies the invitation's numeric step,
 * and after that up to four InvitationItem entries by index. Claimable rewards play the shared
 * scale animation and pass the invitee id and item to the CallBack. Rewards that are not yet
 * claimable open a PrizeDetailDialog, and opened ones only switch to their opened drawable.
 */
package com.garralio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralio.R;
import com.garralio.dialog.PrizeDetailDialog;
import com.garralio.entity.Invitation;
import com.garralio.entity.InvitationItem;
import com.garralio.tools.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Keeps the caller's list as it is, so getCount and getView read whatever the list holds when the
 * ListView asks; changes appear after notifyDataSetChanged.
 */
public class InvitationFriendAdapter extends BaseAdapter {
    private Context context;
    private List<Invitation> list;
    /**
     * Loaded once and attached to every claimable reward icon in every row, so all pulsing icons
     * share this one Animation instance.
     */
    private Animation mAnimation;
    /**
     * Called with the invitee's user id and the tapped InvitationItem when a claimable reward icon
     * is clicked.
     */
    private CallBack callback;

    public InvitationFriendAdapter(Context context, List<Invitation> list, CallBack callback){
        this.context = context;
        this.list = list;
        this.callback = callback;
        mAnimation = AnimationUtils.loadAnimation(context, R.anim.scale);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the list order rather than the invitation.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            // Inflating with a null parent means the root layout parameters from the XML are not
            // resolved against the ListView.
            convertView = LayoutInflater.from(context).inflate(R.layout.invitation_item,null);
            holder = new ViewHolder();
            holder.pbView = (ProgressBar) convertView.findViewById(R.id.pb_yp);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_yq_icon);
            holder.avatar1View = (ImageView) convertView.findViewById(R.id.iv_yq_icon1);
            holder.avatar2View = (ImageView) convertView.findViewById(R.id.iv_yq_icon2);
            holder.avatar3View = (ImageView) convertView.findViewById(R.id.iv_yq_icon3);
            holder.avatar4View = (ImageView) convertView.findViewById(R.id.iv_yq_icon4);
            holder.xz1View = (ImageView) convertView.findViewById(R.id.iv_qtxz);
            holder.xz2View = (ImageView) convertView.findViewById(R.id.iv_byxz);
            holder.xz3View = (ImageView) convertView.findViewById(R.id.iv_hjxz);
            holder.xz4View = (ImageView) convertView.findViewById(R.id.iv_zsxz);
            holder.desc1View = (TextView) convertView.findViewById(R.id.tv_qtxz);
            holder.desc2View = (TextView) convertView.findViewById(R.id.tv_byxz);
            holder.desc3View = (TextView) convertView.findViewById(R.id.tv_hjxz);
            holder.desc4View = (TextView) convertView.findViewById(R.id.tv_zsxz);
            holder.llView = (LinearLayout) convertView.findViewById(R.id.ll_icon);
            holder.ll1View = (LinearLayout) convertView.findViewById(R.id.ll_icon1);
            holder.ll2View = (LinearLayout) convertView.findViewById(R.id.ll_icon2);
            holder.ll3View = (LinearLayout) convertView.findViewById(R.id.ll_icon3);
            holder.ll4View = (LinearLayout) convertView.findViewById(R.id.ll_icon4);
            // The holder is stored as the tag so that recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A position past the end, for example after the list shrank before a refresh, returns the
        // row unchanged with whatever it showed last.
        if(list.size() == 0 ||position>=list.size()) return convertView;  //数组下标越界

        final Invitation invitation = list.get(position);

        // The blocks from here to the step parse put back the defaults a previous invitation may
        // have changed on this recycled row; without them an opened icon, animation or click
        // listener from an earlier row would carry over.
        holder.xz1View.setImageResource(R.drawable.qtxz_1);
        holder.xz2View.setImageResource(R.drawable.byxz_2);
        holder.xz3View.setImageResource(R.drawable.hjxz_3);
        holder.xz4View.setImageResource(R.drawable.zsxz_4);

        holder.llView.setVisibility(View.INVISIBLE);
        holder.ll1View.setVisibility(View.INVISIBLE);
        holder.ll2View.setVisibility(View.INVISIBLE);
        holder.ll3View.setVisibility(View.INVISIBLE);
        holder.ll4View.setVisibility(View.INVISIBLE);

        // These labels remain only when the invitation has fewer items than slots; the item loop
        // below overwrites them with item titles.
        holder.desc1View.setText("邀请成功");
        holder.desc2View.setText("连续登录3天");
        holder.desc3View.setText("连续登录7天");
        holder.desc4View.setText("完成充值");

        holder.xz1View.setAnimation(null);
        holder.xz2View.setAnimation(null);
        holder.xz3View.setAnimation(null);
        holder.xz4View.setAnimation(null);

        holder.xz1View.setOnClickListener(null);
        holder.xz2View.setOnClickListener(null);
        holder.xz3View.setOnClickListener(null);
        holder.xz4View.setOnClickListener(null);

        // step stays -1 when getStep() is not a number; null also ends up here because
        // Integer.parseInt throws NumberFormatException for it. -1 then selects the placeholder
        // avatar and the default switch case.
        int step = -1;

        try{
            step = Integer.parseInt(invitation.getStep());
        } catch (NumberFormatException e){
            e.printStackTrace();
        }

        // A negative step and a step of zero or more each get their own fallback avatar drawable;
        // a non-empty avatar URI below replaces either one.
        if(step<0){
            holder.avatarView.setImageResource(R.drawable.lr_tx_icon);
            holder.avatar1View.setImageResource(R.drawable.lr_tx_icon);
            holder.avatar2View.setImageResource(R.drawable.lr_tx_icon);
            holder.avatar3View.setImageResource(R.drawable.lr_tx_icon);
            holder.avatar4View.setImageResource(R.drawable.lr_tx_icon);
        }else{
            holder.avatarView.setImageResource(R.drawable.dlq_grdl);
            holder.avatar1View.setImageResource(R.drawable.dlq_grdl);
            holder.avatar2View.setImageResource(R.drawable.dlq_grdl);
            holder.avatar3View.setImageResource(R.drawable.dlq_grdl);
            holder.avatar4View.setImageResource(R.drawable.dlq_grdl);
        }

        // All five marker avatars show the same image; the switch below makes only one of their
        // containers visible.
        if(!Util.empty(invitation.getAvatar())) {
            holder.avatarView.setImageURI(Util.getUri(invitation.getAvatar()));
            holder.avatar1View.setImageURI(Util.getUri(invitation.getAvatar()));
            holder.avatar2View.setImageURI(Util.getUri(invitation.getAvatar()));
            holder.avatar3View.setImageURI(Util.getUri(invitation.getAvatar()));
            holder.avatar4View.setImageURI(Util.getUri(invitation.getAvatar()));
        }
        //step代表步骤，第几类
        switch (step){
            case 0:
                holder.pbView.setProgress(25);
                holder.ll1View.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.pbView.setProgress(50);
                holder.ll2View.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.pbView.setProgress(75);
                holder.ll3View.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.pbView.setProgress(100);
                holder.ll4View.setVisibility(View.VISIBLE);
                break;
            default:
                holder.pbView.setProgress(5);
                holder.llView.setVisibility(View.VISIBLE);
                break;
        }
        // Captured as a final local so that the click listeners below can send it to the callback.
        final String inviteeId = invitation.getUserid();
        List<InvitationItem> itemList = invitation.getList();
        // The item's index, not its content, picks the slot: items 0 to 3 fill slots 1 to 4 and
        // any further items are ignored. With fewer than four items, the remaining slots keep the
        // defaults reset above.
        for(int i=0; i<itemList.size(); i++){
            final InvitationItem item = itemList.get(i);
            switch (i){
                case 0:
                    holder.desc1View.setText(item.getTitle());
                    boolean isTakedMoney1 = false;
                    boolean canTakeMoney1 = false;
                    // Both flags count only when they equal the string "1"; any other value,
                    // including null, is treated as false.
                    if("1".equals(item.getIsOpen())){
                        isTakedMoney1 = true;
                    }
                    if("1".equals(item.getStatus())){
                        canTakeMoney1 = true;
                    }

                    // The opened flag takes precedence: an item with both isOpen and status equal
                    // to "1" shows the opened drawable and gets no click listener.
                    if(isTakedMoney1){
                        holder.xz1View.setImageResource(R.drawable.qtxz_dk_1);
                    }else{
                        if(canTakeMoney1){
                            holder.xz1View.setAnimation(mAnimation);
                            holder.xz1View.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // In the first slot a claim only calls the callback; the other
                                    // three slots also record an analytics event.
                                    callback.receive(inviteeId,item);
                                }
                            });
                        }else{
                            // The icon is copied into a final local so the listener can anchor the
                            // popup under this particular view.
                            final ImageView iv = holder.xz1View;
                            holder.xz1View.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    PrizeDetailDialog pdDialog = new PrizeDetailDialog(context, item.getGold(), item.getTitle());
                                    // The popup opens below the icon, with a horizontal offset of
                                    // Util.dip2px(context, -30) and no vertical offset.
                                    pdDialog.showAsDropDown(iv, Util.dip2px(context, -30), 0);
                                }
                            });
                        }
                    }
                    break;
                case 1:
                    // Same decision as slot 1, using the second-stage drawables; a claim also logs
                    // "invitation_3day".
                    holder.desc2View.setText(item.getTitle());
                    boolean isTakedMoney2 = false;
                    boolean canTakeMoney2 = false;
                    if("1".equals(item.getIsOpen())){
                        isTakedMoney2 = true;
                    }
                    if("1".equals(item.getStatus())){
                        canTakeMoney2 = true;
                    }

                    if(isTakedMoney2){
                        holder.xz2View.setImageResource(R.drawable.byxz_dk_2);
                    }else{
                        if(canTakeMoney2){
                            holder.xz2View.setAnimation(mAnimation);
                            holder.xz2View.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    callback.receive(inviteeId,item);
                                    MobclickAgent.onEvent(context, "invitation_3day");
                                }
                            });
                        }else{
                            final ImageView iv = holder.xz2View;
                            holder.xz2View.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    PrizeDetailDialog pdDialog = new PrizeDetailDialog(context, item.getGold(), item.getTitle());
                                    pdDialog.showAsDropDown(iv, Util.dip2px(context, -30), 0);
                                }
                            });
                        }
                    }
                    break;
                case 2:
                    // Same decision for the third stage; a claim also logs "invitation_7day".
                    holder.desc3View.setText(item.getTitle());
                    boolean isTakedMoney3 = false;
                    boolean canTakeMoney3 = false;
                    if("1".equals(item.getIsOpen())){
                        isTakedMoney3 = true;
                    }
                    if("1".equals(item.getStatus())){
                        canTakeMoney3 = true;
                    }

                    if(isTakedMoney3){
                        holder.xz3View.setImageResource(R.drawable.hjxz_dk_3);
                    }else{
                        if(canTakeMoney3){
                            holder.xz3View.setAnimation(mAnimation);
                            holder.xz3View.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    callback.receive(inviteeId,item);
                                    MobclickAgent.onEvent(context, "invitation_7day");
                                }
                            });
                        }else{
                            final ImageView iv = holder.xz3View;
                            holder.xz3View.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    PrizeDetailDialog pdDialog = new PrizeDetailDialog(context, item.getGold(), item.getTitle());
                                    pdDialog.showAsDropDown(iv, Util.dip2px(context, -30), 0);
                                }
                            });
                        }
                    }
                    break;
                case 3:
                    // Same decision for the fourth stage; a claim also logs "invitation_pay".
                    holder.desc4View.setText(item.getTitle());
                    boolean isTakedMoney4 = false;
                    boolean canTakeMoney4 = false;
                    if("1".equals(item.getIsOpen())){
                        isTakedMoney4 = true;
                    }
                    if("1".equals(item.getStatus())){
                        canTakeMoney4 = true;
                    }
                    if(isTakedMoney4){
                        holder.xz4View.setImageResource(R.drawable.zsxz_dk_4);
                    }else{
                        if(canTakeMoney4){
                            holder.xz4View.setAnimation(mAnimation);
                            holder.xz4View.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    callback.receive(inviteeId,item);
                                    MobclickAgent.onEvent(context, "invitation_pay");
                                }
                            });
                        }else{
                            final ImageView iv = holder.xz4View;
                            holder.xz4View.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    PrizeDetailDialog pdDialog = new PrizeDetailDialog(context, item.getGold(), item.getTitle());
                                    pdDialog.showAsDropDown(iv, Util.dip2px(context, -30), 0);
                                }
                            });
                        }
                    }
                    break;
            }
        }
        return convertView;
    }

    /**
     * Contract for handling a claim tap: userId is the invitation's getUserid() value and item is
     * the reward whose icon was clicked.
     */
    public interface CallBack{
        public void receive(String userId, InvitationItem item);
    }

    /**
     * Caches one row's views: five marker containers with matching avatars, four reward icons with
     * their labels, and the progress bar.
     */
    class ViewHolder{
        LinearLayout llView,ll1View,ll2View,ll3View,ll4View;
        ImageView avatarView;
        ImageView avatar1View;
        ImageView avatar2View;
        ImageView avatar3View;
        ImageView avatar4View;
        ImageView xz1View;
        ImageView xz2View;
        ImageView xz3View;
        ImageView xz4View;
        TextView desc1View;
        TextView desc2View;
        TextView desc3View;
        TextView desc4View;
        ProgressBar pbView;
    }

}
