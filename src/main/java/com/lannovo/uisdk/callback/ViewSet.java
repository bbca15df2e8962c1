package com.lannovo.uisdk.callback;

import android.view.View;

public interface ViewSet {
    View getSureView();

    View getCancelView();

    View getTitleView();
}
