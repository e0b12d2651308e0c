package com.seltatra.gaia.client;

import com.seltatra.gaia.remote.BadgerInfo;

interface IBadgerCallback {
    void updateBadgers(in List<BadgerInfo> badgers);
}
