/*
 * Shared fragment base that turns a ConnectionCode into a full-screen state view and wires each
 * state's buttons to routes, dialogs or overridable hooks. getErrorView inflates the layout the
 * code names, shifts it up by getTitleBarHeight, and passes it to the setup method matching that
 * layout. Subclasses change behaviour by overriding hooks such as onReconnectServer,
 * onStartSystemLocation, getOrderEmptyText or setupDefaultShop. The class also holds at most one
 * LoadingDialog between showLoadingDialog and dissmissLoadingDialog. It offers two string helpers:
 * one stores a bracketed cookie list in PreferenceProvider, and one reads a value from an
 * ampersand-separated query.
 */
package com.raldavik.sjlh.common.component;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldavik.glue.SActionManager;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.sjlh.common.R;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.sjlh.common.parser.ErrorGuard;
import com.raldavik.sjlh.common.view.SDialog;
import com.raldavik.widget.dialog.LoadingDialog;

public abstract class BaseFragment extends Fragment implements ErrorGuard, IPageTracker {


    /**
     * Created lazily by showLoadingDialog and set back to null by dissmissLoadingDialog, so at
     * most one instance is held at a time.
     */
    private LoadingDialog loadingDialog;

    /**
     * Empty default; subclasses override it to react to a connection result.
     */
    public void handleCode(ConnectionCode code) {

    }

    /**
     * Shared no-op listener. Attaching it makes a view clickable, so touches on a state view stop
     * there and don't reach the content behind it.
     */
    protected View.OnClickListener emptyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };


    /*
     获得自定义界面的View
     */
    @Override
    public View getErrorView(ConnectionCode code) {

        // Returns null when there is no activity or no code. Otherwise it inflates the layout id
        // the code gives and runs the setup for that layout. The empty-data and search-no-data
        // layouts come back as plain views, and any layout id not in the chain is returned
        // inflated but not configured.
        if (getActivity() == null || code == null)
            return null;

        int stateId = code.getResourceId();
        View stateView = View.inflate(getActivity(), stateId, null);
        if (stateView != null) {
            // Negative top padding pulls the state content up by the title bar height. With the
            // default of 0 nothing moves; a subclass returning 48 shifts the content up by 48
            // pixels.
            stateView.setPadding(0, -getTitleBarHeight(), 0, 0);
            stateView.setOnClickListener(emptyListener);
            if (stateId == R.layout.state_network_error) {
                setupNetWorkError(stateView);
            } else if (stateId == R.layout.state_defalut_shop) {
                setupDefaultShop(stateView);
            } else if (stateId == R.layout.state_service_error) {
                setupServiceError(stateView);
            } else if (stateId == R.layout.state_locate_error) {
                setupLocateError(stateView);
            } else if (stateId == R.layout.state_no_data) {
                setupNoData(stateView);
            } else if (stateId == R.layout.state_order_sign_in) {
                setupNotSignIn(stateView);
            } else if (stateId == R.layout.state_order_empty) {
                setupOrderEmpty(stateView);
            } else if (stateId == R.layout.state_no_delivery) {
                setupNoDelivery(stateView);
            } else if (stateId == R.layout.state_empty_data) {
                // nothing to set up
            } else if (stateId == R.layout.state_search_no_data) {
                // nothing to set up
            }
        }
        return stateView;
    }

    /**
     * 子类可以重写，获取导航按钮高度
     */
    public int getTitleBarHeight() {
        // Zero means getErrorView applies no vertical offset.
        return 0;
    }


    /**
     * Expects a state_ok button in the view; tapping it routes to the captcha login page.
     */
    private void setupNotSignIn(View stateView) {
        Button okButton = (Button) stateView.findViewById(R.id.state_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, getActivity());
            }
        });
    }

    /**
     * Builds the sign-in state view directly, without a ConnectionCode and without the padding or
     * click-blocking listener that getErrorView adds.
     */
    public View getNoLoginView() {
        View stateView = View.inflate(getActivity(), R.layout.state_order_sign_in, null);
        setupNotSignIn(stateView);

        return stateView;
    }


    /**
     * Replaces the empty-order text only when getOrderEmptyText returns a non-empty string, so by
     * default the layout's own text stays.
     */
    private void setupOrderEmpty(View stateView) {
        if (!TextUtils.isEmpty(getOrderEmptyText())) {
            ((TextView) stateView.findViewById(R.id.order_empty_content)).setText(getOrderEmptyText());
        }
    }

    /**
     * The default null keeps the layout text; override it to supply a custom message.
     */
    protected String getOrderEmptyText() {
        return null;
    }


    /**
     * Looks up ok_button under the given parent and opens the configured feedback page when it is
     * tapped.
     */
    protected void setupCityNotService(View parent) {
        Button onButton = (Button) parent.findViewById(R.id.ok_button);
        onButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.openUri(UrlProvider.getConfigUrl(getActivity(), "feedback"), getContext());
            }
        });
    }


    /**
     * Empty hook that getErrorView calls for the default-shop layout.
     */
    public void setupDefaultShop(View stateView) {

    }


    /*api加载,断网的情况*/
    protected void setupNetWorkError(View stateView) {
        // The left image shows the no-network tips dialog; the right image retries through
        // onReconnectNetwork.
        stateView.findViewById(R.id.id_iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDialog dialog = new SDialog(getActivity(), SDialog.DIALOG_TIPS_NONETWORK);
                dialog.setCanceledOnTouchOutside(true);
            }
        });
        stateView.findViewById(R.id.id_iv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReconnectNetwork();
            }
        });
    }

    @Override
    public void onReconnectNetwork() {
        // The default retry fires the named action through the shared SActionManager with no
        // payload.
        SActionManager.getInstance().triggerAction("action_RECLOCATION", null);
    }

    /*服务器错误 显示*/
    protected void setupServiceError(View stateView) {
        // The retry button delegates to onReconnectServer, which does nothing unless a subclass
        // overrides it.
        stateView.findViewById(R.id.state_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReconnectServer();
            }
        });
    }

    /*定位失败 显示*/
    protected void setupLocateError(View stateView) {
        // Wires three controls. Manual address search opens the map page, the open-locate button
        // goes through startSystemLocation, and the tips link shows the locate-error dialog.
        stateView.findViewById(R.id.state_manual_search_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.openUri(UrlProvider.getConfigUrl(getActivity(), UrlProvider.URI_MAIN_MAP), getContext());
            }
        });
        stateView.findViewById(R.id.state_open_locate_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startSystemLocation();
            }
        });
        stateView.findViewById(R.id.state_open_locate_service_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDialog dialog = new SDialog(getActivity(), SDialog.DIALOG_TIPS_LOCATE_ERROR);
                dialog.setCanceledOnTouchOutside(true);
            }
        });
        // Building this view also blanks the landmark id and name held by BridgeProvider, so no
        // earlier landmark is left there after a failed location.
        BridgeProvider.instance(getContext()).setJSLandmarkId("");
        BridgeProvider.instance(getContext()).setJSLandmarkName("");
    }
    /**
     * Empty hook that runs right after the system location page is launched.
     */
    public void onStartSystemLocation(){};

    /**
     * Launches the system location page first and then calls the hook, so an override runs after
     * the launch request.
     */
    protected void startSystemLocation(){
        NewPageGenerator.startSystemLocation(getActivity());
        onStartSystemLocation();
    }


    public void onReconnectServer() {

    }

    /*
     显示想要配送功能
     */
    public void setupNoDelivery(View stateView) {

    }

    /*
    没有数据
     */
    protected void setupNoData(View parent) {
        // The no-data confirm button opens the feedback page.
        Button onButton = (Button) parent.findViewById(R.id.state_no_date_ok);
        onButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.openUri(UrlProvider.URI_FEEDBACK, getActivity());
            }
        });
    }

    /*
    辅助子类更新架构参数
     */
    public void updateArguments(String url) {

    }

    /**
     * Reuses the held dialog if there is one, and makes it non-cancelable each time before showing
     * it.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void dissmissLoadingDialog() {
        if (loadingDialog != null) {
            // Nulling the field after dismissing makes the next showLoadingDialog build a fresh
            // dialog. Calling this when no dialog is held does nothing.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /*
    供子类登陆使用
     */
    protected void addToProvider(String cookies) {
        // Empty or null input writes nothing.
        if (!TextUtils.isEmpty(cookies)) {
            // Drops the first and last characters unconditionally, so the input needs at least two
            // characters. For example, [a=1, b=2] becomes a=1, b=2, which is split on comma-space
            // and stored as a=1; b=2.
            cookies = cookies.substring(1, cookies.length() - 1);
            String[] paramArray = cookies.split(", ");
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < paramArray.length; i++) {
                sb.append(paramArray[i]);
                if (i < paramArray.length - 1)
                    sb.append("; ");
            }
            PreferenceProvider.instance(getActivity()).setCookies(sb.toString());
        }
    }

    /**
     * Returns the text after the key in the first &-separated segment that starts with the key and
     * is longer than it. The whole key, including any = sign, is cut off. For a=1&b=2, key b=
     * yields 2 and key b yields =2. A missing key, or a segment equal to the key alone, yields
     * null.
     */
    protected String getParam(String resultQuery, String key) {

        if (TextUtils.isEmpty(resultQuery) || TextUtils.isEmpty(key))
            return null;

        String[] params = resultQuery.split("&");
        if (params == null)
            return null;
        try {
            for (int i = 0; i < params.length; i++) {
                String patam = params[i];
                if (patam.startsWith(key) && patam.length() > key.length()) {
                    return patam.substring(key.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
