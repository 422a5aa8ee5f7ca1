/*
 * Contract for a module that shares a web page with a title, description and image.
 */
package com.raldavik.runtime;

public interface IShare {
    void shareWeb(String title, String desc, String url, String imagePath);
}
