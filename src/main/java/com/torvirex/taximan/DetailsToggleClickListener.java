/*
 * Toggles a details container on each click of the view it is attached to: GONE becomes VISIBLE,
 * and VISIBLE or INVISIBLE becomes GONE, so the panel is always either shown or fully removed from
 * layout.
 */
package com.torvirex.taximan;

import android.view.View;
import android.widget.LinearLayout;

class DetailsToggleClickListener
        implements View.OnClickListener
{
    final OrderInTaxiActivity activity;

    final LinearLayout detailsContainer;

    DetailsToggleClickListener(OrderInTaxiActivity activity, LinearLayout detailsContainer)
    {
        this.activity = activity;
        this.detailsContainer = detailsContainer;
    }

    @Override
    public void onClick(View view)
    {
        if (detailsContainer.getVisibility() == View.GONE)
        {
            detailsContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            detailsContainer.setVisibility(View.GONE);
        }
    }
}
