/*
 * Holds the child views for one of two drawer layouts, chosen by viewType. Type 1 looks up a row's
 * label and icon; any other type looks up the header's name, notification count, logo, rating
 * button, account-level image and close button. The type is then stored as exactly 1 or 0, which
 * MenuAdapter.bindHolder reads to pick its branch. The close and rating buttons get themed icons
 * at construction.
 */
package com.weldania.chesstime.navigation;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.chesstime.common.AppUtils;
import com.weldania.resources.R;

public class MenuViewHolder extends RecyclerView.ViewHolder {
    View itemView;
    TextView labelView;
    ImageView iconView;

    TextView titleView;
    TextView countView;
    ImageView logoView;
    ImageView ratingButton;
    ImageView accountLevelView;
    ImageView closeButton;
    int viewType;

    public MenuViewHolder(Activity activity, View view, int viewType) {
        super(view);
        itemView = view;

        if (viewType == 1) {
            labelView = (TextView) itemView.findViewById(R.id.menu_label);
            iconView = (ImageView) itemView.findViewById(R.id.menu_icon);

            // Any type other than 1 is stored as 0, so bindHolder handles it as a header.
            this.viewType = 1;
        } else {
            titleView = (TextView) itemView.findViewById(R.id.name);
            countView = (TextView) itemView.findViewById(R.id.notification_count);
            logoView = (ImageView) itemView.findViewById(R.id.logo);
            ratingButton = (ImageView) itemView.findViewById(R.id.rating_graph_button);
            accountLevelView = (ImageView) itemView.findViewById(R.id.imageView);
            closeButton = (ImageView) itemView.findViewById(R.id.close_button);

            this.viewType = 0;
        }

        // These buttons are looked up only for the header, so they are null in rows;
        // getThemedResource picks one of the two drawables based on the activity.
        if (closeButton != null) {
            closeButton.setImageResource(AppUtils.getThemedResource(activity,
                    R.drawable.ic_close, R.drawable.ic_close_alt));
        }
        if (ratingButton != null) {
            ratingButton.setImageResource(AppUtils.getThemedResource(activity,
                    R.drawable.ic_graph, R.drawable.ic_graph_alt));
        }
    }
}
