/*
 * Reports the RewardSeenData supplied at construction through RestService.rewardSeen and returns
 * the BaseResult untouched. The data object is kept by reference, so edits made before the request
 * runs are included.
 */
package ch.clientcard.android.service.robospice.request;

import ch.clientcard.android.service.robospice.RestService;
import ch.clientcard.android.service.robospice.data.RewardSeenData;
import ch.clientcard.android.service.robospice.result.BaseResult;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class RewardSeenRequest extends RetrofitSpiceRequest<BaseResult, RestService> {

    private RewardSeenData mRewardSeenData;

    public RewardSeenRequest(RewardSeenData rewardSeenData) {
        super(BaseResult.class, RestService.class);
        mRewardSeenData = rewardSeenData;
    }

    @Override
    public BaseResult loadDataFromNetwork() throws Exception {
        return getService().rewardSeen(mRewardSeenData);
    }

}
