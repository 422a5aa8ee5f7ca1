/*
 * Shows a developer dialog that lists build configuration values read from BuildConfigUtils, lets
 * the user pick a build environment from a spinner, edit the listed values and choose which keys
 * are listed. On construction getData strips some keys, restores a per-key '1'/'0' visibility
 * string from the "buildConfig" SharedPreferences and builds parallel name, value and flag lists.
 * InputAdapter shows and edits the visible subset, converting typed text back to each value's
 * original type, while CheckAdapter toggles the flags. Submitting writes the type and values back,
 * saves the flags, fires the "update_kid" action when the OID text changed, dismisses, and kills
 * the process if the environment changed.
 */
package com.raldavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DevelopToolsDialog extends Dialog {

    /**
     * nowOid follows the text typed into a row whose key contains "KA_OID"; oldOid holds that
     * row's original value, captured when the row is bound; checkOid compares them on submit.
     */
    public String nowOid;
    public String oldOid;
    private RecyclerView inputRe;
    private RecyclerView checkRe;
    private InputAdapter inputAdapter;
    private CheckAdapter checkAdapter;
    private String cachedType;
    /**
     * Spinner entries; nowTypePosition maps a type to its index here and falls back to index 0 for
     * any other type, such as "release".
     */
    private String[] allTypes = {"daily", "gray", "onlineDev"};

    /**
     * Index i refers to the same key in allName, allValues and statuFlags; showName and showValue
     * hold the keys whose flag is true, in the same order.
     */
    private List<String> allName = new ArrayList<>();// 全部Item的Key，不含 "BUILD_TYPE" "KA_ID"
    private List<Object> allValues = new ArrayList<>();//全部Item的Value
    private List<String> showName = new ArrayList<>();//用于显示的Item的Key
    private List<Object> showValue = new ArrayList<>();//用于显示的Item的Value
    private LinkedHashMap<String, Object> configProperties;// 总的配置文件

    private TextView prump;
    private TextView configText;
    private TextView version;
    private TextView currentTypeText;
    private Spinner spinner;
    private LinearLayout buildTypeLayout;
    private Button submmitBtn;
    private Button cancelBtn;
    private View mainView;

    /**
     * chosenType starts as the build type and then follows the spinner; statuFlags[i] true means
     * allName[i] is listed for editing, and appearStatus holds one character per key, '1' meaning
     * listed.
     */
    private String chosenType;// 当前选择填写的type
    private boolean[] statuFlags;//状态标志
    private String appearStatus;//SharedPreferences 中保存的状态序列
    private int appearStatuSize;//Item的总数
    /**
     * True while the check grid is hidden; each click on the config text flips it.
     */
    private boolean configing = true;
    private String TAG = "DeveloperV";
    private Context mContext;

    public DevelopToolsDialog(@NonNull final Context context) {
        super(context);
        mContext = context;
        mainView = View.inflate(mContext, R.layout.dialog_build_type, null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(mainView);
        // getData must run before initView because the adapters and labels read the lists and
        // types it fills.
        getData();
        initView();
    }


    private void getData() {
        chosenType = BuildConfigUtils.getBuildType();
        cachedType = BuildConfigUtils.getBuildType();
        configProperties = BuildConfigUtils.getAllBuildConfigValue();
        removeRedundancyProperty();// 剔除不需要显示的内容

        // The size is taken after removeRedundancyProperty, and the default string marks every
        // remaining key as listed.
        appearStatuSize = configProperties.size();
        appearStatus = createStatusFlags(appearStatuSize);
        appearStatus = mContext.getSharedPreferences("buildConfig", Context.MODE_PRIVATE).getString("status", appearStatus);
        // A stored string of the wrong length is discarded, e.g. stored "1101" with 5 keys now
        // resets to "11111"; a stored string of the right length is matched to keys by position
        // only.
        if (appearStatus.length() != appearStatuSize) {
            appearStatus = createStatusFlags(appearStatuSize);
        }

        for (Map.Entry<String, Object> entry : configProperties.entrySet()) {
            allName.add(entry.getKey());
            if (entry.getKey() != null) {
                allValues.add(entry.getValue());
            } else {
                allValues.add("");
            }
        }

        // After the copy into the lists the map is no longer read.
        configProperties = null;

        statuFlags = new boolean[appearStatuSize];
        // For example, keys A, B, C with appearStatus "101" give showName [A, C] and flags [true,
        // false, true].
        for (int i = 0; i < allName.size(); i++) {
            statuFlags[i] = false;
            if ('1' == appearStatus.charAt(i)) {
                showName.add(allName.get(i));
                showValue.add(allValues.get(i));
                statuFlags[i] = true;
            }
        }

    }


    /**
     * 剔除重复出现的内容
     */
    private void removeRedundancyProperty() {
        // BUILD_TYPE is chosen through the spinner instead, and of the three KA_OID keys only the
        // one for the current environment is kept.
        configProperties.remove("BUILD_TYPE");
        configProperties.remove("KA_ID");
        if (!BuildConfigUtils.isDaily()) {
            configProperties.remove("KA_OID_DAILY");
        }
        if (!BuildConfigUtils.isOnline()) {
            configProperties.remove("KA_OID_ONLINE");
        }
        if (!BuildConfigUtils.isGray()) {
            configProperties.remove("KA_OID_GRAY");
        }
    }


    /**
     * Returns size '1' characters, marking every key as listed; size 0 gives an empty string.
     */
    private String createStatusFlags(int size) {
        StringBuffer t = new StringBuffer();
        for (int i = 0; i < size; i++) {
            t.append("1");
        }
        return t.toString();
    }

    private void initView() {
        prump = (TextView) mainView.findViewById(R.id.dialog_buildType_prump);
        buildTypeLayout = (LinearLayout) mainView.findViewById(R.id.dialog_buildType_Layout);
        submmitBtn = (Button) mainView.findViewById(R.id.dialog_buildType_submit);
        cancelBtn = (Button) mainView.findViewById(R.id.dialog_buildType_cancel);
        currentTypeText = (TextView) mainView.findViewById(R.id.dialog_buildType_nowType);
        spinner = (Spinner) mainView.findViewById(R.id.dialog_buildType_choiceSpinner);

        version = (TextView) mainView.findViewById(R.id.dialog_version);

        version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The label keeps the type read at construction and does not follow the spinner.
        currentTypeText.setText("当前环境：" + chosenType);
        ArrayAdapter adapter = new ArrayAdapter<>(mContext, R.layout.dialog_spinner_item, allTypes);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                chosenType = allTypes[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The selection listener is already attached, so the selected entry's name is written to
        // chosenType; an unlisted type selects the first entry.
        spinner.setSelection(nowTypePosition(chosenType));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        submmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealwithProperitiesChange();
            }
        });


        // chosenType still equals the build type here, so the prompt hides only when the app was
        // built as "release".
        if (TextUtils.equals(chosenType, "release")) {
            prump.setVisibility(View.GONE);
        }
        inputRe = (RecyclerView) mainView.findViewById(R.id.developer_change_re);
        inputAdapter = new InputAdapter();
        checkRe = (RecyclerView) mainView.findViewById(R.id.dialog_config_re);
        checkAdapter = new CheckAdapter();
        // The input list is a single column of visible keys; the check grid shows every key in
        // three columns.
        inputRe.setLayoutManager(new LinearLayoutManager(mContext));
        inputRe.setAdapter(inputAdapter);

        checkRe.setLayoutManager(new GridLayoutManager(mContext, 3));
        checkRe.setAdapter(checkAdapter);

        // Looked up through the dialog rather than mainView, which works because setContentView
        // has already run.
        configText = (TextView) findViewById(R.id.dialog_configBtn);


        configText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First click shows the grid; second click hides it, saves the flags the check
                // boxes set, then rebuilds the listed rows from them.
                if (configing) {
                    configText.setText("保存");
                    checkRe.setVisibility(View.VISIBLE);
                    configing = !configing;
                } else {
                    configText.setText("配置");
                    checkRe.setVisibility(View.GONE);
                    savaShowConfigStatus();
                    configing = !configing;
                    changeShowConfig();
                }


            }
        });
    }


    /**
     * 处理确定按扭
     */
    private void dealwithProperitiesChange() {
        // Writes the chosen type and the listed values back, then persists the visibility flags.
        BuildConfigUtils.resetBuildType(chosenType);
        BuildConfigUtils.resetBuildConfiValue(showName, showValue);
        savaShowConfigStatus();
        // The action fires only when both OIDs are non-empty and differ, carrying the typed OID.
        if (!checkOid()) {
            SActionMessage message = new SActionMessage();
            message.argObject = nowOid;
            SActionManager.getInstance().triggerAction("update_kid", message);
        }
        dismiss();
        // Ends the process only when the environment changed, so the app must start again under
        // the new type.
        if (!TextUtils.equals(cachedType, chosenType)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


    /**
     * 比较最开始的 KA_OID 和输入的值是否相同，任一为空时视为相同
     * return true 相同
     */
    private boolean checkOid() {
        // Either value empty counts as unchanged, so no OID action fires.
        if (TextUtils.isEmpty(oldOid)) {
            return true;
        }
        if (TextUtils.isEmpty(nowOid)) {
            return true;
        }
        return oldOid.equals(nowOid);
    }


    /**
     * 保存显示的配置列表
     */
    private void savaShowConfigStatus() {
        // Encodes the flags in allName order, e.g. [true, false, true] gives "101"; commit writes
        // synchronously.
        StringBuffer save = new StringBuffer();
        for (int i = 0; i < appearStatuSize; i++) {
            if (statuFlags[i] == true) {
                save.append("1");
            } else {
                save.append("0");
            }
        }
        SharedPreferences sp = mContext.getSharedPreferences("buildConfig", Context.MODE_PRIVATE);
        sp.edit().putString("status", save.toString()).commit();
    }


    /**
     * 改变显示的属性配置列表
     */
    private void changeShowConfig() {
        // Fresh lists replace the old ones, and values come from allValues, so edits typed earlier
        // are replaced by the original values; the adapter reads the fields on each call, so it
        // sees the new lists.
        showName = null;
        showName = new ArrayList<>();
        showValue = null;
        showValue = new ArrayList<>();
        for (int i = 0; i < allName.size(); i++) {
            if (statuFlags[i] == true) {
                showName.add(allName.get(i));
                showValue.add(allValues.get(i));
            }
        }
        inputAdapter.notifyDataSetChanged();
    }


    private int nowTypePosition(String t) {
        for (int i = 0; i < allTypes.length; i++) {
            if (t.equals(allTypes[i])) {
                return i;
            }
        }

        return 0;
    }


    /**
     * Lists each visible key with an editable value; row position indexes showName and showValue.
     */
    private class InputAdapter extends RecyclerView.Adapter<InputAdapter.ViewHolder> {

        public InputAdapter() {

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_item_developer_change, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            viewHolder.key.setText(TextUtils.isEmpty(showName.get(position)) ? "" : showName.get(position));//key
            viewHolder.value.setText(showValue.get(position) == null ? "" : showValue.get(position).toString());//value
            if (showName.get(position).contains("KA_OID")) {
                // oldOid is taken from allValues, the value before any edit, not from showValue.
                Object originalOid = allValues.get(allName.indexOf(showName.get(position)));
                oldOid = originalOid == null ? "" : originalOid.toString();
            }
            // Every keystroke converts the whole text and stores it; a NumberFormatException, e.g.
            // from "-" in an Integer row, leaves the previous value in showValue.
            viewHolder.value.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {
                        changeConfigValueWithInput(viewHolder.key.getText().toString(), viewHolder.value.getText().toString());
                    } catch (NumberFormatException e) {
                        // Incomplete numeric input keeps the last parsed value.
                    }
                    // Keyed on the row's label text, so any key containing "KA_OID" updates
                    // nowOid.
                    if (viewHolder.key.getText().toString().contains("KA_OID")) {
                        nowOid = viewHolder.value.getText().toString();
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }


        /**
         * Finds the listed row for the key and converts the text to the type of the key's original
         * value, e.g. Integer 3 with typed "12" stores Integer 12; Boolean.valueOf yields true
         * only for "true" ignoring case, and String or other types keep the text.
         */
        private void changeConfigValueWithInput(String key, String value) {
            for (int i = 0; i < showName.size(); i++) {
                if (TextUtils.equals(key, showName.get(i))) {
                    Object oType = allValues.get(allName.indexOf(key));// 原始类型
                    if (oType instanceof Integer) {
                        showValue.set(i, Integer.valueOf(value));
                    } else if (oType instanceof String) {
                        showValue.set(i, String.valueOf(value));
                    } else if (oType instanceof Float) {
                        showValue.set(i, Float.valueOf(value));
                    } else if (oType instanceof Boolean) {
                        showValue.set(i, Boolean.valueOf(value));
                    } else if (oType instanceof Double) {
                        showValue.set(i, Double.valueOf(value));
                    } else if (oType instanceof Long) {
                        showValue.set(i, Long.valueOf(value));
                    } else {
                        showValue.set(i, String.valueOf(value));
                    }
                    break;
                }
            }


        }

        @Override
        public int getItemCount() {
            return showName.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView key;
            public EditText value;

            public ViewHolder(View itemView) {
                super(itemView);
                key = (TextView) itemView.findViewById(R.id.dialog_developer_key);
                value = (EditText) itemView.findViewById(R.id.dialog_developer_value);
            }
        }

    }


    /**
     * Shows one check box per key in allName; its position is also the statuFlags index.
     */
    private class CheckAdapter extends RecyclerView.Adapter<CheckAdapter.ViewHolder> {


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_item_developer_config, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // The old listener is removed first so that setting a recycled box's state does not
            // fire a listener bound to a different position.
            holder.checkBox.setOnCheckedChangeListener(null);
            if (statuFlags[position] == true) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setText(allName.get(position));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the flag changes here; the listed rows are rebuilt when the config text
                    // is clicked to save.
                    statuFlags[position] = isChecked;
                }
            });
        }

        @Override
        public int getItemCount() {
            return allName.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private CheckBox checkBox;

            public ViewHolder(View itemView) {
                super(itemView);
                checkBox = (CheckBox) itemView.findViewById(R.id.dialog_developer_item_check);
            }
        }

    }


}
