package ldd.zhcm.banklibrary.task;

/**
 * Stand-in for the identity SDK's SignOutTask (vendor code not available); see VendorServiceTask.
 */
public class SignOutTask extends VendorServiceTask {

    public SignOutTask() {
        super(null);
    }
}
