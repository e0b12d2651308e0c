package com.seltatra.gaia.remote;
parcelable ReceiverInfo;
