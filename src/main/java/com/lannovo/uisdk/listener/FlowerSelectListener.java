package com.lannovo.uisdk.listener;

import com.lannovo.uisdk.bean.model.flower.Flower;

/**
 * The flower page's pick: a flower on the device, or null for none.
 */
public interface FlowerSelectListener {
    void onFlowerSelected(Flower flower);
}
