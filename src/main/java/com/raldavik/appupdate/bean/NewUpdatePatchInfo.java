package com.raldavik.appupdate.bean;

/**
 * A patch entry of the upgrade reply; nothing reads its fields.
 */
public class NewUpdatePatchInfo {
}
