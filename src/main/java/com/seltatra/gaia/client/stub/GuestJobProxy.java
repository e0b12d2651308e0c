package com.seltatra.gaia.client.stub;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;

/**
 * The host job service guests' jobs are scheduled under. No guest code is loaded in the host, so
 * a job that comes due is ended as done.
 */
public class GuestJobProxy extends JobService {
    private static final String TAG = GaiaConstants.getTagForClass(GuestJobProxy.class);

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.warn(TAG, "no guest job service loaded for job ", params.getJobId());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
