package com.chinamobile.shandong.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据表字段注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

	/**
	 * 字段名
	 */
	String name();

	/**
	 * 是否主键
	 */
	boolean isId() default false;

	/**
	 * 主键是否由数据库自增生成
	 */
	boolean autoGen() default true;

}
