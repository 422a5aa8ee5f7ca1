package com.raldavik.canary.heap.record;

import com.raldavik.canary.heap.bean.HprofBean;
import com.raldavik.utils.IOUtils;
import com.raldavik.utils.TestLog;

import gnu.trove.TLongObjectHashMap;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class HprofParser {

    private TLongObjectHashMap<String> mStrings = new TLongObjectHashMap<>();
    private TLongObjectHashMap<String> mClassNames = new TLongObjectHashMap<>();

    private InputStream mInput;

    private int mIdSize;

    /**
     * Reads the header string and identifier size, then dispatches records by their one-byte tag
     * until end of stream. Any IO failure is printed and ends the parse. The stream is always
     * closed in the finally block.
     */
    public void init(HprofBean bean) {
        String hprofFilePath = bean.getHprof();
        try {
            mInput = new FileInputStream(hprofFilePath);
            // The header string is a fixed 19 bytes, and the identifier size follows it directly.
            String version = readUTF8(19);
            TestLog.d(version);
            mIdSize = readInt();
            readOffset(8);
            int tag;
            // String records must come before the load-class and stack-frame records that refer to
            // them. Otherwise the name lookups return null.
            while ((tag = mInput.read()) != -1) {
                switch (tag) {
                    case HprofTag.HPROF_TAG_STRING:
                        catchStringTable();
                        break;
                    case 2://load class
                        catchClassTable();
                        break;
                    case 12://heap dump
                        catchHeapDump();
                        break;
                    case 28://heap dump segment
                        catchHeapDumpSegment();
                        break;
                    case 4://stack frame
                        catchStackFrame();
                        break;
                    case 5://stack trace
                        catchStackTrace();
                        break;
                    default:
                        catchStepLength();
                        break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(mInput);
        }
    }

    static class HprofBasicType {
        int hprof_basic_object = 2;//对应java的引用类型
        int hprof_basic_boolean = 4;//对应java的boolean类型
        int hprof_basic_char = 5;//对应java的char类型
        int hprof_basic_float = 6;//对应java的float类型
        int hprof_basic_double = 7;//对应java的Double类型
        int hprof_basic_byte = 8;//对应java的byte类型
        int hprof_basic_short = 9;//对应java的short类型
        int hprof_basic_int = 10;//对应java的int类型
        int hprof_basic_long = 11;//对应java的long类型
    }

    class HprofHeapId{
        int HPROF_HEAP_DEFAULT = 0X0;
        int HPROF_HEAP_ZYGOTE = 0X5A;//system heap
        int HPROF_HEAP_APP = 0X41;//app heap
    }

    static class HprofHeapTag {
        int HPROF_ROOT_UNKNOWN = 0Xff;//unknown
        int HPROF_ROOT_JNI_GLOBAL = 0X1;//jni global ref
        int HPROF_ROOT_JNI_LOCAL = 0X2;//jni local
        int HPROF_ROOT_JAVA_FRAME = 0X3;//java stack
        int HPROF_ROOT_NATIVE_STACK = 0X4;//native stack
        int HPROF_ROOT_STICKY_CLASS = 0X5;//sticky class
        int HPROF_ROOT_THREAD_BLOCK = 0X6;//thread block
        int HPROF_ROOT_MONITOR_USED = 0X7;//monitor used
        int HPROF_ROOT_THREAD_OBJECT = 0X8;//thread objects

        int HPROF_CLASS_DUMP = 0X20;//class dump
        int HPROF_INSTANCE_DUMP = 0X21;//instance dump
        int HPROF_OBJECT_ARRAY_DUMP = 0X22;//object array dump
        int HPROF_PRIMITIVE_ARRAY_DUMP = 0X23;//primitve array dump

        int HPROF_HEAP_DUMP_INFO = 0Xfe;//heap dump info
        int HPROF_ROOT_INTERNED_STRING = 0X89;//interned string
        int HPROF_ROOT_FINALIZING = 0X8a;//jvm finalizing
        int HPROF_ROOT_DEBUGGER = 0X8b;//jvm debugger
        int HPROF_ROOT_REFERENCE_CLEANUP = 0X8c;//jvm reference cleanup
        int HPROF_ROOT_VM_INTERNAL = 0X8d;//jvm internal
        int HPROF_ROOT_JNI_MONITOR = 0X8e;//jni
        int HPROF_UNREACHABLE = 0X90;//unreachable
        int HPROF_PRIMITIVE_ARRAY_NODATA_DUMP = 0Xc3;//primitive array dump without data
    }

    /**
     * Only HPROF_TAG_STRING is a static final compile-time constant, so it is the only one usable
     * as a case label. The other cases in init use literal values.
     */
    static class HprofTag {
        //string table tag
        static final int HPROF_TAG_STRING = 1;
        //load class tag
        int HPROF_TAG_LOAD_CLASS = 2;
        //unload class tag
        int HPROF_TAG_UNLOAD_CLASS = 3;
        //stack frame tag
        int HPROF_TAG_STACK_FRAME = 4;
        //stack trace tag
        int HPROF_TAG_STACK_TRACE = 5;
        //alloc sites tag
        int HPROF_TAG_ALLOC_SITES = 6;
        //heap summary tag
        int HPROF_TAG_HEAP_SUMMARY = 7;
        //start thread tag
        int HPROF_TAG_START_THREAD = 10;
        //end thread tag
        int HPROF_TAG_END_THREAD = 11;
        //heap dump tags
        int HPROF_TAG_HEAP_DUMP = 12;
        int HPROF_TAG_HEAP_DUMP_SEGMENT = 28;
        int HPROF_TAG_HEAP_DUMP_END = 44;
        //cpu sample
        int HPROF_TAG_CPU_SAMPLES = 13;
        //control settings
        int HPROF_TAG_CONTROL_SETTINGS = 14;
    }

    /**
     * The string body is the record length minus the identifier. For example, a length of 24 with
     * 4-byte identifiers gives 20 bytes of UTF-8. Only the first four identifier bytes form the
     * map key.
     */
    private void catchStringTable() throws IOException {
        int timeOffset = readInt();
        int recordLength = readInt();
        int stringId = byte2Int(readOffset(mIdSize));
        String string = readUTF8(recordLength - mIdSize);
        mStrings.put(stringId, string);
    }

    /**
     * Every field is read as four bytes. The class name is resolved through mStrings at the moment
     * this record is read.
     */
    private void catchClassTable() throws IOException {
        int timeOffset = readInt();
        int recordLength = readInt();
        int classSerialNumber = readInt();
        int classObjectId = readInt();
        int stackSerialNumber = readInt();
        int classNameStringId = readInt();
        String className = mStrings.get(classNameStringId);
        mClassNames.put(classObjectId, className);
    }

    /**
     * Unknown string ids show up as "null" in the log line.
     */
    private void catchStackFrame() throws IOException {
        int timeOffset = readInt();
        int recordLength = readInt();
        int stackFrameId = readInt();
        int methodNameId = readInt();
        String methodName = mStrings.get(methodNameId);
        int methodSignatureId = readInt();
        String methodSignature = mStrings.get(methodSignatureId);
        int sourceFileId = readInt();
        String sourceFile = mStrings.get(sourceFileId);

        TestLog.d("methodName:" + methodName + ",method Signature:" + methodSignature + ",source file:" + sourceFile);

        int classId = readInt();
        int lineNumberInTrace = readInt();
    }

    private void catchStackTrace() throws IOException {
        int timeOffset = readInt();
        int recordLength = readInt();
        int stackTraceSerialNumber = readInt();
        int threadSerialNumber = readInt();
        int frameNum = readInt();
        readOffset(frameNum * mIdSize);
    }

    private void catchHeapDumpSegment() throws IOException {
        catchStepLength();
    }

    private void catchHeapDump() throws IOException {
        catchStepLength();
    }

    /**
     * Skips the four-byte time field, then treats the next four bytes as a byte count and skips that many.
     */
    private void catchStepLength() throws IOException {
        int timeOffset = readInt();
        long stepLength = readInt();
        readOffset((int) stepLength);
    }

    /**
     * Reads big-endian and needs at least four bytes. For example, {0x00, 0x00, 0x01, 0x02} gives
     * 258.
     */
    public int byte2Int(byte[] b) {
        int s0 = (b[0] & 0xff) << 24;
        int s1 = (b[1] & 0xff) << 16;
        int s2 = (b[2] & 0xff) << 8;
        int s3 = b[3] & 0xff;

        return s0 | s1 | s2 | s3;
    }

    public long byte2Long(byte[] b) {

        return -1;
    }

    private byte[] readUnsignedByte() throws IOException {
        return readOffset(1);
    }

    private int readInt() throws IOException {
        return byte2Int(readOffset(4));
    }

    private long readLong() throws IOException {
        return byte2Long(readOffset(8));
    }

    /**
     * Returns null when the stream was never opened, and throws when it is at its end or a read
     * fails, which ends the parse in init. A single read may fill fewer bytes than requested, and
     * any unfilled tail stays zero.
     */
    private byte[] readOffset(int bytesSize) throws IOException {
        if (mInput == null)
            return null;
        byte[] bytes = new byte[bytesSize];
        int readCount = mInput.read(bytes);
        if (readCount != -1) {
            return bytes;
        }
        throw new EOFException();
    }

    /**
     * Decodes exactly bytesSize bytes as UTF-8.
     */
    private String readUTF8(int bytesSize) throws IOException {
        return new String(readOffset(bytesSize), "utf-8");
    }
}
