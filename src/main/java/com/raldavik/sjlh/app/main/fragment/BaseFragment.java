/*
 * Abstract fragment base that turns connection states into ready-wired views and offers small
 * helpers to subclasses. getErrorView inflates the layout named by a ConnectionCode, shifts it up
 * by getTitleBarHeight, and picks a setup method by layout id; each setup method attaches click
 * handlers to that layout's controls. Those handlers open configured URLs or Router URIs, dial the
 * hot line, open MapActivity, fire SActionManager actions, or call the ErrorGuard hooks, which
 * subclasses override. The class also holds one loading dialog reference, builds preloaded web
 * views, stores cookie strings through PreferenceProvider and reads ampersand-separated
 * parameters.
 */
package com.raldavik.sjlh.app.main.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.HeadsGetter;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.runtime.device.DeviceInfo;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.MapActivity;
import com.raldavik.sjlh.app.main.adapter.LHDefaultShopAdapter;
import com.raldavik.sjlh.app.main.module.connection.parser.ConnectionCode;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.webview.WebViewCreator;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.view.SDialog;
import com.raldavik.widget.dialog.LoadingDialog;
import com.tencent.smtt.sdk.WebView;

/**
 * 靠近 指定与的基础类，主要用于 填充 页面所对应的内容
 */
public abstract class BaseFragment extends Fragment implements ErrorGuard,IPageTracker {
    private LoadingDialog loadingDialog;
    /**
     * Does nothing when tapped, but setting it makes an error view clickable, so taps on the error
     * view are consumed and do not reach views underneath.
     */
    protected View.OnClickListener emptyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Passes the configured "searchAddress" URL to startActivity for the place-change control, and
     * shows the hot line number, which opens an ACTION_VIEW intent on the hot line URI in a new
     * task when tapped.
     */
    protected void setupServiceNoOffer(View root) {
        root.findViewById(R.id.state_change_place).setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                String url = UrlProvider.getConfigUrl(getActivity(), "searchAddress");
                startActivity(getActivity(), url);
            }
        });
        TextView hotLine = (TextView) root.findViewById(R.id.state_tel);
        hotLine.setText(UrlProvider.getHotLine(getActivity()));
        hotLine.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, UrlProvider.getHotLineUri(getActivity()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(getActivity(), intent);
            }
        });
    }

    /**
     *
     *  show the dialog at the situation of the net error
     */
    protected void setupNetWorkError(View root) {
        // The left control builds an SDialog with code 100 that cancels on outside touch; the
        // right control retries through onReconnectNetwork.
        root.findViewById(R.id.id_iv_left).setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                SDialog sDialog = new SDialog(getActivity(), 100);
                sDialog.setCanceledOnTouchOutside(true);
            }
        });

        root.findViewById(R.id.id_iv_right).setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                onReconnectNetwork();
            }
        });
    }

    /**
     * Only the state_ok button is wired; it calls onReconnectServer, which does nothing here
     * unless a subclass overrides it.
     */
    protected void setupServiceError(View root) {
        root.findViewById(R.id.state_ok).setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                onReconnectServer();
            }
        });
    }

    /**
     * Three controls: manual address search opens MapActivity, the locate-service button goes
     * through startSystemLocation, and the tips text builds an SDialog with code 101 using a plain
     * click listener.
     */
    protected void setupLocateError(View root) {
        root.findViewById(R.id.state_manual_search_address).setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MapActivity.class);
                startActivity(getActivity(), intent);
            }
        });

        root.findViewById(R.id.state_open_locate_service).setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                startSystemLocation();
            }
        });

        root.findViewById(R.id.state_open_locate_service_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDialog sDialog = new SDialog(getActivity(), 101);
                sDialog.setCanceledOnTouchOutside(true);
            }
        });
    }

    @Override
    public void onReconnectNetwork() {
        // Fires the "action_RECLOCATION" action with no message through the shared SActionManager
        // instance.
        SActionManager.getInstance().triggerAction("action_RECLOCATION", null);
    }

    protected void startSystemLocation() {
        // Hands off to NewPageGenerator first, then calls the onStartSystemLocation hook, which is
        // empty here, so subclasses can react after the request.
        NewPageGenerator.startSystemLocation(getActivity());
        onStartSystemLocation();
    }

    @Override
    public void onStartSystemLocation() {

    }

    @Override
    public void onReconnectServer() {

    }

    @Override
    public View getErrorView(ConnectionCode connectionCode) {
        // Inflation needs the activity as context, so a detached fragment or a null code yields
        // null instead of a view.
        if (getActivity() == null) {
            return null;
        }
        if (connectionCode == null) {
            return null;
        }
        int layoutId = connectionCode.getResourceId();

        View errorView = View.inflate(getActivity(), layoutId, null);
        if (errorView != null) {
            // The negative top padding pulls the state view up by the title bar height;
            // getTitleBarHeight returns 0 here, so there is no shift unless a subclass overrides
            // it, e.g. 48 gives a top padding of -48.
            errorView.setPadding(0, -getTitleBarHeight(), 0, 0);
            errorView.setOnClickListener(emptyListener);
            // Layout ids not listed below are still returned inflated and padded, but none of
            // their controls are wired.
            if (layoutId == R.layout.state_network_error) {
                setupNetWorkError(errorView);
            } else if (layoutId == R.layout.state_defalut_shop) {
                setupDefaultShop(errorView);
            } else if (layoutId == R.layout.state_service_error) {
                setupServiceError(errorView);
            } else if (layoutId == R.layout.state_locate_error) {
                setupLocateError(errorView);
            } else if (layoutId == R.layout.state_no_data) {
                setupNoData(errorView);
            }else if (layoutId == R.layout.state_order_sign_in) {
                setupNotSignIn(errorView);
            } else if (layoutId == R.layout.state_order_empty) {
                setupOrderEmpty(errorView);
            }

        }
        return errorView;
    }

    /**
     * Fills the state list with an LHDefaultShopAdapter in a default, vertical
     * LinearLayoutManager, with no click handling added here.
     */
    private void setupDefaultShop(View root) {
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.state_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        LHDefaultShopAdapter adapter = new LHDefaultShopAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }


    /**
     * The state_ok button opens the captcha login URI through Router.
     */
    private void setupNotSignIn(View root) {
        Button button = (Button) root.findViewById(R.id.state_ok);
        button.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, getActivity());
            }
        });
    }

    /**
     * Builds the sign-in state outside getErrorView, so neither the title bar padding nor the
     * click-absorbing listener is applied.
     */
    public View getNoLoginView() {
        View errorView = View.inflate(getActivity(), R.layout.state_order_sign_in, null);
        setupNotSignIn(errorView);
        return errorView;
    }

    /**
     * Empty hook for subclasses that take a new URL.
     */
    public void updateArguments(String url) {

    }

    /**
     * Overridable height used as negative top padding in getErrorView.
     */
    public int getTitleBarHeight() {
        return 0;
    }

    private void setupOrderEmpty(View root) {
        // When getOrderEmptyText returns null or an empty string, as it does by default, the
        // layout's own text stays.
        String orderEmptyText = getOrderEmptyText();
        if (!TextUtils.isEmpty(orderEmptyText)) {
            TextView contentView = (TextView) root.findViewById(R.id.order_empty_content);
            contentView.setText(orderEmptyText);
        }
    }

    protected String getOrderEmptyText() {
        return null;
    }

    /**
     * Not chosen by getErrorView; a subclass calls it directly with a view holding ok_button,
     * which opens the configured "feedback" URL.
     */
    protected void setupCityNotService(View root) {
        ((Button) root.findViewById(R.id.ok_button)).setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                String url = UrlProvider.getConfigUrl(getActivity(), "feedback");
                startActivity(getActivity(), url);
            }
        });
    }

    /**
     * Unlike setupCityNotService, this opens the fixed URI_FEEDBACK through Router rather than a
     * configured URL.
     */
    protected void setupNoData(View root) {
        ((Button) root.findViewById(R.id.state_no_date_ok)).setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                String url = UrlProvider.URI_FEEDBACK;
                Router.openUri(url, getActivity());
            }
        });
    }

    /**
     * Also outside getErrorView's dispatch: the image fires "set_home_page" with arg1 set to 1,
     * and the text opens the configured "feedback" URL.
     */
    protected void setupOneHourService(View root) {
        ImageView topBack = (ImageView) root.findViewById(R.id.image_ok);
        topBack.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                SActionMessage msg = new SActionMessage();
                msg.arg1 = 1;
                SActionManager.getInstance().triggerAction("set_home_page", msg);
            }
        });
        TextView tv = (TextView) root.findViewById(R.id.no_location_service_ask);
        tv.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                String url = UrlProvider.getConfigUrl(getActivity(), "feedback");
                startActivity(getActivity(), url);
            }
        });
    }

    protected View setupOneHourServiceV2(String url) {
        // An empty or null URL yields no view at all.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        WebView webView;

        // The stored force-system-core preference selects the system web view; otherwise the X5
        // web view from WebViewCreator is used.
        if (PreferenceProvider.instance(getContext()).getForceSysCore()) {
            webView = WebViewCreator.getInstance().getSysWebview(getContext());
        } else {
            webView = WebViewCreator.getInstance().getX5WebView(getContext());
        }

        DeviceInfo deviceInfo = DeviceInfo.instance(getActivity());

        // The user agent is set before loadUrl so the first request already carries it, together
        // with the headers HeadsGetter builds for this URL.
        webView.getSettings().setUserAgentString(deviceInfo.getUserAgent());
        webView.loadUrl(url, HeadsGetter.getHeaders(getActivity(), url));

        // The web view is returned unattached; the caller must add it to a layout.
        return webView;
    }


    /**
     * Creates a fresh non-cancelable dialog on each call and keeps only the latest reference, so
     * call dissmissLoadingDialog before showing another.
     */
    public void showLoadingDialog() {
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void dissmissLoadingDialog() {
        // The null check and the reset make extra calls do nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void addToProvider(String set) {
        if (!TextUtils.isEmpty(set)) {
            // Drops the first and last character, expected to be brackets, so the input needs at
            // least two characters. Example: "[a=1, b=2]" becomes "a=1, b=2", splits on ", " and
            // is stored as "a=1; b=2".
            set = set.substring(1,set.length()-1);
            String[] cookies = set.split(", ");
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < cookies.length; i++) {
                sb.append(cookies[i]);
                if (i < cookies.length - 1) {
                    sb.append("; ");
                }
            }
            PreferenceProvider.instance(getActivity()).setCookies(sb.toString());
        }
    }

    protected String getParam(String url, String key) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(key)) {
            // Only "&" separates segments, so the first segment still holds everything before it.
            // The key should include "=": for "x=1&id=7" and key "id=", the result is "7".
            String[] stringArr = url.split("&");
            if (stringArr == null) {
                return null;
            }
            try {
                for (int i = 0; i < stringArr.length; i++) {
                    String temp = stringArr[i];
                    // Prefix match: the first segment longer than the key wins, and a segment
                    // equal to the key, holding an empty value, is skipped.
                    if (temp.startsWith(key) && temp.length() > key.length()) {
                        return temp.substring(key.length());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
