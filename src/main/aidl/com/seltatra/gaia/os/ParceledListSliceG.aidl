package com.seltatra.gaia.os;
parcelable ParceledListSliceG;
