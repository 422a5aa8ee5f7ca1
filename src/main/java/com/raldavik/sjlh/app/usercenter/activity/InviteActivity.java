/*
 * Shows an invite-friends page for the activity passed in the intent: a banner, two coupon lists,
 * a paged list of invited people, and share, rule and face-to-face QR buttons. onCreate reads the
 * serialized ActivityRespon, builds the views, then getContentData starts the coupon-id request
 * and the people request on a new InvitePresenter. onGetCouponId stores the InviteBean, splits the
 * reward id strings and chains getCoupon, whose result onGetCoupon sorts into the two coupon
 * containers. Three volatile flags, one per request kind, go true on success and false on failure,
 * and configueContainerContent shows the normal page only while all three are true, else the error
 * layout whose reload button repeats getContentData. Further people pages are requested when the
 * list's last item is visible and allPageNumber exceeds currentPage, through a RecyclerView scroll
 * listener and, on API 21 and below, also through a ScrollView touch listener.
 */
package com.raldavik.sjlh.app.usercenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.runtime.IShare;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.usercenter.R;
import com.raldavik.sjlh.app.usercenter.activity.adapter.InvitePersonAdapter;
import com.raldavik.sjlh.app.usercenter.bean.ActivityCouponIdResponse;
import com.raldavik.sjlh.app.usercenter.bean.ActivityRespon;
import com.raldavik.sjlh.app.usercenter.bean.CouponResponse;
import com.raldavik.sjlh.app.usercenter.bean.InvitePeopleResponse;
import com.raldavik.sjlh.app.usercenter.presenter.InvitePresenter;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.widget.loginview.TitleBar;

import java.util.List;

public class InviteActivity extends Activity implements InvitePresenter.InviteContract,IPageTracker {
    /**
     * Intent extra key; its value must be a Serializable ActivityRespon, which onCreate reads.
     */
    public static final String ACTIVITY_DATA = "activity_data";

    private TitleBar titleBar;
    private ImageView ruleBtn;
    private View ftfBtn;
    private ViewGroup inviteCoupon;
    private ViewGroup friendCoupon;
    private TextView noPeopleText;
    private TextView invitePeopleNo;
    private RecyclerView invite_personList;
    private Button shareBtn;
    private View noNetworkPrumpt;
    private View networkError;
    private ImageView logoView;
    private ScrollView scrollView;

    private InvitePersonAdapter invitePersonAdapter;
    private InvitePresenter presenter;
    /**
     * Set only in onGetCouponId; until then the rule, QR and share buttons do nothing.
     */
    ActivityCouponIdResponse.InviteBean inviteBean;
    private ActivityRespon activityRespon;
    /**
     * Parsed by splitting the comma-separated invitee reward string; stays null when that string
     * is empty, and checkCouponById then matches nothing.
     */
    private String[] friendCouponId; //好友返利
    private String[] inviteConponId; //邀请返利

    private PersonRecycleViewScrollListener recycleViewScrollListener;
    private LinearLayoutManager peopelPM;
    /**
     * Paging state: currentPage is 1-based and is incremented before each further request, while
     * allPageNumber is overwritten by every people response; starting at 1, no second page is
     * asked for until a response reports more pages.
     */
    int currentPage=1;
    int perPageCount =10;
    int allPageNumber =1;
    /**
     * The flags start true so the page is not shown as an error before any answer arrives; each
     * callback sets its own flag, and all three are read by configueContainerContent.
     */
    private volatile boolean getActivityInfo = true;
    private volatile boolean getCouponInfo = true;
    private volatile boolean getInvitePeopleInfo = true;
    private View reloadBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        activityRespon = (ActivityRespon) getIntent().getSerializableExtra(ACTIVITY_DATA);
        initView();
        getContentData();
    }
    /**
     * Caps the list's height to the screen height left after four fixed bands. For example, with a
     * 1920px screen at density 3, 150+180+150+210 = 690 leaves 1230px; nine 50dp (150px) rows need
     * 1350px, so the list is set to 1230px. Above API 21 only.
     */
    private void checkPersonViewHeight(int peopleRowHeight,int count){
        if(Build.VERSION.SDK_INT <= 21){
            return;
        }
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        int title = DisplayUtils.dip2px(this,50);
        int logo = DisplayUtils.dip2px(this,60);
        int down = DisplayUtils.dip2px(this,50);
        int title2 = DisplayUtils.dip2px(this,70);
        int sum = height - title - logo -down -title2;
        // count is the total invited number from the response, not the number of rows loaded so
        // far.
        boolean longScreen = peopleRowHeight*count>sum;
        if(longScreen){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,sum);
            invite_personList.setLayoutParams(layoutParams);
        }
        Log.d("inv-","checkPersonViewHeight: "+String.valueOf(width)+"  :   "+String.valueOf(height)+
                        "\ntitle="+String.valueOf(title)+ "\nwidth="+String.valueOf(logo));
    }

    /**
     * Returns without any request when there is no ActivityRespon or entry list; otherwise the
     * first entry supplies the activity id, so the list must hold at least one entry.
     */
    private void getContentData() {
        if(activityRespon==null||activityRespon.getEntry()==null){
          return;
        }
        presenter = new InvitePresenter();
        // The answer to this request triggers the coupon request in onGetCouponId, so coupons are
        // always fetched after the ids.
        presenter.getActivityCouponId(activityRespon.getEntry().get(0).getActivityId(),this);
        // The reload button calls this again, creating a new presenter. currentPage, which may
        // already be past 1, is asked for again only when no people page has been shown yet or
        // the last people request failed.
        if(firstGetPeopleData||!getInvitePeopleInfo){
            presenter.getAlreadyInvitePeople(currentPage,perPageCount,this);
        }

    }




    /**
     * setMonitoerForLow21 runs right after scrollView is found because it attaches a listener to
     * it.
     */
    private void initView() {
        scrollView = (ScrollView)findViewById(R.id.invite_scrollview);
        setMonitoerForLow21();

        logoView =(ImageView)findViewById(R.id.invite_logo);
        titleBar =(TitleBar)findViewById(R.id.invite_titleBar);
        titleBar.setTitle("邀请好友有礼");
        titleBar.setLeftBtn(R.drawable.back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setLeftBtnSize(DisplayUtils.dip2px(this,21),DisplayUtils.dip2px(this,21));

        ruleBtn = (ImageView) findViewById(R.id.invite_rule_btn);
        ruleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRuleActivity();
            }
        });

        ftfBtn = findViewById(R.id.invite_faceToface_btn);
        ftfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so clicks before onGetCouponId pass null and
                // are ignored.
                showRQCodeActivity(inviteBean);
            }
        });


        inviteCoupon = (ViewGroup) findViewById(R.id.invite_inviteAwardList);
        friendCoupon = (ViewGroup) findViewById(R.id.invite_friendAwardList);

        noPeopleText = (TextView) findViewById(R.id.invite_noPeopleText);
        invitePeopleNo = (TextView) findViewById(R.id.invite_peopleNo);

        invite_personList = (RecyclerView)findViewById(R.id.invite_personList);
        peopelPM = new LinearLayoutManager(this);
        invite_personList.setLayoutManager(peopelPM);
        invitePersonAdapter = new InvitePersonAdapter(this);
        invite_personList.setAdapter(invitePersonAdapter);
        recycleViewScrollListener = new PersonRecycleViewScrollListener(this,peopelPM);
        invite_personList.addOnScrollListener(recycleViewScrollListener);

        shareBtn = (Button)findViewById(R.id.invite_shareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ///分享
                IShare iShare = ModuleManager.getModule(IShare.class);
                if(iShare!=null&&inviteBean!=null){
                    iShare.shareWeb(inviteBean.getUrl(),inviteBean.getTitle(),inviteBean.getDescription(),inviteBean.getThumbnail());
                }
            }
        });

        // The no-network prompt is hidden at once; only the error layout and its reload button are
        // used.
        noNetworkPrumpt = findViewById(R.id.id_iv_left);
        noNetworkPrumpt.setVisibility(View.GONE);
        networkError = findViewById(R.id.invite_networkErrorLayout);
        reloadBtn = findViewById(R.id.id_iv_right);
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats getContentData, which checks firstGetPeopleData and getInvitePeopleInfo
                // before asking for people again.
                getContentData();
            }
        });
    }

    /**
     * On API 21 and below, each ACTION_MOVE on the ScrollView runs the same last-item check as the
     * scroll listener; returning false leaves the touch to the ScrollView.
     */
    private void setMonitoerForLow21() {
              if(Build.VERSION.SDK_INT > 21){
                  return;
              }
              scrollView.setOnTouchListener(new View.OnTouchListener() {
                  @Override
                  public boolean onTouch(View v, MotionEvent event) {
                      if(event.getAction() == MotionEvent.ACTION_MOVE){
                          int lastItem = peopelPM.findLastVisibleItemPosition();
                          int totalItemCount= peopelPM.getItemCount();
                          // Example: 10 rows loaded and last visible position 9 gives 10 == 9+1;
                          // with allPageNumber 3 and currentPage 1, currentPage becomes 2 and page
                          // 2 is requested.
                          if(totalItemCount==lastItem+1&&allPageNumber>currentPage){
                              currentPage++;
                              presenter.getAlreadyInvitePeople(currentPage,perPageCount,InviteActivity.this);
                          }
                      }
                      return false;
                  }
              });
    }

    /**
     * Requests the next people page through the activity's shared paging fields, using the layout
     * manager passed in.
     */
    private class PersonRecycleViewScrollListener extends RecyclerView.OnScrollListener{
        InviteActivity mContext;
        LinearLayoutManager peopelPM;
       boolean scrollUp=true;
       public PersonRecycleViewScrollListener(InviteActivity context,LinearLayoutManager peopelPM){
           mContext = context;
           this.peopelPM = peopelPM;
       }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Checking only when scrolling stops gives one check per scroll gesture instead of one
            // per frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastItem = peopelPM.findLastVisibleItemPosition();
                int totalItemCount = peopelPM.getItemCount();
                if (totalItemCount == lastItem + 1&&allPageNumber>currentPage) {
                    currentPage++;
                    presenter.getAlreadyInvitePeople(currentPage, perPageCount,mContext);
                }
            }
        }
    }

    /**
     * No bean means nothing happens; a bean with an empty URL switches to the error layout instead
     * of opening the dialog.
     */
    private void showRQCodeActivity(ActivityCouponIdResponse.InviteBean inviteBean) {
        if(inviteBean==null){
            return;
        }
        if(TextUtils.isEmpty(inviteBean.getUrl())){
            openErrorPage();
            return ;
        }
        Intent intent = new Intent(this, LucencyDialogActivity.class);
        intent.putExtra(LucencyDialogActivity.CONTENT_TYPE, LucencyDialogActivity.RQ_CODE_DIALOG);
        // The QR dialog reads the URL under this key.
        intent.putExtra("rqcode_url", inviteBean.getUrl());
        startActivity(intent);
    }

    /**
     * Opens the rule dialog with the bean's rule text under "RULE"; does nothing before the bean
     * has loaded.
     */
    public void showRuleActivity() {
        if(inviteBean==null){
            return;
        }
        Intent intent = new Intent(this, LucencyDialogActivity.class);
        intent.putExtra(LucencyDialogActivity.CONTENT_TYPE, LucencyDialogActivity.RULE_DIALOG);
        intent.putExtra("RULE", inviteBean.getRuleContent());
        startActivity(intent);
    }

//回调接口
    @Override
    public void onGetCoupon(CouponResponse couponResponse) {
        List<CouponResponse.EntryBean.ListBean> list = couponResponse.getEntry().getList();
        // Both containers are cleared first so a repeated coupon answer, as after reload, does not
        // add duplicates.
        inviteCoupon.removeAllViews();
        friendCoupon.removeAllViews();
        // A coupon whose id appears in both arrays is added to both containers.
        for(CouponResponse.EntryBean.ListBean bean:list){
            if(checkCouponById(inviteConponId,bean.getId())){
                createCouponById(inviteCoupon,bean);
            }
            if(checkCouponById(friendCouponId,bean.getId())){
                createCouponById(friendCoupon,bean);
            }
        }
        scrollView.scrollTo(0,0);
    }

    /**
     * Matches by exact string equality with String.valueOf(id): id 15 matches "15" but not " 15",
     * since split entries are not trimmed.
     */
    public boolean checkCouponById(String[] couponId,int id){
        if(couponId==null){
            return false;
        }
        for(String cId:couponId){
            if(cId.equals(String.valueOf(id))){
                return true;
            }
        }
        return false;
    }

    /**
     * Inflates one coupon row with name, amount and threshold into the given container.
     */
    public void createCouponById(ViewGroup container, CouponResponse.EntryBean.ListBean bean){
        ViewGroup viewGroup =(ViewGroup) View.inflate(this,R.layout.activity_invite_conpon_item,null);
        TextView price = (TextView) viewGroup.findViewById(R.id.invite_coupon_price);
        TextView title = (TextView) viewGroup.findViewById(R.id.invite_coupon_title);
        TextView text= (TextView) viewGroup.findViewById(R.id.invite_coupon_content);
        title.setText(bean.getName());
        price.setText(bean.getAmountYuan());
        text.setText(bean.getThreshold());
        container.addView(viewGroup);
        // The coupon flag is set here per added row, not in onGetCoupon, so an empty coupon list
        // leaves the flag as it was.
        getCouponInfo =true;
        configueContainerContent();
    }

    @Override
    public void onGetCouponFailed(CommonResponse errorCode) {
        getCouponInfo = false;
        configueContainerContent();
    }

    /**
     * Example: inviteeReward "3,4" and inviterReward "7" give friendCouponId {"3","4"},
     * inviteConponId {"7"} and the request string "3,4,7"; with both empty, "" is requested.
     */
    @Override
    public void onGetCouponId(ActivityCouponIdResponse.InviteBean bean) {
        inviteBean = bean;
        String inviteeReward = inviteBean.getInviteeReward();
        String inviterReward = inviteBean.getInviterReward();
        ImageLoader.displayImage(inviteBean.getBannerImage(),logoView);
        // Color.parseColor throws IllegalArgumentException when the bean's colour string cannot be
        // parsed.
        scrollView.setBackgroundColor(Color.parseColor(inviteBean.getBgColor()));
        String couponId ="";
        if(!TextUtils.isEmpty(inviteeReward)){
            friendCouponId = inviteeReward.split(",");
            couponId+=inviteeReward;
       }
        if(!TextUtils.isEmpty(inviterReward)){
            inviteConponId = inviterReward.split(",");
            if(TextUtils.isEmpty(inviteeReward)){
                couponId +=inviterReward;
            }else {
                couponId +=","+inviterReward;
            }
        }
        // The page state is refreshed before the coupon request is sent, so a later coupon failure
        // can still switch to the error layout.
        getActivityInfo =true;
        configueContainerContent();
        presenter.getCoupon(couponId,true,this);
    }

    @Override
    public void onGetCounponIdFailed(CommonResponse errorCode) {
        getActivityInfo = false;
        configueContainerContent();
    }

    @Override
    public void onGetInvitePeople(InvitePeopleResponse invitePeopleResponse) {
        // Only a response with an invitee list updates rows, count and page total; otherwise only
        // the flag below changes.
        if(invitePeopleResponse!=null&&invitePeopleResponse.getEntry()!=null&&
                invitePeopleResponse.getEntry().getInviteeList()!=null){
           invitePersonAdapter.addPeople(invitePeopleResponse.getEntry().getInviteeList());
            int invitedCount = invitePeopleResponse.getEntry().getAllRow();
            // For allRow 12 the label reads "已邀请数（12人）".
            invitePeopleNo.setText("已邀请数（"+String.valueOf(invitedCount)+"人）");
            allPageNumber = invitePeopleResponse.getEntry().getAllPageNumber();
            // Only the first filled response scrolls to the top and sizes the list; later pages
            // just add rows.
            if(firstGetPeopleData){
                scrollView.scrollTo(0,0);
                firstGetPeopleData=false;
                checkPersonViewHeight(DisplayUtils.dip2px(this,50),invitedCount); //计算邀请人数长度
            }
        }

       // Set even when the response carried no list, so an empty answer still counts as success.
       getInvitePeopleInfo =true;
        configueContainerContent();
    }


    @Override
    public void onGetInvitePeopleFailed(CommonResponse errorCode) {
        getInvitePeopleInfo=false;
        configueContainerContent();
    }

    /**
     * Stays true until the first response with a list; getContentData also reads it to decide
     * whether to request people on reload.
     */
    boolean firstGetPeopleData=true;
    /**
     * Any false flag shows the error layout; the normal page returns only once every failed
     * request has succeeded again.
     */
    private  void configueContainerContent(){
        if(getActivityInfo&&getCouponInfo&&getInvitePeopleInfo){
            openNormalPage();
        }else {
            openErrorPage();
        }
    }

    private void openErrorPage() {
        scrollView.setVisibility(View.GONE);
        shareBtn.setVisibility(View.GONE);
        networkError.setVisibility(View.VISIBLE);
    }

    private void openNormalPage() {
        scrollView.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
        networkError.setVisibility(View.GONE);
    }

    /**
     * Page id reported through IPageTracker, taken from UrlProvider.
     */
    @Override
    public String getReferrerId() {
        return UrlProvider.getInviteUserPage();
    }
}
