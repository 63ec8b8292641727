/*
 * Supplies a RecyclerView navigation drawer where position 0 is always a header (view type 0) and
 * positions 1..n map to items.get(position - 1) as DrawerItem rows (view type 1). The framework
 * callbacks onCreateViewHolder and onBindViewHolder just delegate to createHolder and bindHolder,
 * which build and fill MenuViewHolder objects. The header shows the logo resource passed in, the
 * saved username, the account level and a notification count that also controls the rating-graph
 * button. Clicks start activities on the hosting BaseActivity and may finish it.
 */
package com.weldania.chesstime.navigation;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.chesstime.activity.RatingGraphActivity;
import com.weldania.chesstime.billing.AccountLevelSupport;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.resources.R;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter {

    final List items;
    BaseActivity activity = null;
    private int logoRes;

    public MenuAdapter(BaseActivity activity, List menuItems, int logoRes) {
        this.items = menuItems;
        this.activity = activity;
        this.logoRes = logoRes;
    }

    private boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header: with 5 drawer items the list reports 6 positions.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // These codes must match the ones createHolder and MenuViewHolder test; MenuViewHolder
        // stores any type other than 1 as 0.
        return (isHeader(position) ? 0 : 1);
    }

    public MenuViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.menu_item, parent, false);
            return new MenuViewHolder(activity, view, viewType);

        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.menu_header, parent, false);
            return new MenuViewHolder(activity, view, viewType);
        }

        // Any other view type yields no holder.
        return null;
    }

    // Replace the contents of a view (invoked by the layout manager)
    public void bindHolder(MenuViewHolder holder, final int position) {


        if (holder != null) {
            if (holder.viewType == 1) {
                // Rows are offset by the header, so position 1 binds items[0] and position 5 binds
                // items[4].
                holder.labelView.setText(((DrawerItem) items.get(position - 1)).getLabel());
                holder.iconView.setImageResource(((DrawerItem) items.get(position - 1)).getIconRes());
                // The listener is set again on every bind, so a reused view launches the item now
                // at its position and not the one it showed before.
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The item's target activity is started first; then the boolean from
                        // launch decides what happens next: true finishes the hosting activity,
                        // false asks the current BaseActivity, if there is one, to close its
                        // drawer after a delay.
                        activity.startActivity(new Intent(activity, ((DrawerItem) items.get(position - 1)).getTarget()));

                        boolean close = ((DrawerItem) items.get(position - 1)).launch(activity);
                        if (close) {
                            activity.finish();
                        } else if (BaseActivity.getCurrent() != null) {
                            BaseActivity.getCurrent().closeDrawerDelayed();
                        }
                    }
                });
            } else {
                // Header branch: the count read here decides both the label text and whether the
                // rating button appears.
                int notificationsCnt = AppUtils.getNotificationCount();

                String userName = ChessClient.getInstance().getSavedUsername(activity);
                holder.logoView.setImageResource(logoRes);

                holder.titleView.setText(userName);
                AppUtils.loadImage(AccountLevelSupport.instance.getAccountLevel(), holder.accountLevelView);
                // With no notifications the label is cleared and the rating button is made
                // INVISIBLE, which keeps its space but takes no taps.
                if (notificationsCnt == 0) {
                    holder.countView.setText("");

                    holder.ratingButton.setVisibility(View.INVISIBLE);
                } else {
                    // The count is appended straight after the label string with no separator
                    // added, so any spacing has to come from the resource text.
                    String notifications = activity.getString(R.string.notifications_label) + notificationsCnt;
                    holder.countView.setText(notifications);

                    holder.ratingButton.setVisibility(View.VISIBLE);
                    holder.ratingButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            activity.startActivity(new Intent(activity, RatingGraphActivity.class));

                        }
                    });
                }

                // The close button finishes the activity that hosts the drawer.
                holder.closeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        activity.finish();
                    }
                });

            }
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever creates MenuViewHolder instances.
        bindHolder((MenuViewHolder) holder, position);
    }

}
