package com.chinamobile.shandong.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * class name: Table
 * 数据表注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {

    /**
     * 数据表表名
     */
    String name();

    /**
     * 创建数据表之后的回调接口
     */
    String onCreated() default "";

}
