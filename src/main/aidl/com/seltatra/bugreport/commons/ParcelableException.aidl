package com.seltatra.bugreport.commons;
parcelable ParcelableException;
