/*
 * Parses an hprof file into a snapshot, runs one analyzer per requested class name and uploads the
 * combined JSON report. analyze stores the HeapAnalyzeBuilder, parses the dump and computes
 * dominators. It puts the largest retained instances from RetainedSizeVisitor in entry1 and each
 * analyzer's HeapClassEntry in entry0, then deletes the dump, writes heap.txt and posts it. The
 * upload result comes back through the uploadImage callbacks, which delete the report.
 * computeDominators is a separate logging pass driven by a builder.
 */
package com.raldavik.canary.heap.analyzer;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.raldavik.canary.heap.bean.HeapClassEntry;
import com.raldavik.canary.heap.bean.HeapReport;
import com.raldavik.canary.heap.bean.HprofBean;
import com.raldavik.canary.heap.bean.UploadFileInfo;
import com.raldavik.canary.util.Logger;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.FileUtils;
import com.raldavik.utils.TestLog;
import com.squareup.haha.perflib.ClassObj;
import com.squareup.haha.perflib.Heap;
import com.squareup.haha.perflib.HprofParser;
import com.squareup.haha.perflib.Snapshot;
import com.squareup.haha.perflib.io.MemoryMappedFileBuffer;
import com.squareup.leakcanary.HeapAnalyzer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HeapAnalyzeManager {
    /**
     * Class names used as analyzer keys; createAnalyzer switches on these exact strings.
     */
    public static final String KEY_ACTIVITY = "android.app.Activity";
    public static final String KEY_V4_FRAGMENT = "android.support.v4.app.Fragment";
    public static final String KEY_HASH_MAP = "java.util.HashMap";
    public static final String KEY_LINKED_HASH_MAP = "ava.util.LinkedHashMap";
    public static final String KEY_ARRAY_LIST = "java.util.ArrayList";
    public static final String KEY_STRING = "java.lang.String";
    public static final String KEY_BITMAP = "android.graphics.Bitmap";
    private Context mContext;
    private HeapAnalyzer mHeapAnalyzer;
    private HeapAnalyzeBuilder mBuilder;
    private Collection<Heap> mHeap;
    private RetainedSizeVisitor mRetainedSizeVisitor;

    public HeapAnalyzeManager(Context context) {
        mContext = context;
    }

    public void analyze(HeapAnalyzeBuilder builder, HprofBean hprofBean) {
        mBuilder = builder;
        // A fresh visitor per call, so instances from an earlier analyze are not carried over.
        mRetainedSizeVisitor = new RetainedSizeVisitor();
        Snapshot snapShot = getSnapShot(hprofBean.getHprof());
        List<String> list = builder.getAnalyzeKeyList();

        long startTime = System.currentTimeMillis();
        HeapReport memoryReport = new HeapReport();
        // Report header: screen size in pixels plus the memory figures captured with the dump.
        memoryReport.setScreen(DisplayUtils.getScreenWidthPixels(mContext), DisplayUtils.getScreenHeightPixels(mContext));
        memoryReport.setDalvikPrivateDirty(hprofBean.getDalvikPrivateDirty());
        memoryReport.setTotalPss(hprofBean.getTotalPss());
        memoryReport.setJvm(hprofBean.getJvm());
        memoryReport.setMemoryState(hprofBean.getMemoryState());
        // Must run before the visitor and the analyzers, which read retained sizes.
        snapShot.computeDominators();

        mRetainedSizeVisitor.doVisit(snapShot.getGCRoots());
        memoryReport.getEntry1().addAll(mRetainedSizeVisitor.getMaxInstances());

        // Analyzers run in the builder's insertion order, and entry0 keeps their results in that
        // order.
        for (String key : list) {
            ISnapshotAnalyzer analyzer = createAnalyzer(key, hprofBean);
            if (analyzer != null) {
                HeapClassEntry result = analyzer.onAnalyze(snapShot);
                memoryReport.getEntry0().add(result);
            }
        }
        long spendTime = System.currentTimeMillis() - startTime;
        // Elapsed milliseconds as seconds with an S suffix: 2500 becomes 2.5S.
        memoryReport.setSpendTime(spendTime * 1.0f / 1000 + "S");


        // Only the file and upload steps are guarded; a failure here is printed and the method
        // returns without rethrowing.
        try {
            // The raw dump is deleted before the report is written, so it is gone even if saving
            // or uploading fails.
            FileUtils.deleteFile(new File(hprofBean.getHprof()));
            String txtPath = hprofBean.getSnapshotDir() + File.separator + "heap.txt";
            String content = JSON.toJSONString(memoryReport);
            txtPath = FileUtils.saveData(txtPath, content.getBytes());

            // 上传分析报告
            uploadHeapReport(txtPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the builder that analyze stored, so it depends on analyze having been called first.
     */
    public boolean needAnalyze(String className) {
        return mBuilder.needAnalyze(className);
    }

    /**
     * 按保留大小排序各堆中的类，打印需要分析的类的信息
     */
    public void computeDominators(HeapAnalyzeBuilder builder, Snapshot snapShot) {
        snapShot.computeDominators();
        mHeap = snapShot.getHeaps();
        // For each heap, classes are sorted by retained size, largest first, and only exact name
        // matches in the builder's list are logged with instance count and retained size;
        // subclasses are not matched.
        for (Heap heap : mHeap) {
            List<ClassObj> classObjList = new ArrayList<>();
            classObjList.addAll(heap.getClasses());
            Collections.sort(classObjList, new Comparator<ClassObj>() {
                @Override
                public int compare(ClassObj lhs, ClassObj rhs) {
                    return Long.valueOf(rhs.getTotalRetainedSize()).compareTo(lhs.getTotalRetainedSize());
                }
            });
            for (ClassObj classObj : classObjList) {
                String className = classObj.getClassName();
                if (builder.needAnalyze(className)) {
                    TestLog.d("name:" + heap.getName() + ", class:" + className + ", instance count:" + classObj.getInstanceCount()
                            + ", retained size:" + classObj.getTotalRetainedSize());
                }
            }
        }
    }


    public void uploadHeapReport(String path) {
        // Same request shape as the block upload: the report goes under the parameter file, and
        // the response is routed to this object's uploadImage callbacks with path attached.
        RequestBuilder.obtain().setUrl(getUploadFileUrl())
                .post()
                .addParam("file", new File(path))
                .into(this, "uploadImage", path)
                .buildJsonRequest(UploadFileInfo.class)
                .send();
    }

    @NetworkCallback(name = "uploadImage", type = ResponseType.SUCCESS)
    private void uploadImageSuccess(UploadFileInfo response, String path) {
        Logger.d(JSON.toJSONString(response));
        if (response != null) {
            AppTraceTool.traceHeapUsage(response.getDesc());
        }

        // Runs whether or not the response is null, so a success always removes the report file.
        FileUtils.deleteFile(new File(path));
    }

    @NetworkCallback(name = "uploadImage", type = ResponseType.FAILED)
    private void uploadImageFailed(CommonError error, String path) {
    }

    /**
     * Collects class names to analyze; each method adds its key once, so repeated calls leave the
     * list unchanged, and insertion order becomes analysis order.
     */
    public static class HeapAnalyzeBuilder {
        private List<String> mAnalyzeKeyList = new ArrayList<>();

        private HeapAnalyzeBuilder() {
        }

        public List<String> getAnalyzeKeyList() {
            return mAnalyzeKeyList;
        }

        public static HeapAnalyzeBuilder create() {
            return new HeapAnalyzeBuilder();
        }

        public HeapAnalyzeBuilder bitmap() {
            if (!mAnalyzeKeyList.contains(KEY_BITMAP)) {
                mAnalyzeKeyList.add(KEY_BITMAP);
            }
            return this;
        }

        public HeapAnalyzeBuilder string() {
            if (!mAnalyzeKeyList.contains(KEY_STRING)) {
                mAnalyzeKeyList.add(KEY_STRING);
            }
            return this;
        }

        public HeapAnalyzeBuilder activity() {
            if (!mAnalyzeKeyList.contains(KEY_ACTIVITY)) {
                mAnalyzeKeyList.add(KEY_ACTIVITY);
            }
            return this;
        }

        public HeapAnalyzeBuilder generalClass(String class_fullName) {
            if (!mAnalyzeKeyList.contains(class_fullName)) {
                mAnalyzeKeyList.add(class_fullName);
            }
            return this;
        }

        public boolean needAnalyze(String className) {
            return mAnalyzeKeyList.contains(className);
        }
    }

    /**
     * Capacity per key: activities, v4 fragments, array lists and bitmaps get 20, hash maps get 40
     * with GC root paths, and any other name, String included, gets a GeneralAnalyzer with the
     * default 10.
     */
    private ISnapshotAnalyzer createAnalyzer(String key, HprofBean hprofBean) {
        ISnapshotAnalyzer result = null;
        switch (key) {
            case HeapAnalyzeManager.KEY_ACTIVITY:
                result = new GeneralAnalyzer(20, HeapAnalyzeManager.KEY_ACTIVITY);
                break;
            case HeapAnalyzeManager.KEY_BITMAP:
                result = new BitmapAnalyzer(20);
                break;
            case HeapAnalyzeManager.KEY_V4_FRAGMENT:
                result = new GeneralAnalyzer(20, HeapAnalyzeManager.KEY_V4_FRAGMENT);
                break;
            case HeapAnalyzeManager.KEY_HASH_MAP:
                result = new HashMapAnalyzer(40);
                break;
            case HeapAnalyzeManager.KEY_ARRAY_LIST:
                result = new GeneralAnalyzer(20, HeapAnalyzeManager.KEY_ARRAY_LIST);
                break;
            default:
                result = new GeneralAnalyzer(key);
                break;
        }
        return result;
    }

    /**
     * Memory-maps the dump and parses it; on IOException the stack trace is printed and null is
     * returned.
     */
    private Snapshot getSnapShot(String path) {
        File heapDumpFile = new File(path);
        try {
            final MemoryMappedFileBuffer buffer = new MemoryMappedFileBuffer(heapDumpFile);
            final HprofParser parser = new HprofParser(buffer);
            return parser.parse();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getUploadFileUrl() {
        return "http://files.example/sp/upload/new";
    }
}
