package com.seltatra.gaia.remote;
parcelable GaiaTaskInfo;
