/*
 * Generic callback that delivers either a typed success value or a failure message string.
 */
package ldd.zhcm.banklibrary.identityinterface;

public interface RequestCallBack<T> {
    void onSucess(T t);
    void onFailure(String e);
}
