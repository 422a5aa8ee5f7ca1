/*
 * Carries the home page's change notice. ConnectionData sets isChange and changeMsg from the
 * "notify" object. dismiss is a caller-owned flag, false by default, that no parse method here
 * sets.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

public class HomeNotify extends ConnectionBean {

    private String  changeMsg;
    
    private boolean isChange;

    private boolean dismiss = false;

    /**
     * Parsing goes through the base class; ConnectionData fills the fields here, not this method.
     */
    @Override
    public void fromJSONString(String value) {
        super.fromJSONString(value);
        
    }

    public boolean isChange() {
        return isChange;
    }

    public void setIsChange(boolean isChange) {
        this.isChange = isChange;
    }

    public String getChangeMsg() {
        return changeMsg;
    }

    public void setChangeMsg(String changeMsg) {
        this.changeMsg = changeMsg;
    }
    
    @Override
    public String getJSONKey() {
        return "notify";
    }

    /**
     * 是否去掉提示
     */
    public boolean isDismiss() {
        return dismiss;
    }

    public void setDismiss(boolean dismiss) {
        this.dismiss = dismiss;
    }
}
