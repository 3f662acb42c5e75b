package com.pelvanex.afpushtoolsdk.gcm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 메소드가 유니티를 통해서 호출되는 함수인지 확인하기 위한 annotation
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CallByUnity3D {
}
