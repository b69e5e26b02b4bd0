// A plain stand-in for the Weex/uni-app runtime (see README).
package com.taobao.weex.annotation;

public @interface JSMethod {
    boolean uiThread() default true;
}
