// Stand-in for the MTOP gateway SDK's request method constants.
package mtopsdk.mtop.domain;

public enum MethodEnum {
    GET("GET"),
    POST("POST");

    private final String method;

    MethodEnum(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
