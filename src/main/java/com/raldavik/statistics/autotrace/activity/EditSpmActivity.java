/*
 * Lets the user assign a four-level code (app, page, module, position) to a traced view node and
 * save it. onCreate reads a NodeInfo from the intent, then SpmModel loads the app list and hands
 * each loaded list back through bindSpmList, which fills the matching tag layout. Tapping a tag
 * stores that level's code and name, empties every lower level, rebuilds the displayed code and
 * title, and asks the model for the next level's list. The four value lists and the current code
 * and name fields are shared by the adapters, the click handlers and the save action.
 */
package com.raldavik.statistics.autotrace.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raldavik.runtime.IAutoTrace;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.autotrace.NodeInfo;
import com.raldavik.statistics.R;
import com.raldavik.statistics.autotrace.model.ISpmEdit;
import com.raldavik.statistics.autotrace.model.SpmModel;
import com.raldavik.statistics.autotrace.model.bean.SpmInfo;
import com.raldavik.statistics.autotrace.model.bean.SpmPageInfo;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the ISpmEdit callback for its own SpmModel, so loaded lists arrive in bindSpmList and
 * are drawn by the four tag adapters.
 */
public class EditSpmActivity extends Activity implements ISpmEdit<SpmInfo> {

    private LayoutInflater mInflater;

    private TextView mPathText;
    private TextView mSpmText;
    private TextView mSpmTitle;

    private TagFlowLayout mAFlowLayout;
    private TagFlowLayout mBFlowLayout;
    private TagFlowLayout mCFlowLayout;
    private TagFlowLayout mDFlowLayout;

    private View mSave;
    private View mCancel;

    /**
     * Created in onCreate only after the node info is read; the tag lists stay empty until this
     * model delivers data, so the click handlers that call it have nothing to tap before then.
     */
    private SpmModel mSpmModel;

    /**
     * Current selection per level; null means nothing is chosen at that level, which getSpm and
     * getSpmTitle use to decide how much of the code to build.
     */
    private String mCurrentAppCode;
    private String mCurrentAppName;
    private String mCurrentPageCode;
    private String mCurrentPageName;
    private String mCurrentModuleCode;
    private String mCurrentModuleName;
    private String mCurrentPositionCode;
    private String mCurrentPositionName;

    /**
     * Each adapter below receives one of these lists and keeps drawing from it, so the lists are
     * changed in place and never reassigned.
     */
    private List<SpmInfo> mAValues = new ArrayList<>();
    private List<SpmInfo> mBValues = new ArrayList<>();
    private List<SpmInfo> mCValues = new ArrayList<>();
    private List<SpmInfo> mDValues = new ArrayList<>();
    private String mXpath;

    /**
     * Field initializers run in order, so mAValues already exists when passed here; getView uses
     * mInflater, which initView sets before any adapter is attached.
     */
    private TagAdapter mATagAdapter = new TagAdapter<SpmInfo>(mAValues) {
        @Override
        public View getView(FlowLayout parent, int position, SpmInfo s) {
            TextView tv = (TextView) mInflater.inflate(R.layout.layout_textview, mAFlowLayout, false);
            tv.setText(s.getName());
            return tv;
        }
    };
    private TagAdapter mBTagAdapter = new TagAdapter<SpmInfo>(mBValues) {
        @Override
        public View getView(FlowLayout parent, int position, SpmInfo s) {
            TextView tv = (TextView) mInflater.inflate(R.layout.layout_textview, mBFlowLayout, false);
            // Page entries are drawn with getPageName rather than getName, so the "pageList" data
            // must hold SpmPageInfo objects or this cast throws.
            tv.setText(((SpmPageInfo) s).getPageName());
            return tv;
        }
    };
    private TagAdapter mCTagAdapter = new TagAdapter<SpmInfo>(mCValues) {
        @Override
        public View getView(FlowLayout parent, int position, SpmInfo s) {
            TextView tv = (TextView) mInflater.inflate(R.layout.layout_textview, mCFlowLayout, false);
            tv.setText(s.getName());
            return tv;
        }
    };
    private TagAdapter mDTagAdapter = new TagAdapter<SpmInfo>(mDValues) {
        @Override
        public View getView(FlowLayout parent, int position, SpmInfo s) {
            TextView tv = (TextView) mInflater.inflate(R.layout.layout_textview, mDFlowLayout, false);
            tv.setText(s.getName());
            return tv;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // initWithNodeInfo writes into mPathText and mSpmText.
        setContentView(R.layout.dialog_edit);
        initView();
        // Without node info the activity closes at once and returns, so no model is created and no
        // loading starts.
        if (!initWithNodeInfo()) {
            finish();
            return;
        }
        mSpmModel = new SpmModel(getApplicationContext(), this);
        // Starts the chain; the activity was passed as the callback, and bindSpmList handles the
        // "appList" result.
        mSpmModel.getAppList();
    }

    private void initView() {
        mInflater = LayoutInflater.from(this);
        mPathText = (TextView) findViewById(R.id.id_path);
        mSpmText = (TextView) findViewById(R.id.id_spm);
        mSpmTitle = (TextView) findViewById(R.id.id_spmTitle);

        mAFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout_a);
        mBFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout_b);
        mCFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout_c);
        mDFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout_d);
        mSave = findViewById(R.id.id_submit);
        mCancel = findViewById(R.id.id_cancel);

        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no IAutoTrace module is registered, saving does nothing at all, including the
                // model update below.
                IAutoTrace autoTrace = ModuleManager.getModule(IAutoTrace.class);
                if (autoTrace == null) {
                    return;
                }
                NodeInfo nodeInfo = new NodeInfo();
                nodeInfo.setNodePath(mXpath);
                // Uses whatever the code text shows: the node's original code until a tag is
                // tapped, then the last value from updateSpmInfo, which is empty while fewer than
                // three levels are chosen.
                nodeInfo.setSpm(mSpmText.getText().toString());
                autoTrace.updateNodeInfo(nodeInfo);
                // Recomputed from the fields rather than read from the view; null unless app, page
                // and module are all chosen, in which case the model update is skipped.
                String spm = getSpm(mCurrentAppCode, mCurrentPageCode, mCurrentModuleCode, mCurrentPositionCode);
                String spmTitle = getSpmTitle(mCurrentAppName, mCurrentPageName, mCurrentModuleName, mCurrentPositionName);
                if (spm != null) {
                    mSpmModel.updateSpmMap(EditSpmActivity.this, mCurrentAppCode, spm, mXpath, spmTitle);
                }
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAFlowLayout.setAdapter(mATagAdapter);
        mAFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Ignores a position past the end of the list, as can happen after the list was
                // cleared.
                if (position >= mAValues.size()) return true;
                String code = mAValues.get(position).getCode();
                // Re-tapping the selected app is ignored, so the loaded lower levels and their
                // selections are kept.
                if (TextUtils.equals(code, mCurrentAppCode)) {
                    return true;
                }
                mCurrentAppCode = code;
                mCurrentAppName = mAValues.get(position).getName();
                // Lower levels are cleared before the page list is requested because bindSpmList
                // appends, so old entries would otherwise remain; the code then shows empty
                // because the page is now null.
                clearPageInfo();
                clearModuleInfo();
                clearPositionInfo();
                updateSpmInfo();
                mSpmModel.getPageList(mAValues.get(position).getCode());
                return true;
            }
        });

        mBFlowLayout.setAdapter(mBTagAdapter);
        mBFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (position >= mBValues.size()) return true;
                // Page items are compared by getPageCode, not getCode, matching the name shown by
                // the page adapter.
                String code = ((SpmPageInfo) mBValues.get(position)).getPageCode();
                if (TextUtils.equals(code, mCurrentPageCode)) {
                    return true;
                }
                mCurrentPageCode = code;
                mCurrentPageName = ((SpmPageInfo) mBValues.get(position)).getPageName();
                clearModuleInfo();
                clearPositionInfo();
                updateSpmInfo();
                // The module list depends on both the app and the page, so both current codes are
                // passed.
                mSpmModel.getModuleList(mCurrentAppCode, mCurrentPageCode);
                return true;
            }
        });

        mCFlowLayout.setAdapter(mCTagAdapter);
        mCFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (position >= mCValues.size()) return true;
                String code = mCValues.get(position).getCode();
                if (TextUtils.equals(code, mCurrentModuleCode)) {
                    return true;
                }
                mCurrentModuleCode = code;
                mCurrentModuleName = mCValues.get(position).getName();
                clearPositionInfo();
                updateSpmInfo();
                // Positions are looked up under the full app, page and module path.
                mSpmModel.getPositionList(mCurrentAppCode, mCurrentPageCode, mCurrentModuleCode);
                return true;
            }
        });

        mDFlowLayout.setAdapter(mDTagAdapter);
        mDFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (position >= mDValues.size()) return true;
                String code = mDValues.get(position).getCode();
                if (TextUtils.equals(code, mCurrentPositionCode)) {
                    return true;
                }
                // Position is the last level, so choosing one only updates the displayed code and
                // title.
                mCurrentPositionCode = code;
                mCurrentPositionName = mDValues.get(position).getName();
                updateSpmInfo();
                return true;
            }
        });
    }

    /**
     * Returns true only when the intent carries a "nodeInfo" extra; its path and original code are
     * shown and the path is kept for saving. An extra of another Serializable type would fail the
     * cast.
     */
    public boolean initWithNodeInfo() {
        if (getIntent() == null) {
            return false;
        }
        Serializable nodeInfoSerializable = getIntent().getSerializableExtra("nodeInfo");
        if (nodeInfoSerializable == null) {
            return false;
        }
        NodeInfo nodeInfo = (NodeInfo) nodeInfoSerializable;
        if (nodeInfo != null) {
            String spmCode = nodeInfo.getSpm();
            mXpath = nodeInfo.getNodePath();
            mPathText.setText(mXpath);
            mSpmText.setText(spmCode);
            return true;
        }
        return false;
    }

    // Appends the loaded list to the flow layout matching its level (a/b/c/d).
    @Override
    public void bindSpmList(String type, List<SpmInfo> dataList) {
        // Lists are appended, not replaced; a fresh level is correct only because each click
        // handler clears that level before requesting it. A null list or an unknown type changes
        // nothing.
        switch (type) {
            case "appList":
                if (dataList != null) {
                    mAValues.addAll(dataList);
                    mATagAdapter.notifyDataChanged();
                }
                break;
            case "pageList":
                if (dataList != null) {
                    mBValues.addAll(dataList);
                    mBTagAdapter.notifyDataChanged();
                }
                break;
            case "moduleList":
                if (dataList != null) {
                    mCValues.addAll(dataList);
                    mCTagAdapter.notifyDataChanged();
                }
                break;
            case "positionList":
                if (dataList != null) {
                    mDValues.addAll(dataList);
                    mDTagAdapter.notifyDataChanged();
                }
                break;
            default:
                break;
        }

    }

    private void clearAppInfo() {
        mAValues.clear();
        mATagAdapter.notifyDataChanged();
        mCurrentAppCode = null;
    }

    private void clearPageInfo() {
        mBValues.clear();
        mBTagAdapter.notifyDataChanged();
        mCurrentPageCode = null;
        mCurrentPageName = null;
    }

    /**
     * Emptying the list and notifying the adapter removes the old module tags from the screen
     * along with the selection.
     */
    private void clearModuleInfo() {
        mCValues.clear();
        mCurrentModuleCode = null;
        mCurrentModuleName = null;
        mCTagAdapter.notifyDataChanged();
    }

    private void clearPositionInfo() {
        mDValues.clear();
        mCurrentPositionCode = null;
        mCurrentPositionName = null;
        mDTagAdapter.notifyDataChanged();
    }

    /**
     * Called after every selection change; with only app and page chosen both helpers return null,
     * so both text views are emptied.
     */
    private void updateSpmInfo() {
        String spm = getSpm(mCurrentAppCode, mCurrentPageCode, mCurrentModuleCode, mCurrentPositionCode);
        mSpmText.setText(spm);
        String spmTitle = getSpmTitle(mCurrentAppName, mCurrentPageName, mCurrentModuleName, mCurrentPositionName);
        mSpmTitle.setText(spmTitle);
    }

    /**
     * Builds the dotted code; for app "x1", page "p2", module "m3" it returns "a_x1.b_p2.c_m3",
     * and with position "d4" it returns "a_x1.b_p2.c_m3.d_d4". A missing app, page or module gives
     * null.
     */
    private String getSpm(String appCode, String pageCode, String moduleCode, String positionCode) {
        if (appCode == null || pageCode == null || moduleCode == null) {
            return null;
        }
        if (positionCode != null) {
            return String.format("a_%s.b_%s.c_%s.d_%s", appCode, pageCode, moduleCode, positionCode);
        }
        return String.format("a_%s.b_%s.c_%s", appCode, pageCode, moduleCode);
    }

    /**
     * Same rule as getSpm but with names joined by hyphens; names "Shop", "Home", "Banner" give
     * "Shop-Home-Banner", and a position name adds a fourth part.
     */
    private String getSpmTitle(String appName, String pageName, String moduleName, String positionName) {
        if (appName == null || pageName == null || moduleName == null) {
            return null;
        }
        if (positionName != null) {
            return String.format("%s-%s-%s-%s", appName, pageName, moduleName, positionName);
        }
        return String.format("%s-%s-%s", appName, pageName, moduleName);
    }

}
