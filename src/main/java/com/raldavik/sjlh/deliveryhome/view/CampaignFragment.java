/*
 * Shows a shop's campaign content as a vertical list of MartShowRow items, fed by a
 * CampaignViewModel scoped to the host activity. Two LiveData streams drive the screen: home data
 * rebuilds the row list and hides the error area, while connection codes fill that area with an
 * error view. Both streams dismiss the loading dialog. The reconnect callbacks query the shop
 * again and show the dialog, which stays up until one of the observers fires. Adapter lifecycle
 * calls rely on onCreateView having created mAdapter.
 */
package com.raldavik.sjlh.deliveryhome.view;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.BottomAds;
import com.raldavik.sjlh.app.main.model.BottomStub;
import com.raldavik.sjlh.app.main.model.HomeTop;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.component.BaseFragment;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.sjlh.deliveryhome.viewmodel.CampaignViewModel;
import com.raldavik.sjlh.martshow.MartShowRecyclerAdapter;
import com.raldavik.sjlh.martshow.RecycleViewHolderFactory;

import java.util.List;

public class CampaignFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private MartShowRecyclerAdapter mAdapter;
    private long mShopId;
    private NestedScrollView mErrorContainer;

    private CampaignViewModel campaignViewModel;

    /**
     * The shop id travels in the arguments bundle so it survives fragment recreation; onCreate
     * reads it back.
     */
    public static CampaignFragment instance(long shopId){
        CampaignFragment fragment = new CampaignFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("shopId", shopId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments mShopId keeps its default of 0, and that value is passed to the view
        // model.
        if (bundle != null){
            mShopId = bundle.getLong("shopId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_cmpaign, container, false);
        mRecyclerView = view.findViewById(R.id.campaign_recycler);
        mErrorContainer = view.findViewById(R.id.campaign_error_container);
        setupRecycleView();
        setUpLiveData();
        return view;
    }

    private void setUpLiveData(){
        // Because the view model belongs to the activity, its data outlives this fragment's view
        // and is shared with any other fragment that asks for the same class on the same activity.
        campaignViewModel = ViewModelProviders.of(getActivity()).get(CampaignViewModel.class);
        campaignViewModel.setShopId(mShopId);
        // onCreateView can run again for the same fragment, and observe() with the same owner
        // would stack another observer. Clearing this fragment's observers first keeps one
        // observer per stream.
        campaignViewModel.getHomeLiveData().removeObservers(this);
        campaignViewModel.getHomeConnectionLiveData().removeObservers(this);
        campaignViewModel.getHomeLiveData().observe(this, new Observer<HomeBean>() {
            @Override
            public void onChanged(@Nullable HomeBean statusData) {

                // The dialog is dismissed even for null data, so a reload that returns nothing
                // does not leave it showing.
                dissmissLoadingDialog();

                if (statusData == null)
                    return;

                onBindHomeInfo(statusData);
            }
        });

        campaignViewModel.getHomeConnectionLiveData().observe(this, new Observer<ConnectionCode>() {
            @Override
            public void onChanged(@Nullable ConnectionCode connectionCode) {
                dissmissLoadingDialog();

                onBindErrorView(connectionCode);
            }
        });
    }

    private void onBindErrorView(ConnectionCode connectionCode) {
        // Clearing first keeps a single error view when several connection codes arrive in a row.
        mErrorContainer.removeAllViews();
        View errorView = getErrorView(connectionCode);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mErrorContainer.addView(errorView, params);
        mErrorContainer.setVisibility(View.VISIBLE);
    }

    private void onBindHomeInfo(HomeBean homeBean) {
        if (homeBean == null)
            return;

        List<MartShowRow> list = homeBean.getContent();
        // Walks backwards so removing by index does not skip the row after a removed one. This
        // edits the bean's own list: BottomAds rows and any earlier stub row are dropped and the
        // stub row is appended last.
        for (int i = list.size()-1; i >= 0; i--) {
            MartShowRow martShowRow = list.get(i);
            if (martShowRow.getParent() instanceof BottomAds || martShowRow instanceof BottomStub.BottomStubRow){
                list.remove(i);
            }
        }

        // After the loop, the stub row is the only one left, so it always ends the list exactly
        // once.
        list.add(createBottomView());


        mAdapter.onBindHomeInfo(homeBean);
        // Successful data hides and empties the error area, undoing any earlier onBindErrorView.
        mErrorContainer.setVisibility(View.GONE);
        mErrorContainer.removeAllViews();
    }

    /**
     * Casts without checking, so a row that is not a HomeTopRow throws ClassCastException. The
     * result is the first cell's nav text colour when it is non-empty, for example "#333333"; with
     * no cells or an empty colour it is "".
     */
    private String getTitleColor(MartShowRow martShowRow) {
        HomeTop.HomeTopRow homeTopRow = (HomeTop.HomeTopRow) martShowRow;
        if(null!=homeTopRow.getMartShowCells()&&homeTopRow.getMartShowCells().size()>0){

            HomeTop.HomeTopRowItem item = (HomeTop.HomeTopRowItem) homeTopRow.getMartShowCells().get(0);
            if(!TextUtils.isEmpty(item.getNavTextColor())){
                return item.getNavTextColor();
            }
            if(!TextUtils.isEmpty(item.getNavTextColor())&&item.getNavTextColor().equals("#FFFFFF")){
                return item.getNavTextColor();
            }
        }
        return "";
    }

        /**
         * Builds a one-cell row whose title, when tapped, asks the delivery home to switch to its
         * category view.
         */
        private MartShowRow createBottomView(){
        BottomStub.BottomStubRow bottomStubRow = new BottomStub.BottomStubRow();
        BottomStub.BottomStubCell bottomStubCell = new BottomStub.BottomStubCell();
        bottomStubCell.setTopTitle("点击查看商品分类");
        // Tapping the stub fires "set_delivery_home" with arg1 set to SKIP_TO_CATEGORY.
        bottomStubCell.setTopTitleClickLisener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SActionMessage message = new SActionMessage();
                message.arg1 = DeliveryFragment.SKIP_TO_CATEGORY;

                SActionManager.getInstance().triggerAction("set_delivery_home", message);
            }
        });

        bottomStubRow.addMartShowCell(bottomStubCell);

        return bottomStubRow;
    }

    private void setupRecycleView() {
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);

        RecycleViewHolderFactory viewHolderFactory = new RecycleViewHolderFactory(getContext());
        mAdapter = new MartShowRecyclerAdapter(getContext(), viewHolderFactory);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Turning off change animations stops rows updated in place from cross-fading; insert and
        // remove animations from DefaultItemAnimator still apply.
        if (mRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getDeliveryHomePage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is created in onCreateView, so these forwards assume the view was built
        // before the lifecycle callback arrives.
        mAdapter.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        mAdapter.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdapter.onDestroy();
    }

    @Override
    public void onReconnectNetwork() {
        // Reruns the shop query through the shared view model; the observers in setUpLiveData
        // dismiss the dialog when a result or error code arrives.
        campaignViewModel.doShopQuery();

        showLoadingDialog();
    }

    @Override
    public void onReconnectServer() {
        campaignViewModel.doShopQuery();

        showLoadingDialog();
    }
}
