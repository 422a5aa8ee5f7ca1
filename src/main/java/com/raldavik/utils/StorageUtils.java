/*
 * Measures device storage and reports whether free space is low. isLowDisk combines getInstallLoc
 * with StatFs free-space figures for the data directory and for the path from
 * getExternalSdCardPath. That path is the primary external storage when it is mounted, otherwise a
 * writable mount point listed in /etc/vold.fstab, found through readFile and getDevMountList. The
 * size methods return ERROR instead of a size on failure, so callers must accept only positive
 * values.
 */
package com.raldavik.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 存储卡状态查询 ·
 * <p/>
 */
@SuppressLint("NewApi")
public class StorageUtils {
	
	// 最低200M低于此值就会爆出清理存储
	public static final long DISK_THRESHOLD = 200 * 1024l * 1024l;
	
	/**
	 * Being negative, this failure value can never pass isLowDisk's positive-size checks.
	 */
	public static final int ERROR = -1;

    /**
     * 安装位置 ， 有两种exter 和 inter
     *
     * @param context
     * @return
     */
    public static String getInstallLoc(Context context) {
        // Stays "inter" when any lookup throws.
        String loc = "inter";
        // The labeled block lets the API 8+ branch leave right after reading the flag, so the
        // source-directory comparison below is skipped.
        _do:
        {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo appInfo = packageManager
                        .getApplicationInfo(
                                BuildConfigUtils.getPackageName(), 0);
                if (Build.VERSION.SDK_INT >= 8) {
                    int value = appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE;
                    if (value != 0) loc = "exter";
                    break _do;
                }

                String externalRoot = Environment.getExternalStorageDirectory()
                        .getPath();
                // Fallback for older levels: an APK whose path lies under the external storage
                // root counts as installed externally.
                if (appInfo.sourceDir.contains(externalRoot))
                    loc = "exter";
            } catch (Exception e) {
            }
        }
        return loc;
    }

	private static String formatSize(Context context, long bytes) {
		return Formatter.formatFileSize(context, bytes);
	}
	
	/**
	 * 查看剩余空间是否不足
	 * 
	 * @return
	 */
	public static boolean isLowDisk(Context context) {
		try {
			long externaldisk = getAvailableExternalMemorySize();
			long internaldisk = getAvailableInternalMemorySize();
			boolean isLowDisk = false;
			String location = getInstallLoc(context);
			// 如果安装位置为内部存储器，但是剩余空间小于200M，就提示清除
			if (location.equals("inter") && internaldisk > 0 && internaldisk < DISK_THRESHOLD) {
				isLowDisk = true;
			}
			// 如果安装位置为内部存储器，外存剩余空间小于200M也提示清除
			if (location.equals("inter") 
					&& externaldisk > 0 && externaldisk < DISK_THRESHOLD) {
				isLowDisk = true;
			}
			// 如果安装位置为外存，那么就判断外存是否小于200M
			if (location.equals("exter") 
					&& externaldisk > 0 && externaldisk < DISK_THRESHOLD) {
				isLowDisk = true;
			}
			
			return isLowDisk;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断外部存储器是否可用
	 * 
	 * @return
	 */
	public static boolean externalMemoryAvailable() {
		// Only MEDIA_MOUNTED counts; media mounted read-only return false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 内部存储器可用空间
	 * 
	 * @return
	 */
	public static long getAvailableInternalMemorySize() {
		try {
            long blockSize = 0L;
            long availableBlocks = 0L;
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            // API 18 added the long getters; below it the int results are widened to long here, so
            // the product cannot overflow int.
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
			// Example: 51,200 free blocks of 4,096 bytes give 209,715,200 bytes, exactly the
			// threshold, which isLowDisk does not treat as low because it uses a strict "<".
			return availableBlocks * blockSize;
		} catch (Exception e) {
			return ERROR;
		}
	}

	/**
	 * 内部存储器总空间
	 * 
	 * @return
	 */
	public static long getTotalInternalMemorySize() {
		try {
            long totalBlocks = 0;
            long blockSize = 0;
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                totalBlocks = stat.getBlockCountLong();
            } else {
                blockSize = stat.getBlockSize();
                totalBlocks = stat.getBlockCount();
            }

			return totalBlocks * blockSize;
		} catch (Exception e) {
			return ERROR;
		}
	}

	/**
	 * 外部存储器可用空间
	 * 
	 * @return
	 */
	public static long getAvailableExternalMemorySize() {
		// Unlike the total-size method, this one has no try, so a StatFs error reaches the caller.
		String extalMemory = getExternalSdCardPath();
		if (extalMemory != null && !extalMemory.equals("")) {
			StatFs stat = new StatFs(extalMemory);
            long blockSize = 0;
            long availableBlocks = 0;
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
			return availableBlocks * blockSize;
		}
		return ERROR;
	}


    /**
     * 外部存储器总空间
     *
     * @return
     */
    public static long getTotalExternalMemorySize() {
        try {
            String extalMemory =getExternalSdCardPath();
            if (extalMemory != null && !extalMemory.equals("")) {
                StatFs stat = new StatFs(extalMemory);
                long blockSize = 0;
                long totalBlocks = 0;
                if (Build.VERSION.SDK_INT >= 18) {
                    blockSize = stat.getBlockSizeLong();
                    totalBlocks = stat.getBlockCountLong();
                } else {
                    blockSize = stat.getBlockSize();
                    totalBlocks = stat.getBlockCount();
                }
                return totalBlocks * blockSize;
            }
            return ERROR;

        } catch (Exception e) {
            return ERROR;
        }
    }

	/**
	 * Returns the whole file decoded with the platform default charset, or null for an empty path,
	 * a missing file or an IOException during reading.
	 */
	public static String readFile(String file) {
		if (!TextUtils.isEmpty(file)) {
			File fS = new File(file);
			if (fS.exists()) {
				String fString = null;
				try {
					InputStream is;
					is = new FileInputStream(fS);

					ByteArrayOutputStream baous = new ByteArrayOutputStream();
					byte readBytes[] = new byte[1024];
					int validByteCount;
					// Only the validByteCount bytes filled by each read are copied, so a final
					// partial 1024-byte chunk adds no stale bytes.
					while ((validByteCount = is.read(readBytes)) != -1) {
						baous.write(readBytes, 0, validByteCount);
					}
					fString = new String(baous.toByteArray());
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return fString;
			}
		}
		return null;
	}

	// 读取 vold.fstab 中 dev_mount 条目的挂载路径，只保留存在的路径
	private static ArrayList<String> getDevMountList() {
		String fileStr = readFile("/etc/vold.fstab");
		if (fileStr == null)
			return null;

		// Tokens are split on single spaces only, so one token may hold a newline plus
		// "dev_mount". The mount point is the token two places later: "dev_mount sdcard
		// /mnt/sdcard auto" yields "/mnt/sdcard".
		String[] fs = fileStr.split(" ");
		ArrayList<String> storageIcs = new ArrayList<String>();
		for (int i = 0; i < fs.length; i++) {
			if (fs[i].contains("dev_mount")) {
				if (new File(fs[i + 2]).exists())
					storageIcs.add(fs[i + 2]);
			}
		}

		return storageIcs;
	}

	// 得到外置卡的目录
	public static String getExternalSdCardPath() {

		String path = null;
		// Mounted primary external storage is used directly, without the fstab scan or the write
		// test.
		if (externalMemoryAvailable())
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		else {
			ArrayList<String> mountList = getDevMountList();
			if (mountList != null) {
				// The loop does not stop at a match, so the result comes from the last entry that
				// is a writable directory; if that entry fails the mkdirs test, the result is
				// null.
				for (String path2 : mountList) {
					File file = new File(path2);
					if (file.isDirectory() && file.canWrite()) {
						path = file.getAbsolutePath();
						SimpleDateFormat formatter = new SimpleDateFormat(
								"ddMMyyyy_HHmmss");
						// The timestamp, made of day, month and year, then the time to the second,
						// gives the test directory a name unlikely to exist already, so mkdirs
						// returns true only when it really creates it.
						String datetime = formatter.format(new Date());
						// 创建测试目录检查是否真的可写
						File testWritableFile = new File(path, "test_" + datetime);
						if (testWritableFile.mkdirs())
							testWritableFile.delete();
						else
							path = null;
					}
				}
			}
		}
		return path;
	}

}
