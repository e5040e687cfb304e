package com.torvirex.taximan.orderui

import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Single-span vertical layout manager with predictive item animations turned off.
 */
class MessagesFragmentOnActivityCreatedOnResultClosure1x1x1 : StaggeredGridLayoutManager(
        1,
        StaggeredGridLayoutManager.VERTICAL
) {

    override fun supportsPredictiveItemAnimations() = false
}
