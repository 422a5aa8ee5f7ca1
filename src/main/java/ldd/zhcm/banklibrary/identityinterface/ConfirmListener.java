/*
 * Callback that receives the result of an identity confirmation as a key-value map.
 */
package ldd.zhcm.banklibrary.identityinterface;

import java.util.Map;

public interface ConfirmListener {
    void onIdentifyConfirmResult(Map<String,Object> map);
}
