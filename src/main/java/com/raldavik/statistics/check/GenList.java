/*
 * Collects click-monitoring statistics into a JSON check list kept on external storage, and does
 * so only while BuildConfigUtils.isGray() is true. The singleton constructor loads the earlier
 * list through FileUtil and falls back to an empty one. It then stamps a time window that starts
 * at the build's releaseTime value and ends thirty minutes later. updateCheckList fills the device
 * fields from the first StatisticsInfo and merges each "clickMonitor" entry into the items by SPM.
 * If any such entry was seen, it rewrites the file. itemsList and the checklist's items are the
 * same list, so additions to one appear in the other.
 */
package com.raldavik.statistics.check;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.raldavik.runtime.bean.statistics.DevInfo;
import com.raldavik.statistics.model.StatisticsInfo;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.SLog;

import java.util.ArrayList;
import java.util.List;

public class GenList {
    /**
     * The first caller's Context is kept for the life of the process; later calls ignore their
     * argument.
     */
    private static GenList instance;
    private Context mContext;
    /**
     * Stays 0 when releaseTime is missing, and then the time check in updateCheckList always
     * returns early, so no clicks are recorded.
     */
    private long endTime;
    private Checklist checklist;
    private List<ItemsBean> itemsList;


    public static synchronized GenList getInstance(Context context) {
        if (instance == null) {
            instance = new GenList(context);
        }
        return instance;
    }

    private GenList(Context context) {
        mContext = context;
        // When the build is not gray, the constructor stops here and leaves checklist and
        // itemsList null; updateCheckList repeats the same check before touching them.
        if (!isGray()) {
            return;
        }
        String str = FileUtil.readFromFile();
        if (!TextUtils.isEmpty(str)) {
            SLog.w("devcheck","checklist.json: " + str);
            try {
                // A parse failure leaves checklist null, so the fallback below starts from an
                // empty list.
                checklist = JSON.parseObject(str, Checklist.class);
            } catch (Exception e) {
                SLog.e("devcheck","checkList.json解析出错："+e.getStackTrace().toString());
                e.printStackTrace();
            }
        }else {
            SLog.w("devcheck","checkList.json数据为空");
        }

        if (checklist == null) {
            checklist = new Checklist();
            checklist.setItems(new ArrayList<ItemsBean>());
        }
        final String time= (String) BuildConfigUtils.getBuildConfigValue("releaseTime");
        if (!TextUtils.isEmpty(time)) {
            // Long.valueOf throws NumberFormatException for non-numeric text, and that exception
            // propagates out of getInstance.
            long relaseList = Long.valueOf(time).longValue();
            // The window is 30*60*1000 = 1,800,000 ms, so a releaseTime of 1,000,000 gives an end
            // time of 2,800,000.
            endTime=relaseList+30*60*1000;
            checklist.setsTime(relaseList);
            checklist.seteTime(endTime);
        }else {
            SLog.w("devcheck","releaseTime is null");
            Toast.makeText(mContext, "releaseTime is null", Toast.LENGTH_LONG).show();
        }
        itemsList=checklist.getItems();
        // Loaded JSON without an items array yields null here; a fresh list is set in both places
        // so later additions get saved.
        if (itemsList==null){
            itemsList=new ArrayList<>();
            checklist.setItems(itemsList);
        }
    }

    public void updateCheckList(List<StatisticsInfo> statisticsInfos) {
        if (!isGray()) {
            return;
        }
        // Os, version and udid are each copied from the first entry only while still empty in the
        // list; udid comes from parsing that entry's dev field as JSON.
        if (statisticsInfos != null&&statisticsInfos.size()!=0){
            if (TextUtils.isEmpty(checklist.getOs())){
               String os=statisticsInfos.get(0).getOs();
                checklist.setOs(os);
            }
            if (TextUtils.isEmpty(checklist.getVer())){
                String ver=statisticsInfos.get(0).getVer();
                checklist.setVer(ver);
            }
            if (TextUtils.isEmpty(checklist.getUdid())){
                String dev=statisticsInfos.get(0).getDev();
                String udid = JSON.parseObject(dev, DevInfo.class).getUdid();
                checklist.setUdid(udid);
            }
        }

        // Past the window, or with a null list, nothing is merged; device fields filled above are
        // not written in that case.
        if (System.currentTimeMillis() >= endTime || statisticsInfos == null) {
            return;
        }
        boolean isRrecycle_click_monitor = false;
        for (int i = 0; i < statisticsInfos.size(); i++) {
            StatisticsInfo statisticsInfo = statisticsInfos.get(i);
            if (TextUtils.equals(statisticsInfo.getTagKey(), "clickMonitor")) {
                String tagValue = statisticsInfo.getTagValue();

                try {
                    TagValue tag = JSON.parseObject(tagValue, TagValue.class);
                    // A tagValue that parses to null ends the whole call, skipping later entries
                    // in the batch and the file write.
                    if (tag==null){
                        return;
                    }
                    boolean hasClick = false;
                    for (int j = 0; j < itemsList.size(); j++) {
                        ItemsBean items = itemsList.get(j);

                        String tagSpm = tag.getSpm();
                        String itemSpm = items.getSpm();
                        // Both SPMs are reduced to their "spm" query parameter when they contain
                        // "spm=", so a full address and a bare value can match; e.g.
                        // "page?spm=a.b" compares as "a.b".
                        if (tagSpm.contains("spm=")) {
                            Uri uri = Uri.parse(tagSpm);
                            tagSpm = uri.getQueryParameter("spm");
                        }
                        if (itemSpm.contains("spm=")) {
                            Uri uri = Uri.parse(itemSpm);
                            itemSpm = uri.getQueryParameter("spm");
                        }
                        int itemCount = items.getCount();

                        // Every item whose SPM matches is updated, not only the first; its stored
                        // spm and referrer are replaced with the tag's raw values.
                        if (tagSpm.equals(itemSpm)) {//判断SPM
                            items.setSpm(tag.getSpm());
                            items.setReferrer(tag.getReferrer());
                            if (!TextUtils.isEmpty(tag.getActType())) {
                                items.setActType(tag.getActType());
                            }
                            if (tag.getId() != 0) {//ID存在时
                                boolean hasId = false;
                                // A matching id has its num raised by one, and an id not yet
                                // present is appended with num 1; an id of 0 skips this step but
                                // the click is still counted.
                                for (int k = 0; k < items.getIds().size(); k++) {
                                    int itemIdNum = items.getIds().get(k).getNum();
                                    if (tag.getId() == items.getIds().get(k).getId()) {//判断ID
                                        itemIdNum++;
                                        items.getIds().get(k).setNum(itemIdNum);//ID重复时 加1
                                        hasId = true;
                                    }
                                }

                                if (!hasId) {//ID重复时加1完毕，当不存在此ID时，向此Item添加此ID
                                    ItemsBean.Id id = new ItemsBean.Id();
                                    id.setId(tag.getId());
                                    id.setNum(1);
                                    items.getIds().add(id);
                                }
                            }
                            // itemCount was read before this update, so count grows by exactly one
                            // per matching tag.
                            items.setCount(itemCount + 1);

                            hasClick = true;
                        }
                    }

                    if (!hasClick) {//当不存在此SPM时
                        ItemsBean items = new ItemsBean();
                        items.setDesc("");
                        items.setSpm(tag.getSpm());
                        if (!TextUtils.isEmpty(tag.getReferrer())) {
                            items.setReferrer(tag.getReferrer());
                        } else {
                            items.setReferrer("");
                        }

                        if (!TextUtils.isEmpty(tag.getActType())) {
                            items.setActType(tag.getActType());
                        } else {
                            items.setActType("");
                        }

                        items.setIds(new ArrayList<ItemsBean.Id>());
                        if (tag.getId() != 0) {//向此Item添加此ID
                            ItemsBean.Id id = new ItemsBean.Id();
                            id.setId(tag.getId());
                            id.setNum(1);
                            items.getIds().add(id);
                        }
                        items.setCount(1);//向此Item添加此SPM 为1
                        // An SPM that parses with a scheme gets type 0; anything else gets type 1.
                        Uri mUri = Uri.parse(items.getSpm());
                        if (!TextUtils.isEmpty(mUri.getScheme())) {
                            items.setType(0);
                        } else {
                            items.setType(1);
                        }
                        itemsList.add(items);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SLog.e("devcheck","检查列表数据更新出错");
                }

                // Set even when parsing threw, so a batch whose only clickMonitor entries failed
                // still triggers the rewrite below.
                isRrecycle_click_monitor = true;
            }
        }

        if (!isRrecycle_click_monitor) {//在此组StatisticsInfo中 没有点击监测信息，就不必要往sdcard中更新
            return;
        }

        //        此处执行删除sdcard中的checkList.json，写入更新后checkList.json
        try {
            // The file is removed and then written with the full serialized list, including the
            // device fields and time window.
            FileUtil.deleteFile();
            String result = JSON.toJSONString(checklist);
            FileUtil.writeFileToSD(result);
            SLog.w("devcheck","checkList result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
            SLog.e("devcheck","生成检查列表出错");
        }

    }

    private boolean isGray() {
        return BuildConfigUtils.isGray();
    }

}
