/*
 * Lets a provider take named settings via setParameter; the constants are parameter names.
 */
package cn.com.brivotia.jce.interfaces;

public interface ConfigurableProvider {
    public static final String THREAD_LOCAL_EC_IMPLICITLY_CA = "threadLocalEcImplicitlyCa";
    public static final String EC_IMPLICITLY_CA = "ecImplicitlyCa";

    public void setParameter(String parameterName, Object parameter);
}
