/*
 * Holds a download URL, its local stored location and the insertion time.
 */
package com.raldavik.storage.geendao.image;

public class ImageInfo {
    private String url;//下载所需要的网络地址
    private String localUri;//下载后存储的本地地址
    private long timestamp;//记录插入的时间
}
