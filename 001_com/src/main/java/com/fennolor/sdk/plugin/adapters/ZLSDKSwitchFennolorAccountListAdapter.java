/*
 * Feeds a list of saved accounts, one row per account, from two parallel lists of display names
 * and account keys matched by position. getView binds each row's name and type icon and sends row
 * taps and delete taps to listeners set by the host. Deleting removes the entry from both lists
 * and refreshes the view. The constructor keeps the caller's own list objects, so the caller sees
 * these removals too.
 */
package com.fennolor.sdk.plugin.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountType;

import java.util.List;

public class ZLSDKSwitchFennolorAccountListAdapter extends BaseAdapter {
    /**
     * Index i of each list describes the same account, so the two lists must stay the same length
     * and change together.
     */
    private List<String> accountNameData;
    private List<Object> accountKeyData;
    private Context context;

    public ZLSDKSwitchFennolorAccountListAdapter(Context context,
                                               List<String> accountNameData,
                                               List<Object> accountKeyData) {
        this.context = context;
        this.accountNameData = accountNameData;
        this.accountKeyData = accountKeyData;
    }

    private ItemClickListener itemClickListener;
    private ItemDeleteClickListener itemDeleteClickListener;

    /**
     * A null listener is ignored, so an existing one stays in place. Rows call these listeners
     * directly when tapped, so both are expected to be set before the list takes input.
     */
    public void setItemClickListener(ItemClickListener listener) {
        if (listener != null) {
            this.itemClickListener = listener;
        }
    }

    public void setItemDeleteClickListener(ItemDeleteClickListener listener) {
        if (listener != null) {
            this.itemDeleteClickListener = listener;
        }
    }


    /**
     * Removes the same index from both lists; an index out of range throws from List.remove. If
     * either list is null, nothing is removed but the view is still refreshed.
     */
    public void deleteAccountData(int position){
        if (accountKeyData != null && accountNameData != null) {
            accountNameData.remove(position);
            accountKeyData.remove(position);
        }
        notifyDataSetChanged();
    }

    /**
     * The key is removed by equals. The name is removed by value, using the show name the account
     * info gives for this key, so only the first equal name goes.
     */
    public void deleteAccountData(AccountKey key) {
        if (key == null) return;
        if (accountKeyData.contains(key)) {
            accountNameData.remove(FennoLorSDK.getAccountInfo().getShowName(key));
            accountKeyData.remove(key);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (accountNameData == null) {
            return 0;
        }
        return accountNameData.size();
    }

    /**
     * Returns the display name, not the key; getItemId is just the position.
     */
    @Override
    public Object getItem(int i) {
        return accountNameData.get(i);
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Both values are read by position here, so this row's click handlers capture this row's
        // key and position.
        final String userName = accountNameData.get(position);
        final Object accountKey = accountKeyData.get(position);
        ViewHolder holder = null;
        // Inflates the row and finds its views by resource name only when no recycled view is
        // offered; a recycled row reuses the ViewHolder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(this.context.getResources()
                    .getIdentifier("zl_sdk_switch_fennolor_account_item_layout", "layout",
                            this.context.getPackageName()), parent, false);

            holder = new ViewHolder();
            holder.userName = convertView.findViewById(this.context.getResources()
                    .getIdentifier("zl_sdk_switch_fennolor_account_account_item_user_name",
                            "id", this.context.getPackageName()));
            holder.deleteUser = convertView.findViewById(this.context.getResources()
                    .getIdentifier("zl_sdk_switch_fennolor_account_account_item_delete_user",
                            "id", this.context.getPackageName()));
            holder.userIcon = convertView.findViewById(this.context.getResources()
                    .getIdentifier("zl_sdk_switch_fennolor_account_item_icon", "id",
                            this.context.getPackageName()));

            // Picks a branded icon by SDK flag; the flags are checked in this order and at most
            // one branch applies.
            if (FennoLorSDK.isSznFlag()) {
                Drawable drawable = this.context.getResources().getDrawable(
                        this.context.getResources().getIdentifier("zl_sdk_szn_icon", "drawable",
                                this.context.getPackageName()));
                holder.userIcon.setImageDrawable(drawable);
            } else if (FennoLorSDK.isFocent()) {
                Drawable drawable = this.context.getResources().getDrawable(
                        this.context.getResources().getIdentifier("zl_sdk_account_focent_icon", "drawable",
                                this.context.getPackageName()));
                holder.userIcon.setImageDrawable(drawable);
            } else if (FennoLorSDK.isDreamcube()) {
                Drawable drawable = this.context.getResources().getDrawable(
                        this.context.getResources().getIdentifier("zl_sdk_account_dreamcube_icon", "drawable",
                                this.context.getPackageName()));
                holder.userIcon.setImageDrawable(drawable);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //条目布局点击事件
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemClickListener.itemClick(accountKey);
            }
        });

        holder.userName.setText(userName);
        // Sets the icon again on every bind from the account's show type, which needs each key to
        // be an AccountKey.
        int resId = FennoLorSDK.getResourceId(AccountType.getShowTypeIcon(FennoLorSDK.getAccountInfo().getShowType((AccountKey)accountKey)),"drawable");
        holder.userIcon.setImageResource(resId);

        holder.deleteUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time. A deletion calls
                // notifyDataSetChanged, which rebinds rows with fresh positions.
                itemDeleteClickListener.itemDeleteClick(position,accountKey);
            }
        });
        return convertView;
    }

    /**
     * Keeps the row's child views in its tag, so the lookups run once per inflated row.
     */
    class ViewHolder {
        public TextView userName;
        public ImageView deleteUser;
        public ImageView userIcon;
    }

    public interface ItemDeleteClickListener {
        /**
         * Receives both the position and the key, so a host can call either deleteAccountData
         * overload.
         */
        void itemDeleteClick(int position,Object key);
    }


    public interface ItemClickListener {
        void itemClick(Object key);
    }
}
